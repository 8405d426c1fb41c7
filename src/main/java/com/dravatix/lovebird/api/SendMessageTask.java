package com.dravatix.lovebird.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dravatix.lovebird.api.harem.ConvMessageItem;
import com.dravatix.lovebird.api.harem.ConversationStatusItem;
import com.dravatix.lovebird.api.harem.HaremApi;
import com.dravatix.lovebird.service.APIJobService;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Sends one text message through the backend on the serial executor. On success the message and
 * the conversation status are stored locally, the open conversation and the inbox are updated, the
 * simulated user is told that a message came, and a job is scheduled that asks the backend for the
 * other user's reply.
 */
class SendMessageTask implements Runnable {
    private static final String TAG = "APISendMessageTask";
    private static final int REPLY_CHECK_MIN_SECONDS = 20;
    private static final int REPLY_CHECK_MAX_SECONDS = 90;

    private final ApiManager api;
    private final String conversation_id;
    private final String message;
    private final String otherUserID;
    private final String message_id;
    private final String uid;
    private final ApiManager.MessageSendListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    SendMessageTask(ApiManager api, String conversation_id, String message, String otherUserID, String message_id, String uid, ApiManager.MessageSendListener listener) {
        this.api = api;
        this.conversation_id = conversation_id;
        this.message = message;
        this.otherUserID = otherUserID;
        this.message_id = message_id;
        this.uid = uid;
        this.listener = listener;
    }

    /** The sender's screen hears the outcome on the main thread, where it updates its views. */
    private void fail(final ApiError error) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    @Override
    public void run() {
        if (api.noConnection() || uid == null) {
            fail(new ApiError("connection_failed", ApiError.CONNECTION_FAILED));
            return;
        }

        HashMap<String, Object> data = api.getBaseFunctionData();
        data.put("receiver_id", otherUserID);
        data.put("conversation_id", conversation_id);
        data.put("message", message);
        data.put("dev_payload", message_id);

        Map<String, Object> result;
        try {
            result = (Map<String, Object>) Tasks.await(api.mFunctions.getHttpsCallable("sendMessage").call(data)).getData();
        } catch (ExecutionException e) {
            fail(toApiError(e.getCause()));
            return;
        } catch (InterruptedException | RuntimeException e) {
            api.logErrorEvent("send_msg_f");
            fail(new ApiError("unknown", ApiError.UNKNOWN));
            return;
        }

        final String serverMessageID;
        Date timestamp;
        CoinInfo coinInfo = null;
        try {
            serverMessageID = (String) result.get("message_id");
            timestamp = ApiUtils.getDateFromMS(result, "timestamp");
            if (result.get("coin_info") != null)
                coinInfo = CommonUtils.fromJsonTree(CommonUtils.toJsonTree(result.get("coin_info")), new TypeToken<CoinInfo>() {}.getType());
        } catch (RuntimeException e) {
            CommonUtils.logError(TAG, "invalid sendMessage result" + e);
            fail(new ApiError("unknown", ApiError.UNKNOWN));
            return;
        }
        if (coinInfo != null && WelcomeSettings.getInstance() != null)
            WelcomeSettings.getInstance().setCoin_info(coinInfo);

        ConversationData messageData = new ConversationData();
        messageData.setMsg_text(message);
        ConversationTextMessage sent = new ConversationTextMessage(serverMessageID, message_id, timestamp,
                ConversationMessage.OWNER_SELF, ConversationMessage.TYPE_TEXT_MESSAGE, messageData, message);
        ConversationStatus status = new ConversationStatus(otherUserID, timestamp, true, message, serverMessageID);
        String serverConversationID = (String) result.get("conversation_id");
        status.setConversation_id(serverConversationID);
        api.haremDB.conversationDAO().insertMessages(new ConvMessageItem(sent, otherUserID, serverConversationID, true));
        api.haremDB.conversationDAO().insertStatuses(new ConversationStatusItem(status, true));

        api.updateConversationMessageListeners(otherUserID, sent);
        api.updateConversationStatusListener(new ConversationStatus[]{status});
        api.updateUnseenCounts(true, false, false, false);

        api.haremApi.singleUserActionTrigger(otherUserID, HaremApi.TRIGGER_MESSAGE);
        scheduleReplyCheck(serverMessageID, serverConversationID);

        final CoinInfo coins = coinInfo;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(serverMessageID, uid, message, coins);
            }
        });
    }

    private void scheduleReplyCheck(String serverMessageID, String serverConversationID) {
        Bundle extras = new Bundle();
        extras.putString("job_type", "harem_check_resp");
        extras.putString("message_id", serverMessageID);
        extras.putString("conversation_id", serverConversationID);
        extras.putString("receiver_id", otherUserID);
        // One check a message: its tag is the message's own, so it replaces no other.
        api.haremApi.reScheduleJobXtoYSecondsFromNow(api.context.get(), HaremApi.dispatcher.newJobBuilder()
                .setService(APIJobService.class).setTag("check_resp_" + serverMessageID).setExtras(extras).build(),
                REPLY_CHECK_MIN_SECONDS, REPLY_CHECK_MAX_SECONDS);
    }

    /**
     * The backend's error details carry "api_error_code" and "message_tr": 23 is a coin balance
     * too low, 0 a failed subscription; the other codes keep their value.
     */
    @SuppressWarnings("unchecked")
    private ApiError toApiError(Throwable error) {
        if (!(error instanceof FirebaseFunctionsException) || !(((FirebaseFunctionsException) error).getDetails() instanceof Map)) {
            api.logErrorEvent("send_msg_f");
            return api.noConnection() ? new ApiError("connection_failed", ApiError.CONNECTION_FAILED) : new ApiError("unknown", ApiError.UNKNOWN);
        }
        Map<String, Object> details = (Map<String, Object>) ((FirebaseFunctionsException) error).getDetails();
        String message_tr = (String) details.get("message_tr");
        int code = ApiUtils.getInt(details, "api_error_code", ApiError.UNKNOWN);
        if (code == ApiError.INSUFFICIENT_COINS)
            return new InsufficientCoinsException(message_tr);
        if (code == ApiError.SUBSCRIPTION_FAILED)
            return new SubscriptionFailedError(message_tr, null);
        return new ApiError(message_tr == null ? "unknown" : message_tr, code);
    }
}
