package app.webview.lifecycle;

import android.webkit.WebView;

import androidx.lifecycle.LifecycleObserver;

/**
 * A [LifecycleObserver] to which a [WebView] can be attached.
 */
public interface WebViewLifecycleObserver extends LifecycleObserver {
    /**
     * Reports whether the observer can currently accept a web view.
     */
    boolean isReady();

    void detach();

    void attachWebView(WebView webView);
}
