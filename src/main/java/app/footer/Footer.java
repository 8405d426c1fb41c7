package app.footer;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The footer shown below a web traffic ad's pages.
 */
public final class Footer implements Serializable {
    public static final Companion COMPANION = Companion.INSTANCE;

    public final boolean visible;
    public String text;

    public Footer(boolean visible, String text) {
        this.visible = visible;
        this.text = text;
    }

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        /** Reads "visible" and "text"; a missing footer is hidden. */
        public Footer parse(JSONObject json) {
            // With no JSON at all, the footer is hidden.
            if (json == null) {
                return new Footer(false, null);
            }
            // optBoolean gives false when "visible" is missing or can't be read as a boolean. The
            // text is null when missing or JSON null.
            return new Footer(json.optBoolean("visible"), json.isNull("text") ? null : json.optString("text"));
        }
    }
}
