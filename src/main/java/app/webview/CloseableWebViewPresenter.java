/*
 * Controls the closeable web view and reports each visibility change to the parent presenter.
 * showUrl loads an http or https URL and shows the container. handleBack steps back through
 * history or closes the view. hideWebView blanks and hides the page.
 */
package app.webview;

import android.view.View;

import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.hyprmx.android.sdk.webview.CloseableWebViewContract;

public final class CloseableWebViewPresenter implements CloseableWebViewContract.Presenter {
    public final CloseableWebViewContract.View view;
    public final CloseableWebViewContract.ParentPresenter parentPresenter;

    public void showUrl(String url) {
        // Other schemes are only logged: nothing loads and the parent is not notified.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            HyprMXLog.w("URL(" + url + ") does not start with http or https");
        } else {
            ((CloseableWebView) view).loadUrl(url, true);
            ((CloseableWebView) view).container.setVisibility(View.VISIBLE);
            parentPresenter.onWebViewShown();
        }
    }

    /**
     * Returns false while the container is hidden, so the caller handles back itself; otherwise it
     * takes the press by going back or, with no history left, hiding.
     */
    public boolean handleBack() {
        if (((CloseableWebView) view).container.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (((CloseableWebView) view).webView.canGoBack()) {
            ((CloseableWebView) view).webView.goBack();
            return true;
        }
        hideWebView();
        return true;
    }

    public void hideWebView() {
        CloseableWebView webViewHolder = (CloseableWebView) view;
        // Loading about:blank with the flag set drops the previous page and its history once the
        // blank page finishes.
        webViewHolder.clearHistoryOnPageFinished = true;
        webViewHolder.webView.loadUrl("about:blank");
        ((CloseableWebView) view).container.setVisibility(View.GONE);
        parentPresenter.onWebViewHidden();
    }

    public CloseableWebViewPresenter(CloseableWebViewContract.View view,
            CloseableWebViewContract.ParentPresenter parentPresenter) {
        // Both fields are set before the view receives this presenter.
        this.view = view;
        this.parentPresenter = parentPresenter;
        // Set the presenter that can listen for events from the view
        view.setPresenter(this);
    }
}
