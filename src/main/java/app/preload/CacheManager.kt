/*
 * Declares the preload cache of ads and assets. It holds them in memory as string-keyed maps,
 * writes them to journals on disk, and tracks which ads each asset is preloaded for. It extends
 * ResourceCloser.
 */
package app.preload

import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import org.json.JSONObject

/**
 * The ads and assets kept for preloading, in memory and in journals on disk.
 */
interface CacheManager : ResourceCloser {
    suspend fun initialize()
    suspend fun writeAdsToDisk()
    suspend fun writeAssetsToDisk()
    /**
     * The two populate methods turn a loaded journal into the maps that setCacheStateToMemory
     * takes.
     */
    fun populateAdCacheJournal(jsonObject: JSONObject): Map<String, AdCacheEntity>
    fun populateAssetCacheJournal(jsonObject: JSONObject): Map<String, AssetCacheEntity>
    fun setCacheStateToMemory(adCache: Map<String, AdCacheEntity>, assetCache: Map<String, AssetCacheEntity>)
    fun getAdCache(): Map<String, AdCacheEntity>
    fun getOrCreateAdCacheEntity(adId: String): AdCacheEntity
    suspend fun getOrCreateAssetCacheEntity(url: String): AssetCacheEntity
    suspend fun addAd(adId: String, adCacheElement: AdCacheEntity)
    suspend fun removeAd(adId: String)
    suspend fun preloadAssetForAd(adId: String, url: String)
    fun findAssetByAdId(adId: String): AssetCacheEntity?
    suspend fun commitAsset(assetUrl: String, asset: AssetCacheEntity)
    suspend fun setAssetIncomplete(assetId: String)
    suspend fun removeAssetFromDisk(assetUrl: String)
    /**
     * adId defaults to null, so a call with no argument passes null.
     */
    suspend fun cancelDownloads(adId: String? = null)
    suspend fun clearCache(): Boolean
}
