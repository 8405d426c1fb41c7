/*
 * Exposes the app's default shared preferences to JavaScript: JS reads typed values through
 * getSharedValue and registers a per-key callback name through monitorSharedValue. The listeners
 * map is the state shared between those registrations and the change callback, which evaluates the
 * stored callback name with the key and new value. In init the object is added to the engine under
 * a fixed interface name, and change listening is registered on the IO dispatcher. onAction
 * empties the map and unregisters the listener.
 */
package app.preferences

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import android.webkit.JavascriptInterface
import app.js.JsEngine
import app.js.JsEngineBridge
import com.hyprmx.android.sdk.assert_.ThreadAssert
import java.util.Collections
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Controller that reads and monitors values in [SharedPreferences]. Communicates with
 * JavaScript through a [JsEngineBridge].
 */
internal class PreferencesController(
    appContext: Context,
    private val jsEngine: JsEngine,
    scope: CoroutineScope,
    private val threadAssert: ThreadAssert
) : ActionCallback, SharedPreferences.OnSharedPreferenceChangeListener,
    CoroutineScope {
    /**
     * Keeps the parent scope's job, so coroutines started here end when that scope is cancelled.
     */
    override val coroutineContext = scope.coroutineContext + CoroutineName("PreferencesController")

    /**
     * Lazy, so the preferences file is first opened inside the IO coroutine launched from init
     * rather than on the constructing thread.
     */
    private val preferencesDelegate = lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appContext.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(appContext), Context.MODE_PRIVATE
            )
        } else {
            PreferenceManager.getDefaultSharedPreferences(appContext)
        }
    }
    internal val preferences: SharedPreferences by preferencesDelegate

    /**
     * Key is the preference key and value is the JS object name to call; a second registration for
     * the same key replaces the first.
     */
    val listeners: MutableMap<String, String> = Collections.synchronizedMap(hashMapOf())

    init {
        (jsEngine as JsEngineBridge).addJavascriptInterface(this, "HYPRSharedDataController")
        launch(Dispatchers.IO) {
            preferences.registerOnSharedPreferenceChangeListener(this@PreferencesController)
        }
    }

    override fun onAction() {
        listeners.clear()
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Returns the current value of the preference with this [key] in the format:
     * { "value": <value> }
     */
    @Suppress("unused")
    @JavascriptInterface
    fun getSharedValue(key: String): String {
        threadAssert.runningOnBackgroundThread()

        val result = JSONObject()

        // The type is read from the `all` snapshot to choose the typed getter; a missing key or
        // any other type (such as a string set) leaves the result as "{}".
        @Suppress("UNCHECKED_CAST") when (preferences.all[key]) {
            is Boolean -> result.put("value", preferences.getBoolean(key, false))
            is String -> result.put("value", preferences.getString(key, ""))
            is Int -> result.put("value", preferences.getInt(key, 0))
            is Float -> result.put("value", preferences.getFloat(key, 0f))
            is Long -> result.put("value", preferences.getLong(key, 0L))
            else -> { /* ignore */
            }
        }
        return result.toString()
    }

    /**
     * Attaches a monitor for a particular [key] that, upon change, will call the [listener]
     * function in JavaScript.
     */
    @Suppress("unused")
    @JavascriptInterface
    fun monitorSharedValue(listener: String, key: String) {
        listeners[key] = listener
    }

    /**
     * Notifies listeners when a preference changes. The listener's onValueChanged in JavaScript
     * receives the key and the new value as JSON.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Example: with listeners["k"] = "obj", a change to "k" evaluates
        // obj.onValueChanged({"key":"k","value":...}).
        if (listeners.containsKey(key) && sharedPreferences != null) {
            val value = sharedPreferences.all[key]
            val data = JSONObject()
            data.put("key", key)
            data.put("value", value)

            launch {
                jsEngine.evaluate(
                    "${listeners[key]}.onValueChanged($data);"
                )
            }
        }
    }
}
