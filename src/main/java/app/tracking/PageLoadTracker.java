/*
 * Times one page in two phases, loading and then time on page, each split between a foreground and
 * a background stopwatch. Loading starts when the tracker is built. finishLoading ends loading
 * once, records the reason and starts the on-page phase in the current app state.
 * updateBackgroundState moves time between the pair of each active phase. report converts all four
 * totals to seconds and sends them with the reason, keyed by the URL.
 */
package app.tracking;

import app.analytics.parameters.BridgeHandler;
import app.analytics.parameters.DefaultBridgeHandler;
import app.timing.PausableClock;
import app.timing.PausableStopwatch;

import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.json.JSONObject;

/**
 * Reports page load event.
 */
public final class PageLoadTracker implements TrackerHandle {

    public final String urlToTrack;
    public final PausableClock loadingRecorder;
    public final PausableClock loadingInBackgroundRecorder;
    public final PausableClock onPageRecorder;
    public final PausableClock onPageBackgroundRecorder;
    public final BridgeHandler eventController;
    public Map<String, Object> payload;
    /**
     * True from construction until finishLoading; gates the loading pair's switches.
     */
    public boolean loadingActive;
    /**
     * Set by finishLoading and never cleared here, so on-page time keeps accumulating after a
     * report.
     */
    public boolean onPageActive;

    public PageLoadTracker(
            final String urlToTrack,
            final PausableClock loadingRecorder,
            final PausableClock loadingInBackgroundRecorder,
            final PausableClock onPageRecorder,
            final PausableClock onPageBackgroundRecorder,
            final BridgeHandler eventController
    ) {
        this.urlToTrack = urlToTrack;
        this.loadingRecorder = loadingRecorder;
        this.loadingInBackgroundRecorder = loadingInBackgroundRecorder;
        this.onPageRecorder = onPageRecorder;
        this.onPageBackgroundRecorder = onPageBackgroundRecorder;
        this.eventController = eventController;
        // Starts as loaded, so a report sent before finishLoading still carries a reason.
        this.payload = MapsKt.mutableMapOf(
                TuplesKt.to("reason", ReportReason.LOADED.value)
        );
        // The page starts loading when its tracker is made.
        this.loadingActive = true;
        ((PausableStopwatch) this.loadingRecorder).resume();
    }

    /**
     * Stops the loading recorders and stores the reason in the payload.
     */
    public void finishLoading(ReportReason reason) {
        // Only the first call counts; later calls keep the first reason.
        if (this.loadingActive) {
            this.loadingActive = false;
            // A running background stopwatch means the app is in the background. It is read before
            // being paused, so the on-page phase starts in the same state.
            boolean inBackground = ((PausableStopwatch) this.loadingInBackgroundRecorder).running;
            buildPayload().put("reason", reason.value);
            ((PausableStopwatch) this.loadingInBackgroundRecorder).pause();
            ((PausableStopwatch) this.loadingRecorder).pause();
            // Time on the page starts once loading ends, in the state the app is in.
            this.onPageActive = true;
            switchRecorders(inBackground, this.onPageRecorder, this.onPageBackgroundRecorder);
        }
    }

    /**
     * Updates the payload with the recorded times in seconds.
     */
    public final Map<String, Object> buildPayload() {
        // Elapsed milliseconds become seconds, e.g. 2500 ms is 2.5. Times are rebuilt on each
        // call, so the payload reflects the moment it is built.
        this.payload.put("page_load_time",
                MapsKt.mapOf(TuplesKt.to("foreground", ((PausableStopwatch) this.loadingRecorder).getElapsedTime() / 1000.0),
                        TuplesKt.to("background", ((PausableStopwatch) this.loadingInBackgroundRecorder).getElapsedTime() / 1000.0)));
        this.payload.put("time_on_page",
                MapsKt.mapOf(TuplesKt.to("foreground", ((PausableStopwatch) this.onPageRecorder).getElapsedTime() / 1000.0),
                        TuplesKt.to("background", ((PausableStopwatch) this.onPageBackgroundRecorder).getElapsedTime() / 1000.0)));
        return this.payload;
    }

    public void updateBackgroundState(boolean inBackground) {
        // Before finishLoading only the loading pair is switched; after it only the on-page pair.
        if (this.loadingActive) {
            switchRecorders(inBackground, this.loadingRecorder, this.loadingInBackgroundRecorder);
        }
        if (this.onPageActive) {
            switchRecorders(inBackground, this.onPageRecorder, this.onPageBackgroundRecorder);
        }
    }

    /**
     * Records time in the background recorder while in background, else in the foreground one.
     */
    public final void switchRecorders(boolean inBackground, PausableClock foregroundRecorder, PausableClock backgroundRecorder) {
        PausableStopwatch foreground = (PausableStopwatch) foregroundRecorder;
        // The pair is set so the background stopwatch runs only while in the background and the
        // foreground one only otherwise.
        if (inBackground) {
            foreground.pause();
            ((PausableStopwatch) backgroundRecorder).resume();
        } else {
            foreground.resume();
            ((PausableStopwatch) backgroundRecorder).pause();
        }
    }

    public void report() {
        // The payload is built twice, once for the log and once for the event, so the sent times
        // can be slightly later than the logged ones.
        HyprMXLog.d(new JSONObject(buildPayload()).toString());
        ((DefaultBridgeHandler) this.eventController).sendEvent(this.urlToTrack, new JSONObject(buildPayload()));
    }

}
