package app.tracking;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A class that will track the different events as they occur
 * during an ad.
 */
public final class VideoProgressTracker implements ProgressListener {

    /**
     * Holds the whole seconds already reported, so each second is reported once even though
     * progress updates repeat.
     */
    public final Set<Long> seenSeconds;
    public final List<VideoEventTracker> trackers;
    public boolean completeFired;
    public boolean dismissFired;
    public boolean endFired;
    public boolean fullscreenFired;
    public boolean midpointFired;
    public boolean muteFired;
    public boolean unmuteFired;
    public boolean pauseFired;
    public boolean quartile1Fired;
    public boolean quartile3Fired;
    public boolean startFired;

    public VideoProgressTracker() {
        this.trackers = new ArrayList<>();
        this.seenSeconds = new HashSet<>();
    }

    /**
     * Adds a tracker to get progress callbacks.
     */
    public void addTracker(VideoEventTracker tracker) {
        this.trackers.add(tracker);
    }

    public void onProgress(long duration, long progress) {
        // A zero or negative duration is ignored entirely, including the start event.
        if (duration > 0L) {
            // Truncates to whole seconds. For example, 2999 ms counts as second 2.
            long seenSeconds = progress / (long)1000;
            float percent = (float)progress / (float)duration;
            Iterator iterator;
            VideoEventTracker tracker;
            // Start fires on the first valid progress update, whatever the position.
            if (!this.startFired) {
                this.startFired = true;
                iterator = this.trackers.iterator();
                while (iterator.hasNext()) {
                    tracker = (VideoEventTracker)iterator.next();
                    tracker.onStart();
                }
            }

            // The thresholds are strict. For example, exactly 25% does not yet fire the first
            // quartile. A seek past several thresholds fires all of them in order within one call.
            if (!this.quartile1Fired && (double)percent > (double)0.25F) {
                this.quartile1Fired = true;
                iterator = this.trackers.iterator();
                while (iterator.hasNext()) {
                    tracker = (VideoEventTracker)iterator.next();
                    tracker.onFirstQuartile();
                }
            }

            if (!this.midpointFired && (double)percent > (double)0.5F) {
                this.midpointFired = true;
                iterator = this.trackers.iterator();
                while (iterator.hasNext()) {
                    tracker = (VideoEventTracker)iterator.next();
                    tracker.onMidpoint();
                }
            }

            if (!this.quartile3Fired && (double)percent > (double)0.75F) {
                this.quartile3Fired = true;
                iterator = this.trackers.iterator();
                while (iterator.hasNext()) {
                    tracker = (VideoEventTracker)iterator.next();
                    tracker.onThirdQuartile();
                }
            }

            // Reported per second.
            if (!this.seenSeconds.contains(seenSeconds)) {
                this.seenSeconds.add(seenSeconds);
                iterator = this.trackers.iterator();
                while (iterator.hasNext()) {
                    tracker = (VideoEventTracker)iterator.next();
                    tracker.onProgressSeconds(seenSeconds);
                }
            }
        }
    }

    @Override
    public void onComplete() {
        // Fires once per tracker instance. No flag is ever reset.
        if (!this.completeFired) {
            this.completeFired = true;
            Iterator iterator = this.trackers.iterator();
            while (iterator.hasNext()) {
                VideoEventTracker tracker = (VideoEventTracker)iterator.next();
                tracker.onComplete();
            }
        }
    }

    @Override
    public void onVolumeChange(float volume) {}

    @Override
    public void onMute() {
        if (!this.muteFired) {
            this.muteFired = true;
            Iterator iterator = this.trackers.iterator();
            while (iterator.hasNext()) {
                VideoEventTracker tracker = (VideoEventTracker)iterator.next();
                tracker.onMute();
            }
        }
    }

    @Override
    public void onStart() {}

    @Override
    public void onThirdQuartile() {}

    @Override
    public void onFullscreen() {
        if (!this.fullscreenFired) {
            this.fullscreenFired = true;
            Iterator iterator = this.trackers.iterator();
            while (iterator.hasNext()) {
                VideoEventTracker tracker = (VideoEventTracker)iterator.next();
                tracker.onFullscreen();
            }
        }
    }

    @Override
    public void onFirstQuartile() {
    }

    @Override
    public void onDismiss() {
        if (!this.dismissFired) {
            this.dismissFired = true;
            Iterator iterator = this.trackers.iterator();
            while (iterator.hasNext()) {
                VideoEventTracker tracker = (VideoEventTracker)iterator.next();
                tracker.onDismiss();
            }
        }
    }

    @Override
    public void onUnmute() {
        if (!this.unmuteFired) {
            this.unmuteFired = true;
            Iterator iterator = this.trackers.iterator();
            while (iterator.hasNext()) {
                VideoEventTracker tracker = (VideoEventTracker)iterator.next();
                tracker.onUnmute();
            }
        }
    }

    @Override
    public void onEnd() {
        if (!this.endFired) {
            this.endFired = true;
            Iterator iterator = this.trackers.iterator();
            while (iterator.hasNext()) {
                VideoEventTracker tracker = (VideoEventTracker)iterator.next();
                tracker.onEnd();
            }
        }
    }

    @Override
    public void onResume() {
        Iterator iterator = this.trackers.iterator();
        while (iterator.hasNext()) {
            VideoEventTracker tracker = (VideoEventTracker)iterator.next();
            tracker.onResume();
        }
    }

    @Override
    public void onPause() {
        if (!this.pauseFired) {
            this.pauseFired = true;
            Iterator iterator = this.trackers.iterator();
            while (iterator.hasNext()) {
                VideoEventTracker tracker = (VideoEventTracker)iterator.next();
                tracker.onPause();
            }
        }
    }

    @Override
    public void onMidpoint() {
    }

    @Override
    public void onProgressSeconds(long seconds) {
    }

    @Override
    public void onRewind() {
        Iterator iterator = this.trackers.iterator();
        while (iterator.hasNext()) {
            VideoEventTracker tracker = (VideoEventTracker)iterator.next();
            tracker.onRewind();
        }
    }

    @Override
    public void onClick() {
        Iterator iterator = this.trackers.iterator();
        while (iterator.hasNext()) {
            VideoEventTracker tracker = (VideoEventTracker)iterator.next();
            tracker.onClick();
        }
    }
}
