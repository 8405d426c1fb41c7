/*
 * Keeps a cache journal as JSON text in one file, fileName, under the app's files directory. load
 * never throws for a missing, unreadable or malformed file and returns an empty JSONObject
 * instead. Only the last two cases are logged and reported as client errors. save and delete
 * report failure through their Boolean.
 */
package app.cache.store

import android.content.Context
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * A cache journal in a file of the app's internal storage.
 */
class CacheStateStore(
    private val fileName: String,
    private val clientErrorController: ClientErrorControllerIf
) : CacheSerializer {

    /** The saved journal; an empty one when there is none or it cannot be read. */
    override fun load(context: Context): JSONObject {
        val file = File(context.filesDir, fileName)
        // A missing file gives an empty journal with no log or report.
        if (!file.exists()) {
            return JSONObject()
        }
        return try {
            JSONObject(file.readText())
        } catch (e: IOException) {
            report("Error reading the cache journal $fileName", e)
        } catch (e: JSONException) {
            report("Error parsing the cache journal $fileName", e)
        }
    }

    /**
     * The whole journal text replaces the file's contents, so each save must pass the complete
     * journal.
     */
    override fun save(context: Context, journal: String): Boolean = try {
        File(context.filesDir, fileName).writeText(journal)
        true
    } catch (e: IOException) {
        HyprMXLog.e("Error writing the cache journal $fileName", e)
        false
    }

    override fun delete(context: Context): Boolean = File(context.filesDir, fileName).delete()

    /**
     * Returns the empty journal itself, so each catch branch of load can end with this call as its
     * value.
     */
    private fun report(message: String, e: Exception): JSONObject {
        HyprMXLog.e(message, e)
        clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeCacheJournal, message, 4)
        return JSONObject()
    }
}
