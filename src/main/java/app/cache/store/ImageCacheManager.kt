/*
 * Caches downloaded bitmaps in two tiers: a map of soft references in memory, and PNG files in the
 * app cache directory named after the URL's hashCode. Callers prefetch with downloadAndCacheImage
 * or read a Result with retrieveBitmap, and both first ask isMapped, which is true if either tier
 * knows the URL. On a miss, downloadAndCacheBitmap marks the URL in inProgressUrls, fetches it
 * through fetchBitmap with retries, and then writes both tiers through putBitmapToCaches. Reads
 * try memory first and fall back to decoding the file.
 */
package app.cache.store

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Soft references let the system clear cached bitmaps under memory pressure, after which reads go
 * to disk. maxRetries counts total attempts, not extra ones.
 */
class ImageCacheManager(
    private val context: Context,
    private val networkController: NetworkController,
    private val memoryCache: MutableMap<String, SoftReference<Bitmap>> = ConcurrentHashMap(),
    private val maxRetries: Int = 3,
) : ImageCache {

    // URLs whose download is currently running
    private val inProgressUrls: MutableSet<String> = ConcurrentHashMap.newKeySet()

    override suspend fun downloadAndCacheImage(url: String) {
        withContext(Dispatchers.IO) {
            if (inProgressUrls.contains(url)) {
                HyprMXLog.d("Image $url download already in progress")
                return@withContext
            } else if (!isMapped(url)) {
                downloadAndCacheBitmap(url)
            } else {
                HyprMXLog.d("Image $url already cached")
            }
        }
    }

    override suspend fun retrieveBitmap(url: String): Result<Bitmap> =
        withContext(Dispatchers.IO) {
            HyprMXLog.d("fetching [$url]")
            // A key stays in memoryCache after its soft reference is cleared, so isMapped can be
            // true while getBitmapFromCache returns null when the file is also absent; that path
            // returns Error and does not download again.
            if (!isMapped(url)) {
                return@withContext this@ImageCacheManager.downloadAndCacheBitmap(url)
            } else {
                val bitmap = getBitmapFromCache(url)
                if (bitmap == null) {
                    return@withContext Result.Error("Failed to retrieve image from cache")
                } else {
                    return@withContext Result.Success(bitmap)
                }
            }
        }

    suspend fun downloadAndCacheBitmap(url: String): Result<Bitmap> {
        return withContext(Dispatchers.IO) {
            inProgressUrls.add(url)
            // The finally block removes the URL even when fetching or caching throws, so a failed
            // download does not keep blocking downloadAndCacheImage for that URL.
            val bitmap = try {
                fetchBitmap(url)?.also { putBitmapToCaches(it, url) }
            } finally {
                inProgressUrls.remove(url)
            }
            return@withContext if (bitmap != null) {
                Result.Success(bitmap)
            } else {
                Result.Error("Failed to download and cache image")
            }
        }
    }

    suspend fun fetchBitmap(
        url: String,
    ): Bitmap? {
        return withContext(Dispatchers.IO) {
            HyprMXLog.d("---fetchBitmap($url)")
            // For example, maxRetries 3 allows at most three requests and stops at the first
            // decoded bitmap; with 0 or less, the do-while still makes one request.
            var retryCount = maxRetries
            var bitmap: Bitmap? = null
            // retry until a bitmap is decoded or the attempts run out
            do {
                val response = networkController.getRequest<Bitmap>(
                    url,
                    { inputStream: InputStream ->
                        inputStream.use { BitmapFactory.decodeStream(it) }
                    }
                )

                // A non-Success response or an unsuccessful status code counts as a failure, and
                // decodeStream returning null also leaves bitmap null, so the loop tries again.
                bitmap = if (response is NetworkResponse.Success && response.isResponseCodeSuccessful()) {
                    response.value
                } else {
                    HyprMXLog.e("error fetching bitmap $url")
                    null
                }

                --retryCount
            } while (retryCount > 0 && bitmap == null)

            bitmap
        }
    }

    suspend fun putBitmapToCaches(bitmap: Bitmap, urlString: String) {
        withContext(Dispatchers.IO) {
            // The memory entry is written before the disk write, so it stays usable even if the
            // file write fails, since an IOException there is only logged.
            memoryCache.put(urlString, SoftReference(bitmap))

            try {
                // The file name is the decimal String.hashCode of the URL, so two URLs with equal
                // hash codes share one file.
                val os = File(context.cacheDir, urlString.hashCode().toString())
                    .outputStream()
                    .buffered(65535)
                os.use {
                    // PNG is lossless, so the quality argument is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, it)
                    it.flush()
                }
            } catch (e: IOException) {
                HyprMXLog.e("Exception storing the image $urlString to disk", e)
            }
        }
    }

    override suspend fun isMapped(urlString: String): Boolean {
        return withContext(Dispatchers.IO) {
            if (memoryCache.containsKey(urlString)) {
                return@withContext true
            } else {
                val file: File = openImageFileByUrl(urlString)
                return@withContext file.exists()
            }
        }
    }

    suspend fun getBitmapFromCache(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            // get() returns null once the reference has been cleared, and decodeFile returns null
            // when the file is missing.
            memoryCache.get(url)?.get() ?: getBitmapFromFileCache(url)
        }
    }

    suspend fun getBitmapFromFileCache(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            BitmapFactory.decodeFile(openImageFileByUrl(url).absolutePath)
        }
    }

    suspend fun openImageFileByUrl(urlString: String): File {
        return withContext(Dispatchers.IO) {
            File(context.cacheDir, urlString.hashCode().toString())
        }
    }

}
