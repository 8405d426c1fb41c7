package app.analytics.parameters;

import android.webkit.JavascriptInterface;

/**
 * Methods exposed to JavaScript running in a web view.
 */
public interface NativeParamsBridge {
    /**
     * Each call names the JavaScript function last; the parameters are delivered to it
     * asynchronously.
     */
    @JavascriptInterface
    void getErrorParams(String errorAsString, String callback);

    @JavascriptInterface
    void getTrackingParams(String placement, String trackingURL, String callback);

    @JavascriptInterface
    void getCacheParams(String context, String key, String callback);

    @JavascriptInterface
    void getCatalogFrameParams(String placementName, String callback);

    /**
     * Returns directly to JavaScript instead of going through a callback.
     */
    @JavascriptInterface
    boolean getIsLowPowerEnabled();
}
