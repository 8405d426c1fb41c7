/*
 * Runs ImageCacheManager against a local HTTP server and checks where each bitmap comes from. The
 * first retrieval downloads the image and writes a file named by the URL's hashCode in the app
 * cache directory. Later calls on the same manager make no request, and a new manager reads the
 * file from disk. A missing image yields an error and stays unmapped.
 */
package app.cache.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.test.core.app.ApplicationProvider;

import app.testing.HttpNetworkController;
import app.testing.LoopbackServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    private static Result<Bitmap> retrieve(ImageCache cache, String url) throws InterruptedException {
        // runBlocking wraps the suspend retrieveBitmap call so the test can read its Result
        // synchronously.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> cache.retrieveBitmap(url, continuation));
    }

    private static ImageCache newCache(Context context) {
        // Each manager gets a new empty map, so a second manager can only find earlier images on
        // disk.
        return new ImageCacheManager(context, new HttpNetworkController(), new ConcurrentHashMap<>(), 3);
    }

    @Test
    public void imagesComeFromTheNetworkOnceThenFromMemoryAndDisk() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 3 image lets the width check the downloaded decode and the height check the one
        // read back from disk.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        try (LoopbackServer server = new LoopbackServer()) {
            server.bodies.put("/logo.png", png.toByteArray());
            String url = server.url("/logo.png");
            ImageCache cache = newCache(context);

            Bitmap downloaded = ((Result.Success<Bitmap>) retrieve(cache, url)).value;
            assertEquals(4, downloaded.getWidth());
            assertTrue(new File(context.getCacheDir(), String.valueOf(url.hashCode())).exists());
            retrieve(cache, url);
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> cache.downloadAndCacheImage(url, continuation));
            // The list still holds one path after three accesses, so neither the second retrieve
            // nor downloadAndCacheImage went to the network.
            assertEquals(List.of("/logo.png"), server.requests);

            // A new cache (an app restart) finds the image on disk.
            Result<Bitmap> fromDisk = retrieve(newCache(context), url);
            assertEquals(3, ((Result.Success<Bitmap>) fromDisk).value.getHeight());
            // Still one request in total, so the new manager served the image from the file.
            assertEquals(1, server.requests.size());

            String missing = server.url("/missing.png");
            assertTrue(retrieve(cache, missing) instanceof Result.Error);
            // Three requests were made for the missing path, and afterwards isMapped is false, so
            // a failed fetch leaves no entry.
            assertEquals(3, server.requests.stream().filter("/missing.png"::equals).count());
            assertFalse(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> cache.isMapped(missing, continuation)));
        }
    }
}
