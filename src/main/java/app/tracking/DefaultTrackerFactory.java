/*
 * Builds a PageLoadTracker for each URL with four new stopwatches and the shared event controller,
 * which later receives that tracker's report.
 */
package app.tracking;

import app.analytics.parameters.BridgeHandler;
import app.timing.PausableStopwatch;

/**
 * A default implementation for tracker factory.
 *
 * @param eventController Handles reporting events via JSON payload.
 */
public final class DefaultTrackerFactory implements TrackerFactory {

    public final BridgeHandler eventController;

    public DefaultTrackerFactory(final BridgeHandler eventController) {
        this.eventController = eventController;
    }

    public TrackerHandle createTracker(final String urlToTrack) {
        // The stopwatch order is loading, loading in background, on page, on page in background.
        return new PageLoadTracker(urlToTrack,
                new PausableStopwatch(null, 1),
                new PausableStopwatch(null, 1),
                new PausableStopwatch(null, 1),
                new PausableStopwatch(null, 1),
                this.eventController);
    }
}
