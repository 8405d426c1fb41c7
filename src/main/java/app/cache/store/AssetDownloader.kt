package app.cache.store

import android.content.Context
import app.preload.ResourceHandle
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * Streams an ad's asset from the network into the disk cache.
 */
class AssetDownloader(
    private val context: Context,
    private val clientErrorController: ClientErrorControllerIf,
    private val networkController: NetworkController,
    private val diskHelper: ResourceHandle,
    private val scope: CoroutineScope
) {
    /** The cached file of the asset, or null when it could not be downloaded. */
    suspend fun download(url: String): File? = withContext(scope.coroutineContext) {
        val response = networkController.getRequest(url) { body ->
            body.use { diskHelper.putAsset(CacheKeyUtils.toKey(url), it) }
        }
        // Both checks are needed: a Success with a failing status code also logs and gives null.
        if (response is NetworkResponse.Success && response.isResponseCodeSuccessful()) {
            response.value
        } else {
            HyprMXLog.e("Error downloading the asset $url")
            null
        }
    }
}
