/*
 * Exercises the Open Measurement (OM) wiring under Robolectric, in three tests. The first covers
 * an HTML ad session built from a JSON options string and driven through the ad's own WebView. The
 * second covers a video event tracker that forwards playback events to OM media events. The third
 * covers the session manager, which has to download the OM script before it will start a native
 * session. Each test reads what reached OM from the last URL loaded into a WebView: either the
 * ad's own view, whose loadUrl is overridden to capture it, or the one OM's state publisher owns.
 */
package sdk.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import app.testing.HttpNetworkController;
import app.testing.LoopbackServer;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.iab.omid.library.mopub.Omid;
import com.iab.omid.library.mopub.adsession.AdSession;
import com.iab.omid.library.mopub.adsession.AdSessionConfiguration;
import com.iab.omid.library.mopub.adsession.AdSessionContext;
import com.iab.omid.library.mopub.adsession.CreativeType;
import com.iab.omid.library.mopub.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.mopub.adsession.ImpressionType;
import com.iab.omid.library.mopub.adsession.Owner;
import com.iab.omid.library.mopub.adsession.Partner;
import com.iab.omid.library.mopub.adsession.media.MediaEvents;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import sdk.vast.model.VastAd;
import sdk.vast.model.VastAdInfo;

@RunWith(RobolectricTestRunner.class)
public class OmMeasurementTest {
    private Context context;
    private Partner partner;

    /**
     * Runs before every test: OM must be active before AdSession.createAdSession is called, and
     * every session here reuses the one partner.
     */
    @Before
    public void activateOm() {
        context = ApplicationProvider.getApplicationContext();
        Omid.activate(context);
        partner = Partner.createPartner("Example", "1.0");
    }

    @Test
    public void anHtmlSessionStartsOnTheAdsWebViewAndEnds() {
        List<String> scripts = new ArrayList<>();
        // Overriding loadUrl records each script the session injects into the ad's view instead of
        // running it, so the assertions can check the most recent one.
        WebView webView = new WebView(context) {
            @Override
            public void loadUrl(String url) {
                scripts.add(url);
            }
        };
        // The options come from this JSON; the next assertions show that customReferenceData is
        // passed unchanged into the startSession script.
        OmAdSessionImpl session = new OmAdSessionImpl(partner, "{\"useJavascriptOwner\":true,\"customReferenceData\":\"ref\"}");
        session.registerAdView(webView);
        assertTrue(scripts.get(scripts.size() - 1).contains("omidBridge.startSession("));
        assertTrue(scripts.get(scripts.size() - 1).contains("\"customReferenceData\":\"ref\""));

        // Ending both drops the held AdSession and sends finishSession to the ad's WebView.
        session.endSession();
        assertNull(session.getAdSession());
        assertTrue(scripts.get(scripts.size() - 1).contains("omidBridge.finishSession()"));

        // A reference string one character over 256 makes registerAdView leave the session null
        // rather than throw.
        OmAdSessionImpl tooLong = new OmAdSessionImpl(partner, "{\"customReferenceData\":\"" + "r".repeat(257) + "\"}");
        tooLong.registerAdView(new WebView(context));
        assertNull(tooLong.getAdSession());
    }

    @Test
    public void videoEventsReachOmUntilTheSessionIsFinished() {
        // The native video session is built straight on OM, so the tracker is tested without the
        // manager; OM's own bridge WebView is read from the state publisher after start.
        AdSession adSession = AdSession.createAdSession(
                AdSessionConfiguration.createAdSessionConfiguration(CreativeType.VIDEO, ImpressionType.BEGIN_TO_RENDER,
                        Owner.NATIVE, Owner.NATIVE, false),
                AdSessionContext.createNativeAdSessionContext(partner, "", new ArrayList<>(), null, null));
        adSession.registerAdView(new View(context));
        MediaEvents events = MediaEvents.createMediaEvents(adSession);
        adSession.start();
        WebView omView = adSession.getAdSessionStatePublisher().getWebView();
        // The duration 30 and volume 0.5 given here are the values the start event's payload must
        // carry.
        VideoEventTracker tracker = new VideoEventTracker(events, 30f, 0.5f, new ThreadAssert());

        tracker.notifyStart();
        assertTrue(shadowOf(omView).getLastLoadedUrl().contains("publishMediaEvent(\"start\",{\"duration\":30,\"mediaPlayerVolume\":0.5"));
        // The two arrays pair up by index: each call must make the event of the same index the
        // last one published.
        String[] expected = {"firstQuartile", "midpoint", "thirdQuartile", "pause", "resume", "skipped", "complete"};
        Runnable[] calls = {tracker::notifyFirstQuartile, tracker::notifyMidpoint, tracker::notifyThirdQuartile,
                tracker::notifyPause, tracker::notifyResume, tracker::notifySkipped, tracker::notifyComplete};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            assertTrue(shadowOf(omView).getLastLoadedUrl().contains("publishMediaEvent(\"" + expected[i] + "\")"));
        }
        tracker.notifyAdUserInteraction();
        assertTrue(shadowOf(omView).getLastLoadedUrl().contains("{\"interactionType\":\"click\"}"));

        // After finish, further pause and start calls must load nothing new, so the last URL stays
        // the one that finishing left.
        adSession.finish();
        String finished = shadowOf(omView).getLastLoadedUrl();
        tracker.notifyPause();
        tracker.notifyStart();
        assertEquals(finished, shadowOf(omView).getLastLoadedUrl());
    }

    @Test
    public void theSessionManagerFetchesTheOmScriptAndRunsOneNativeSessionAtATime() throws Exception {
        // The loopback server serves the script body at /omsdk.js; the manager fetches it in the
        // background, and closing the try block shuts the server down.
        try (LoopbackServer server = new LoopbackServer()) {
            server.bodies.put("/omsdk.js", "var omid = {};".getBytes());
            OmSessionManager manager = OmAdSessionManager.Companion.createSession(context, "Example", "1.0",
                    server.url("/omsdk.js"), new HttpNetworkController(), new ThreadAssert());
            View adView = new View(context);
            VastAdInfo vast = new VastAdInfo(VastAd.Companion.parseList(
                    new JSONArray("[{\"name\":\"example.com-omid\",\"value\":\"https://ads.example/verify.js\"}]")));
            // Before the script has arrived, startSession refuses and returns false.
            assertFalse(manager.startSession(adView, vast, "{}"));
            // Polls at most 100 times, 20 ms apart (about two seconds), idling the main looper
            // each time so the download's result can be stored in omJs.
            for (int i = 0; i < 100 && ((OmAdSessionManager) manager).omJs == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }

            // Once the script is loaded the first start succeeds, and a second start while that
            // session runs is refused.
            assertTrue(manager.startSession(adView, vast, "{\"customReferenceData\":\"ref\"}"));
            assertFalse(manager.startSession(adView, vast, "{}"));
            OmAdSession session = ((OmAdSessionManager) manager).adSession;
            WebView omView = session.getAdSession().getAdSessionStatePublisher().getWebView();
            assertTrue(shadowOf(omView).getLastLoadedUrl().contains("\"customReferenceData\":\"ref\""));
            manager.registerObstruction(new View(context), FriendlyObstructionPurpose.CLOSE_AD, "close button");
            // Video events created from the running session publish through the same OM WebView.
            session.createVideoEvents(10f, 1f).notifyMidpoint();
            assertTrue(shadowOf(omView).getLastLoadedUrl().contains("publishMediaEvent(\"midpoint\")"));

            // After endSession a new session may start, but only when the options string parses as
            // JSON.
            manager.endSession();
            assertTrue(shadowOf(omView).getLastLoadedUrl().contains("finishSession()"));
            assertFalse(manager.startSession(adView, vast, "not json"));
            assertTrue(manager.startSession(adView, vast, "{}"));
        }
    }
}
