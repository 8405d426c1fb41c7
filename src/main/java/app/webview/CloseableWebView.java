/*
 * Wires a web view and a close button found inside a given layout and connects them to a
 * presenter. The constructor enables JavaScript, DOM storage and wide-viewport layout. It also
 * clears browsing history once after a flagged page finishes loading, and sends close-button taps
 * to the presenter's hideWebView. loadUrl sets that flag and then starts the load.
 */
package app.webview;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyprmx.android.R;
import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.hyprmx.android.sdk.webview.CloseableWebViewContract;

public final class CloseableWebView implements CloseableWebViewContract.View {
    public CloseableWebViewContract.Presenter presenter;
    public boolean clearHistoryOnPageFinished;
    public final LinearLayout container;
    public final WebView webView;

    @Override
    public void setPresenter(Object presenter) {
        // The click handler reads this field, so the presenter must be set before the close button
        // is tapped.
        this.presenter = (CloseableWebViewContract.Presenter) presenter;
    }

    public CloseableWebView(LinearLayout container) {
        this.container = container;
        webView = (WebView) container.findViewById(R.id.hyprmx_webview);
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                CloseableWebView owner = CloseableWebView.this;
                // The flag is reset before clearing, so history is cleared only after the first
                // page that finishes once the flag is set.
                if (owner.clearHistoryOnPageFinished) {
                    owner.clearHistoryOnPageFinished = false;
                    owner.webView.clearHistory();
                }
                super.onPageFinished(view, url);
            }
        });
        ((ImageView) container.findViewById(R.id.x_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HyprMXLog.d("Closing new window.");
                ((CloseableWebViewPresenter) presenter).hideWebView();
            }
        });
    }

    /**
     * The flag is set before loading, so this load's page-finished callback sees it.
     */
    public void loadUrl(String url, boolean clearHistoryOnPageFinished) {
        this.clearHistoryOnPageFinished = clearHistoryOnPageFinished;
        webView.loadUrl(url);
    }
}
