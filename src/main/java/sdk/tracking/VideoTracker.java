/*
 * Lists the callbacks a player makes as an ad's video plays, loads, buffers and is interacted
 * with; NativeOmAdSession hands out one built on its media events, and NoOpVideoTracker ignores
 * every call.
 */
package sdk.tracking;

/**
 * Receives the playback events of an ad's video.
 */
public interface VideoTracker {
    void notifyStart();

    void notifyFirstQuartile();

    void notifyMidpoint();

    void notifyThirdQuartile();

    void notifyComplete();

    void notifyPause();

    void notifyResume();

    void notifySkipped();

    void notifyBufferStart();

    void notifyBufferFinish();

    void notifyLoaded();

    void notifyProgress(long progress);

    void notifyVolumeChanged();

    void notifyAdUserInteraction();

    void notifyAdCollapsed();
}
