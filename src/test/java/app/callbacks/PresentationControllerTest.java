/*
 * Drives DefaultPresentationController the way the ad script would. A fake engine records scripts
 * and exposed objects, a fake ApplicationModule returns strings describing what each screen is
 * given, and Robolectric records the activities started. The controller exposes itself under
 * "HYPRPresentationListener", and the tests call that object directly. They then check which
 * activity starts, what lands in PresentationState, which scripts go back to the JavaScript
 * controller, and what reaches the placement listener and the client-error reporter. The
 * unconfined dispatcher lets coroutine work finish before each assertion.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import app.activity.ApplicationModule;
import app.activity.PresentationState;
import app.activity.WindowAttachWatcher;
import app.js.JsEngine;
import app.js.JsEngineBridge;
import app.model.Ad;
import app.model.RequiredInfo;
import app.model.UiComponents;
import app.placement.PlacementImpl;
import app.platform.PlatformData;
import app.trampoline.TrampolineEvent;
import app.webview.lifecycle.WebViewLifecycleObserver;

import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity;
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity;
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity;
import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.RewardedPlacementListener;

import initialization.state.InitializationState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.channels.ReceiveChannel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresentationControllerTest {
    /**
     * scripts, exposed and events are filled by the fakes; events holds listener callbacks and
     * client errors in one list, so their relative order is checked too.
     */
    private final List<String> scripts = new ArrayList<>();
    private final Map<String, Object> exposed = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    /**
     * Captured by createOfferViewerData so the test can read the channel and config the controller
     * passed to the offer viewer.
     */
    private ReceiveChannel<TrampolineEvent> trampolineEvents;
    private JSONObject offerConfig;
    private Application application;
    private InitializationState state;
    private DefaultPresentationController controller;

    /** The module the SDK core would hand in: it records what the screens are given. */
    private final ApplicationModule module = new ApplicationModule() {
        public Object createNoOffersData(PageEventListener listener, UiComponents uiComponents) {
            // Returns the UI JSON as received, so the assertion shows it was passed through
            // unchanged.
            return "no offers " + uiComponents.json;
        }

        public Object createRequiredInfoData(PageEventListener listener, Object sessionInfo, PlatformData platformData,
                Object requiredInfoConfig, UiComponents uiComponents, List<RequiredInfo> requiredInfo) {
            // Only the first required-info entry's name is returned, which is enough to show the
            // list was parsed.
            return "required " + requiredInfo.get(0).getName();
        }

        public Object getSessionInfo() { return "session"; }

        public Object getRequiredInfoConfig() { return "config"; }

        public Object createOfferViewerData(ApplicationModule applicationModule, Ad ad, PageEventListener listener,
                String omCustomData, long timestamp, String params, ReceiveChannel<TrampolineEvent> channel, JSONObject config) {
            trampolineEvents = channel;
            offerConfig = config;
            // The ad id and timestamp in the result show that the parsed ad and the caller's
            // timestamp both arrive.
            return "offer " + ad.getId() + " at " + timestamp;
        }

        public JSONObject getOfferConfig() { return new JSONObject(); }
    };

    private class Engine implements JsEngine, JsEngineBridge {
        public void evaluate(String script) { scripts.add(script); }

        public void addJavascriptInterface(Object object, String name) { exposed.put(name, object); }
    }

    @Before
    public void startController() {
        application = ApplicationProvider.getApplicationContext();
        // This state is also where the second test finds the "rewarded" placement.
        state = new InitializationState(application, "distributor", "user-1", ConsentStatus.GIVEN);
        WebViewLifecycleObserver powerSave = new WebViewLifecycleObserver() {
            // isReady returns false here.
            public boolean isReady() { return false; }
            public void detach() { }
            public void attachWebView(WebView webView) { }
        };
        // The reporter records "client error <type>", so a test can assert which error types were
        // reported and how many.
        new DefaultPresentationController(module, "user-1", (type, message, severity) -> events.add("client error " + type),
                application, new Engine(), state, new PlatformData(), powerSave, new ThreadAssert(),
                CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()));
        // The object scripts would call is taken from what was exposed to the engine, not from the
        // constructor's result.
        controller = (DefaultPresentationController) exposed.get("HYPRPresentationListener");
    }

    private String nextScreen() {
        // Robolectric removes the intent it returns, so null means no activity started since the
        // last call.
        Intent intent = shadowOf(application).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theScriptOpensTheScreensItAsksFor() throws InterruptedException {
        controller.initialize();
        controller.showAd(new PlacementImpl("it's rewarded"));
        // Creating the controller passes the user id as JSON, and the placement name is
        // double-quoted JSON, so the apostrophe stays bare.
        assertEquals(List.of("const HYPRPresentationController = new PresentationController({\"userId\":\"user-1\"});",
                "HYPRPresentationController.showAd(\"it's rewarded\");"), scripts);

        controller.showNoAd("{\"color\":\"red\"}");
        assertEquals(HyprMXNoOffersActivity.class.getName(), nextScreen());
        assertEquals("no offers {\"color\":\"red\"}", PresentationState.noOffersData);

        // An entry with a "Name" opens the screen; the next one lacks "Name", so no screen starts
        // and the script is told the presentation was cancelled.
        controller.showRequiredInfo("[{\"Title\":\"Your age\",\"Name\":\"age\"}]", "{}");
        assertEquals(HyprMXRequiredInformationActivity.class.getName(), nextScreen());
        assertEquals("required age", PresentationState.requiredInfoData);
        controller.showRequiredInfo("[{\"Title\":\"Your age\"}]", "{}");
        assertNull(nextScreen());
        assertEquals("HYPRPresentationController.requiredInfoPresentationCancelled();", scripts.get(scripts.size() - 1));

        // The offer viewer opens with ad "ad-7" and timestamp 42, and the config's adType is taken
        // from the ad's "type".
        controller.showWebtrafficOffer("{\"id\":\"ad-7\",\"type\":\"web_traffic\"}", "{}", 42L, "{}");
        assertEquals(HyprMXOfferViewerActivity.class.getName(), nextScreen());
        assertEquals("offer ad-7 at 42", PresentationState.offerViewerData);
        assertEquals("web_traffic", offerConfig.optString("adType"));
        // The trampoline error is delivered as TrampolineEvent.Error on the channel given to the
        // module, where the test receives it.
        controller.onTrampolineError("no page");
        TrampolineEvent event = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> trampolineEvents.receive(continuation));
        assertEquals("no page", ((TrampolineEvent.Error) event).getError());

        // An ad JSON with only a type opens no screen, dismisses with false and reports one JSON
        // parsing failure.
        controller.showVastOffer("{\"type\":\"vast\"}", 43L, "{}", "om");
        assertNull(nextScreen());
        assertEquals("HYPRPresentationController.adDismissed(false);", scripts.get(scripts.size() - 1));
        // Only this error is in the list, so none of the earlier calls reported one.
        assertEquals(List.of("client error HYPRErrorTypeJSONParsingFailure"), events);
    }

    @Test
    public void adEventsFromTheScriptReachThePlacementsListener() {
        PlacementImpl placement = (PlacementImpl) state.findPlacement("rewarded");
        placement.listener = new RewardedPlacementListener() {
            public void onAdRewarded(Placement p, String rewardName, int rewardValue) { events.add("rewarded " + rewardValue + " " + rewardName); }
            public void onAdStarted(Placement p) { events.add("started"); }
            public void onAdClosed(Placement p, boolean finished) { events.add("closed " + finished); }
            public void onAdDisplayError(Placement p, HyprMXErrors error) { events.add("error " + error); }
        };
        // One viewer callback is registered first: adFinished leaves it in place (size 1), and
        // adCanceled clears it.
        PresentationState.viewerCallbacks.add("viewer");

        controller.adStarted("rewarded");
        // The reward value arrives as the string "5" and reaches the listener as the int 5.
        controller.adRewarded("rewarded", "coins", "5");
        // adFinished closes with true and adCanceled with false, as the "closed true", "closed
        // false" entries show.
        controller.adFinished("rewarded");
        assertEquals(1, PresentationState.viewerCallbacks.size());
        controller.adCanceled("rewarded");
        assertTrue(PresentationState.viewerCallbacks.isEmpty());
        // A display error goes to the listener as DISPLAY_ERROR and is also reported as
        // HYPRErrorAdDisplay, in that order.
        controller.adDisplayError("rewarded", "no fill");
        assertEquals(List.of("started", "rewarded 5 coins", "closed true", "closed false", "error DISPLAY_ERROR",
                "client error HYPRErrorAdDisplay"), events);

        // These calls go the other way, from native code to the script, and the params JSON is
        // inserted unquoted as an object literal.
        controller.onAdRewarded();
        controller.onAdDismissed(true);
        controller.requiredInfoPresentationCompletedWithParams("{\"age\":30}");
        assertEquals(List.of("HYPRPresentationController.adRewarded();", "HYPRPresentationController.adDismissed(true);",
                "HYPRPresentationController.requiredInfoPresentationCompletedWithParams({\"age\":30});"), scripts);
    }

    @Test
    public void theRequiredInfoScreenIsLetGoWhenItsWindowDetaches() {
        // Attaching the window keeps the reference's target, and detaching clears it to null.
        HyprMXRequiredInformationActivity.DetachableReference host = new HyprMXRequiredInformationActivity.DetachableReference();
        host.target = new Object();
        WindowAttachWatcher watcher = new WindowAttachWatcher(host);
        watcher.onWindowAttached();
        assertTrue(host.target != null);
        watcher.onWindowDetached();
        assertNull(host.target);
    }
}
