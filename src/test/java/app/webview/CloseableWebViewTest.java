/*
 * Builds the in-ad browser's layout by hand with the ids the view looks up, then drives the
 * presenter. A non-web URL is ignored; a web URL shows the container and loads the page. Back
 * hides it and loads about:blank, the close button hides it, and every show and hide is reported
 * to the parent presenter.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.test.core.app.ApplicationProvider;

import com.hyprmx.android.R;
import com.hyprmx.android.sdk.webview.CloseableWebViewContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloseableWebViewTest {

    @Test
    public void theInAdBrowserOpensOnlyWebPagesAndClosesOnBackOrTheCloseButton() {
        Context context = ApplicationProvider.getApplicationContext();
        // The browser's layout, as the SDK core supplies it.
        LinearLayout container = new LinearLayout(context);
        WebView webView = new WebView(context);
        // The ids must be those CloseableWebView looks up in the container it is given.
        webView.setId(R.id.hyprmx_webview);
        ImageView close = new ImageView(context);
        close.setId(R.id.x_button);
        container.addView(close);
        container.addView(webView);
        // Starts hidden so each visibility change is visible to the checks.
        container.setVisibility(View.GONE);

        List<String> parent = new ArrayList<>();
        CloseableWebView view = new CloseableWebView(container);
        CloseableWebViewPresenter presenter = new CloseableWebViewPresenter(view, new CloseableWebViewContract.ParentPresenter() {
            public void onWebViewShown() { parent.add("shown"); }
            public void onWebViewHidden() { parent.add("hidden"); }
        });

        // A market URL leaves the container hidden and tells the parent nothing.
        presenter.showUrl("market://details?id=x");
        assertEquals(View.GONE, container.getVisibility());
        assertTrue(parent.isEmpty());

        presenter.showUrl("https://example.com/offer");
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("https://example.com/offer", Shadows.shadowOf(webView).getLastLoadedUrl());

        // Back returns true while the browser is shown and false once it is hidden.
        assertTrue(presenter.handleBack());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals("about:blank", Shadows.shadowOf(webView).getLastLoadedUrl());
        assertFalse(presenter.handleBack());

        presenter.showUrl("http://example.com/again");
        close.performClick();
        assertEquals(View.GONE, container.getVisibility());
        // Both show-and-hide rounds reach the parent, the second closed through the button.
        assertEquals(List.of("shown", "hidden", "shown", "hidden"), parent);
    }
}
