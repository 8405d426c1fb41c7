package app.activity.json;

import java.util.Iterator;

import org.json.JSONException;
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
        // isNull is true for a missing key and for JSON null. Any other value comes back as text,
        // so 5 reads as "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    /** Copies every field of from into into, replacing fields of the same name. */
    public static void merge(JSONObject into, JSONObject from) {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                // Values are put as they are, so nested objects and arrays are shared by both
                // objects, not copied.
                into.put(key, from.get(key));
            } catch (JSONException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }
}
