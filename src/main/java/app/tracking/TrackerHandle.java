/*
 * Tracker contract: finish loading with a reason, follow background changes, then report; each
 * ReportReason carries its payload string.
 */
package app.tracking;

/**
 * A tracking session whose report carries a [ReportReason].
 */
public interface TrackerHandle {
    void finishLoading(ReportReason reason);

    void updateBackgroundState(boolean inBackground);

    void report();

    enum ReportReason {
        LOADED("loaded"),
        TIMED_OUT("timed_out");

        public final String value;

        ReportReason(String value) {
            this.value = value;
        }
    }
}
