package app.tracking;

/**
 * Makes a tracker for each page that is loaded.
 */
public interface TrackerFactory {
    TrackerHandle createTracker(String urlToTrack);
}
