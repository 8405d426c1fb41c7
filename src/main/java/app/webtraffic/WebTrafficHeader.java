package app.webtraffic;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The header shown above a web traffic ad's pages.
 */
public final class WebTrafficHeader implements Serializable {
    public static final Companion COMPANION = Companion.INSTANCE;

    public final String text;

    public WebTrafficHeader(String text) {
        this.text = text;
    }

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        /** Reads "text"; a missing header gives one without text. */
        public WebTrafficHeader parse(JSONObject json) {
            // A null object, a missing "text" and a JSON null all give null text. Any other value
            // comes back as text.
            return new WebTrafficHeader(json == null || json.isNull("text") ? null : json.optString("text"));
        }
    }
}
