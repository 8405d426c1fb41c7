package app.cache.store

import android.content.Context
import org.json.JSONObject

/**
 * Where a cache journal is kept.
 */
interface CacheSerializer {
    fun load(context: Context): JSONObject

    /**
     * Returns whether the journal was written instead of throwing.
     */
    fun save(context: Context, journal: String): Boolean

    fun delete(context: Context): Boolean
}
