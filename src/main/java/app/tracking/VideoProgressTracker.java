/*
 * Turns raw playback progress and player events into tracker callbacks, fanning each one out to
 * every added VideoEventTracker in order. onProgress derives start, the quartiles, the midpoint
 * and per-second marks from position over duration, so the matching direct callbacks here do
 * nothing. Most events fire once per instance through a flag that is never reset, while resume,
 * rewind and click are forwarded on every call.
 */
package app.tracking;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A class that will track the different events as they occur
 * during an ad.
 */
public final class VideoProgressTracker implements ProgressListener {

    /**
     * Whole seconds already reported, so each second reaches the trackers at most once even if
     * playback returns to it.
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
        // Trackers added after an event has fired do not receive that event.
        this.trackers.add(tracker);
    }

    public void onProgress(long duration, long progress) {
        // A duration of zero or less is ignored, which also avoids dividing by zero.
        if (duration > 0L) {
            // Truncated whole seconds: progress 2750 gives second 2.
            long seenSeconds = progress / 1000;
            float percent = (float)progress / (float)duration;
            // Start fires on the first call with a positive duration, even at progress 0.
            if (!this.startFired) {
                this.startFired = true;
                for (VideoEventTracker tracker : this.trackers) {
                    tracker.onStart();
                }
            }

            // Thresholds are strict and checked in order, so one call can fire several. Progress
            // 8000 of 10000 gives 0.8 and fires first quartile, midpoint and third quartile
            // together, while exactly 0.25 fires nothing.
            if (!this.quartile1Fired && percent > 0.25F) {
                this.quartile1Fired = true;
                for (VideoEventTracker tracker : this.trackers) {
                    tracker.onFirstQuartile();
                }
            }

            if (!this.midpointFired && percent > 0.5F) {
                this.midpointFired = true;
                for (VideoEventTracker tracker : this.trackers) {
                    tracker.onMidpoint();
                }
            }

            if (!this.quartile3Fired && percent > 0.75F) {
                this.quartile3Fired = true;
                for (VideoEventTracker tracker : this.trackers) {
                    tracker.onThirdQuartile();
                }
            }

            // Reported per second.
            if (!this.seenSeconds.contains(seenSeconds)) {
                // Seconds skipped by a jump are never reported: moving from 2 to 5 reports only 5.
                this.seenSeconds.add(seenSeconds);
                for (VideoEventTracker tracker : this.trackers) {
                    tracker.onProgressSeconds(seenSeconds);
                }
            }
        }
    }

    @Override
    public void onComplete() {
        if (!this.completeFired) {
            this.completeFired = true;
            for (VideoEventTracker tracker : this.trackers) {
                tracker.onComplete();
            }
        }
    }

    @Override
    public void onVolumeChange(float volume) {}

    @Override
    public void onMute() {
        // One-shot like unmute, so mute, unmute, mute reports only the first mute and the first
        // unmute.
        if (!this.muteFired) {
            this.muteFired = true;
            for (VideoEventTracker tracker : this.trackers) {
                tracker.onMute();
            }
        }
    }

    /**
     * Start, the quartile and midpoint callbacks and onProgressSeconds are ignored here because
     * onProgress derives them.
     */
    @Override
    public void onStart() {}

    @Override
    public void onThirdQuartile() {}

    @Override
    public void onFullscreen() {
        if (!this.fullscreenFired) {
            this.fullscreenFired = true;
            for (VideoEventTracker tracker : this.trackers) {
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
            for (VideoEventTracker tracker : this.trackers) {
                tracker.onDismiss();
            }
        }
    }

    @Override
    public void onUnmute() {
        if (!this.unmuteFired) {
            this.unmuteFired = true;
            for (VideoEventTracker tracker : this.trackers) {
                tracker.onUnmute();
            }
        }
    }

    @Override
    public void onEnd() {
        if (!this.endFired) {
            this.endFired = true;
            for (VideoEventTracker tracker : this.trackers) {
                tracker.onEnd();
            }
        }
    }

    @Override
    public void onResume() {
        // Unlike pause, resume is forwarded on every call.
        for (VideoEventTracker tracker : this.trackers) {
            tracker.onResume();
        }
    }

    @Override
    public void onPause() {
        // Only the first pause is forwarded; later pauses after a resume are dropped.
        if (!this.pauseFired) {
            this.pauseFired = true;
            for (VideoEventTracker tracker : this.trackers) {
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
        // Rewind and click carry no flag and reach the trackers each time.
        for (VideoEventTracker tracker : this.trackers) {
            tracker.onRewind();
        }
    }

    @Override
    public void onClick() {
        for (VideoEventTracker tracker : this.trackers) {
            tracker.onClick();
        }
    }
}
