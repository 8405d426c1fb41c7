package app.analytics.parameters;

import org.json.JSONObject;

/**
 * Hands an event about a tracked page to the SDK core.
 */
public interface BridgeHandler {
    void sendEvent(String url, JSONObject payload);
}
