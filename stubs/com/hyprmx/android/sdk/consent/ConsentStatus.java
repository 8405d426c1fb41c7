// Stand-in for the HyprMX SDK's public consent status (the SDK core is not part of this project).
package com.hyprmx.android.sdk.consent;

public enum ConsentStatus {
    GIVEN,
    DECLINED
}
