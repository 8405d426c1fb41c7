/*
 * Lets JavaScript in a JS engine read and write string values in a private SharedPreferences file.
 * The constructor registers the bridge under hyprMXLocalStorage, so getItem and setItem can be
 * called from scripts. The preferences file is opened lazily, on first access.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import app.js.JsEngine;
import app.js.JsEngineBridge;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/**
 * Key-value storage exposed to JavaScript as `hyprMXLocalStorage`, backed by [SharedPreferences].
 */
public final class LocalStorageBridge {

    public final Lazy preferencesLazy;

    public LocalStorageBridge(final Context appContext, final JsEngine jsEngine) {
        // Opening is deferred until getPreferences is first called, so construction does no
        // preference access.
        this.preferencesLazy = LazyKt.lazy(new Function0<SharedPreferences>() {
            @Override
            public SharedPreferences invoke() {
                return appContext.getSharedPreferences("hyprmx_prefs_internal",
                        Context.MODE_PRIVATE);
            }
        });
        ((JsEngineBridge) jsEngine).addJavascriptInterface(this, "hyprMXLocalStorage");
    }

    @JavascriptInterface
    public final String getItem(final String key) {
        String defaultValue = null;
        // Only the opted-out key gets a default of "false"; any other missing key returns null.
        switch (key.hashCode()) {
            case 677589145:
                if (key.equals("ad_id_opted_out")) {
                    defaultValue = "false";
                }
                break;
        }
        return getPreferences().getString(key, defaultValue);
    }

    @JavascriptInterface
    public final void setItem(final String key, final String value) {
        // apply commits asynchronously, so setItem returns before the value reaches disk.
        getPreferences()
                .edit()
                .putString(key, value)
                .apply();
    }

    public final SharedPreferences getPreferences() {
        return (SharedPreferences) this.preferencesLazy.getValue();
    }
}
