package app.analytics.parameters;

import android.webkit.JavascriptInterface;

/**
 * Methods exposed to JavaScript running in a web view.
 */
public interface NativeParamsBridge {
    /**
     * Each call is named by a callback string and a session id; results are delivered back
     * asynchronously.
     */
    @JavascriptInterface
    void getErrorParams(String callback, String sessionId);

    @JavascriptInterface
    void getTrackingParams(String callback, String sessionId, String productName);

    @JavascriptInterface
    void getCacheParams(String callback, String sessionId, String cacheType);

    @JavascriptInterface
    void getCatalogFrameParams(String callback, String sessionId);

    /**
     * Returns directly to JavaScript instead of going through a callback.
     */
    @JavascriptInterface
    boolean getIsLowPowerEnabled();
}
