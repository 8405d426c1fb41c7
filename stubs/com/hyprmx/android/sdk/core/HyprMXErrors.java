// Stand-in for the HyprMX SDK's public error codes (the SDK core is not part of this project).
package com.hyprmx.android.sdk.core;

public enum HyprMXErrors {
    DISPLAY_ERROR
}
