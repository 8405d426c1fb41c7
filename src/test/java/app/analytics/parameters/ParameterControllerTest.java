/*
 * Checks that ParameterController exposes a bridge under "HYPRRequestParamListener" and answers
 * each request by evaluating a callback script. That script receives the request's echoed
 * arguments and a JSON object of parameters. A fake engine records scripts and exposed objects,
 * and three parameter sources return fixed JSON. The unconfined dispatcher runs the controller's
 * coroutines in the calling thread, so the scripts are recorded before the assertion.
 */
package app.analytics.parameters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import app.cache.PreloadedVastCache;
import app.js.JsEngine;
import app.js.JsEngineBridge;
import app.webview.lifecycle.WebViewLifecycleObserver;

import com.hyprmx.android.sdk.model.ParameterCollectorIf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParameterControllerTest {

    /** A parameter source as the SDK core hands it in. */
    private static ParameterCollectorIf collector(String json) {
        return new ParameterCollectorIf() {
            // This is the Java form of a suspend function; returning the object directly instead
            // of a suspension marker means it completes at once.
            public Object getParameters(Continuation<? super JSONObject> continuation) {
                try {
                    return new JSONObject(json);
                } catch (JSONException e) {
                    // A bad fixture string fails the test loudly instead of yielding empty
                    // parameters.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    @Test
    public void scriptsGetTheParametersTheyAskForThroughTheirCallbacks() {
        List<String> scripts = new ArrayList<>();
        Map<String, Object> exposed = new HashMap<>();
        class Engine implements JsEngine, JsEngineBridge {
            public void evaluate(String script) { scripts.add(script); }
            public void addJavascriptInterface(Object object, String name) { exposed.put(name, object); }
        }
        // The cached answer embeds its key, so the expected output shows which ad id was looked up
        // and that the cache, not a collector, supplied "vast".
        PreloadedVastCache vastCache = (key, continuation) -> {
            try {
                return new JSONObject().put("vast", "cached " + key);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        };
        // isReady is true here, and the last assertion expects low-power mode to read as enabled.
        WebViewLifecycleObserver powerSave = new WebViewLifecycleObserver() {
            public boolean isReady() { return true; }
            public void detach() { }
            public void attachWebView(WebView webView) { }
        };
        // The first source answers catalog, error and tracking requests, the second supplies fresh
        // cache parameters, and the third's keys are merged into cache answers.
        new ParameterController(new Engine(), collector("{\"os\":\"android\"}"), collector("{\"vast\":\"fresh\",\"w\":1}"),
                collector("{\"mraid\":true}"), vastCache, powerSave, CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()));
        NativeParamsBridge bridge = (NativeParamsBridge) exposed.get("HYPRRequestParamListener");

        // With no ad id the answer merges the second and third sources into
        // {"vast":"fresh","w":1,"mraid":true}; with "ad-1" the cached VAST object replaces the
        // second source, so "w" disappears.
        bridge.getCacheParams("video", null, "onCache");
        bridge.getCacheParams("video", "ad-1", "onCache");
        bridge.getCatalogFrameParams("rewarded", "onCatalog");
        bridge.getErrorParams("timeout", "onError");
        // The expected text keeps the apostrophe bare and writes each slash as \/, so arguments go
        // through JSON string quoting.
        bridge.getTrackingParams("it's rewarded", "https://ads.example/t", "onTrack");
        assertEquals(List.of(
                "onCache(\"video\", {\"vast\":\"fresh\",\"w\":1,\"mraid\":true})",
                "onCache(\"video\", {\"vast\":\"cached ad-1\",\"mraid\":true})",
                "onCatalog(\"rewarded\", {\"os\":\"android\"})",
                "onError(\"timeout\", {\"os\":\"android\"})",
                "onTrack(\"it's rewarded\", \"https:\\/\\/ads.example\\/t\", {\"os\":\"android\"})"), scripts);
        assertTrue(bridge.getIsLowPowerEnabled());
    }
}
