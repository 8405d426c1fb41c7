/*
 * Tests the ad cache controller under Robolectric against a real loopback HTTP server. The tests
 * check that ads and their downloaded assets persist across restarts, that assets no ad needs are
 * dropped at start, that clearing empties everything, and that cancelling a download leaves its
 * asset incomplete. Every controller comes from startController, which wires it to two
 * CacheStateStore journals in the app's files directory. Its suspending methods are driven through
 * run, which blocks the test thread. Controllers built one after another in a test share those
 * journal files and the preloaded_assets cache directory, so each later controller restores what
 * the earlier one wrote.
 */
package app.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.cache.store.CacheKeyUtils;
import app.cache.store.CacheStateStore;
import app.testing.HttpNetworkController;
import app.testing.LoopbackServer;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;
import com.hyprmx.android.sdk.api.data.AdCacheEntity;
import com.hyprmx.android.sdk.api.data.AssetCacheEntity;
import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.network.NetworkController;
import com.hyprmx.android.sdk.network.NetworkResponse;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheControllerTest {
    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Collects every reported error as "type: message", dropping severity, so a test can assert
     * that nothing was reported or that exactly the expected journal error was.
     */
    private final List<String> errors = new ArrayList<>();
    private final ClientErrorControllerIf reporter = (type, message, severity) -> errors.add(type + ": " + message);
    /**
     * Not final so a test can swap in an intercepting network; startController reads this field
     * when it builds each controller, so the swap must happen first.
     */
    private NetworkController network = new HttpNetworkController();

    /** A controller as the SDK core makes one at start. */
    private CacheController startController() throws InterruptedException {
        // The journal names must match the files the tests read and write directly, and the
        // unconfined dispatcher starts launched work on the calling thread rather than on a pool.
        CacheController controller = new CacheController(reporter, context, network,
                new DiskLruCacheHelper(context),
                new CacheStateStore("hyprmx_cache_journal_internal_vast", reporter),
                new CacheStateStore("hyprmx_cache_journal_internal_asset", reporter),
                CoroutineScopeKt.CoroutineScope(Dispatchers.getUnconfined()), new ThreadAssert(), SupervisorKt.SupervisorJob(null));
        // initialize must finish before the controller is handed back, because the tests query the
        // restored ad and asset caches right away.
        run(continuation -> controller.initialize(continuation));
        return controller;
    }

    /** Runs a suspending call of the controller as the SDK core's coroutines do. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object run(Function1<Continuation, Object> call) throws InterruptedException {
        // runBlocking passes its continuation straight to the suspending call, so a suspended call
        // resumes inside this blocking loop and its result, or a thrown exception such as
        // CancellationException, reaches the test.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    private File cachedFile(String url) {
        // Mirrors where the disk cache keeps an asset: the key derived from the URL plus the .0
        // suffix, under preloaded_assets in the cache directory.
        return new File(new File(context.getCacheDir(), "preloaded_assets"), CacheKeyUtils.toKey(url) + ".0");
    }

    @Test
    public void adsAndTheirAssetsSurviveARestartAndLeaveWithTheirAd() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            server.bodies.put("/video.mp4", "video bytes".getBytes());
            String url = server.url("/video.mp4");
            CacheController controller = startController();
            // The ad is stored first so that the asset preloaded next is tied to an ad the journal
            // knows.
            run(continuation -> controller.addAd("ad-1", new AdCacheEntity("ad-1", controller), continuation));
            run(continuation -> controller.preloadAssetForAd("ad-1", url, continuation));
            assertTrue(controller.findAssetByAdId("ad-1").cacheComplete);
            assertEquals("video bytes", new String(Files.readAllBytes(cachedFile(url).toPath())));
            controller.close();

            // A fresh controller over the same journals and directory must restore ad-1 and its
            // completed asset.
            CacheController restarted = startController();
            assertEquals(List.of("ad-1"), new ArrayList<>(restarted.getAdCache().keySet()));
            assertTrue(restarted.findAssetByAdId("ad-1").cacheComplete);
            // Preloading the same URL for a second ad reuses the cached file, so the server still
            // counts one request.
            run(continuation -> restarted.preloadAssetForAd("ad-2", url, continuation));
            assertEquals(1, server.requests.size());
            restarted.close();

            CacheController again = startController();
            // Removing ad-1 keeps the file while ad-2 still lists the asset; removing ad-2 then
            // drops the asset entry and deletes the file.
            run(continuation -> again.removeAd("ad-1", continuation));
            assertTrue(cachedFile(url).exists());
            run(continuation -> again.removeAd("ad-2", continuation));
            assertNull(again.findAssetByAdId("ad-2"));
            assertFalse(cachedFile(url).exists());
            // A fourth controller restores no ads, which shows the removals reached the journal
            // too.
            assertTrue(startController().getAdCache().isEmpty());
            assertTrue(errors.isEmpty());
        }
    }

    @Test
    public void assetsThatNoAdNeedsAreDroppedAtStartAndClearingEmptiesEverything() throws Exception {
        // orphan has an empty preload set, so no ad needs it; needed lists ad-2.
        AssetCacheEntity orphan = new AssetCacheEntity("https://ads.example/old.mp4");
        AssetCacheEntity needed = new AssetCacheEntity("https://ads.example/new.mp4");
        needed.adsToPreloadIdSet.add("ad-2");
        // Hand-writes the asset journal before start: a JSON object mapping each URL's cache key
        // to the entity's serialized form, quoted as a JSON string.
        Files.writeString(new File(context.getFilesDir(), "hyprmx_cache_journal_internal_asset").toPath(),
                "{\"" + CacheKeyUtils.toKey(orphan.assetUrl) + "\":" + JSONObject.quote(AssetCacheEntity.serialize(orphan)) + ",\""
                        + CacheKeyUtils.toKey(needed.assetUrl) + "\":" + JSONObject.quote(AssetCacheEntity.serialize(needed)) + "}");
        CacheController controller = startController();
        File assetJournal = new File(context.getFilesDir(), "hyprmx_cache_journal_internal_asset");
        // Starting rewrites the asset journal without the orphan.
        assertFalse(Files.readString(assetJournal.toPath()).contains("old.mp4"));
        assertEquals("ad-2", controller.findAssetByAdId("ad-2").adsToPreloadIdSet.iterator().next());

        run(continuation -> controller.addAd("ad-2", new AdCacheEntity("ad-2", controller), continuation));
        // clearCache returns a Boolean through the continuation; afterwards both in-memory caches
        // are empty and the ad journal file is deleted.
        assertTrue((Boolean) run(continuation -> controller.clearCache(continuation)));
        assertTrue(controller.getAdCache().isEmpty());
        assertNull(controller.findAssetByAdId("ad-2"));
        assertFalse(new File(context.getFilesDir(), "hyprmx_cache_journal_internal_vast").exists());

        // A corrupt ad journal must start with no ads and report exactly one parse error that
        // names the file.
        Files.writeString(new File(context.getFilesDir(), "hyprmx_cache_journal_internal_vast").toPath(), "not json");
        assertTrue(startController().getAdCache().isEmpty());
        assertEquals(List.of("HYPRErrorTypeCacheJournal: Error parsing the cache journal hyprmx_cache_journal_internal_vast"), errors);
    }

    @Test
    public void cancellingAnAdsDownloadKeepsItsAssetIncomplete() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            server.bodies.put("/video.mp4", "video bytes".getBytes());
            // A one-element array lets the anonymous network reach the controller that is built
            // only after it.
            CacheController[] started = new CacheController[1];
            network = new HttpNetworkController() {
                @Override
                public <T> Object getRequest(String url, Function1<? super InputStream, ? extends T> bodyReader,
                        Continuation<? super NetworkResponse<T>> continuation) {
                    // The ad's download is cancelled while its request runs.
                    try {
                        // Cancels ad-1's downloads from inside the request, before the real GET
                        // runs, so the preload is cancelled while in flight.
                        run(inner -> started[0].cancelDownloads("ad-1", inner));
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    return super.getRequest(url, bodyReader, continuation);
                }
            };
            started[0] = startController();
            // The cancellation surfaces as a CancellationException out of runBlocking.
            assertThrows(CancellationException.class,
                    () -> run(continuation -> started[0].preloadAssetForAd("ad-1", server.url("/video.mp4"), continuation)));
            // The asset entry still exists after the cancel but is not marked complete.
            assertFalse(started[0].findAssetByAdId("ad-1").cacheComplete);
        }
    }
}
