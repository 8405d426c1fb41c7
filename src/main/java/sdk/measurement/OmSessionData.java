package sdk.measurement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The OM settings of an HTML ad session, as the SDK core passes them: whether the page's
 * JavaScript reports media events, and the custom reference data for OM.
 */
public final class OmSessionData {
    /**
     * False when the session data is missing, unparseable or lacks the key.
     */
    public final boolean useJavascriptOwner;
    public final String customReferenceData;

    public OmSessionData(boolean useJavascriptOwner, String customReferenceData) {
        this.useJavascriptOwner = useJavascriptOwner;
        this.customReferenceData = customReferenceData;
    }

    public static final class Companion {
        private Companion() {
        }

        /** Reads "useJavascriptOwner" and "customReferenceData"; absent or bad data gives neither. */
        public static OmSessionData parse(String sessionData) {
            try {
                JSONObject json = new JSONObject(sessionData);
                // optBoolean gives false for a missing key, and isNull turns both an absent key
                // and JSON null into null.
                return new OmSessionData(json.optBoolean("useJavascriptOwner"),
                        json.isNull("customReferenceData") ? null : json.optString("customReferenceData"));
            } catch (JSONException exception) {
                // Text that is not a JSON object gives both defaults instead of throwing.
                return new OmSessionData(false, null);
            }
        }
    }
}
