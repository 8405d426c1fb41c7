package app.analytics.parameters;

import app.js.JsEngine;

import org.json.JSONObject;

/**
 * Sends events to the SDK core's event controller in the JavaScript engine.
 */
public final class DefaultBridgeHandler implements BridgeHandler {
    private final JsEngine jsEngine;

    public DefaultBridgeHandler(JsEngine jsEngine) {
        this.jsEngine = jsEngine;
    }

    public void sendEvent(String url, JSONObject payload) {
        // quote makes the URL a quoted, escaped string literal, and the payload's JSON text reads
        // as an object literal.
        jsEngine.evaluate("HYPREventController.sendEvent(" + JSONObject.quote(url) + ", " + payload + ");");
    }
}
