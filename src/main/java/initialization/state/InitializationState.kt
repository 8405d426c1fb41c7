package initialization.state

import android.content.Context
import app.callbacks.ViewStateMarker
import app.placement.PlacementImpl
import com.hyprmx.android.sdk.consent.ConsentStatus
import com.hyprmx.android.sdk.placement.Placement
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The SDK core's state: the environment it runs in, its placements and the JavaScript bundle it
 * was initialized with.
 */
class InitializationState(
    context: Context,
    distributorId: String,
    userId: String,
    consentStatus: ConsentStatus
) : ViewStateMarker {
    val environment = Environment(context.applicationContext, distributorId, userId, consentStatus)
    private val placements = ConcurrentHashMap<String, PlacementImpl>()

    /** The bundle this state runs, once initialized. */
    var javascript: String? = null
        private set

    fun findPlacement(placementName: String): Placement =
        placements.getOrPut(placementName) { PlacementImpl(placementName) }

    /** Takes the given bundle, or the saved one when none is given; fails when there is none. */
    suspend fun initialize(js: String?): InitializationResult = withContext(Dispatchers.IO) {
        val bundle = js ?: savedBundle(environment.applicationContext()).takeIf { it.exists() }?.readText()
        if (bundle.isNullOrBlank()) {
            InitializationResult.InitializationFailure("No javascript bundle")
        } else {
            javascript = bundle
            InitializationResult.InitializationSuccess
        }
    }

    fun dispose() {
        javascript = null
        placements.clear()
    }

    class Environment(
        private val applicationContext: Context,
        private val distributorId: String,
        private val userId: String,
        val consentStatus: ConsentStatus
    ) {
        fun applicationContext() = applicationContext
        fun distributorId() = distributorId
        fun userId() = userId
    }

    sealed class InitializationResult {
        object InitializationSuccess : InitializationResult()
        class InitializationFailure(val reason: String) : InitializationResult()
    }

    companion object {
        /**
         * Saves the new state's bundle for the next start and hands it the placements (with their
         * listeners) of the state it replaces, which is then let go.
         */
        fun saveState(newState: InitializationState, currentState: InitializationState) {
            newState.javascript?.let { savedBundle(newState.environment.applicationContext()).writeText(it) }
            newState.placements.putAll(currentState.placements)
            currentState.dispose()
        }

        private fun savedBundle(context: Context) = File(context.filesDir, "initialization_javascript.js")
    }
}
