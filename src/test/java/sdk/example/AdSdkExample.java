/*
 * Walks much of the SDK core in one Robolectric test and prints what each part returns instead of
 * asserting it. Parsers hand back Result values, which are unwrapped by casting to Success;
 * suspend functions are called from Java through runBlocking with a lambda that receives the
 * continuation. Time is moved with ShadowSystemClock, so the stopwatch and page tracker see exact
 * spans without waiting. PrintingEngine serves both for script evaluation and as the object
 * registry, so bridges created against it can be fetched back by their JavaScript names. The
 * network parts fetch from LoopbackServer, whose bodies map is filled before any request.
 */
package sdk.example;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.test.core.app.ApplicationProvider;

import app.analytics.parameters.DefaultBridgeHandler;
import app.cache.store.CacheStateStore;
import app.cache.store.ImageCacheManager;
import app.cache.store.Result;
import app.js.JsEngine;
import app.js.JsEngineBridge;
import app.model.Ad;
import app.model.CalendarEvent;
import app.model.CancellationDialog;
import app.model.MraidAd;
import app.model.RequiredInfo;
import app.model.WebTrafficAd;
import app.preferences.LocalStorageBridge;
import app.preferences.PreferencesController;
import app.preload.CacheController;
import app.preload.DiskLruCacheHelper;
import app.testing.HttpNetworkController;
import app.testing.LoopbackServer;
import app.timing.PausableStopwatch;
import app.tracking.DefaultTrackerFactory;
import app.tracking.TrackerHandle;
import app.tracking.VideoEventTracker;
import app.tracking.VideoProgressTracker;
import app.webview.CloseableWebView;
import app.webview.CloseableWebViewPresenter;

import com.hyprmx.android.R;
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;
import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.webview.CloseableWebViewContract;

import initialization.state.InitializationState;
import initialization.state.SuspendableStorageHelper;
import initialization.update.UpdateController;
import initialization.update.UpdateResult;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays the SDK core under Robolectric: parses an ad of each type, a cancellation dialog, a
 * calendar event and required-info entries; times a page and a simulated video; calls the storage
 * bridges through a JS engine it supplies; opens and closes the in-ad browser; caches an image and an
 * ad's video and updates the JS bundle from a loopback server. Prints each result.
 * Run: mvn -B test -Dtest=AdSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    /** The JS engine the core would hand in: it prints each script and keeps the exposed objects. */
    static class PrintingEngine implements JsEngine, JsEngineBridge {
        /**
         * Keyed by the JavaScript name; registering the same name again replaces the earlier
         * object.
         */
        final Map<String, Object> exposed = new HashMap<>();

        public void evaluate(String script) {
            System.out.println("  JS engine runs: " + script);
        }

        public void addJavascriptInterface(Object object, String name) {
            exposed.put(name, object);
        }
    }

    /**
     * Anything that is not a Success is treated as an Error; any other Result subtype would throw
     * ClassCastException.
     */
    private static String describe(Result<?> result) {
        return result instanceof Result.Success ? "ok " + ((Result.Success<?>) result).value
                : "error " + ((Result.Error<?>) result).message;
    }

    @Test
    public void run() throws InterruptedException, IOException {
        Context context = ApplicationProvider.getApplicationContext();
        // Client errors reported by the parsers and caches are printed with their type and
        // severity.
        ClientErrorControllerIf errors = (type, message, severity) ->
                System.out.println("  client error " + type + " (" + severity + "): " + message);

        System.out.println("Ads:");
        // One ad of each type, then an mraid ad with only its type; whatever the parser returns
        // for that last one is printed, through describe when no Ad comes back.
        for (String json : new String[]{
                "{\"id\":\"a1\",\"type\":\"vast\",\"reward_token\":\"t1\",\"cancellation_dialog\":{\"message\":\"Leave?\",\"exit\":\"Yes\",\"continue\":\"No\"}}",
                "{\"id\":\"a2\",\"type\":\"web_traffic\",\"web_traffic_header\":{\"text\":\"Visit 3 pages\"},\"footer\":{\"visible\":true}}",
                "{\"id\":\"a3\",\"type\":\"mraid\",\"preload_player_url\":\"https://ads.example/player\",\"preloaded_mraid_page_ready_timeout\":4}",
                "{\"type\":\"mraid\"}"}) {
            Result<Ad> result = Ad.COMPANION.parse(json, false, errors);
            // A failed parse leaves ad null, which selects the describe branch below.
            Ad ad = result instanceof Result.Success ? ((Result.Success<Ad>) result).value : null;
            // Only web-traffic and MRAID ads add a detail: the footer text or the preloaded player
            // URL.
            String details = ad instanceof WebTrafficAd ? ", footer " + ((WebTrafficAd) ad).footer.text
                    : ad instanceof MraidAd ? ", preloads " + ((MraidAd) ad).preloadedPlayerUrl : "";
            System.out.println("  " + (ad == null ? describe(result)
                    : ad.getClass().getSimpleName() + " " + ad.getId() + " at " + ad.getCatalogFrameUrl() + details));
        }
        Result<CancellationDialog> dialog = CancellationDialog.COMPANION.parse("{\"message\":\"Leave?\",\"exit\":\"Yes\",\"continue\":\"No\"}");
        // The cast assumes the dialog parsed; the printed field is its message text.
        System.out.println("Cancellation dialog: " + ((Result.Success<CancellationDialog>) dialog).value.messageText);
        Result<CalendarEvent> event = CalendarEvent.COMPANION.parse("{\"summary\":\"Sale\",\"start\":\"2027-01-01T10:00\","
                + "\"recurrence\":{\"frequency\":\"weekly\",\"interval\":2,\"daysInWeek\":[1,3]}}");
        CalendarEvent calendarEvent = ((Result.Success<CalendarEvent>) event).value;
        // With the recurrence above this prints "every 2 weekly".
        System.out.println("Calendar event: " + calendarEvent.summary + ", every " + calendarEvent.recurrence.interval
                + " " + calendarEvent.recurrence.frequency);
        Result<List<RequiredInfo>> info = RequiredInfo.parseList("[{\"Title\":\"Your age\",\"Name\":\"age\"}]");
        for (RequiredInfo entry : ((Result.Success<List<RequiredInfo>>) info).value) {
            System.out.println("Required info: " + entry.getTitle() + " -> " + entry.getName());
        }

        PausableStopwatch stopwatch = new PausableStopwatch(null, 1);
        stopwatch.resume();
        // 1500 ms pass while the stopwatch runs and a further 1000 ms while it is paused, so the
        // printed time shows whether the paused span is left out.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        stopwatch.pause();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        System.out.println("Stopwatch: " + stopwatch.getElapsedTime() + " ms");

        PrintingEngine engine = new PrintingEngine();
        System.out.println("Page load:");
        // The tracker gets a bridge handler built on the printing engine, so any script it has the
        // engine run is printed.
        TrackerHandle page = new DefaultTrackerFactory(new DefaultBridgeHandler(engine)).createTracker("https://ads.example/page");
        ShadowSystemClock.advanceBy(Duration.ofMillis(800));
        // Loading is marked finished 800 ms after the tracker was created, and report runs 4000 ms
        // after that.
        page.finishLoading(TrackerHandle.ReportReason.LOADED);
        ShadowSystemClock.advanceBy(Duration.ofMillis(4000));
        page.report();

        System.out.println("Video of 8 s:");
        VideoProgressTracker video = new VideoProgressTracker();
        video.addTracker(new VideoEventTracker() {
            public void onStart() { System.out.println("  start"); }
            public void onFirstQuartile() { System.out.println("  first quartile"); }
            public void onMidpoint() { System.out.println("  midpoint"); }
            public void onThirdQuartile() { System.out.println("  third quartile"); }
            public void onProgressSeconds(long seconds) { System.out.println("  " + seconds + " s"); }
            public void onComplete() { System.out.println("  complete"); }
            public void onVolumeChange(float volume) { }
            public void onMute() { System.out.println("  mute"); }
            public void onUnmute() { System.out.println("  unmute"); }
            public void onFullscreen() { }
            public void onDismiss() { }
            public void onEnd() { }
            public void onResume() { }
            public void onPause() { }
            public void onRewind() { }
            public void onClick() { }
        });
        // Nine progress calls at 0, 1000, …, 8000 ms of an 8000 ms video; its quarter marks fall
        // at 2000, 4000 and 6000 ms.
        for (long position = 0; position <= 8000; position += 1000) {
            video.onProgress(8000, position);
            if (position == 3000) {
                // Mute and unmute are sent once, at the 3000 ms mark.
                video.onMute();
                video.onUnmute();
            }
        }
        video.onComplete();

        System.out.println("Storage bridges:");
        // The constructor's result is dropped; the object is read back from the engine's map under
        // the name it registered.
        new LocalStorageBridge(context, engine);
        LocalStorageBridge storage = (LocalStorageBridge) engine.exposed.get("hyprMXLocalStorage");
        storage.setItem("segment", "b");
        System.out.println("  hyprMXLocalStorage segment=" + storage.getItem("segment")
                + ", ad_id_opted_out=" + storage.getItem("ad_id_opted_out"));
        // The controller launches its startup work as children of this job on the unconfined
        // dispatcher; joining each child below makes sure that work is done before its exposed
        // object is used.
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        new PreferencesController(context, engine, CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getUnconfined())),
                new ThreadAssert());
        for (Job started : SequencesKt.toList(job.getChildren())) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> started.join(continuation));
        }
        PreferencesController shared = (PreferencesController) engine.exposed.get("HYPRSharedDataController");
        shared.monitorSharedValue("volumeListener", "volume");
        // commit writes synchronously, so the value is in the default preferences before
        // getSharedValue reads it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("volume", 7).commit();
        System.out.println("  HYPRSharedDataController volume=" + shared.getSharedValue("volume"));

        System.out.println("In-ad browser:");
        LinearLayout container = new LinearLayout(context);
        WebView webView = new WebView(context);
        // The web view and the close button get the SDK's resource ids before the container is
        // wrapped in CloseableWebView.
        webView.setId(R.id.hyprmx_webview);
        ImageView close = new ImageView(context);
        close.setId(R.id.x_button);
        container.addView(close);
        container.addView(webView);
        CloseableWebViewPresenter browser = new CloseableWebViewPresenter(new CloseableWebView(container),
                new CloseableWebViewContract.ParentPresenter() {
                    public void onWebViewShown() { System.out.println("  shown"); }
                    public void onWebViewHidden() { System.out.println("  hidden"); }
                });
        browser.showUrl("https://ads.example/offer");
        // Prints whether the presenter consumed the back press after the page was shown.
        System.out.println("  back handled: " + browser.handleBack());

        System.out.println("Caches, from a loopback server:");
        // try-with-resources closes the server once the cache and update steps are done.
        try (LoopbackServer server = new LoopbackServer()) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A 2×2 ARGB bitmap encoded as PNG; the quality of 100 has no effect, since PNG is
            // lossless.
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            server.bodies.put("/icon.png", png.toByteArray());
            server.bodies.put("/video.mp4", "video".getBytes());
            server.bodies.put("/core.js", "var core = 2;".getBytes());
            ImageCacheManager images = new ImageCacheManager(context, new HttpNetworkController(), new ConcurrentHashMap<>(), 3);
            Object image = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> images.retrieveBitmap(server.url("/icon.png"), continuation));
            // The cast assumes the image was fetched and decoded, in which case this prints 2x2
            // px.
            Bitmap bitmap = ((Result.Success<Bitmap>) image).value;
            System.out.println("  image: " + bitmap.getWidth() + "x" + bitmap.getHeight() + " px");
            // Two journal stores are passed, one for each journal name.
            CacheController cache = new CacheController(errors, context, new HttpNetworkController(), new DiskLruCacheHelper(context),
                    new CacheStateStore("hyprmx_cache_journal_internal_vast", errors),
                    new CacheStateStore("hyprmx_cache_journal_internal_asset", errors),
                    CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()), new ThreadAssert(), SupervisorKt.SupervisorJob(null));
            // initialize runs to completion before any preload is started.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> cache.initialize(continuation));
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> cache.preloadAssetForAd("a1", server.url("/video.mp4"), continuation));
            // cacheComplete tells whether the asset for ad a1 was fully stored.
            System.out.println("  video for ad a1 cached: " + cache.findAssetByAdId("a1").cacheComplete);

            InitializationState state = new InitializationState(context, "distributor", "user-1", ConsentStatus.GIVEN);
            // The state starts with the script var core = 1;, while the server's /core.js holds
            // var core = 2;, so an Updated result prints the new script.
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> state.initialize("var core = 1;", continuation));
            UpdateController updates = new UpdateController(new HttpNetworkController(), new SuspendableStorageHelper() {
                // Rollback is never allowed in this run; the helper answers false at once.
                public Object isRollbackAllowed(Continuation<? super Boolean> continuation) { return false; }
            }, errors);
            Object update = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> updates.updateJavascript(server.url("/core.js"), state, ConsentStatus.GIVEN, 5L, continuation));
            // The cast to UpdateResult.Updated assumes the update took place; any other result
            // throws here.
            System.out.println("JS bundle update: " + update.getClass().getSimpleName() + ", now "
                    + ((UpdateResult.Updated) update).getState().getJavascript());
        }
    }
}
