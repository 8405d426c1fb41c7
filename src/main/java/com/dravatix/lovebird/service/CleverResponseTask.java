/*
 * Runnable that APIJobService queues on its serial executor for harem_check_resp jobs. It reads
 * the message, conversation and receiver ids from the job's extras and asks ApiManager for the
 * clever response, passing a CleverResponseCallback that ends the job.
 */
package com.dravatix.lovebird.service;

import android.os.Bundle;
import android.os.Process;

import com.firebase.jobdispatcher.JobParameters;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.utilities.CommonUtils;

// Requests the clever response for the message described by the job's extras.
class CleverResponseTask implements Runnable {
    final JobParameters job;
    final APIJobService service;

    CleverResponseTask(JobParameters _job, APIJobService _service) {
        job = _job;
        service = _service;
    }

    @Override
    public void run() {
        CommonUtils.logVerbose("APIJobService", "TID:" + Process.myTid());
        // onStartJob has already returned early when the extras are null, so they exist here.
        Bundle myExtras = job.getExtras();

        // A missing key is passed on to the API as null rather than stopping the task.
        String messageId = myExtras.getString("message_id", null);
        String conversationId = myExtras.getString("conversation_id", null);
        String receiverId = myExtras.getString("receiver_id", null);
        ApiManager.getInstance(service).getCleverResponse(
                messageId, conversationId, receiverId,
                new CleverResponseCallback(this, receiverId, conversationId)
        );
    }
}
