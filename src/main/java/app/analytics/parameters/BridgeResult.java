package app.analytics.parameters;

/**
 * Either a success or an error with a code and a message.
 */
public abstract class BridgeResult {
    public BridgeResult() {}

    public static final class Success extends BridgeResult {
        public static final BridgeResult.Success INSTANCE = new BridgeResult.Success();

        public Success() {
            super();
        }
    }

    public static final class Error extends BridgeResult {
        public final int code;
        public final String message;

        public Error(int code, String message) {
            super();
            this.code = code;
            this.message = message;
        }
    }
}
