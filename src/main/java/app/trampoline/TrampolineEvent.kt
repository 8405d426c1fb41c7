package app.trampoline

import app.model.Trampoline

/**
 * What the presentation script tells an open offer viewer about its trampoline page.
 */
sealed class TrampolineEvent {
    /**
     * Sealed, so a when over Received and Error needs no else branch.
     */
    class Received(
        val trampoline: Trampoline,
        val completionUrl: String,
        val sdkConfig: String,
        val impressions: String
    ) : TrampolineEvent()

    class Error(val error: String) : TrampolineEvent()
}
