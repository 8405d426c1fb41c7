package app.cache

import org.json.JSONObject

/**
 * The request parameters of VAST ads, kept by cache key.
 */
interface VastCache {
    /**
     * A suspend function, so callers must be in a coroutine.
     */
    suspend fun getParameters(key: String): JSONObject
}
