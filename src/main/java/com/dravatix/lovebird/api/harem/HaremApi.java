package com.dravatix.lovebird.api.harem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ConversationMessage;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.notification.APINotification;
import com.dravatix.lovebird.notification.APINotificationHelper;
import com.dravatix.lovebird.service.APIJobService;
import com.dravatix.lovebird.utilities.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class HaremApi {
    public static final String FLOW_CODE_NO_ACTION = "NA";
    public static final String FLOW_CODE_DIRECT_LOOK = "lo";
    public static final String FLOW_CODE_RESP2LOOK_LOOK = "r2lo_lo";
    public static final String FLOW_CODE_RESP2LIKE_LOOK = "r2li_lo";
    public static final String FLOW_CODE_RESP2MESSAGE_LOOK = "r2me_lo";
    public static final String FLOW_CODE_DIRECT_LOOK_LIKE = "lo_li";
    public static final String FLOW_CODE_RESP2LOOK_LOOK_LIKE = "r2lo_lo_li";
    public static final String FLOW_CODE_RESP2LIKE_LOOK_LIKE = "r2li_lo_li";
    public static final String FLOW_CODE_RESP2MESSAGE_LOOK_LIKE = "r2me_lo_li";
    public static final String FLOW_CODE_DIRECT_LOOK_MESSAGE = "lo_me";
    public static final String FLOW_CODE_RESP2LOOK_LOOK_MESSAGE = "r2lo_lo_me";
    public static final String FLOW_CODE_RESP2LIKE_LOOK_MESSAGE = "r2li_lo_me";
    public static final String FLOW_CODE_DIRECT_LOOK_LIKE_MESSAGE = "lo_li_me";
    public static final String FLOW_CODE_RESP2LOOK_LOOK_LIKE_MESSAGE = "r2lo_lo_li_me";
    public static final String FLOW_CODE_RESP2LIKE_LOOK_LIKE_MESSAGE = "r2li_lo_li_me";
    public static final String LOOK_ACTION = "look_action";
    public static final String LIKE_ACTION = "like_action";
    public static final String MESSAGE_ACTION = "message_action";
    public static final String NO_REP_ACTION = "nrep_action";
    public static final String[] VALID_ACTIONS = {LOOK_ACTION, LIKE_ACTION, MESSAGE_ACTION};

    public static final String TRIGGER_MAKE_IT_RAIN = "resp2make_it_rain";
    public static final String TRIGGER_LOOK = "resp2look";
    public static final String TRIGGER_LIKE = "resp2like";
    public static final String TRIGGER_MESSAGE = "resp2message";

    public static final String[] VALID_TRIGGERS = {TRIGGER_MAKE_IT_RAIN, TRIGGER_LOOK, TRIGGER_LIKE, TRIGGER_MESSAGE};

    public static final String[] VALID_FLOW_CODES = {
            FLOW_CODE_NO_ACTION,
            FLOW_CODE_DIRECT_LOOK,
            FLOW_CODE_DIRECT_LOOK_LIKE,
            FLOW_CODE_DIRECT_LOOK_LIKE_MESSAGE,
            FLOW_CODE_DIRECT_LOOK_MESSAGE,
            FLOW_CODE_RESP2LOOK_LOOK,
            FLOW_CODE_RESP2LOOK_LOOK_LIKE,
            FLOW_CODE_RESP2LOOK_LOOK_LIKE_MESSAGE,
            FLOW_CODE_RESP2LOOK_LOOK_MESSAGE,
            FLOW_CODE_RESP2LIKE_LOOK,
            FLOW_CODE_RESP2LIKE_LOOK_LIKE,
            FLOW_CODE_RESP2LIKE_LOOK_LIKE_MESSAGE,
            FLOW_CODE_RESP2LIKE_LOOK_MESSAGE,
            FLOW_CODE_RESP2MESSAGE_LOOK,
            FLOW_CODE_RESP2MESSAGE_LOOK_LIKE
    };

    public static FirebaseJobDispatcher dispatcher = null;
    public static int haremUserPaginationLimit = 20;

    private static WeakReference<Context> contextWeakReference;
    private static RequestQueue volleyQueue;
    private static SharedPreferences sharedPreferences;
    private static String LAST_ACTION_HAREM_USER_ORDER_KEY = "lastActionOnUser";
    private static String TAG = "APIHarem";
    private static HaremApi ourInstance = null;

    public APIHaremDB haremDB;
    private ArrayList<ApiManager.ResultListener> refreshFeedList = null;

    public static HaremApi getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new HaremApi();
            sharedPreferences = context.getSharedPreferences("API_HAREM_CACHE", Context.MODE_PRIVATE);
            volleyQueue = Volley.newRequestQueue(context);
            ourInstance.haremDB = APIHaremDB.getDatabase(context);
            dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        }
        contextWeakReference = new WeakReference<>(context);
        return ourInstance;
    }

    private String _getCurrentFeedPageURL() {
        WelcomeSettings ws = WelcomeSettings.getInstance();
        String url = null;
        if (ws != null) {
            if (ws.haremSettings != null) {
                if (ws.haremSettings.sampleFeedUrls != null && ws.haremSettings.sampleFeedUrls.length > 0) {
                    url = ws.haremSettings.sampleFeedUrls[0];
                }
            }
        }
        return url;
    }

    private String _getMessageSourceURL() {
        WelcomeSettings ws = WelcomeSettings.getInstance();
        String url = null;
        if (ws != null) {
            if (ws.haremSettings != null) {
                if (ws.haremSettings.sampleMessageUrls != null && ws.haremSettings.sampleMessageUrls.length > 0) {
                    url = ws.haremSettings.sampleMessageUrls[0];
                }
            }
        }
        return url;
    }

    public void _refreshFeed(final ApiManager.ResultListener resultListener) {
        if (addToRefreshQueueIfAlreadyRunning(resultListener)) return;
        final String mainURL = _getCurrentFeedPageURL();
        if (mainURL == null) {
            CommonUtils.logVerbose(TAG, "_getCurrentFeedPageURL returned null");
            handleErrorGotFeedJSONString();
            return;
        }
        CommonUtils.logVerbose(TAG, "_refreshFeed " + mainURL);

        StringRequest volleyStringRequest = new StringRequest(Request.Method.GET, mainURL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String encoded = response;
                            try {
                                if (encoded != null) {
                                    encoded = new String(encoded.getBytes("ISO-8859-1"), "UTF-8");
                                }
                            } catch (java.io.UnsupportedEncodingException encErr) {
                                CommonUtils.logException(TAG, "_refreshFeed:onResponse error", encErr);
                            }
                            CommonUtils.logVerbose(TAG, "_refreshFeed:onResponse");
                            _gotFeedJSONString(encoded);
                        }
                    });
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    handleErrorGotFeedJSONString("connection_failed", ApiError.CONNECTION_FAILED);
                }
            });
        volleyQueue.add(volleyStringRequest);
    }

    private void _gotFeedJSONString(final String jsonString) {
        CommonUtils.logVerbose(TAG, "_gotFeedJSONString:" + jsonString);
        JSONObject rawResponseJSON;
        try {
            rawResponseJSON = new JSONObject(jsonString);
        } catch (Exception exp) {
            CommonUtils.logException(TAG, "failed to JSONObject response", exp);
            handleErrorGotFeedJSONString();
            return;
        }
        JSONArray usersRaw;
        try {
            usersRaw = rawResponseJSON.getJSONArray("users");
        } catch (Exception exp) {
            CommonUtils.logException(TAG, "failed to get usersRaw", exp);
            handleErrorGotFeedJSONString();
            return;
        }
        ApiHaremUser[] users;
        try {
            users = ApiHaremUser.fromJSONArray(usersRaw);
        } catch (Exception exp) {
            CommonUtils.logException(TAG, "failed to APIHaremUser.fromJSONArray", exp);
            handleErrorGotFeedJSONString();
            return;
        }
        CommonUtils.logVerbose(TAG, "users.length" + users.length);

        // Shuffle users
        List<ApiHaremUser> listOfUsers = new ArrayList<>(Arrays.asList(users));
        Collections.shuffle(listOfUsers);
        users = listOfUsers.toArray(new ApiHaremUser[0]);

        final ApiHaremUser[] shuffledUsers = users;
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // pick up order for appending
                int theLastOrder = haremDB.userDAO().lastOrder();
                CommonUtils.logVerbose(TAG, "theLastOrder:" + theLastOrder);
                for (ApiHaremUser user : shuffledUsers) {
                    String userID = user.uid;
                    ApiHaremUser existingUserAnalog = haremDB.userDAO().getUserFromID(userID);
                    if (existingUserAnalog != null) {
                        user.order = existingUserAnalog.order; // use the existing user's order
                        user.processState = existingUserAnalog.processState; // also keep old process state
                    } else {
                        // if this is a new one. Append to the last order we pick up earlier
                        theLastOrder = theLastOrder + 1;
                        user.order = theLastOrder;
                    }
                }
                haremDB.userDAO().insertUsers(shuffledUsers);
                handleSuccessGotFeedJSONString();
            }
        });
    }

    public void refreshTemplateMessages() {
        final String mainURL = _getMessageSourceURL();
        if (mainURL == null) {
            CommonUtils.logVerbose(TAG, "_getMessageSourceURL returned null");
            return;
        }
        CommonUtils.logVerbose(TAG, "_refreshTemplateMessages " + mainURL);

        StringRequest volleyStringRequest = new StringRequest(Request.Method.GET, mainURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String encoded = response;
                        try {
                            if (encoded != null) {
                                encoded = new String(encoded.getBytes("ISO-8859-1"), "UTF-8");
                            }
                        } catch (java.io.UnsupportedEncodingException encErr) {
                            CommonUtils.logException(TAG, "_refreshTemplateMessages:onResponse error", encErr);
                        }
                        MessageTemplateList gottenMessageTemplateList;
                        try {
                            gottenMessageTemplateList = (MessageTemplateList) CommonUtils.fromJson(encoded, new TypeToken<MessageTemplateList>() {
                            }.getType());
                        } catch (Exception anyExp) {
                            CommonUtils.logException(TAG, "failed to gson APIHaremMessageTemplate from raw response", anyExp);
                            return;
                        }
                        MessageTemplate[] messageTemplates = null;
                        if (gottenMessageTemplateList != null && gottenMessageTemplateList.messageTemplates != null && gottenMessageTemplateList.messageTemplates.length > 0) {
                            messageTemplates = gottenMessageTemplateList.messageTemplates;
                        }
                        if (messageTemplates == null) {
                            CommonUtils.logError(TAG, "messageTemplates missing");
                            return;
                        }

                        // Shuffle messageTemplates
                        List<MessageTemplate> listOfItems = new ArrayList<>(Arrays.asList(messageTemplates));
                        Collections.shuffle(listOfItems);
                        messageTemplates = listOfItems.toArray(new MessageTemplate[0]);

                        final MessageTemplate[] shuffled = messageTemplates;
                        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                for (MessageTemplate messageTemplate : shuffled) {
                                    String messageTemplateID = messageTemplate._id;
                                    MessageTemplate existingMessageTemplate = haremDB.messageDAO().getTemplateByID(messageTemplateID);
                                    if (existingMessageTemplate != null) {
                                        // keep the used state of the stored template
                                        messageTemplate.isUsed = existingMessageTemplate.isUsed;
                                    }
                                }
                                CommonUtils.logVerbose(TAG, "refreshTemplateMessages messageTemplates (processed):" + Arrays.toString(shuffled));
                                haremDB.messageDAO().insertMessageTemplates(shuffled);
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CommonUtils.logException(TAG, "VolleyError on refreshTemplateMessages", error);
                    }
                });
        volleyQueue.add(volleyStringRequest);
    }

    private void _scheduleAction(Context aContext, String haremUserID, String actionType, Long minSeconds, Long maxSeconds, String extraDataJSONString) {
        String tag = UUID.randomUUID().toString();

        HaremAction action = new HaremAction(tag, haremUserID, actionType, minSeconds, maxSeconds, extraDataJSONString);
        int scheduledOrDoneactionsCount = haremDB.actionDAO().getHowManyActionsScheduledOrDoneByHaremUserOfType(haremUserID, actionType);
        if (scheduledOrDoneactionsCount > 0) {
            CommonUtils.logVerbose(TAG, "action already scheduled: " + actionType + " " + haremUserID);
            return;
        }

        Bundle extrasBundle = new Bundle();
        extrasBundle.putString("job_type", "harem_action");

        Job.Builder jobBuilder = dispatcher.newJobBuilder();
        jobBuilder.setService(APIJobService.class);
        jobBuilder.setTag(tag);
        jobBuilder.setRecurring(false);
        jobBuilder.setLifetime(Lifetime.FOREVER);
        jobBuilder.setTrigger(Trigger.executionWindow(minSeconds.intValue(), maxSeconds.intValue()));
        jobBuilder.setReplaceCurrent(false);
        jobBuilder.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);
        jobBuilder.setConstraints(Constraint.ON_ANY_NETWORK);
        jobBuilder.setExtras(extrasBundle);
        Job jobScheduled = jobBuilder.build();

        // Schedule this job
        haremDB.actionDAO().insertActions(action);
        dispatcher.mustSchedule(jobScheduled);
    }

    public void _scheduleFutureActionsForUser(@NonNull final ApiHaremUser haremUser, final String trigger) {
        _scheduleFutureActionsForUser(haremUser, trigger, false);
    }

    public void _scheduleFutureActionsForUser(@NonNull final ApiHaremUser haremUser, final String trigger, final boolean fastActions) {
        WelcomeSettings ws = WelcomeSettings.getInstanceWCacheFallback(contextWeakReference.get());
        if (ws == null || ws.getHaremSettings() == null || !ws.getHaremSettings().newActionTriggersOn) {
            CommonUtils.logVerbose(TAG, "_scheduleFutureActionsForUser will not schedule due to newActionTriggersOn of missing haremSettings");
            return;
        }

        Context aContext = contextWeakReference.get();
        if (aContext == null) {
            CommonUtils.logVerbose(TAG, "_scheduleFutureActionsForUser context=null");
        }

        String[] actions = getActionsFromFlowCode(haremUser.flowCode, trigger);
        if (actions == null || actions.length == 0) {
            CommonUtils.logVerbose(TAG, "_scheduleFutureActionsForUser no action given for " + haremUser.flowCode + " at " + trigger);
            return;
        }

        CommonUtils.logVerbose(TAG, "_scheduleFutureActionsForUser actions: " + Arrays.toString(actions));
        HaremAction lastHaremAction = haremDB.actionDAO().lastActionScheduled();
        Long minSeconds = 60L;
        if (fastActions) {
            minSeconds = 30L + (long) CommonUtils.secureRandom.nextInt(60);
        } else {
            if (lastHaremAction != null && lastHaremAction.scheduleWindowEnd != null) {
                Date lastActionDate = lastHaremAction.scheduleWindowEnd;
                long newSeconds = (lastActionDate.getTime() - new Date().getTime()) / 1000;
                newSeconds += 180; // 3 Mins
                newSeconds = Math.max(newSeconds, 180L);
                newSeconds = Math.min(newSeconds, 86400L); // 24 Hours
                minSeconds = newSeconds;
            }
        }

        // Each action gets its own window right after the previous one
        for (int i = 0; i < actions.length; i++) {
            String actionType = actions[i];
            Long actionMinSeconds;
            Long maxSeconds;
            if (fastActions) {
                actionMinSeconds = minSeconds + 30;
                maxSeconds = actionMinSeconds + 30;
            } else {
                actionMinSeconds = minSeconds + 60;
                maxSeconds = actionMinSeconds + 60;
            }
            minSeconds = maxSeconds;

            HashMap<String, Object> extraData = new HashMap<>();
            String extraDataJSONString = CommonUtils.toJson(extraData);
            _scheduleAction(aContext, haremUser.uid, actionType, actionMinSeconds, maxSeconds, extraDataJSONString);
        }
    }

    private String getNoRepStepFor(String haremUserID) {
        final String noRepPrefix = "NO_REP_";
        String key = noRepPrefix + haremUserID;
        String res = sharedPreferences.getString(key, null);
        return res;
    }

    private void updateNoRepStepFor(String haremUserID, String nrep_action) {
        final String noRepPrefix = "NO_REP_";
        String key = noRepPrefix + haremUserID;

        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(key, nrep_action);
        prefsEditor.apply();
    }

    public boolean applyHaremAction(Context aContext, HaremAction haremAction) {
        CommonUtils.logVerbose(TAG, "applyHaremAction called");

        String theUserID = ApiManager.getInstance(aContext).getUID();
        ApiManager apiManager = ApiManager.getInstance(aContext);
        String actionType = haremAction.type;
        String haremUserID = haremAction.haremUserID;
        UserProfile otherProfile = UserProfile.fromAPIHaremUser(haremDB.userDAO().getUserFromID(haremUserID));
        UserProfile localUserProfile = UserProfile.fromAPIHaremUser(haremDB.userDAO().getUserFromID(theUserID));
        APINotificationHelper notificationHelper = APINotificationHelper.getInstance(aContext);
        HashMap<String, Object> extraData = (HashMap<String, Object>) CommonUtils.fromJson(haremAction.extraData, new TypeToken<HashMap<String, Object>>() {
        }.getType());

        CommonUtils.logVerbose(TAG, "applyHaremAction actionType:" + actionType + " haremUserID:" + haremUserID + " extraData:" + extraData.toString());

        int alreadyDoneActionsCount = haremDB.actionDAO().getHowManyActionsDoneByHaremUserOfType(haremUserID, actionType);
        if (alreadyDoneActionsCount > 0) {
            CommonUtils.logVerbose(TAG, "applyHaremAction action already done " + haremAction.tag);
            return true;
        }

        if (haremUserID == null || theUserID == null) {
            if (haremUserID == null) {
                CommonUtils.logError(TAG, "WTF null haremUserID");
            } else {
                CommonUtils.logError(TAG, "WTF null theUserID");
            }
            return false;
        }

        boolean okSoFar = false;
        switch (actionType) {
            case LIKE_ACTION:
                CommonUtils.logVerbose(TAG, "applyHaremAction:LIKE_ACTION");
                haremDB.likeDAO().userLikeTransaction(haremUserID, theUserID, new LikeDao.LikeCallback() {
                    @Override
                    public void alreadyExisted() {
                        CommonUtils.logVerbose(TAG, "applyHaremAction Like Already Existed " + haremAction.tag);
                    }

                    @Override
                    public void addMatchRecord() {
                        MatchEntity matchRecord = new MatchEntity(haremUserID, null);
                        haremDB.matchDAO().insertMatch(matchRecord);
                    }

                    @Override
                    public void sentLike(boolean isMatch) {
                        String notificationType = isMatch ? "match" : "like";
                        notificationHelper._handleLocalNotification(APINotification.getNotificationFor(aContext, otherProfile, notificationType, 0));
                        CommonUtils.logVerbose(TAG, "applyHaremAction sentLike:" + haremAction.tag);
                        if (isMatch) {
                            try {
                                apiManager.mFirebaseAnalytics.logEvent("match", null);
                            } catch (Exception exp) {
                                CommonUtils.logError(TAG, "failed to log match event" + exp);
                            }
                        }
                    }
                });
                apiManager._handleGotMatchUpdates();
                apiManager.updateUnseenCounts(false, true, true, false);
                okSoFar = true;
                break;
            case MESSAGE_ACTION:
                CommonUtils.logVerbose(TAG, "applyHaremAction:MESSAGE_ACTION");
                WelcomeSettings ws = WelcomeSettings.getInstance();
                if (ws == null) {
                    ws = WelcomeSettings.getFromCache(aContext);
                }
                String[] userMessageTypes = null;
                if (ws != null && ws.haremSettings != null && ws.haremSettings.allowedSampleMessageTypes != null && ws.haremSettings.allowedSampleMessageTypes.length > 0) {
                    userMessageTypes = ws.haremSettings.allowedSampleMessageTypes;
                }
                if (userMessageTypes == null) {
                    CommonUtils.logVerbose(TAG, "applyHaremAction no userMessageTypes:" + haremAction.tag + " " + haremUserID);
                    okSoFar = false;
                } else {
                    ArrayList<String> result = new ArrayList<String>(Arrays.asList(userMessageTypes));

                    LikeStatus likeStatus = checkLikeStatusHelper(theUserID, haremUserID);
                    if (likeStatus.liker1Liked && likeStatus.liker2Liked) {
                        result.add("c_m");
                    } else if (likeStatus.liker1Liked && !likeStatus.liker2Liked) {
                        result.add("c_ml");
                    } else if (!likeStatus.liker1Liked && likeStatus.liker2Liked) {
                        result.add("c_fl");
                    } else {
                        result.add("c_nl");
                    }

                    if (otherProfile == null) {
                        CommonUtils.logError(TAG, "otherUserProfile is null" + haremAction.tag);
                        return true;
                    }
                    MessageTemplateDao.MessageUseResult scriptMessageUseResult = _getAndSendMessageHelper(aContext, result.toArray(new String[0]), localUserProfile, otherProfile);
                    if (scriptMessageUseResult.failedToFindMessage) {
                        CommonUtils.logVerbose(TAG, "applyHaremAction msg failed to get message:" + haremAction.tag + " " + haremUserID);
                    }
                    if (!scriptMessageUseResult.usedMessage) {
                        CommonUtils.logVerbose(TAG, "applyHaremAction msg did not use message:" + haremAction.tag + " " + haremUserID);
                    }
                    okSoFar = !scriptMessageUseResult.failedToFindMessage;
                }
                break;
            case NO_REP_ACTION:
                CommonUtils.logVerbose(TAG, "applyHaremAction:NO_REP_ACTION");

                if (otherProfile == null) {
                    CommonUtils.logError(TAG, "otherUserProfile is null" + haremAction.tag);
                    return true;
                }

                okSoFar = true;
                if (getNoRepStepFor(haremUserID) != null) {
                    return okSoFar;
                }

                String givenFromMessageID = null;
                try {
                    givenFromMessageID = (String) extraData.get("last_message_id");
                } catch (Exception anyExp) {
                    CommonUtils.logException(TAG, "failed to get last_message_id from extraData", anyExp);
                }
                CommonUtils.logVerbose(TAG, "last_message_id given:" + givenFromMessageID);
                if (givenFromMessageID == null) {
                    CommonUtils.logVerbose(TAG, "Finish action since invalid action.");
                    return true;
                }

                String lastSentMessageID = null;
                ConvMessageItem[] lastSentMessages = haremDB.conversationDAO().getMessages(haremUserID, 1);
                if (lastSentMessages != null && lastSentMessages.length > 0) {
                    lastSentMessageID = lastSentMessages[0].messageID;
                }
                CommonUtils.logVerbose(TAG, "last sent message_id:" + lastSentMessageID);
                if (lastSentMessageID == null || !givenFromMessageID.equals(lastSentMessageID)) {
                    CommonUtils.logVerbose(TAG, "Finish action since no need for action.");
                    return true;
                }

                MessageTemplateDao.MessageUseResult scriptMessageUseResult = _getAndSendMessageHelper(aContext, new String[]{"no_rep1"}, localUserProfile, otherProfile);
                if (scriptMessageUseResult.failedToFindMessage) {
                    CommonUtils.logVerbose(TAG, "applyHaremAction no rep failed to get message:" + haremAction.tag + " " + haremUserID);
                }
                if (!scriptMessageUseResult.usedMessage) {
                    CommonUtils.logVerbose(TAG, "applyHaremAction no rep did not use message:" + haremAction.tag + " " + haremUserID);
                }

                if (scriptMessageUseResult.usedMessage) {
                    updateNoRepStepFor(haremUserID, "no_rep1");
                }

                okSoFar = !scriptMessageUseResult.failedToFindMessage;
                break;
            case LOOK_ACTION:
                CommonUtils.logVerbose(TAG, "applyHaremAction:LOOK_ACTION");
                ProfileView profileView = new ProfileView(haremUserID, theUserID, null);
                haremDB.profileViewDAO().insertViews(profileView);
                int notificationID = 0;
                APINotification apiNotification = APINotification.getNotificationFor(aContext, otherProfile, "look", notificationID);
                notificationHelper._handleLocalNotification(apiNotification);
                apiManager.updateUnseenCounts(false, false, false, true);
                okSoFar = true;
                break;
            default:
                CommonUtils.logVerbose(TAG, "applyHaremAction unknown action:" + actionType);
        }

        return okSoFar;
    }

    public void makeItRain() {
        int haremUserOrder = sharedPreferences.getInt(LAST_ACTION_HAREM_USER_ORDER_KEY, 0);
        final int lastUserOrderToGoTitizeA = haremUserOrder + 40;

        final int requiredGap = 100; // Needs at least this many users ready to go
        int nonProcessedUsersCount = haremDB.userDAO().numberOfNonProcessedUsersAhead(requiredGap, lastUserOrderToGoTitizeA);
        if (nonProcessedUsersCount < requiredGap) {
            CommonUtils.logVerbose(TAG, "makeItRain: need more girls" + nonProcessedUsersCount + "/" + requiredGap + " getGirlsAfterOrder:" + lastUserOrderToGoTitizeA);
            return;
        }
        final int processCount = 100;
        UserDao.UserProcessCallback callback = new UserDao.UserProcessCallback() {
            @Override
            public String[] processUsers(ApiHaremUser[] users) {
                List<ApiHaremUser> listOfUsers = new ArrayList<>(Arrays.asList(users));
                Collections.shuffle(listOfUsers);
                CommonUtils.logVerbose(TAG, "userProcessHelper got " + listOfUsers.size() + " users");

                ApiHaremUser[] selectedUsers = listOfUsers.subList(0, Math.min(users.length, 1)).toArray(new ApiHaremUser[0]);
                CommonUtils.logVerbose(TAG, "userProcessHelper selected " + selectedUsers.length + " users");
                ArrayList<String> selectedUserIDs = new ArrayList<>(selectedUsers.length);

                for (ApiHaremUser haremUser : selectedUsers) {
                    try {
                        _scheduleFutureActionsForUser(haremUser, TRIGGER_MAKE_IT_RAIN);
                        selectedUserIDs.add(haremUser.uid);
                    } catch (Exception exp) {
                        CommonUtils.logException(TAG, "failed to process user:" + haremUser.uid, exp);
                    }
                }

                String[] selectedUsersIDs = selectedUserIDs.toArray(new String[0]);
                return selectedUsersIDs;
            }
        };
        haremDB.userDAO().userProcessHelper(processCount, lastUserOrderToGoTitizeA, callback);
    }

    public void makeLittleRainNow() {
        int haremUserOrder = sharedPreferences.getInt(LAST_ACTION_HAREM_USER_ORDER_KEY, 0);
        final int lastUserOrderToGoTitizeA = haremUserOrder + 20;

        final int requiredGap = 200;
        final String[] desiredFlowCodes = new String[]{FLOW_CODE_DIRECT_LOOK, FLOW_CODE_DIRECT_LOOK_LIKE, FLOW_CODE_DIRECT_LOOK_LIKE_MESSAGE, FLOW_CODE_DIRECT_LOOK_MESSAGE};
        int nonProcessedUsersCount = haremDB.userDAO().numberOfNonProcessedUsersAhead(requiredGap, lastUserOrderToGoTitizeA, desiredFlowCodes);
        if (nonProcessedUsersCount < 1) {
            CommonUtils.logVerbose(TAG, "makeItRain: can't make rain now" + nonProcessedUsersCount);
            return;
        }
        final int processCount = 1;
        UserDao.UserProcessCallback callback = new UserDao.UserProcessCallback() {
            @Override
            public String[] processUsers(ApiHaremUser[] users) {
                List<ApiHaremUser> listOfUsers = new ArrayList<>(Arrays.asList(users));
                Collections.shuffle(listOfUsers);

                ApiHaremUser[] selectedUsers = listOfUsers.subList(0, Math.min(users.length, 1)).toArray(new ApiHaremUser[0]);
                ArrayList<String> selectedUserIDs = new ArrayList<>(selectedUsers.length);

                for (ApiHaremUser haremUser : selectedUsers) {
                    try {
                        _scheduleFutureActionsForUser(haremUser, TRIGGER_MAKE_IT_RAIN, true);
                        selectedUserIDs.add(haremUser.uid);
                    } catch (Exception exp) {
                        CommonUtils.logException(TAG, "failed to process user:" + haremUser.uid, exp);
                    }
                }

                String[] selectedUsersIDs = selectedUserIDs.toArray(new String[0]);
                return selectedUsersIDs;
            }
        };
        haremDB.userDAO().userProcessHelper(processCount, lastUserOrderToGoTitizeA, desiredFlowCodes, callback);
    }

    public void singleUserActionTrigger(String haremUserID, String triggerCode) {
        ApiHaremUser haremUser = haremDB.userDAO().getUserFromID(haremUserID);
        _scheduleFutureActionsForUser(haremUser, triggerCode);
    }

    public void scheduleNoReplyMessage(String haremUserID, String messageID) {
        WelcomeSettings ws = WelcomeSettings.getInstanceWCacheFallback(contextWeakReference.get());
        if (ws == null || ws.getHaremSettings() == null || !ws.getHaremSettings().newActionTriggersOn) {
            CommonUtils.logVerbose(TAG, "scheduleNoReplyMessage will not schedule due to newActionTriggersOn or missing haremSettings" + haremUserID);
            return;
        }

        if (CommonUtils.secureRandom.nextBoolean()) {
            CommonUtils.logVerbose(TAG, "scheduleNoReplyMessage will not schedule" + haremUserID + " " + messageID);
            return;
        }
        CommonUtils.logVerbose(TAG, "scheduleNoReplyMessage " + haremUserID + " " + messageID);
        if (getNoRepStepFor(haremUserID) != null) {
            return;
        }

        Context aContext = contextWeakReference.get();
        if (aContext == null) {
            CommonUtils.logVerbose(TAG, "scheduleNoReplyMessage context=null");
        }

        Long minSeconds = 0L;
        Long maxSeconds = 0L;
        // Pick one of three random delay windows
        int randIdx = CommonUtils.secureRandom.nextInt(3);
        if (randIdx == 0) {
            minSeconds = 60L;
            maxSeconds = 180L * 3L;
        } else if (randIdx == 1) {
            minSeconds = 60L * 10L;
            maxSeconds = 60L * 19L;
        } else {
            minSeconds = 60L * 20L;
            maxSeconds = 60L * 30L;
        }

        HashMap<String, Object> extraData = new HashMap<>();
        extraData.put("last_message_id", messageID);
        String extraDataJSONString = CommonUtils.toJson(extraData);
        _scheduleAction(aContext, haremUserID, NO_REP_ACTION, minSeconds, maxSeconds, extraDataJSONString);
    }

    public void reScheduleJobXtoYSecondsFromNow(Context aContext, JobParameters targetJob, int minSeconds, int maxSeconds) {
        CommonUtils.logVerbose(TAG, "reScheduleJobXtoYSecondsFromNow:" + targetJob.getTag());
        String tag = targetJob.getTag();
        Bundle extrasBundle = targetJob.getExtras();
        Job.Builder jobBuilder = dispatcher.newJobBuilder();
        jobBuilder.setService(APIJobService.class);
        jobBuilder.setTag(tag);
        jobBuilder.setRecurring(false);
        jobBuilder.setLifetime(Lifetime.FOREVER);
        jobBuilder.setTrigger(Trigger.executionWindow(minSeconds, maxSeconds));
        jobBuilder.setReplaceCurrent(true);
        jobBuilder.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);
        jobBuilder.setConstraints(Constraint.ON_ANY_NETWORK);
        jobBuilder.setExtras(extrasBundle);
        Job jobScheduled = jobBuilder.build();
        dispatcher.mustSchedule(jobScheduled);
    }

    public void cancelActionsOfUser(String haremUserID) {
    }

    public void cancelActionOfUser(String haremUserID, String type) {
        cancelActionsOfUser(haremUserID, new String[]{type});
    }

    public void cancelActionsOfUser(String haremUserID, String[] types) {
    }

    public void delayActionsOfUser(String haremUserID) {
    }

    public void setLastActionDoneToHaremUserWithOrder(String haremUserID) {
        int haremUserOrder = haremDB.userDAO().getUserOrder(haremUserID);
        int lastUserOrder = sharedPreferences.getInt(LAST_ACTION_HAREM_USER_ORDER_KEY, 0);
        if (haremUserOrder > lastUserOrder) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(LAST_ACTION_HAREM_USER_ORDER_KEY, haremUserOrder);
            editor.apply();
            CommonUtils.logVerbose(TAG, "setLastActionDoneToHaremUserWithOrder updated order:" + haremUserOrder);
        } else {
            CommonUtils.logError(TAG, "setLastActionDoneToHaremUserWithOrder given old user:" + haremUserID);
        }
    }

    public void getXUsers(final FeedListener feedListener) {
        int lastOrder = sharedPreferences.getInt(LAST_ACTION_HAREM_USER_ORDER_KEY, 0);
        ApiHaremUser[] haremUsers = haremDB.userDAO().loadXUsers(haremUserPaginationLimit, lastOrder);
        if (haremUsers.length == haremUserPaginationLimit) {
            feedListener.onSuccess(haremUsers);
            return;
        }
        _refreshFeed(new ApiManager.ResultListener() {
            @Override
            public void onError(ApiError apiError) {
                feedListener.onError(apiError);
            }

            @Override
            public void onSuccess() {
                // One download per request: after it the page holds what there is, even if short,
                // rather than downloading again and again when the feed has no more users.
                int lastOrderNow = sharedPreferences.getInt(LAST_ACTION_HAREM_USER_ORDER_KEY, 0);
                feedListener.onSuccess(haremDB.userDAO().loadXUsers(haremUserPaginationLimit, lastOrderNow));
            }
        });
    }

    public LikeStatus checkLikeStatusHelper(String likerID1, String likerID2) {
        LikeStatus likeStatus = new LikeStatus();
        Like like1 = haremDB.likeDAO().getLike(likerID1, likerID2);
        Like like2 = haremDB.likeDAO().getLike(likerID2, likerID1);
        likeStatus.liker1Liked = like1 != null;
        likeStatus.liker2Liked = like2 != null;
        return likeStatus;
    }

    private class MessageTemplateList {
        @SerializedName("messages")
        public MessageTemplate[] messageTemplates;
    }

    public class LikeStatus {
        public boolean liker1Liked;
        public boolean liker2Liked;

        public LikeStatus() {
            liker1Liked = false;
            liker2Liked = false;
        }
    }

    public interface FeedListener {
        public void onSuccess(ApiHaremUser[] haremUsers);
        public void onError(ApiError apiError);
    }

    private MessageTemplateDao.MessageUseResult _getAndSendMessageHelper(Context aContext, String[] messageTypes, UserProfile localUserProfile, UserProfile otherProfile) {
        ApiManager api = ApiManager.getInstance(aContext);
        final String haremUserID = otherProfile.uid;
        final APINotificationHelper notificationHelper = APINotificationHelper.getInstance(aContext);

        return haremDB.messageDAO().getAndUseMessage(messageTypes, new MessageTemplateDao.MessageConsumer() {
            @Override
            public boolean gotMessage(MessageTemplate messageTemplate) {
                String messageContent = messageTemplate.messageText;
                String messageContentID = messageTemplate._id;
                messageContent = fillMessageTemplate(messageContent, localUserProfile, otherProfile);
                boolean scriptMessageSentSuccess = haremDB.conversationDAO().addNewLocalMessage(haremUserID, messageContent, messageContentID,
                        new ConversationDao.MessageNotifier() {
                            @Override
                            public void sendNotificationsFor(ConvMessageItem convMessageItem, ConversationStatusItem conversationStatus) {
                                api.updateConversationMessageListeners(haremUserID, ConversationMessage.fromRawGsonString(convMessageItem.rawData));
                                int notificationID = 0;
                                APINotification notification = APINotification.getNotificationFor(aContext, otherProfile, "message", notificationID);
                                notificationHelper._handleLocalNotification(notification);
                            }
                        });
                if (!scriptMessageSentSuccess) {
                    CommonUtils.logVerbose(TAG, "applyHaremAction failed to send message: " + haremUserID);
                }
                return scriptMessageSentSuccess;
            }
        });
    }

    public String fillMessageTemplate(String content, UserProfile localUserProfile, UserProfile otherProfile) {
        if (content.contains("{uname}")) {
            String replaceHolder = "";
            if (localUserProfile != null && localUserProfile.name != null) {
                replaceHolder = localUserProfile.name;
            }
            content = content.replace("{uname}", replaceHolder);
        }
        if (content.contains("{hname}")) {
            String replaceHolder = "";
            if (otherProfile != null && otherProfile.name != null) {
                replaceHolder = otherProfile.name;
            }
            content = content.replace("{hname}", replaceHolder);
        }
        return content;
    }

    public String[] getActionsFromFlowCode(String flowCode, String trigger) {
        if (trigger == null || !(Arrays.asList(VALID_TRIGGERS).indexOf(trigger) >= 0)) {
            CommonUtils.logVerbose(TAG, "getActionsFromFlowCode invalid trigger:" + (trigger == null ? "null" : trigger));
            return new String[]{};
        }
        if (flowCode == null || !(Arrays.asList(VALID_FLOW_CODES).indexOf(flowCode) >= 0)) {
            CommonUtils.logVerbose(TAG, "getActionsFromFlowCode invalid trigger:" + (flowCode == null ? "null" : flowCode));
            return new String[]{};
        }

        if (trigger.equals(FLOW_CODE_NO_ACTION)) {
            return new String[]{};
        }

        // Triggered just to make rain for the feed
        if (flowCode.equals(FLOW_CODE_DIRECT_LOOK) && trigger.equals(TRIGGER_MAKE_IT_RAIN)) {
            return new String[]{LOOK_ACTION};
        }
        if (flowCode.equals(FLOW_CODE_DIRECT_LOOK_LIKE) && trigger.equals(TRIGGER_MAKE_IT_RAIN)) {
            return new String[]{LOOK_ACTION, LIKE_ACTION};
        }
        if (flowCode.equals(FLOW_CODE_DIRECT_LOOK_LIKE_MESSAGE) && trigger.equals(TRIGGER_MAKE_IT_RAIN)) {
            return new String[]{LOOK_ACTION, LIKE_ACTION, MESSAGE_ACTION};
        }
        if (flowCode.equals(FLOW_CODE_DIRECT_LOOK_MESSAGE) && trigger.equals(TRIGGER_MAKE_IT_RAIN)) {
            return new String[]{LOOK_ACTION, MESSAGE_ACTION};
        }

        if (flowCode.equals(FLOW_CODE_RESP2LOOK_LOOK) && trigger.equals(TRIGGER_LOOK)) {
            return new String[]{LOOK_ACTION};
        }
        if (flowCode.equals(FLOW_CODE_RESP2LOOK_LOOK_LIKE) && trigger.equals(TRIGGER_LOOK)) {
            return new String[]{LOOK_ACTION, LIKE_ACTION};
        }
        if (flowCode.equals(FLOW_CODE_RESP2LOOK_LOOK_LIKE_MESSAGE) && trigger.equals(TRIGGER_LOOK)) {
            return new String[]{LOOK_ACTION, LIKE_ACTION, MESSAGE_ACTION};
        }
        if (flowCode.equals(FLOW_CODE_RESP2LOOK_LOOK_MESSAGE) && trigger.equals(TRIGGER_LOOK)) {
            return new String[]{LOOK_ACTION, MESSAGE_ACTION};
        }

        if (flowCode.equals(FLOW_CODE_RESP2LIKE_LOOK) && trigger.equals(TRIGGER_LIKE)) {
            return new String[]{LOOK_ACTION};
        }
        if (flowCode.equals(FLOW_CODE_RESP2LIKE_LOOK_LIKE) && trigger.equals(TRIGGER_LIKE)) {
            return new String[]{LOOK_ACTION, LIKE_ACTION};
        }
        if (flowCode.equals(FLOW_CODE_RESP2LIKE_LOOK_LIKE_MESSAGE) && trigger.equals(TRIGGER_LIKE)) {
            return new String[]{LOOK_ACTION, LIKE_ACTION, MESSAGE_ACTION};
        }
        if (flowCode.equals(FLOW_CODE_RESP2LIKE_LOOK_MESSAGE) && trigger.equals(TRIGGER_LIKE)) {
            return new String[]{LOOK_ACTION, MESSAGE_ACTION};
        }

        if (flowCode.equals(FLOW_CODE_RESP2MESSAGE_LOOK) && trigger.equals(TRIGGER_MESSAGE)) {
            return new String[]{LOOK_ACTION};
        }
        if (flowCode.equals(FLOW_CODE_RESP2MESSAGE_LOOK_LIKE) && trigger.equals(TRIGGER_MESSAGE)) {
            return new String[]{LOOK_ACTION, LIKE_ACTION};
        }

        CommonUtils.logVerbose(TAG, "getActionsFromFlowCode unknown flow code:" + flowCode);
        return new String[]{};
    }

    private synchronized void handleSuccessGotFeedJSONString() {
        if (refreshFeedList != null) {
            for (ApiManager.ResultListener resultListener : refreshFeedList) {
                if (resultListener != null) {
                    resultListener.onSuccess();
                }
            }
        }
        refreshFeedList = null;
    }

    private void handleErrorGotFeedJSONString() {
        handleErrorGotFeedJSONString("unknown", ApiError.UNKNOWN);
    }

    private synchronized void handleErrorGotFeedJSONString(String theErrorString, int theErrorInt) {
        if (refreshFeedList != null) {
            ApiError apiError = new ApiError(theErrorString, theErrorInt);
            for (ApiManager.ResultListener resultListener : refreshFeedList) {
                if (resultListener != null) {
                    resultListener.onError(apiError);
                }
            }
        }
        refreshFeedList = null;
    }

    private synchronized boolean addToRefreshQueueIfAlreadyRunning(ApiManager.ResultListener resultListener) {
        if (refreshFeedList == null) {
            refreshFeedList = new ArrayList<>();
            if (resultListener != null) {
                refreshFeedList.add(resultListener);
            }
            return false;
        } else {
            if (resultListener != null) {
                refreshFeedList.add(resultListener);
            }
            return true;
        }
    }
}
