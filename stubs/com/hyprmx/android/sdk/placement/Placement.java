// Stand-in for the HyprMX SDK's public placement type (the SDK core is not part of this project).
package com.hyprmx.android.sdk.placement;

public interface Placement {
}
