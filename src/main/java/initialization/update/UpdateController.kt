/*
 * Builds a replacement initialization state from new or cached javascript and decides whether it
 * replaces the current one. updateJavascript fetches a bundle over the network under a coroutine
 * timeout and hands it to onUpdateJavascript. That method builds a fresh InitializationState from
 * the current state's environment and the given consent status, then initializes it. On success
 * the new state is saved against the current one; on failure it is disposed. sharedJSRollback
 * follows the same build, initialize, then save-or-dispose path with no javascript, but only when
 * the storage helper allows rollback.
 */
package initialization.update

import app.cache.store.ClientErrorType
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.network.ConnectionConfiguration
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog
import initialization.state.InitializationState
import initialization.state.StorageHelper
import initialization.state.SuspendableStorageHelper
import kotlinx.coroutines.withTimeout

internal class UpdateController(
    private val networkController: NetworkController,
    private val storageHelper: StorageHelper,
    private val errorCaptureController: ClientErrorControllerIf
) : UpdateHandler {

    /**
     * Handle javascript from update message with our current initialization state and consent
     * status.  If successful, return the newly created initialization state.  If not, return
     * NoUpdate.
     */
    suspend fun onUpdateJavascript(
        updateJavascript: String,
        currentState: InitializationState,
        consentStatus: ConsentStatus
    ): UpdateResult {
        // Context, distributor id and user id come from the current state's environment, while
        // consent comes from the caller, so a changed consent status takes effect in the new
        // state.
        val newState = InitializationState(
            currentState.environment.applicationContext(),
            currentState.environment.distributorId(),
            currentState.environment.userId(),
            consentStatus
        )
        return when (newState.initialize(updateJavascript)) {
            is InitializationState.InitializationResult.InitializationSuccess -> {
                // Saving happens only after a successful initialize, so a failed bundle never
                // replaces the stored state.
                InitializationState.saveState(newState, currentState)
                UpdateResult.Updated(newState)
            }
            else -> {
                // The unused state is disposed and the current state is left untouched, so the
                // caller keeps running on it.
                newState.dispose()
                UpdateResult.NoUpdate
            }
        }
    }

    /**
     * Handle a request to rollback to a cached version of the javascript.  If this is a base SDK and
     * we have no such cached version, rollback is discarded.
     */
    override suspend fun sharedJSRollback(
        currentState: InitializationState,
        consentStatus: ConsentStatus
    ): UpdateResult {
        HyprMXLog.v("Received SDK Rollback Message.")
        // The cast requires storageHelper to be a SuspendableStorageHelper; any other
        // implementation makes this line throw ClassCastException.
        return if ((storageHelper as SuspendableStorageHelper).isRollbackAllowed()) {
            val newState = InitializationState(
                currentState.environment.applicationContext(),
                currentState.environment.distributorId(),
                currentState.environment.userId(),
                consentStatus
            )
            // Null means no new bundle is supplied, so initialization depends on whatever
            // javascript the state already has available.
            when (newState.initialize(null)) {
                is InitializationState.InitializationResult.InitializationSuccess -> {
                    InitializationState.saveState(newState, currentState)
                    UpdateResult.Updated(newState)
                }
                else -> {
                    newState.dispose()
                    UpdateResult.NoUpdate
                }
            }
        } else {
            errorCaptureController.sendClientError(
                ClientErrorType.HYPRErrorTypeSDKInternalError,
                "Rollback requested against base SDK",
                3
            )
            UpdateResult.NoUpdate
        }
    }

    /**
     * Retrieve updated javascript bundle from the network.  If successfully retrieved, return a
     * FetchSuccess result with the updated javascript bundle as the payload, otherwise return a
     * FetchError result.
     */
    suspend fun requestNewJavascript(jsUrl: String, timeoutMillis: Long): JavascriptFetchResult {
        // The caller's millisecond value becomes the connection's default timeout after narrowing
        // to Int.
        val networkConfig = ConnectionConfiguration(defaultTimeout = timeoutMillis.toInt())
        val response = networkController.getRequest(
            jsUrl,
            networkConfig
        )
        // Both a Success response and a successful status code are required; a Success carrying an
        // error code still yields FetchError.
        return if (response is NetworkResponse.Success<*> && response.isResponseCodeSuccessful()) {
            JavascriptFetchResult.FetchSuccess(response.value as String)
        } else {
            JavascriptFetchResult.FetchError("Error upgrading javascript with unsuccessful network response.")
        }
    }

    override suspend fun updateJavascript(
        jsUrl: String,
        currentState: InitializationState,
        consentStatus: ConsentStatus,
        requestTimeoutSeconds: Long
    ): UpdateResult {
        return try {
            // The same value bounds the whole fetch-and-initialize block and the network request,
            // e.g. 30 seconds gives 30000 ms to each.
            withTimeout(1000 * requestTimeoutSeconds) {
                when (val js = requestNewJavascript(jsUrl, (1000 * requestTimeoutSeconds))) {
                    is JavascriptFetchResult.FetchSuccess -> {
                        // Only Updated is passed through; any other result becomes NoUpdate.
                        when (
                            val result =
                                onUpdateJavascript(updateJavascript = js.value, currentState = currentState, consentStatus = consentStatus)
                        ) {
                            is UpdateResult.Updated -> result
                            else -> UpdateResult.NoUpdate
                        }
                    }
                    else -> UpdateResult.NoUpdate
                }
            }
        } catch (e: Exception) {
            // A timeout lands here too, because withTimeout throws a CancellationException, which
            // is an Exception. The caller therefore sees ErrorResult, not NoUpdate.
            UpdateResult.ErrorResult
        }
    }
}
