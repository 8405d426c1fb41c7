package app.preload;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Lets the preloaded page say that it is ready; the news is handled on the main thread.
 */
public final class PageReadyCallback {
    public final PreloadedMraidWebView outer;

    public PageReadyCallback(PreloadedMraidWebView outer) {
        this.outer = outer;
    }

    @JavascriptInterface
    public void pageReady() {
        // JavascriptInterface methods run on a WebView background thread, so the news is posted to
        // the main looper.
        new Handler(Looper.getMainLooper()).post(new PageReadyRunnable(this));
    }
}
