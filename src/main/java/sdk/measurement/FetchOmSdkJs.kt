@file:JvmName("FetchOmSdkJs")

package sdk.measurement

import com.hyprmx.android.sdk.network.ConnectionConfiguration
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineScope

/**
 * Counted in milliseconds, so 30_000 is a 30-second limit on the download.
 */
private const val FETCH_TIMEOUT_MILLIS = 30_000

/**
 * The coroutine that downloads the OM SDK script and keeps it in the manager for its sessions.
 */
fun fetchOmSdkJs(manager: OmAdSessionManager, url: String): suspend CoroutineScope.() -> Unit = {
    val response = manager.networkController.getRequest(url, ConnectionConfiguration(defaultTimeout = FETCH_TIMEOUT_MILLIS))
    if (response is NetworkResponse.Success && response.isResponseCodeSuccessful()) {
        // Only a success with a successful response code stores the script; any failure leaves the
        // earlier script in place.
        manager.omJs = response.value
    } else {
        HyprMXLog.e("Error fetching the Open Measurement SDK script from $url")
    }
}
