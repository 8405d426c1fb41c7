package app.preload

import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import com.hyprmx.android.sdk.utility.HyprMXLog

/**
 * The [AssetCacheLoadJob] loads the asset cache information from disk.
 */
internal class AssetCacheLoadJob(
    private val cacheController: CacheController,
) {
    /**
     * Loads the asset cache map from disk, clearing the disk cache if it holds data but
     * nothing could be loaded.
     */
    suspend fun load(): MutableMap<String, AssetCacheEntity> {
        HyprMXLog.d("loadAssetCacheMap")
        val serializedAssetCacheMap =
            cacheController.assetCacheSerializer.load(cacheController.appContext)
        val assetCacheMap = cacheController.populateAssetCacheJournal(serializedAssetCacheMap)
            .toMutableMap()

        // Same rule as for the ad cache: a non-empty disk with an empty loaded map triggers a full
        // clear. An empty map with no disk data, or a size of zero, is returned as is.
        return if (cacheController.diskLruCacheHelper.cacheInfo?.sizeInBytes()?.takeIf { it > 0 } != null
            && assetCacheMap.isEmpty()
        ) {
            HyprMXLog.e("Error loading asset cache state from disk. Clearing cache.")
            cacheController.diskLruCacheHelper.clear()
            assetCacheMap.clear()
            assetCacheMap
        } else {
            assetCacheMap
        }
    }
}
