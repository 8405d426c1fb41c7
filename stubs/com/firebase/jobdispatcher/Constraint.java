// Stand-in for firebase-jobdispatcher 0.8.5 (not served by any registry reachable here): the
// members the app calls, running jobs for real on the main looper (see GooglePlayDriver).
package com.firebase.jobdispatcher;

public final class Constraint {
    public static final int ON_ANY_NETWORK = 1 << 1;

    private Constraint() {
    }
}
