/*
 * Checks three tracking helpers under Robolectric's controllable system clock: the pausable
 * stopwatch, the page tracker's report split by foreground and background, and the video progress
 * tracker's event filtering. Each test advances the clock with ShadowSystemClock.advanceBy, then
 * compares elapsed times, the generated script or the recorded event names.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;

import app.analytics.parameters.DefaultBridgeHandler;
import app.timing.PausableStopwatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void theStopwatchCountsOnlyWhileRunning() {
        PausableStopwatch stopwatch = new PausableStopwatch(null, 1);
        stopwatch.resume();
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        stopwatch.pause();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        // The 1000 ms that passed while paused are not counted, so only the first 300 ms show.
        assertEquals(300, stopwatch.getElapsedTime());
        stopwatch.resume();
        // The repeated resume adds nothing: 300 + 200 = 500.
        stopwatch.resume();
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        assertEquals(500, stopwatch.getElapsedTime());
        stopwatch.pause();
        // A second pause leaves the total at 500.
        stopwatch.pause();
        assertEquals(500, stopwatch.getElapsedTime());
    }

    @Test
    public void aPageLoadReportSplitsLoadingAndOnPageTimeByForegroundAndBackground() {
        List<String> scripts = new ArrayList<>();
        // The bridge handler hands each generated script to scripts::add, so the report is
        // captured as the JavaScript string.
        TrackerHandle tracker = new DefaultTrackerFactory(new DefaultBridgeHandler(scripts::add))
                .createTracker("https://ads.test/page");
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        tracker.updateBackgroundState(true);
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        tracker.finishLoading(TrackerHandle.ReportReason.TIMED_OUT);
        // The first finishLoading wins: the reason stays timed_out, and loading time ends at 2000
        // ms foreground plus 500 ms background.
        tracker.finishLoading(TrackerHandle.ReportReason.LOADED);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        tracker.updateBackgroundState(false);
        ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
        tracker.report();
        // Trace: 2000 ms in front and 500 ms in back before loading ends give page_load_time 2 and
        // 0.5; the next 1000 ms in back and 3000 ms in front give time_on_page 3 and 1, in
        // seconds, with the URL's slashes escaped.
        assertEquals(List.of("HYPREventController.sendEvent(\"https:\\/\\/ads.test\\/page\", "
                + "{\"reason\":\"timed_out\",\"page_load_time\":{\"foreground\":2,\"background\":0.5},"
                + "\"time_on_page\":{\"foreground\":3,\"background\":1}});"), scripts);
    }

    private static VideoEventTracker recorder(List<String> events) {
        // Records each callback's name; volume changes are left out so they cannot disturb the
        // expected lists.
        return new VideoEventTracker() {
            public void onStart() { events.add("start"); }
            public void onFirstQuartile() { events.add("q1"); }
            public void onMidpoint() { events.add("mid"); }
            public void onThirdQuartile() { events.add("q3"); }
            public void onProgressSeconds(long seconds) { events.add("s" + seconds); }
            public void onComplete() { events.add("complete"); }
            public void onVolumeChange(float volume) { }
            public void onMute() { events.add("mute"); }
            public void onUnmute() { events.add("unmute"); }
            public void onFullscreen() { events.add("fullscreen"); }
            public void onDismiss() { events.add("dismiss"); }
            public void onEnd() { events.add("end"); }
            public void onResume() { events.add("resume"); }
            public void onPause() { events.add("pause"); }
            public void onRewind() { events.add("rewind"); }
            public void onClick() { events.add("click"); }
        };
    }

    @Test
    public void quartilesFireOnceEachAndInOrder() {
        List<String> events = new ArrayList<>();
        VideoProgressTracker tracker = new VideoProgressTracker();
        tracker.addTracker(recorder(events));
        // Arguments are duration then position in ms. Position 0 fires start without a seconds
        // event, the repeated 1000 ms adds nothing, 3600 ms stays in second 3 so s3 appears once,
        // and the second onComplete is dropped.
        tracker.onProgress(0, 0);
        tracker.onProgress(4000, 1000);
        tracker.onProgress(4000, 1000);
        tracker.onProgress(4000, 1001);
        tracker.onProgress(4000, 3500);
        tracker.onProgress(4000, 3600);
        tracker.onComplete();
        tracker.onComplete();
        assertEquals(List.of("start", "s1", "q1", "mid", "q3", "s3", "complete"), events);
    }

    @Test
    public void muteUnmuteAndPauseFireOnceWhileResumeAndClickRepeat() {
        List<String> events = new ArrayList<>();
        VideoProgressTracker tracker = new VideoProgressTracker();
        tracker.addTracker(recorder(events));
        tracker.onMute();
        tracker.onUnmute();
        tracker.onMute();
        tracker.onResume();
        tracker.onResume();
        tracker.onClick();
        tracker.onClick();
        tracker.onPause();
        tracker.onPause();
        // Mute and unmute fire once each even after toggling back, resume and click fire on every
        // call, and only the first pause counts.
        assertEquals(List.of("mute", "unmute", "resume", "resume", "click", "click", "pause"), events);
    }
}
