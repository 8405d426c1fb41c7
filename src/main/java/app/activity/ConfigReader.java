package app.activity;

import app.js.JsEngine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the offer viewer's settings.
 */
public final class ConfigReader {
    private ConfigReader() {
    }

    /** The offer settings with the user and the ad type added. */
    public static JSONObject buildConfig(JsEngine jsEngine, JSONObject offerConfig, String userId, String adType) {
        try {
            // Copies through its text so the puts never touch offerConfig. A null userId or adType
            // leaves that field out, because put with null removes the key.
            return new JSONObject(offerConfig.toString()).put("userId", userId).put("adType", adType);
        } catch (JSONException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
