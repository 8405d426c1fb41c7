// Stand-in for firebase-jobdispatcher 0.8.5 (not served by any registry reachable here): the
// members the app calls, running jobs for real on the main looper (see GooglePlayDriver).
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    void attach(Context context) {
        attachBaseContext(context);
    }

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Ends a job that onStartJob left running. The driver keeps nothing of a started job, so there
     * is nothing to release; a job that has to run again is scheduled again.
     */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null here; the library's JobService returns a binder.
        return null;
    }
}
