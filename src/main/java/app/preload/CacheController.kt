package app.preload

import android.content.Context
import app.cache.store.AssetDownloader
import app.cache.store.ClientErrorType
import app.cache.store.CacheKeyUtils
import app.cache.store.CacheSerializer
import app.cache.store.CacheStateStore
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Keeps two in-memory maps, ads by ad id and assets by cache key, and rewrites the matching
 * journal through its serializer whenever one of them changes. Downloads and journal writes run in
 * a context built from the given scope plus supervisorJob on the IO dispatcher, and initialize
 * must run first for the maps to hold the saved state.
 */
class CacheController(private val clientErrorController: ClientErrorControllerIf,
                      internal val appContext: Context,
                      private val networkController: NetworkController,
                      internal val diskLruCacheHelper: ResourceHandle = DiskLruCacheHelper(appContext),
                      internal val adCacheSerializer: CacheSerializer = CacheStateStore("hyprmx_cache_journal_internal_vast", clientErrorController),
                      internal val assetCacheSerializer: CacheSerializer = CacheStateStore("hyprmx_cache_journal_internal_asset", clientErrorController),
                      private val scope : CoroutineScope,
                      private val assert: ThreadAssert,
                      private val supervisorJob: Job = SupervisorJob()) : CacheManager, CoroutineScope {

  /**
   * Downloads run as children of supervisorJob, so cancelChildren in cancelAllDownloads stops them
   * without cancelling the controller scope itself, and one failing child does not cancel its
   * siblings.
   */
  private val controllerScope : CoroutineScope  =
      CoroutineScope(scope.coroutineContext + supervisorJob + Dispatchers.IO)

  /**
   * The controller is its own CoroutineScope with the same context as controllerScope, so
   * coroutines started on this@CacheController are children of supervisorJob as well.
   */
  override val coroutineContext: CoroutineContext
    get() = controllerScope.coroutineContext

  /**
   * The downloader is given the outer scope rather than controllerScope, so anything it starts in
   * that scope sits outside supervisorJob.
   */
  private val assetDownloader = AssetDownloader(appContext, clientErrorController, networkController, diskLruCacheHelper, scope)

  //ad id to cached ad
  private val internalAdCacheMap: ConcurrentMap<String, AdCacheEntity> = ConcurrentHashMap()
  //asset cache key to cached asset
  internal val internalAssetCacheMap: ConcurrentMap<String, AssetCacheEntity> = ConcurrentHashMap()
  /**
   * Maps each ad id to the job downloading that ad's asset. Ads that share one asset point to the
   * same job, so cancelling through one ad id cancels the download for all of them.
   */
  private val downloadJobs : MutableMap<String, Job> = ConcurrentHashMap()

  internal val mutex = Mutex()

  /**
   * The journals load one after the other on IO, and together they then replace the in-memory
   * maps. setCacheStateToMemory asserts the main thread, and withContext returns to the caller's
   * dispatcher, so initialize has to be called from the main thread.
   */
  override suspend fun initialize() {
    diskLruCacheHelper.open() //todo maybe I don't need this
    val adCacheAsync = withContext (controllerScope.coroutineContext){
      loadAdCacheFromDisk()
    }
    val assetCache = withContext(controllerScope.coroutineContext){
      loadAssetCacheFromDisk()
    }
    setCacheStateToMemory(adCacheAsync, assetCache)
    //we have two maps
    //on load we'll have an ads map with some array of asset ids
    //an asset to ad set map
    cleanupUnreferencedAssets()

  }

  companion object CacheKeys {
    /**
     * This uses the same key function that other methods call directly, so keys made here and keys
     * made by CacheKeyUtils.toKey match.
     */
    fun toCacheKey(url: String): String = CacheKeyUtils.toKey(url)
  }


  /**
   * Each call rebuilds the whole ad journal. Keys are ad ids and values are each entity's JSON
   * text stored as a string, which populateAdCacheJournal reads back with getString.
   */
  override suspend fun writeAdsToDisk() {
    withContext(controllerScope.coroutineContext) {
      val json = JSONObject()
      for (ad in internalAdCacheMap) {
        json.put(ad.key, ad.value.toJSONString())
      }
      val cacheJournalString = json.toString()

      // A failed save is not thrown. It is logged and reported as a cache-journal client error
      // with the value 4.
      assert.runningOnBackgroundThread()
      if (adCacheSerializer.save(appContext, cacheJournalString)) {
        HyprMXLog.d("Cache Journal saved to file")
      } else {
        HyprMXLog.e("There was an error saving the Ad cache journal")
        clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeCacheJournal, "There was an error saving the Ad cache journal", 4)
      }
    }

  }

  /**
   * filter copies the matching entities into a list first, so removing map entries inside the loop
   * does not touch what is being iterated. Each removal rewrites the asset journal, so three
   * unreferenced assets mean three journal writes.
   */
  suspend fun cleanupUnreferencedAssets() {
    withContext(Dispatchers.IO) {
      for (assetId in internalAssetCacheMap.values.filter { it.adsToPreloadIdSet.isEmpty() }) {
        removeAssetFromDiskAndCache(assetId)
      }
    }
  }

  /**
   * The file is removed first, then the map entry, so the journal written last no longer lists the
   * asset.
   */
  suspend fun removeAssetFromDiskAndCache(entity: AssetCacheEntity) = withContext(controllerScope.coroutineContext) {
    removeAssetFromDisk(entity.assetUrl)
    internalAssetCacheMap.remove(CacheKeyUtils.toKey(entity.assetUrl))
    writeAssetsToDisk() //@TODO write to disk with url
  }

  /**
   * coroutineScope suspends until execute and any children it starts in this scope have finished.
   */
  override suspend fun preloadAssetForAd(adId: String, url: String) {
    coroutineScope {
      VideoCacheJob(this@CacheController, url, adId).execute()
    }
  }

  /**
   * Keys are ad ids and values are the strings written by writeAdsToDisk. The result is a new map
   * and is not put into internalAdCacheMap.
   */
  override fun populateAdCacheJournal (jsonObject: JSONObject): Map<String, AdCacheEntity> {
    HyprMXLog.d("populateAdCacheJournal: $jsonObject")
    val adEntries = mutableMapOf<String, AdCacheEntity>()

    for (key in jsonObject.keys())  {
      val adCacheJournalData = jsonObject.getString(key)
      val currentAdEntry = AdCacheEntity.deserialize(adCacheJournalData, this) //@TODO why am i making this a string?
      adEntries[key] = currentAdEntry
    }

    return adEntries
  }

  suspend fun startVideoDownload(asset: AssetCacheEntity) {
    withContext(controllerScope.coroutineContext) {
      // A fully cached asset is not downloaded again; the ad that joined it goes into the journal.
      if (asset.cacheComplete) {
        writeAssetsToDisk()
        return@withContext
      }

      // The running download is the job of every ad that waits for this asset.
      asset.adsToPreloadIdSet.forEach { downloadJobs[it] = coroutineContext.job }
      // coroutineContext.job above is the job of this withContext block, whose parent is
      // supervisorJob. Cancelling it by ad id or through cancelAllDownloads ends the download at
      // its next suspension point.
      val fileLocation = assetDownloader.download(asset.assetUrl)

      // This step is reached only after download has returned fileLocation.
      withContext(controllerScope.coroutineContext) {
        //TODO need to cancel ad if this fails
        CopyAssetCoroutine (this@CacheController, fileLocation, asset)
      }
    }
  }

  /**
   * The order is: cancel downloads, empty both maps, write the now-empty journals, clear the disk
   * cache, then delete the journal files. The return value comes only from
   * diskLruCacheHelper.clear, and failed deletes are only logged.
   */
  override suspend fun clearCache(): Boolean {
    return withContext(Dispatchers.IO) {
      HyprMXLog.d("clearCache")
      cancelDownloads()
      internalAdCacheMap.clear()
      internalAssetCacheMap.clear()
      writeAdsToDisk()
      writeAssetsToDisk()
      val result = diskLruCacheHelper.clear()

      if (!adCacheSerializer.delete(appContext)) {
        HyprMXLog.e("Error deleting file in internal storage")
      }

      if (!assetCacheSerializer.delete(appContext)) {
        HyprMXLog.e("Error deleting file in internal storage")
      }

      result
    }
  }


  /**
   * Values are the strings produced by AssetCacheEntity.serialize in writeAssetsToDisk, keyed by
   * asset cache key.
   */
  override fun populateAssetCacheJournal (jsonObject: JSONObject): Map<String, AssetCacheEntity> {
    HyprMXLog.d("populateAssetCacheJournal: $jsonObject")
    val assetEntries = mutableMapOf<String, AssetCacheEntity>()

    for (key in jsonObject.keys())  {
      val assetCacheJournalData = jsonObject.getString(key)
      val currentAssetCacheEntry = AssetCacheEntity.deserialize(assetCacheJournalData, this)
      assetEntries[key] = currentAssetCacheEntry
    }

    return assetEntries
  }

  /**
   * This is a linear scan over every asset. If more than one asset lists the ad id, the first one
   * in ConcurrentHashMap iteration order wins, and that order is not defined.
   */
  override fun findAssetByAdId(adId: String): AssetCacheEntity? {
    return internalAssetCacheMap.values.firstOrNull { it.adsToPreloadIdSet.contains(adId) }
  }

  //todo threadassert main thread
  override suspend fun commitAsset(assetUrl: String, asset: AssetCacheEntity) = withContext(Dispatchers.IO) {
    // Any entry for the same URL is replaced, then the whole asset journal is rewritten.
    val cacheKey = toCacheKey(assetUrl)
    internalAssetCacheMap[cacheKey] = asset
    writeAssetsToDisk()
  }
  /**
   * Returns a read-only view, not a copy, so later changes to the map show through it.
   */
  override fun getAdCache(): Map<String, AdCacheEntity> {
    assert.runningOnMainThread()
    return Collections.unmodifiableMap(internalAdCacheMap)
  }

  /**
   * A newly created entity is not stored. It enters the map only through addAd.
   */
  override fun getOrCreateAdCacheEntity(adId: String): AdCacheEntity {
    return internalAdCacheMap[adId] ?: AdCacheEntity(adId, this)
  }

  /**
   * As with ads, a new entity reaches the map only through commitAsset.
   */
  override suspend fun getOrCreateAssetCacheEntity(url: String): AssetCacheEntity {
    return internalAssetCacheMap[toCacheKey(url)] ?: AssetCacheEntity(url)
  }


  /**
   * cancelChildren cancels the running children but leaves supervisorJob active, so later
   * downloads can still start under it.
   */
  private fun cancelAllDownloads() {
    HyprMXLog.d("cancelDownloads()")
    HyprMXLog.d("Jobs being cancelled:")
    for (p in supervisorJob.children) {
      HyprMXLog.d("$p")
    }
    supervisorJob.cancelChildren()
  }
  /**
   * Null cancels every download. An ad id with no recorded job does nothing.
   */
  override suspend fun cancelDownloads(adId: String?) {
    //TODO really figure out how coroutines work and what it means to cancel a parent
    if (adId == null) {
      cancelAllDownloads()
    } else {
      downloadJobs[adId]?.cancel()
    }
  }
  //todo one by one scope
  private suspend fun loadAdCacheFromDisk(): Map<String, AdCacheEntity> {
    return AdCacheLoadJob(this).load()
  }

  //todo one by oen scope
  private suspend fun loadAssetCacheFromDisk(): Map<String, AssetCacheEntity> {
    return AssetCacheLoadJob(this).load()
  }

  /**
   * The journal is indented by 2 and logged in full before it is saved. Save failures are reported
   * the same way as for the ad journal.
   */
  override suspend fun writeAssetsToDisk() {
    withContext(controllerScope.coroutineContext) {
      val cacheAssetJournal = JSONObject()
      for (assetAdPair in internalAssetCacheMap) {
        cacheAssetJournal.put(assetAdPair.key, AssetCacheEntity.serialize(assetAdPair.value))
      }

      val assetCacheString = cacheAssetJournal.toString(2)
      HyprMXLog.d(
            """writing the following to asset cache
        |$assetCacheString
      """.trimMargin())

      if (assetCacheSerializer.save(appContext, assetCacheString)) {
        HyprMXLog.d("Cache Journal saved to file")
      } else {
        HyprMXLog.e("There was an error saving the Asset cache journal")
        clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeCacheJournal, "There was an error saving the Asset cache journal", 4)
      }
    }
  }

  /**
   * After the main-thread check, writeAdsToDisk moves the write onto IO and suspends until it
   * finishes.
   */
  override suspend fun addAd(adId: String, adCacheElement: AdCacheEntity) {
    assert.runningOnMainThread()
    internalAdCacheMap[adId] = adCacheElement
    writeAdsToDisk()
  }

  /**
   * This replaces rather than merges, so any entries already in memory are dropped.
   */
  override fun setCacheStateToMemory(adCache: Map<String, AdCacheEntity>, assetCache: Map<String, AssetCacheEntity>) {
    assert.runningOnMainThread()
    HyprMXLog.d("setCacheStateToMemory")
    internalAdCacheMap.clear() //should be empty
    internalAdCacheMap.putAll(adCache)
    internalAssetCacheMap.clear() //should be empty
    internalAssetCacheMap.putAll(assetCache)
  }

  /**
   * The argument goes through toKey, so it is an asset URL like elsewhere. An unknown URL changes
   * nothing and writes no journal.
   */
  override suspend fun setAssetIncomplete(assetId: String) {
    internalAssetCacheMap[CacheKeyUtils.toKey(assetId)]?.let {
      it.cacheComplete = false
      writeAssetsToDisk()
    }
  }

  override suspend fun removeAssetFromDisk(assetUrl: String) = withContext(controllerScope.coroutineContext) {
    removeAssetFromDiskByAssetKey(CacheKeyUtils.toKey(assetUrl))
  }

  /**
   * The ad leaves the map before RemoveAdFromCacheCoroutine is built. Both journals are then
   * rewritten, the asset journal first.
   */
  override suspend fun removeAd(adId: String) {
    withContext(Dispatchers.IO) {
      HyprMXLog.d("remove ad with id $adId")
      internalAdCacheMap[adId]
      internalAdCacheMap.remove(adId)

      withContext (controllerScope.coroutineContext) {
        RemoveAdFromCacheCoroutine(this@CacheController, adId)
      }

      writeAssetsToDisk()
      writeAdsToDisk()
    }
  }

  /**
   * A failed removal is logged and reported but not thrown, so removeAssetFromDiskAndCache still
   * drops the map entry afterwards.
   */
  suspend fun removeAssetFromDiskByAssetKey(assetKey: String) {
    withContext(controllerScope.coroutineContext) {
      HyprMXLog.d("Removing asset from disk with key: $assetKey")
      if (!diskLruCacheHelper.removeAsset(assetKey)) {
        val errorMessage = "There was an error removing the asset with assetKey: $assetKey"
        HyprMXLog.e(errorMessage)
        clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeCacheJournal, errorMessage, 4)
      }
    }
  }

  /**
   * Only the disk cache is closed; running downloads and supervisorJob are left as they are.
   */
  override fun close() {
    diskLruCacheHelper.close()
  }
}
