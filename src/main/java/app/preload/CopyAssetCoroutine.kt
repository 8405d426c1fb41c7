package app.preload

import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File

/**
 * Records a downloaded asset in the cache: marks it complete and writes the asset journal. An
 * asset whose download failed stays incomplete.
 */
suspend fun CopyAssetCoroutine(cacheController: CacheController, fileLocation: File?, asset: AssetCacheEntity) {
    // Checks that the file still exists, not just that one was returned. Otherwise the entity is
    // left as it was and nothing is committed.
    if (fileLocation == null || !fileLocation.exists()) {
        HyprMXLog.e("Asset ${asset.assetUrl} was not downloaded")
        return
    }
    // Set before commitAsset so the committed entity already records completion.
    asset.cacheComplete = true
    cacheController.commitAsset(asset.assetUrl, asset)
}
