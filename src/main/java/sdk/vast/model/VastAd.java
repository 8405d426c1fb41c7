/*
 * Holds a type and URL pair read from JSON objects under the keys name and value.
 * Companion.parseList turns a JSONArray into a list of these pairs, and the no-argument
 * constructor gives empty strings for both.
 */
package sdk.vast.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VastAd {
    public static final Companion Companion = new Companion();
    public static final String FIELD_TYPE = "name";
    public static final String FIELD_URL = "value";
    public final String type;
    public final String url;

    public VastAd() {
        this("", "");
    }

    public VastAd(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public static final class Companion {
        private Companion() {
        }

        public final List<VastAd> parseList(JSONArray array) {
            try {
                ArrayList<VastAd> result = new ArrayList<>();
                // A null array sets last to -1, so the loop is skipped and an empty list is
                // returned.
                for (int index = 0, last = array != null ? array.length() - 1 : -1; index <= last; index++) {
                    // An element that is not a JSON object throws JSONException, which is rethrown
                    // unchecked below.
                    JSONObject item = array.getJSONObject(index);
                    // optString yields an empty string for a missing key, so absent fields become
                    // "" instead of failing.
                    String type = item.optString(FIELD_TYPE);
                    String url = item.optString(FIELD_URL);
                    result.add(new VastAd(type, url));
                }
                return result;
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original checked exception is thrown
            // unchanged. The RuntimeException return type only lets callers write throw
            // sneakyThrow(e).
            throw (T) thrown;
        }
    }
}
