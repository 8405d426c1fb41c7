package app.js;

/**
 * The JavaScript engine the SDK core runs the ad SDK's scripts in; the core hands it in.
 */
public interface JsEngine {
    /**
     * Runs a whole script. DefaultBridgeHandler passes one complete call statement.
     */
    void evaluate(String script);
}
