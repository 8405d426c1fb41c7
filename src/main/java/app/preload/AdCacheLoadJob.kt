package app.preload

import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * The [AdCacheLoadJob] loads the ad cache information from disk.
 */
internal class AdCacheLoadJob(
    private val cacheController: CacheController,
) {
    /**
     * Execute the job that loads any cached ads from disk and does some recovery if needed.
     */
    suspend fun load(): MutableMap<String, AdCacheEntity> {
        val serializedAdCache = cacheController.adCacheSerializer.load(cacheController.appContext)
        val adCacheJournal = cacheController.populateAdCacheJournal(serializedAdCache).toMutableMap()

        // Bytes on disk but no loaded entries means the saved state could not be read, so disk and
        // journal are both reset. A null or zero size keeps the result.
        return if (cacheController.diskLruCacheHelper.cacheInfo?.sizeInBytes()?.takeIf { it > 0 } != null
            && adCacheJournal.isEmpty()
        ) {
            HyprMXLog.e("Error loading ad cache state from disk. Clearing cache.")
            cacheController.diskLruCacheHelper.clear()
            adCacheJournal.clear()
            adCacheJournal
        } else {
            adCacheJournal
        }
    }
}
