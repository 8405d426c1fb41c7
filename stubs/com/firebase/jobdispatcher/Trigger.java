// Stand-in for firebase-jobdispatcher 0.8.5 (not served by any registry reachable here): the
// members the app calls, running jobs for real on the main looper (see GooglePlayDriver).
package com.firebase.jobdispatcher;

public final class Trigger {
    private Trigger() {
    }

    /** Runs the job between windowStart and windowEnd seconds from when it is scheduled. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart, windowEnd);
    }
}
