/*
 * Connects a JavaScript presentation controller running in the JS engine to the Android activities
 * that show ads. Native calls such as showAd, dismissal, reward and the required-info outcomes
 * become script evaluations on the HYPRPresentationController constant that initialize declares,
 * so initialize has to run first. The script calls back through the methods registered under
 * "HYPRPresentationListener". These store screen data in PresentationState and then start an
 * activity, forward trampoline events to the current channel, or notify a placement's listener.
 * Every piece of work is launched as a coroutine on the injected scope.
 */
package app.callbacks

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.webkit.JavascriptInterface
import app.activity.ApplicationModule
import app.activity.ConfigReader
import app.activity.PresentationState
import app.cache.store.ClientErrorType
import app.cache.store.Result
import app.js.JsEngine
import app.js.JsEngineBridge
import app.model.Ad
import app.model.RequiredInfo
import app.model.Trampoline
import app.model.UiComponents
import app.placement.PlacementImpl
import app.platform.PlatformData
import app.trampoline.TrampolineEvent
import app.webview.lifecycle.WebViewLifecycleObserver
import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.RewardedPlacementListener
import com.hyprmx.android.sdk.utility.HyprMXLog
import initialization.state.InitializationState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject

@SuppressLint("AddJavascriptInterface")
internal class DefaultPresentationController(
    private val applicationModule: ApplicationModule,
    val userId: String,
    val clientErrorController: ClientErrorControllerIf,
    val context: Context,
    private val jsEngine: JsEngine,
    val presentationDelegator: ViewStateMarker,
    val platformData: PlatformData,
    powerSaveModeListener: WebViewLifecycleObserver,
    assert: ThreadAssert,
    scope: CoroutineScope,
) : AdViewHandler, PageEventListener, CoroutineScope {

    /**
     * Adding a CoroutineName keeps the parent's Job and dispatcher, so cancelling the injected
     * scope also cancels every launch in this class.
     */
    private val scope = scope + CoroutineName("DefaultPresentationController")
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    init {
        (jsEngine as JsEngineBridge).addJavascriptInterface(this, "HYPRPresentationListener")
    }

    // a channel to forward communication from the presentation js to trampoline ad
    internal var trampolineChannel: BroadcastChannel<TrampolineEvent>? = null

    override fun initialize() {
        launch {
            // The userId goes through JSONObject, so it is escaped as JSON, e.g. userId abc
            // becomes {"userId":"abc"} in the constructor call.
            jsEngine.evaluate(
                "const HYPRPresentationController = new PresentationController(${JSONObject().put("userId", userId)});"
            )
        }
    }

    override fun showAd(placement: PlacementImpl) {
        launch {
            // The placement name is quoted as a JS string, so quotes in it cannot change the script.
            jsEngine.evaluate("HYPRPresentationController.showAd(${JSONObject.quote(placement.placementName)});")
        }
    }

    override fun requiredInfoPresentationCompletedWithParams(requiredInfoParams: String) {
        // requiredInfoParams is pasted in unquoted, so callers must pass a complete JS expression
        // such as a JSON object literal.
        launch { jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCompletedWithParams($requiredInfoParams);") }
    }

    override fun onAdDismissed(visible: Boolean) {
        // The callbacks are cleared on the calling thread right away, before the script call is
        // even launched.
        PresentationState.viewerCallbacks.clear()
        launch {
            jsEngine.evaluate("HYPRPresentationController.adDismissed($visible);")
        }
    }

    // Called when required info closes (abort).
    override fun requiredInfoPresentationCancelled() {
        // Also reached from showRequiredInfo when the required-info list fails to parse, which
        // hands the cancellation back to the script.
        launch {
            jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCancelled();")
        }
    }

    override fun onAdRewarded() {
        // Only tells the script about the reward; the adRewarded overload taking a placement name
        // is the path the script uses to notify the app's listener.
        launch {
            jsEngine.evaluate("HYPRPresentationController.adRewarded();")
        }
    }

    // region: Receive Calls From JS
    @JavascriptInterface
    fun showNoAd(uiComponentsString: String) {
        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity. The
        // no-offers data is stored in PresentationState before startActivity, so it is already set
        // when the activity starts.
        launch {
            val intent = Intent(
                context,
                HyprMXNoOffersActivity::class.java
            )
                .apply {
                    flags = FLAG_ACTIVITY_NEW_TASK
                }

            PresentationState.noOffersData = applicationModule.createNoOffersData(
                this@DefaultPresentationController,
                UiComponents.fromJson(uiComponentsString)
            )

            context.startActivity(intent)
        }
    }

    @JavascriptInterface
    fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String) {
        launch {
            val intent = Intent(
                context,
                HyprMXRequiredInformationActivity::class.java
            ).apply {
                flags = FLAG_ACTIVITY_NEW_TASK
            }

            // On Failure the intent built above is never started, and no required-info data is
            // stored.
            when (val info = RequiredInfo.parseList(requiredInfoString)) {
                is Result.Success -> {
                    PresentationState.requiredInfoData =
                        applicationModule.createRequiredInfoData(
                            this@DefaultPresentationController,
                            applicationModule.getSessionInfo(),
                            platformData,
                            applicationModule.getRequiredInfoConfig(),
                            UiComponents.fromJson(uiComponentsString),
                            info.value
                        )
                    context.startActivity(intent)
                }
                is Result.Failure -> {
                    HyprMXLog.e("Cancelling ad because Required Information is Invalid. ${info.error}")
                    requiredInfoPresentationCancelled()
                }
            }
        }
    }

    /**
     * showVastOffer is the only entry point that forwards omCustomData; the other offer types let
     * it default to null.
     */
    @JavascriptInterface
    fun showVastOffer(
        adJSONString: String,
        timestamp: Long,
        params: String,
        omCustomData: String
    ) {
        launch { startOfferViewer(adJSONString, timestamp, params, omCustomData) }
    }

    @JavascriptInterface
    fun showMraidOffer(
        adJSONString: String,
        uiComponentsString: String,
        placementName: String,
        timestamp: Long,
        params: String
    ) {
        launch { startOfferViewer(adJSONString, timestamp, params) }
    }

    @JavascriptInterface
    fun showWebOffer(adJSONString: String, uiComponentsString: String, timestamp: Long, params: String) {
        launch { startOfferViewer(adJSONString, timestamp, params) }
    }

    @JavascriptInterface
    fun showWebtrafficOffer(
        adJSONString: String,
        uiComponentsString: String,
        timestamp: Long,
        params: String
    ) {
        launch { startOfferViewer(adJSONString, timestamp, params) }
    }

    @JavascriptInterface
    fun onTrampolineReceived(trampoline: String, completionUrl: String, sdkConfig: String, impressions: String) {
        // While no offer viewer has been started, trampolineChannel is null and the event is
        // silently dropped. The trampoline JSON is parsed inside the coroutine.
        launch {
            trampolineChannel?.send(
                TrampolineEvent.Received(
                    Trampoline.Parser.parse(trampoline),
                    completionUrl,
                    sdkConfig,
                    impressions
                )
            )
        }
    }

    @JavascriptInterface
    fun onTrampolineError(error: String) {
        launch {
            // The error goes to the same channel as received trampolines, so the subscriber handed
            // to the offer viewer sees both kinds in send order.
            trampolineChannel?.send(TrampolineEvent.Error(error))
        }
    }

    @JavascriptInterface
    fun adDisplayError(placementName: String, errorMsg: String) {
        // The placement is found by name through presentationDelegator, which must be an
        // InitializationState. The listener hears about the display error before the client error
        // is reported.
        launch {
            val errorMessage = "adDisplayError with error: $errorMsg"
            HyprMXLog.d(errorMessage)
            ((presentationDelegator as InitializationState).findPlacement(placementName) as PlacementImpl).run {
                listener?.onAdDisplayError(this, HyprMXErrors.DISPLAY_ERROR)
            }
            clientErrorController.sendClientError(
                ClientErrorType.HYPRErrorAdDisplay,
                errorMessage,
                2
            )
        }
    }

    @JavascriptInterface
    fun adCanceled(placementName: String) {
        // onAdClosed receives false here and true in adFinished. Only this cancel path also clears
        // the viewer callbacks.
        launch {
            ((presentationDelegator as InitializationState).findPlacement(placementName) as PlacementImpl).run {
                listener?.onAdClosed(this, false)
            }
            PresentationState.viewerCallbacks.clear()
        }
    }

    @JavascriptInterface
     fun adFinished(placementName: String) {
        launch {
            ((presentationDelegator as InitializationState).findPlacement(placementName) as PlacementImpl).run {
                listener?.onAdClosed(this, true)
            }
        }
    }

    @JavascriptInterface
     fun adRewarded(placementName: String, rewardText: String, rewardQuantity: String) {
        // rewardQuantity arrives as text and is converted with toInt, so "10" becomes 10, while
        // non-numeric text throws NumberFormatException inside the coroutine. Only a
        // RewardedPlacementListener is told about the reward.
        launch {
            ((presentationDelegator as InitializationState).findPlacement(placementName) as PlacementImpl).run {
                 if (listener is RewardedPlacementListener) {
                    (listener as RewardedPlacementListener).onAdRewarded(
                            this,
                            rewardText,
                            rewardQuantity.toInt()
                    )
                }
            }
        }
    }

    @JavascriptInterface
     fun adStarted(placementName: String) {
        // This is the only notification the app's listener gets when the script reports that the
        // placement's ad has started.
        launch {
            ((presentationDelegator as InitializationState).findPlacement(placementName) as PlacementImpl).run {
                listener?.onAdStarted(this)
            }
        }
    }
    // endregion

    // region: Helpers
    private fun startOfferViewer(
        adJsonString: String,
        timestamp: Long,
        params: String,
        omCustomData: String? = null
    ) {
        // Parses the ad JSON, passing clientErrorController to the parser. Success starts the
        // offer viewer, and a parse failure is treated as a dismissal that is never shown.
        when (
            val ad =
                Ad.COMPANION.parse(adJsonString, true, clientErrorController)
            ) {
            is Result.Success -> {
                val intent = Intent(context, HyprMXOfferViewerActivity::class.java).apply {
                    flags = FLAG_ACTIVITY_NEW_TASK
                }
                // Each offer gets a new buffered channel that replaces the field, so later
                // trampoline events reach only the most recent offer's subscription.
                val trampolineChannel = BroadcastChannel<TrampolineEvent>(Channel.BUFFERED)
                this@DefaultPresentationController.trampolineChannel = trampolineChannel
                // The subscription is opened before startActivity. A BroadcastChannel subscriber
                // only receives elements sent after it subscribes, so opening it first means
                // events sent once the offer viewer starts are not lost.
                PresentationState.offerViewerData = applicationModule.createOfferViewerData(
                    applicationModule,
                    ad.value,
                    this@DefaultPresentationController,
                    omCustomData,
                    timestamp,
                    params,
                    trampolineChannel.openSubscription(),
                    ConfigReader.buildConfig(
                        jsEngine,
                        applicationModule.getOfferConfig(),
                        userId,
                        ad.value.type
                    )
                )
                // The offer viewer data is stored in PresentationState before this call, matching
                // the order used for the no-offers and required-info screens.
                this@DefaultPresentationController.context.startActivity(intent)
            }
            is Result.Failure -> {
                // onAdDismissed(false) clears the viewer callbacks and reports a non-visible
                // dismissal to the script.
                this.onAdDismissed(false)
            }
        }
    }
    // endregion
}
