package app.cache.store

import android.graphics.Bitmap

/**
 * Images the ad screens show, downloaded once and kept in memory and on disk.
 */
interface ImageCache {
    suspend fun downloadAndCacheImage(url: String)

    /**
     * A failed retrieval comes back as a Result, not an exception.
     */
    suspend fun retrieveBitmap(url: String): Result<Bitmap>

    suspend fun isMapped(urlString: String): Boolean
}
