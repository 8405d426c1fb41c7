package app.callbacks;

/**
 * An interface that notifies listeners of specific [android.webkit.WebView] events.
 */
public interface PageEventListener {

    /**
     * Listener for page load, close, visibility and message events.
     */
    void onLoaded();

    void onClosed();

    void onVisibilityChanged(boolean visible);

    void onMessage(String message);
}
