package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the SDK core wants the ad screens styled, as the JSON it sends.
 */
public final class UiComponents {
    public final JSONObject json;

    public UiComponents(JSONObject json) {
        this.json = json;
    }

    /** Bad JSON gives no styling. */
    public static UiComponents fromJson(String json) {
        try {
            return new UiComponents(new JSONObject(json));
        } catch (JSONException exception) {
            // The same as parsing "{}", so callers cannot tell bad styling JSON from none.
            return new UiComponents(new JSONObject());
        }
    }
}
