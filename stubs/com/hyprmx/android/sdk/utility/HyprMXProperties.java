// Stand-in for the HyprMX SDK core's properties (the core is not part of this project): the ad
// server's base address, which the caller may set.
package com.hyprmx.android.sdk.utility;

public final class HyprMXProperties {
    public static final HyprMXProperties INSTANCE = new HyprMXProperties();

    public String baseUrl = "https://localhost";

    private HyprMXProperties() {
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
