// Stand-in for the HyprMX SDK core (not part of this project): the client-error reporter that the
// core hands to the ad SDK parts. The caller supplies the implementation.
package com.hyprmx.android.sdk.analytics;

import app.cache.store.ClientErrorType;

public interface ClientErrorControllerIf {
    void sendClientError(ClientErrorType type, String message, int severity);
}
