/*
 * Answers parameter requests from JavaScript running in the JS engine, which reaches this object
 * through the bridge name registered at construction. Each request method gets a callback name,
 * launches a coroutine that collects parameter JSON from the injected collectors, and returns at
 * once. The coroutine then builds a call of that callback, with the quoted request arguments and
 * the JSON, and evaluates it in the same engine. Only the low-power query answers synchronously.
 */
package app.analytics.parameters

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import app.activity.json.JsonFieldReader
import app.cache.PreloadedVastCache
import app.cache.VastCache
import app.js.JsEngine
import app.js.JsEngineBridge
import app.webview.lifecycle.WebViewLifecycleObserver
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

@SuppressLint("AddJavascriptInterface")
class ParameterController(
    private val jsEngine: JsEngine,
    private val baseParameters: ParameterCollectorIf,
    private val vastParameters: ParameterCollectorIf,
    private val preloadedMraidParameters: ParameterCollectorIf,
    private val preloadedVastCache: PreloadedVastCache,
    private val powerSaveModeListener: WebViewLifecycleObserver,
    scope: CoroutineScope
) : NativeParamsBridge, CoroutineScope {

    /**
     * Adding a CoroutineName keeps the given scope's job, so cancelling that scope also cancels
     * requests still in flight here.
     */
    private val scope = CoroutineScope(scope.coroutineContext + CoroutineName("ParameterControllerImpl"))

    /**
     * The cast requires jsEngine to also be a JsEngineBridge, or construction fails with
     * ClassCastException.
     */
    init {
        (jsEngine as JsEngineBridge).addJavascriptInterface(this, "HYPRRequestParamListener")
    }

    /**
     * Bare launch calls below use this context.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    // Without a cache key the VAST parameters are collected fresh, otherwise they come from the preloaded cache.
    suspend fun getVastParams(key: String?): JSONObject {
        // An empty key is treated like null.
        return if (key.isNullOrEmpty()) vastParameters.getParameters() else (preloadedVastCache as VastCache).getParameters(key)
    }

    suspend fun getPreloadedMraidParams(): JSONObject {
        return preloadedMraidParameters.getParameters()
    }

    @JavascriptInterface
    override fun getCacheParams(context: String, key: String?, callback: String) {
        // The call returns at once and the result arrives later through the callback.
        launch {
            // VAST parameters are merged in first, then the preloaded MRAID ones, into one object.
            val params = JSONObject().apply {
                JsonFieldReader.merge(this, getVastParams(key))
                JsonFieldReader.merge(this, getPreloadedMraidParams())
            }
            // For callback cb and context a"b this evaluates cb("a\"b", {...}), because quote
            // escapes the string and wraps it in double quotes.
            val jsMethod = "$callback(${JSONObject.quote(context)}, $params)"
            jsEngine.evaluate(jsMethod)
        }
    }

    @JavascriptInterface
    override fun getCatalogFrameParams(placementName: String, callback: String) {
        launch {
            val jsMethod = "$callback(${JSONObject.quote(placementName)}, ${baseParameters.getParameters()})"
            jsEngine.evaluate(jsMethod)
        }
    }

    @JavascriptInterface
    override fun getErrorParams(errorAsString: String, callback: String) {
        launch {
            val jsMethod = "$callback(${JSONObject.quote(errorAsString)}, ${baseParameters.getParameters()})"
            jsEngine.evaluate(jsMethod)
        }
    }

    @JavascriptInterface
    override fun getIsLowPowerEnabled(): Boolean {
        return powerSaveModeListener.isReady()
    }

    @JavascriptInterface
    override fun getTrackingParams(placement: String, trackingURL: String, callback: String) {
        launch {
            // Both strings are quoted separately, giving cb("p", "url", {...}).
            val jsMethod = "$callback(${JSONObject.quote(placement)}, ${JSONObject.quote(trackingURL)}, ${baseParameters.getParameters()})"
            jsEngine.evaluate(jsMethod)
        }
    }
}
