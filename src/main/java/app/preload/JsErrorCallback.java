package app.preload;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Lets the preloaded page report an error; the error is handled on the main thread.
 */
public final class JsErrorCallback {
    public final PreloadedMraidWebView outer;

    public JsErrorCallback(PreloadedMraidWebView outer) {
        this.outer = outer;
    }

    @JavascriptInterface
    public void onError(String error) {
        // JavascriptInterface methods run on a WebView background thread, so the handling is
        // posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new JsErrorRunnable(this));
    }
}
