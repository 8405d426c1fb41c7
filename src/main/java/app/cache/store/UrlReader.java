package app.cache.store;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;

import org.json.JSONObject;

/**
 * Reads a URL field of the ad JSON.
 */
public final class UrlReader {
    public static final UrlReader INSTANCE = new UrlReader();

    private UrlReader() {
    }

    /**
     * The URL under the key, or the default when the key is missing or null. A URL must be https;
     * plain http is taken only when forcePlacementTest is set. Any other value is reported as a
     * client error and gives the default.
     */
    public String readUrl(JSONObject json, String key, String defaultUrl, boolean forcePlacementTest,
            ClientErrorControllerIf clientErrorController) {
        // isNull covers both a missing key and JSON null, and neither case is reported.
        if (json.isNull(key)) {
            return defaultUrl;
        }
        String url = json.optString(key);
        if (url.startsWith("https://") || (forcePlacementTest && url.startsWith("http://"))) {
            return url;
        }
        // Reported at level 2, and parsing goes on with the default.
        clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeJSONParsingFailure,
                "Invalid url for " + key + ": " + url, 2);
        return defaultUrl;
    }
}
