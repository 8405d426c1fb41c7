/*
 * Runnable that reports a JavaScript onError for a preloaded MRAID through the callback's outer
 * object.
 */
package app.preload;

public final class JsErrorRunnable implements Runnable {

    public final JsErrorCallback outer;

    public JsErrorRunnable(final JsErrorCallback callback) {
        this.outer = callback;
    }

    @Override
    public final void run() {
        this.outer.outer.onPreloadError("onError called from js for preloaded mraid");
    }
}
