package initialization.update

import com.hyprmx.android.sdk.consent.ConsentStatus
import initialization.state.InitializationState

/**
 * Replaces the SDK core's JavaScript bundle with an update, or rolls it back.
 */
interface UpdateHandler {
    suspend fun sharedJSRollback(currentState: InitializationState, consentStatus: ConsentStatus): UpdateResult

    /**
     * The request timeout is counted in seconds, not milliseconds; only an Updated result carries
     * a new state.
     */
    suspend fun updateJavascript(
        jsUrl: String,
        currentState: InitializationState,
        consentStatus: ConsentStatus,
        requestTimeoutSeconds: Long
    ): UpdateResult
}
