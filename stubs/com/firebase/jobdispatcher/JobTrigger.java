// Stand-in for firebase-jobdispatcher 0.8.5 (not served by any registry reachable here): the
// members the app calls, running jobs for real on the main looper (see GooglePlayDriver).
package com.firebase.jobdispatcher;

public class JobTrigger {
    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
