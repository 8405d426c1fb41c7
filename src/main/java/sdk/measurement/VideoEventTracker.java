/*
 * Forwards video playback milestones to an OMID MediaEvents object. Each forwarding method first
 * asserts the main thread, then makes one MediaEvents call. It logs the IllegalStateException that
 * call may raise instead of propagating it; start and user interaction also catch
 * IllegalArgumentException. Buffer, progress, volume change, loaded and collapse notifications are
 * accepted but do nothing here. duration and volume are read only by notifyStart.
 */
package sdk.measurement;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.iab.omid.library.mopub.adsession.media.InteractionType;
import com.iab.omid.library.mopub.adsession.media.MediaEvents;

import sdk.tracking.VideoTracker;

public final class VideoEventTracker implements VideoTracker {
    public final float duration;
    public final MediaEvents mediaEvents;
    public final ThreadAssert threadAssert;
    /**
     * Not final: notifyStart sends whatever value it holds at that moment, and nothing in this
     * class changes it.
     */
    public float volume;

    @Override
    public void notifyPause() {
        this.threadAssert.runningOnMainThread();
        try {
            this.mediaEvents.pause();
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video pause with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void notifyFirstQuartile() {
        this.threadAssert.runningOnMainThread();
        try {
            this.mediaEvents.firstQuartile();
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video firstQuartile with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void notifyMidpoint() {
        this.threadAssert.runningOnMainThread();
        try {
            this.mediaEvents.midpoint();
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video midpoint with error msg - " + e.getLocalizedMessage());
        }
    }

    /**
     * Left empty, so buffering is never reported to MediaEvents.
     */
    @Override
    public void notifyBufferStart() {
    }

    /**
     * Left empty; a collapse is not forwarded.
     */
    @Override
    public void notifyAdCollapsed() {
    }

    @Override
    public void notifyComplete() {
        this.threadAssert.runningOnMainThread();
        try {
            this.mediaEvents.complete();
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video complete with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void notifyThirdQuartile() {
        this.threadAssert.runningOnMainThread();
        try {
            this.mediaEvents.thirdQuartile();
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video thirdQuartile with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void notifyResume() {
        this.threadAssert.runningOnMainThread();
        try {
            this.mediaEvents.resume();
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video resume with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void notifyProgress(long progress) {
    }

    @Override
    public void notifyBufferFinish() {
    }

    @Override
    public void notifyLoaded() {
    }

    @Override
    public void notifyStart() {
        this.threadAssert.runningOnMainThread();
        try {
            // Sends the stored duration and volume, e.g. a 30-second video at volume 0.5 is
            // reported as start(30.0f, 0.5f). A rejected argument is logged rather than thrown.
            this.mediaEvents.start(this.duration, this.volume);
        } catch (IllegalArgumentException | IllegalStateException e) {
            HyprMXLog.e("Error notifying video start with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void notifyVolumeChanged() {
    }

    @Override
    public void notifyAdUserInteraction() {
        this.threadAssert.runningOnMainThread();
        try {
            // Every user interaction is reported as a click, whatever its kind.
            this.mediaEvents.adUserInteraction(InteractionType.CLICK);
        } catch (IllegalStateException | IllegalArgumentException e) {
            HyprMXLog.e("Error notifying video adUserInteraction with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public void notifySkipped() {
        this.threadAssert.runningOnMainThread();
        try {
            this.mediaEvents.skipped();
        } catch (IllegalStateException e) {
            HyprMXLog.e("Error notifying video skipped with error msg - " + e.getLocalizedMessage());
        }
    }

    public VideoEventTracker(MediaEvents mediaEvents, float duration, float volume, ThreadAssert threadAssert) {
        this.mediaEvents = mediaEvents;
        this.duration = duration;
        this.volume = volume;
        this.threadAssert = threadAssert;
    }
}
