package app.preload

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.webkit.WebView
import app.model.MraidAd
import app.webview.lifecycle.WebViewLifecycleObserver
import com.hyprmx.android.sdk.model.ParameterCollectorIf
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * A web view that loads an MRAID ad's player page ahead of its showing and holds it until the hold
 * time runs out. The page tells it when it is ready and when it fails.
 */
@SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface", "ViewConstructor")
class PreloadedMraidWebView(
    context: Context,
    val placementName: String,
    val mraidPreloadHandler: PreloadTimerHandler,
    private val listener: PreloadListener,
    private val scope: CoroutineScope,
    private val queryParams: ParameterCollectorIf,
    val placementId: Long,
    powerSaveModeListener: WebViewLifecycleObserver
) : WebView(context), PreloadTimerHandler.MraidTimerListener {

    /** When bit 16 of defaultsMask is set, the passed scope is ignored and the main scope is used. */
    constructor(
        context: Context, placementName: String, mraidPreloadHandler: PreloadTimerHandler, listener: PreloadListener,
        scope: CoroutineScope?, queryParams: ParameterCollectorIf, placementId: Long,
        powerSaveModeListener: WebViewLifecycleObserver, defaultsMask: Int
    ) : this(
        context, placementName, mraidPreloadHandler, listener,
        if (defaultsMask and 16 != 0 || scope == null) MainScope() else scope,
        queryParams, placementId, powerSaveModeListener
    )

    /**
     * Set only by applyCatalogFrameParams, from the ad whose page it loads.
     */
    var rewardToken: String? = null
        private set
    var pageReadyCalled = false

    init {
        // Registered before any timer starts, so no timeout can fire without a listener.
        mraidPreloadHandler.setListener(this)
        settings.javaScriptEnabled = true
        // Added before any page loads, because a new interface is seen only from the next load.
        // The page calls it as PageReadyCallback.pageReady().
        addJavascriptInterface(PageReadyCallback(this), "PageReadyCallback")
        addJavascriptInterface(JsErrorCallback(this), "JsErrorCallback")
    }

    /**
     * Loads the ad's player page with the request parameters and the catalog frame's, and starts
     * the page-ready and hold timers.
     */
    fun applyCatalogFrameParams(ad: MraidAd, catalogFrameParams: String) {
        rewardToken = ad.rewardToken
        // Converts seconds to milliseconds: a 30 second timeout gives 30000. Above 2,147,483
        // seconds the Int overflows.
        mraidPreloadHandler.startPageReadyTimer(ad.pageReadyTimeout * 1000)
        mraidPreloadHandler.startHoldTimer(ad.rewardedCampaign.holdTimeSeconds * 1000)
        // Both timers are already running, so they count from this call, not from when the page
        // starts loading.
        scope.launch {
            val url = Uri.parse(ad.preloadedPlayerUrl).buildUpon()
            val parameters = queryParams.getParameters()
            for (key in parameters.keys()) {
                // optString turns non-string values into text, and appendQueryParameter encodes
                // each value.
                url.appendQueryParameter(key, parameters.optString(key))
            }
            // Added last, after all the collected parameters.
            url.appendQueryParameter("catalog_frame_params", catalogFrameParams)
            loadUrl(url.build().toString())
        }
    }

    fun onPreloadError(error: String) {
        HyprMXLog.e(error)
        // Logs the error and asks the owner to remove this view.
        listener.removePreloaded(this)
    }

    override fun onPageReadyTimeout() {
        // Only reported here; unlike the hold timeout, the view is not removed.
        listener.onPageLoadTimeout(placementName)
    }

    override fun onHoldTimeout() {
        listener.removePreloaded(this)
    }

    /** The owner of the preloaded views. */
    interface PreloadListener {
        fun removePreloaded(mraidPreloadedWebView: PreloadedMraidWebView)
        fun onPageLoadTimeout(placementName: String)
    }
}
