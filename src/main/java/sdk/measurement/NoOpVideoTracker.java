/*
 * Implements every VideoTracker callback as an empty method, so players can report playback
 * unconditionally for sessions whose video events come from the page's own JavaScript. It keeps no
 * state, so calls in any order or number have no effect.
 */
package sdk.measurement;

import sdk.tracking.VideoTracker;

/**
 * A video tracker for sessions whose video events are reported by the page itself.
 */
public final class NoOpVideoTracker implements VideoTracker {
    @Override
    public void notifyStart() {
    }

    @Override
    public void notifyFirstQuartile() {
    }

    @Override
    public void notifyMidpoint() {
    }

    @Override
    public void notifyThirdQuartile() {
    }

    @Override
    public void notifyComplete() {
    }

    @Override
    public void notifyPause() {
    }

    @Override
    public void notifyResume() {
    }

    @Override
    public void notifySkipped() {
    }

    @Override
    public void notifyBufferStart() {
    }

    @Override
    public void notifyBufferFinish() {
    }

    @Override
    public void notifyLoaded() {
    }

    @Override
    public void notifyProgress(long progress) {
    }

    @Override
    public void notifyVolumeChanged() {
    }

    @Override
    public void notifyAdUserInteraction() {
    }

    @Override
    public void notifyAdCollapsed() {
    }
}
