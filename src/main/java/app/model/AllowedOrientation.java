package app.model;

/**
 * The orientations the ad activity may take.
 */
public enum AllowedOrientation {
    ANY(""),
    PORTRAIT("portrait"),
    LANDSCAPE("landscape");

    public static final Companion COMPANION = Companion.INSTANCE;

    public final String value;

    AllowedOrientation(String value) {
        this.value = value;
    }

    public static final class Companion {
        public static final Companion INSTANCE = new Companion();

        /** The orientation named by the value; ANY for an empty or unknown value. */
        public AllowedOrientation parse(String value) {
            for (AllowedOrientation orientation : values()) {
                // The match is exact and case-sensitive, so "Portrait" or a null value falls
                // through to ANY.
                if (orientation.value.equals(value)) {
                    return orientation;
                }
            }
            // An unknown value never fails; it allows any orientation.
            return ANY;
        }
    }
}
