package app.preload

/**
 * Drops the ad from the assets it needed; an asset that no ad needs any more leaves the disk and
 * the cache.
 */
suspend fun RemoveAdFromCacheCoroutine(cacheController: CacheController, adId: String) {
    for (asset in cacheController.internalAssetCacheMap.values) {
        // remove is true only if the ad was listed, so an asset whose set was already empty stays.
        if (asset.adsToPreloadIdSet.remove(adId) && asset.adsToPreloadIdSet.isEmpty()) {
            cacheController.removeAssetFromDiskAndCache(asset)
        }
    }
}
