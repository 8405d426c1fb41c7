/*
 * Drives a preloaded MRAID web view through its lifecycle under Robolectric. The steps are: the
 * preload, catalog params forwarded into the player URL, a page-ready timeout, a repeat preload of
 * the same ad, the page reporting ready, the hold running out, and a JavaScript error. Each
 * idleMainLooper call with a duration advances the clock and runs the manager's timers that come
 * due, so the durations in the test set when each timeout fires.
 */
package app.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import app.cache.store.Result;
import app.model.Ad;
import app.model.MraidAd;
import app.webview.lifecycle.WebViewLifecycleObserver;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;
import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.model.ParameterCollectorIf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.Continuation;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PreloadedMraidTest {

    @Test
    public void aPreloadedAdTimesOutWithoutPageReadyAndLeavesWhenItsHoldEnds() throws JSONException {
        Context context = ApplicationProvider.getApplicationContext();
        List<String> errors = new ArrayList<>();
        ClientErrorControllerIf reporter = (type, message, severity) -> errors.add(type + ": " + message);
        // Returns the JSON at once instead of suspending; its os=android entry becomes the query
        // parameter seen in the loaded URL.
        ParameterCollectorIf params = new ParameterCollectorIf() {
            public Object getParameters(Continuation<? super JSONObject> continuation) {
                try {
                    return new JSONObject().put("os", "android");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // A power-save observer that never reports ready and ignores attach and detach.
        WebViewLifecycleObserver powerSave = new WebViewLifecycleObserver() {
            public boolean isReady() { return false; }
            public void detach() { }
            public void attachWebView(WebView webView) { }
        };
        PreloadedMraidManager manager = new PreloadedMraidManager(context, null, params, reporter, powerSave, new ThreadAssert(), 2);
        // Parses a minimal MRAID ad with a 4-second page-ready timeout and a 60-second webview
        // timeout; the casts assume parsing succeeds.
        MraidAd ad = (MraidAd) ((Result.Success<Ad>) Ad.COMPANION.parse("{\"id\":\"m1\",\"type\":\"mraid\",\"reward_token\":\"r1\","
                + "\"preload_player_url\":\"https://ads.example/player\",\"preloaded_mraid_page_ready_timeout\":4,"
                + "\"webview_timeout\":60}", false, reporter)).value;

        PreloadedMraidWebView view = manager.preloadAd(ad, "rewarded", 7L, null);
        manager.forwardCatalogParams(ad, "rewarded", "{\"a\":1}", view);
        ShadowLooper.idleMainLooper();
        assertSame(view, manager.findByPlacementId(7L));
        // The forwarded params are URL-encoded into catalog_frame_params after the collected os
        // parameter.
        assertEquals("https://ads.example/player?os=android&catalog_frame_params=%7B%22a%22%3A1%7D", shadowOf(view).getLastLoadedUrl());
        // After 4 seconds without pageReady, exactly one timeout error is reported.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(List.of("HYPRErrorTypeUnspecified: Page load timeout. pageReady was not called for placement name - rewarded."), errors);

        // The same ad again keeps the view and restarts its timers; the page then reports ready.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertNull(manager.preloadAd(ad, "rewarded", 7L, view));
        long remaining = view.getMraidPreloadHandler().getRemainingHoldSeconds();
        // The hold counts down from the 60-second webview timeout again, so 59 or 60 whole seconds
        // remain; either is accepted.
        assertTrue(remaining == 59 || remaining == 60);
        ((PageReadyCallback) shadowOf(view).getJavascriptInterface("PageReadyCallback")).pageReady();
        // 59 seconds after the page reports ready, the view is still held and no new error was
        // added.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertTrue(view.getPageReadyCalled());
        assertEquals(1, errors.size());
        assertSame(view, manager.findByPlacementId(7L));
        // The 60th second ends the hold, and the manager drops the view.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(manager.findByPlacementId(7L));

        // A second view for placement 8 reports a JavaScript error through its registered
        // interface and is gone once the looper runs.
        PreloadedMraidWebView failing = manager.preloadAd(ad, "rewarded", 8L, null);
        ((JsErrorCallback) shadowOf(failing).getJavascriptInterface("JsErrorCallback")).onError("boom");
        ShadowLooper.idleMainLooper();
        assertNull(manager.findByPlacementId(8L));
    }
}
