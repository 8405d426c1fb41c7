/*
 * Runs jobs scheduled through Firebase JobDispatcher. onStartJob checks the extras, the harem
 * settings' scheduledActionsOn flag and the job_type extra, then sends harem_action jobs to
 * processHaremAction and harem_check_resp jobs to a CleverResponseTask. Both handlers return true,
 * telling the dispatcher that work goes on asynchronously on AsyncTask.SERIAL_EXECUTOR, which runs
 * one task at a time, and jobFinished is called later from that work or its callback. All other
 * paths return false, meaning no work remains.
 */
package com.dravatix.lovebird.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.dravatix.lovebird.api.harem.HaremAction;
import com.dravatix.lovebird.api.harem.HaremApi;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.utilities.CommonUtils;

import java.util.Date;

public class APIJobService extends JobService {

    public APIJobService() {
    }

    /**
     * The task returns at once; CleverResponseCallback calls jobFinished when the API answers.
     */
    private boolean processCleverResponse(final JobParameters job, final String tag) {
        CommonUtils.logVerbose("APIJobService", "processCleverResp tag:" + tag);
        final APIJobService service = this;
        AsyncTask.SERIAL_EXECUTOR.execute(new CleverResponseTask(job, service));
        return true;
    }

    // Applies the harem action stored under the job's tag on a background executor.
    private boolean processHaremAction(final JobParameters job, final String tag) {
        CommonUtils.logVerbose("APIJobService", "processHaremAction tag:" + tag);
        final APIJobService service = this;

        // Database and network work run on the serial executor, off the main thread, and one job
        // at a time.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                CommonUtils.logVerbose("APIJobService", "TID:" + Process.myTid());
                HaremApi haremApi = HaremApi.getInstance(service);
                // Starting at true means a missing action, or one whose state is not 1, is marked
                // done rather than retried.
                boolean actionCompleted = true;
                final HaremAction haremAction = haremApi.haremDB.actionDAO().getWTag(tag);
                if (haremAction == null) {
                    CommonUtils.logVerbose("APIJobService", "processHaremAction no action with tag " + tag);
                } else if (haremAction.state == 1) {
                    CommonUtils.logVerbose("APIJobService", "processHaremAction will process action with tag " + tag);
                    actionCompleted = haremApi.applyHaremAction(service, haremAction);
                }
                if (actionCompleted) {
                    // Recording completion with the current time keeps the same tagged action from
                    // being applied again.
                    haremApi.haremDB.actionDAO().markActionDone(tag, new Date());
                    service.jobFinished(job, false);
                } else {
                    // Retry somewhere between one hour and one day from now.
                    service.jobFinished(job, false);
                    // jobFinished passes false for rescheduling, so the retry comes only from this
                    // explicit reschedule, not from dispatcher backoff.
                    haremApi.reScheduleJobXtoYSecondsFromNow(service, job, 3600, 86400);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onStartJob(JobParameters job) {
        CommonUtils.logVerbose("APIJobService", "onStartJob job:" + job.toString());
        String tag = job.getTag();

        Bundle myExtras = job.getExtras();
        CommonUtils.logVerbose("APIJobService", "onStartJob tag:" + tag + " extra:" + (myExtras == null ? "null" : myExtras));
        if (myExtras == null) {
            CommonUtils.logVerbose("APIJobService", "onStartJob no extra given. " + tag);
            // Without extras there is no job_type, so the job is reported as having no work.
            return false;
        }

        WelcomeSettings welcomeSettings = WelcomeSettings.getInstanceWCacheFallback(this);
        // When the settings are missing or scheduled actions are switched off, the job ends
        // without running its action.
        if (welcomeSettings == null || welcomeSettings.getHaremSettings() == null || !welcomeSettings.getHaremSettings().scheduledActionsOn) {
            CommonUtils.logVerbose("APIJobService", "onStartJob stopped due to scheduledActionsOn or missing haremSettings");
            this.jobFinished(job, false);
            return false;
        }
        String jobType = myExtras.getString("job_type");
        if (jobType == null) {
            CommonUtils.logVerbose("APIJobService", "onStartJob no jobType." + tag);
            return false;
        }
        switch (jobType) {
            case "harem_action":
                return this.processHaremAction(job, tag);
            case "harem_check_resp":
                return this.processCleverResponse(job, tag);
            default:
                CommonUtils.logVerbose("APIJobService", "onStartJob unknown job type" + tag);
                return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        CommonUtils.logVerbose("APIJobService", "onStopJob " + job.toString());
        // Returning false asks the dispatcher not to retry a stopped job; nothing here cancels
        // work already queued on the executor.
        return false;
    }
}
