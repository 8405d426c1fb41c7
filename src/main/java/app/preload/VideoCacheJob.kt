package app.preload

import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * [VideoCacheJob] implements the call to load a video into the cache.
 */
internal class VideoCacheJob(
    private val cacheController: CacheController,
    private val videoUrl: String,
    private val adId: String
) {
    /**
     * Execute the job to load the video into the cache.
     */
    suspend fun execute() = cacheController.mutex.withLock {
        // The mutex is held for the whole IO block, so cache jobs run one at a time.
        withContext(Dispatchers.IO) {
            val cacheMap = cacheController.internalAssetCacheMap
            val itemKey = CacheController.toCacheKey(videoUrl)

            // If another entry was inserted first, putIfAbsent returns it, so each key maps to one
            // entity.
            val cacheItem = cacheMap[itemKey] ?: run {
                    val newCacheItem = AssetCacheEntity(videoUrl)
                    cacheMap.putIfAbsent(itemKey, newCacheItem) ?: newCacheItem
            }
            // Records which ad needs this asset; a repeated id is stored once.
            cacheItem.adsToPreloadIdSet.add(adId)

            cacheController.startVideoDownload(cacheItem)
        }
    }
}
