package sdk.measurement;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.iab.omid.library.mopub.adsession.media.InteractionType;
import com.iab.omid.library.mopub.adsession.media.MediaEvents;

import sdk.tracking.VideoTracker;

/**
 * Forwards video playback milestones to OM media events. Every method must run on the main thread.
 * Errors from OM are logged and never thrown.
 */
public final class VideoEventTracker implements VideoTracker {
    public final float duration;
    public final MediaEvents mediaEvents;
    public final ThreadAssert threadAssert;
    public float volume;

    @Override
    public void notifyPause() {
        this.threadAssert.runningOnMainThread();
        try {
            MediaEvents events = this.mediaEvents;
            // Throws IllegalStateException when the session is not active; the catch logs it, and
            // the event is dropped.
            events.pause();
        } catch (IllegalStateException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error notifying video pause with error msg - ");
            sb.append(e.getLocalizedMessage());
            HyprMXLog.e(sb.toString());
        }
    }

    @Override
    public void notifyFirstQuartile() {
        this.threadAssert.runningOnMainThread();
        try {
            MediaEvents events = this.mediaEvents;
            events.firstQuartile();
        } catch (IllegalStateException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error notifying video firstQuartile with error msg - ");
            sb.append(e.getLocalizedMessage());
            HyprMXLog.e(sb.toString());
        }
    }

    @Override
    public void notifyMidpoint() {
        this.threadAssert.runningOnMainThread();
        try {
            MediaEvents events = this.mediaEvents;
            events.midpoint();
        } catch (IllegalStateException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error notifying video midpoint with error msg - ");
            sb.append(e.getLocalizedMessage());
            HyprMXLog.e(sb.toString());
        }
    }

    /**
     * Buffering, progress, load, collapse and volume events are not reported to OM.
     */
    @Override
    public void notifyBufferStart() {
    }

    @Override
    public void notifyAdCollapsed() {
    }

    @Override
    public void notifyComplete() {
        this.threadAssert.runningOnMainThread();
        try {
            MediaEvents events = this.mediaEvents;
            events.complete();
        } catch (IllegalStateException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error notifying video complete with error msg - ");
            sb.append(e.getLocalizedMessage());
            HyprMXLog.e(sb.toString());
        }
    }

    @Override
    public void notifyThirdQuartile() {
        this.threadAssert.runningOnMainThread();
        try {
            MediaEvents events = this.mediaEvents;
            events.thirdQuartile();
        } catch (IllegalStateException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error notifying video thirdQuartile with error msg - ");
            sb.append(e.getLocalizedMessage());
            HyprMXLog.e(sb.toString());
        }
    }

    @Override
    public void notifyResume() {
        this.threadAssert.runningOnMainThread();
        try {
            MediaEvents events = this.mediaEvents;
            events.resume();
        } catch (IllegalStateException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error notifying video resume with error msg - ");
            sb.append(e.getLocalizedMessage());
            HyprMXLog.e(sb.toString());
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
            // Sends the duration and volume that were captured when this tracker was built. The
            // volume field is never updated afterwards, so changes made later do not reach the
            // start event.
            this.mediaEvents.start(this.duration, this.volume);
        } catch (IllegalArgumentException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error notifying video start with error msg - ");
            sb.append(e.getLocalizedMessage());
            HyprMXLog.e(sb.toString());
        } catch (IllegalStateException e2) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Error notifying video start with error msg - ");
            sb2.append(e2.getLocalizedMessage());
            HyprMXLog.e(sb2.toString());
        }
    }

    @Override
    public void notifyVolumeChanged() {
    }

    @Override
    public void notifyAdUserInteraction() {
        this.threadAssert.runningOnMainThread();
        try {
            // Every user interaction is reported as a click.
            this.mediaEvents.adUserInteraction(InteractionType.CLICK);
        } catch (IllegalStateException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error notifying video adUserInteraction with error msg - ");
            sb.append(e.getLocalizedMessage());
            HyprMXLog.e(sb.toString());
        } catch (IllegalArgumentException e2) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Error notifying video adUserInteraction with error msg - ");
            sb2.append(e2.getLocalizedMessage());
            HyprMXLog.e(sb2.toString());
        }
    }

    @Override
    public void notifySkipped() {
        this.threadAssert.runningOnMainThread();
        try {
            MediaEvents events = this.mediaEvents;
            events.skipped();
        } catch (IllegalStateException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error notifying video skipped with error msg - ");
            sb.append(e.getLocalizedMessage());
            HyprMXLog.e(sb.toString());
        }
    }

    /**
     * The duration is in seconds, and the volume is the starting level passed on to notifyStart.
     */
    public VideoEventTracker(MediaEvents mediaEvents2, float duration2, float volume2, ThreadAssert threadAssert2) {
        this.mediaEvents = mediaEvents2;
        this.duration = duration2;
        this.volume = volume2;
        this.threadAssert = threadAssert2;
    }
}
