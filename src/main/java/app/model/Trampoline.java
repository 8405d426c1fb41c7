package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page an offer viewer opens through, as the SDK core describes it.
 */
public final class Trampoline {
    public final JSONObject json;

    public Trampoline(JSONObject json) {
        this.json = json;
    }

    public static final class Parser {
        private Parser() {
        }

        /** Bad JSON gives an empty description. */
        public static Trampoline parse(String json) {
            try {
                return new Trampoline(new JSONObject(json));
            } catch (JSONException exception) {
                // Bad JSON gives the same result as parsing "{}", so callers cannot tell the two
                // apart.
                return new Trampoline(new JSONObject());
            }
        }
    }
}
