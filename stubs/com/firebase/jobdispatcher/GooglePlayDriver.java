// Stand-in for firebase-jobdispatcher 0.8.5 (not served by any registry reachable here): the
// members the app calls, running jobs for real on the main looper (see GooglePlayDriver).
// Here the driver itself runs the jobs: it posts each job on the main looper at a random time
// inside its execution window, then creates the JobService the job names, gives it the app's
// context and calls onStartJob. A job of the same tag that is still waiting is kept unless the new
// job replaces the current one.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GooglePlayDriver implements Driver {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> pending = new HashMap<>();
    private final Random random = new Random();

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public synchronized void schedule(final Job job) {
        if (pending.containsKey(job.tag)) {
            if (!job.replaceCurrent)
                return;
            cancel(job.tag);
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                synchronized (GooglePlayDriver.this) {
                    if (pending.get(job.tag) != this)
                        return;
                    pending.remove(job.tag);
                }
                start(job);
            }
        };
        pending.put(job.tag, run);
        int start = Math.max(0, job.trigger.windowStart);
        int end = Math.max(start, job.trigger.windowEnd);
        // Constraints are never checked: the job runs when its delay ends, with or without a
        // network.
        long delaySeconds = start + (end > start ? random.nextInt(end - start + 1) : 0);
        handler.postDelayed(run, delaySeconds * 1000L);
    }

    @Override
    public synchronized void cancel(String tag) {
        Runnable run = pending.remove(tag);
        if (run != null)
            handler.removeCallbacks(run);
    }

    private void start(Job job) {
        JobService service;
        try {
            service = job.service.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + job.service, e);
        }
        service.attach(context);
        service.onStartJob(job);
    }
}
