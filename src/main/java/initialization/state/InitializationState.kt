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
    /**
     * Only the application context is kept, so the state never holds an activity.
     */
    val environment = Environment(context.applicationContext, distributorId, userId, consentStatus)
    private val placements = ConcurrentHashMap<String, PlacementImpl>()

    /** The bundle this state runs, once initialized. */
    var javascript: String? = null
        private set

    /**
     * A name always yields the placement stored under it. The first lookup creates it.
     */
    fun findPlacement(placementName: String): Placement =
        placements.getOrPut(placementName) { PlacementImpl(placementName) }

    /** Whether this state runs the bundle that the last update replaced. */
    private var rolledBack = false

    /**
     * Takes the given bundle, or on a rollback (none given) the one that the last update replaced;
     * fails when there is none.
     */
    suspend fun initialize(js: String?): InitializationResult = withContext(Dispatchers.IO) {
        // Recorded here because saveState reads it later to decide what happens to the replaced
        // bundle.
        rolledBack = js == null
        // A rollback reads the replaced-bundle file when it exists. A missing or blank file leads
        // to the failure below.
        val bundle = js ?: replacedBundle(environment.applicationContext()).takeIf { it.exists() }?.readText()
        if (bundle.isNullOrBlank()) {
            // On failure, javascript keeps whatever value it had before.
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
         * listeners) of the state it replaces, which is then let go. An update keeps the bundle it
         * replaces for a rollback; a rollback uses that bundle up.
         */
        fun saveState(newState: InitializationState, currentState: InitializationState) {
            // The files here are written on the calling thread, unlike in initialize, which moves
            // to Dispatchers.IO.
            val context = newState.environment.applicationContext()
            // A rollback deletes the replaced bundle, so a second rollback in a row fails with "No
            // javascript bundle".
            if (newState.rolledBack) {
                replacedBundle(context).delete()
            } else {
                // An update stores the outgoing bundle as the replaced one, overwriting any bundle
                // kept earlier.
                currentState.javascript?.let { replacedBundle(context).writeText(it) }
            }
            newState.javascript?.let { savedBundle(context).writeText(it) }
            // Must run before dispose, which clears the current state's map. Same-named placements
            // from the current state win, so placements already handed out stay the live ones.
            newState.placements.putAll(currentState.placements)
            currentState.dispose()
        }

        private fun savedBundle(context: Context) = File(context.filesDir, "initialization_javascript.js")

        private fun replacedBundle(context: Context) = File(context.filesDir, "initialization_javascript_replaced.js")
    }
}
