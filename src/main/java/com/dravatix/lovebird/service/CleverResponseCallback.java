package com.dravatix.lovebird.service;

import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.utilities.CommonUtils;

/**
 * Handles the clever response result for one job. This callback, not the task, calls jobFinished.
 */
class CleverResponseCallback implements ApiManager.CleverResponseListener {
    final String receiverId;
    final String conversationId;
    final CleverResponseTask task;

    CleverResponseCallback(CleverResponseTask _task, String _receiverId, String _conversationId) {
        task = _task;
        receiverId = _receiverId;
        conversationId = _conversationId;
    }

    @Override
    public void onError(ApiError err) {
        CommonUtils.logVerbose("APIJobService", "getCleverResponse:" + err);
        // On error the job is rescheduled between two hours and a day out, and this run is finished.
        ApiManager.getInstance(task.service).haremApi.reScheduleJobXtoYSecondsFromNow(task.service, task.job,
                7200 /* 2 hours */, 86400 /* up to a day */);
        task.service.jobFinished(task.job, false);
    }

    @Override
    public void onSuccess(boolean lookForNewMessages, boolean checkRespAgain) {
        if (lookForNewMessages) {
            ApiManager.getInstance(task.service).getUpdatesForConversationStatuses();
            ApiManager.getInstance(task.service).getUpdatesForConversationMessages(receiverId, conversationId);
        }
        if (checkRespAgain) {
            // Polls again between one minute and one hour later. The current job is finished
            // either way.
            ApiManager.getInstance(task.service).haremApi.reScheduleJobXtoYSecondsFromNow(task.service, task.job,
                    60, 3600);
        }
        task.service.jobFinished(task.job, false);
    }

}
