package app.activity.json;

import org.json.JSONObject;

/**
 * Reads optional fields of the ad SDK's JSON.
 */
public final class JsonFieldReader {
    public static final JsonFieldReader INSTANCE = new JsonFieldReader();

    private JsonFieldReader() {
    }

    /** The string under the key, or null when the key is missing or null. */
    public String readString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
