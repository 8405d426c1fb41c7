/*
 * Acts as the app's single gateway between screens and two back ends: Firebase callable functions
 * for sign-in, settings, profile edits, purchases, subscriptions and conversation sync, and a
 * local database reached through haremApi and haremDB for feed users, likes, matches, profile
 * views and messages. One shared instance holds the Firebase clients, a weak reference to the
 * latest context, and a SharedPreferences file that keeps sync cursors and last-seen marks. Every
 * remote call starts from getBaseFunctionData and reports back through one of the listener
 * interfaces declared at the bottom. Most database work and many callbacks run as tasks on
 * AsyncTask.SERIAL_EXECUTOR, so they execute one at a time in the order they were queued. Attach
 * methods register a listener, deliver stored data first and then pull server updates. Reading a
 * list moves its last-seen mark and recounts the unseen badges.
 */
package com.dravatix.lovebird.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.os.ConfigurationCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.reflect.TypeToken;
import com.dravatix.lovebird.api.harem.APIHaremDB;
import com.dravatix.lovebird.api.harem.ApiHaremUser;
import com.dravatix.lovebird.api.harem.ConvMessageItem;
import com.dravatix.lovebird.api.harem.ConversationDao;
import com.dravatix.lovebird.api.harem.ConversationStatusItem;
import com.dravatix.lovebird.api.harem.HaremApi;
import com.dravatix.lovebird.api.harem.Like;
import com.dravatix.lovebird.api.harem.LikeDao;
import com.dravatix.lovebird.api.harem.MatchEntity;
import com.dravatix.lovebird.api.harem.ProfileView;
import com.dravatix.lovebird.utilities.AppBootstrapper;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.PrefsManager;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Obtain the instance through getInstance with a non-null context before using any member; a call
 * with a null context before that returns null, and the instance fields read by every method are
 * filled only on that first real call.
 */
public class ApiManager {

    /**
     * Screen codes passed to onlineHeartBeat. Codes 0, 1, 5, 6 and 7 make it skip its work. Every
     * other value, including the feed, user profile, inbox, likers and profile views codes, queues
     * haremApi.makeItRain.
     */
    public final static int ACTIVE_SCREEN_UNKNOWN = 0;
    public final static int ACTIVE_SCREEN_FEED = 2;
    public final static int ACTIVE_SCREEN_USER_PROFILE = 3;
    public final static int ACTIVE_SCREEN_INBOX = 4;
    public final static int ACTIVE_SCREEN_CONVERSATION = 5;
    public final static int ACTIVE_SCREEN_SIGNUP = 1;
    public final static int ACTIVE_SCREEN_COIN_PURCHASE = 6;
    public final static int ACTIVE_SCREEN_OWN_PROFILE = 7;
    public final static int ACTIVE_SCREEN_LIKERS = 8;
    public final static int ACTIVE_SCREEN_PROFILE_VIEWS = 9;
    /**
     * Suffixes for the preference keys built by getLastSeenFor and updateLastSeenFor; for example
     * SOURCE_LIKERS reads and writes "LAST_SEEN_DATE_likers". The methods here use the matches,
     * likers and viewers suffixes.
     */
    public static final String SOURCE_MESSAGES = "messages";
    public static final String SOURCE_MATCHES = "matches";
    public static final String SOURCE_INBOX = "inbox";
    public static final String SOURCE_LIKERS = "likers";
    public static final String SOURCE_VIEWERS = "viewers";
    /**
     * Language codes returned by parseClientLangFromDeviceLang and sent as lang; LANG_UNKNOWN
     * means no language has been resolved yet, and that state makes getInstance resolve it.
     */
    public static final String LANG_KOREAN = "ko";
    public static final String LANG_CHINESE = "zh";
    public static final String LANG_INDONESIAN = "id";
    public static final String LANG_ITALIAN = "it";
    public static final String LANG_PORTUGUESE = "pt";
    public static final String LANG_GERMAN = "de";
    public static final String LANG_SPANISH = "es";
    public static final String LANG_FRENCH = "fr";
    public static final String LANG_DANISH = "da";
    public static final String LANG_ARABIC = "ar";
    public static final String LANG_TURKISH = "tr";
    public static final String LANG_ENGLISH = "en";
    public static final String LANG_UNKNOWN = "_";
    private static final String TAG = "001";
    /**
     * Language of the device's first locale as read in getInstance, sent unchanged as device_lang
     * next to the mapped clientLang.
     */
    public static String deviceLang = LANG_UNKNOWN;

    /**
     * Stays LANG_UNKNOWN until getInstance receives a context; once it holds a mapped code,
     * getInstance no longer recomputes it or deviceLang for the rest of the process.
     */
    public static String clientLang = LANG_UNKNOWN;

    /**
     * Created once by getInstance; later calls with a context only replace its context reference.
     */
    private static ApiManager ourInstance;
    /**
     * Static, so listeners outlive individual callers. Keyed by a caller-chosen string, so
     * attaching again with the same key replaces the earlier listener. ConcurrentHashMap lets
     * updateUnseenCounts iterate while another thread attaches or detaches.
     */
    private static ConcurrentHashMap<String, UnseenCountListener> unseenCountListeners = new ConcurrentHashMap<>();
    /**
     * Last computed badge counters. It is null until the first recount, and
     * attachUnseenCountListener uses that null to choose between replaying the cache and computing
     * all four counters.
     */
    private static APIUnseenCounts unseenCountsSaved = null;
    /**
     * Set by getInstance right after construction; also the owner of haremDB, which getInstance
     * copies into the field below.
     */
    public HaremApi haremApi;
    public APIHaremDB haremDB;
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Weak so the shared instance does not keep a screen's context alive; every reader must handle
     * get() returning null once it has been collected.
     */
    WeakReference<Context> context = null;
    FirebaseFunctions mFunctions;
    /**
     * Build label reported as app_build, both at the top level and inside client_params.
     */
    private String appBuild;
    public SharedPreferences sharedPreferences = null;
    /**
     * Sent as appV in every payload.
     */
    private String apiV = "v0";
    /**
     * One message listener per other user's id, filled by attachConversationMessageListener and
     * read by updateConversationMessageListeners to decide whether an incoming message is shown
     * and marked seen.
     */
    public HashMap<String, ConversationMessageListener> getConversationMessageUpdateInterfaceHashMap = new HashMap<>();
    /**
     * Single inbox listener; attaching a new one replaces the previous one, and null stops status
     * pushes while fetched statuses are still stored.
     */
    public ConversationStatusListener getConversationStatusesUpdateInterface = null;
    private FirebaseAuth mAuth;
    private FirebaseStorage mStorage;
    /**
     * Receives the initial match list and later additions; null when no match list is attached,
     * which makes _handleGotMatchUpdates do nothing.
     */
    public MatchUpdateListener matchUpdateListener;

    /**
     * Private, so only getInstance constructs it. It initializes the default FirebaseApp before
     * taking the Functions, Auth and Storage instances that depend on it. haremApi, haremDB,
     * analytics and the preferences file are still null when the constructor returns; getInstance
     * fills them in.
     */
    private ApiManager(Context context) {
        FirebaseApp.initializeApp(context);

        mFunctions = FirebaseFunctions.getInstance();
        mAuth = FirebaseAuth.getInstance();
        mStorage = FirebaseStorage.getInstance();

        // The label assigned here is what every request reports as its build.
        try {
            appBuild = "1.0.17";
        } catch (Exception err) {
            appBuild = "null";
        }
    }

    /**
     * Calls the getConversationMessages function for one conversation and passes the stored cursor
     * as update. The result is turned into parsed messages plus the next cursor. Every failure
     * path reports to the listener once through onNetworkError or onError. Success is posted to
     * the serial executor, so the listener runs off the completion thread and after any database
     * tasks queued earlier.
     */
    private void _getConversationMessagesFromServer(String otherUserID, String conversationID, String update, ConversationMessagesFetchListener resultListener) {
        Map<String, Object> data = getBaseFunctionData();

        data.put("receiver_id", otherUserID);
        data.put("conversation_id", conversationID);
        data.put("update", update);

        CommonUtils.logVerbose(TAG, "_getConversationMessagesFromServer update:" + (update == null ? "null" : update));

        mFunctions
                .getHttpsCallable("getConversationMessages")
                .call(data)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            CommonUtils.logError(TAG, "_getConversationMessagesFromServer:fail" + e);

                            // Transport failures skip detail parsing entirely and go to
                            // onNetworkError instead of onError, so callers can tell them apart
                            // from API errors.
                            if (e instanceof FirebaseNetworkException) {
                                if (resultListener != null) {
                                    resultListener.onNetworkError();
                                }
                                return;
                            }

                            // Defaults used when the exception carries no details, the details are
                            // not a map, or the map lacks these keys.
                            String message_tr = "unknown";
                            int api_error_code = ApiError.UNKNOWN;

                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ff = (FirebaseFunctionsException) e;
                                FirebaseFunctionsException.Code code = ff.getCode();
                                Object details = ff.getDetails();

                                CommonUtils.logError(TAG, "_getConversationMessagesFromServer:FirebaseFunctionsException" + code + (details != null ? details.toString() : " null "));

                                if (details != null) {
                                    try {
                                        // Details hold whatever the function attached to its
                                        // error. A value that is not a map makes the cast throw;
                                        // the catch below logs it and leaves the defaults in
                                        // place.
                                        Map<String, Object> errorDetails = (Map) details;

                                        if (errorDetails.containsKey("message_tr")) {
                                            message_tr = (String) errorDetails.get("message_tr");
                                            if (message_tr == null) {
                                                message_tr = "unknown";
                                            }
                                        }

                                        // Only a non-null code read through ApiUtils.getInteger
                                        // overrides the UNKNOWN default.
                                        if (errorDetails.containsKey("api_error_code")) {
                                            Integer api_error_code_t = ApiUtils.getInteger(errorDetails, "api_error_code");

                                            if (api_error_code_t != null) {
                                                api_error_code = api_error_code_t;
                                            }
                                        }

                                    } catch (Exception es1) {
                                        CommonUtils.logError(TAG, "_getConversationMessagesFromServer:failed to parse error details" + es1);
                                    }
                                }
                            }

                            // Only INVALID_CONVERSATION and BLOCK keep their server code. Any
                            // other code becomes UNKNOWN, and every branch keeps the server's
                            // message_tr, or "unknown" when none was sent.
                            if (api_error_code == ApiError.INVALID_CONVERSATION) {
                                if (resultListener != null) {
                                    final ApiError error = new ApiError(message_tr, ApiError.INVALID_CONVERSATION);
                                    resultListener.onError(error);
                                }
                            } else if (api_error_code == ApiError.BLOCK) {
                                if (resultListener != null) {
                                    final ApiError error = new ApiError(message_tr, ApiError.BLOCK);
                                    resultListener.onError(error);
                                }
                            } else {
                                if (resultListener != null) {
                                    final ApiError error = new ApiError(message_tr, ApiError.UNKNOWN);
                                    resultListener.onError(error);
                                }
                            }

                            return;
                        }

                        CommonUtils.logVerbose(TAG, "_getConversationMessagesFromServer:success" + task.toString());

                        Map<String, Object> result = null;
                        try {
                            // Callable results arrive as plain maps and lists. A cast failure
                            // leaves result null, so the null check below reports it.
                            result = (Map<String, Object>) task.getResult().getData();
                        } catch (Exception e) {
                            logErrorEvent("gconvm_invres");
                            CommonUtils.logError(TAG, "_getConversationMessagesFromServer:InvalidResult" + e.toString());
                        }

                        if (result == null) {
                            logErrorEvent("gconvm_nullres");

                            if (resultListener != null) {
                                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
                            }

                            return;
                        }

                        CommonUtils.logVerbose(TAG, "_getConversationMessagesFromServer:result:" + result);


                        ArrayList messages = null;
                        HashMap<String, Object> returned_meta = null;
                        try {
                            // Reading a missing key gives null without throwing, so only a value
                            // of the wrong type lands in the catch.
                            messages = (ArrayList) result.get("messages");
                            returned_meta = (HashMap<String, Object>) result.get("meta");
                        } catch (Exception e) {
                            logErrorEvent("gconvm_invres2");
                            CommonUtils.logError(TAG, "_getConversationMessagesFromServer:failed to get conversationMessages and/or meta from result" + e);

                            if (resultListener != null) {
                                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
                            }

                            return;
                        }

                        final ConversationMessage[] conversationMessages;
                        try {
                            // Parsing failures of any single message fail the whole batch with
                            // UNKNOWN, so the listener never sees a partial list.
                            conversationMessages = ConversationMessage.fromObjectArray(messages);
                        } catch (Exception e) {
                            logErrorEvent("gconvm_castf");
                            CommonUtils.logError(TAG, "_getConversationMessagesFromServer:failed cast conversationMessages to APIConversationStatus objects" + e);

                            if (resultListener != null) {
                                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
                            }

                            return;
                        }

                        // The next cursor comes from meta.update. It is final so the runnable
                        // below can capture it; missing meta, a missing key or a non-string value
                        // all give null.
                        final String update_string;
                        if (returned_meta != null && returned_meta.containsKey("update")) {
                            String update_string_t = null;
                            try {
                                update_string_t = (String) returned_meta.get("update");
                            } catch (Exception e) {
                                CommonUtils.logError(TAG, "_getConversationMessagesFromServer:failed cast update (in meta)" + e);
                            }

                            update_string = update_string_t;
                        } else {
                            update_string = null;
                        }

                        // Queued on the serial executor, so the listener's database writes run
                        // after work queued earlier and off the task completion thread.
                        Executor exec = AsyncTask.SERIAL_EXECUTOR;
                        exec.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (resultListener != null) {
                                    resultListener.onSuccess(conversationMessages, update_string);
                                }
                            }
                        });


                    }
                });
    }

    /**
     * Inbox counterpart of the message fetch: it sends the inbox cursor as update and returns
     * parsed conversation statuses plus the next cursor. Unlike the message fetch, onSuccess runs
     * directly on the task completion thread, so the caller must move database work elsewhere, as
     * getUpdatesForConversationStatuses does.
     */
    private void _getConversationStatusesFromServer(String update, ConversationStatusesFetchListener resultListener) {
        Map<String, Object> data = getBaseFunctionData();

        data.put("update", update);

        CommonUtils.logVerbose(TAG, "_getConversationStatusesFromServer update:" + (update == null ? "null" : update));

        mFunctions
                .getHttpsCallable("getConversationStatuses")
                .call(data)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            CommonUtils.logVerbose(TAG, "_getConversationStatusesFromServer:fail" + e);


                            // Transport failures go to onNetworkError before any detail parsing,
                            // as in the message fetch.
                            if (e instanceof FirebaseNetworkException) {
                                CommonUtils.logVerbose(TAG, "_getConversationStatusesFromServer: network");

                                if (resultListener != null) {
                                    resultListener.onNetworkError();
                                }
                                return;
                            }

                            String message_tr = "unknown";

                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ff = (FirebaseFunctionsException) e;
                                FirebaseFunctionsException.Code code = ff.getCode();
                                Object details = ff.getDetails();

                                CommonUtils.logError(TAG, "_getConversationStatusesFromServer:FirebaseFunctionsException" + code + (details != null ? details.toString() : " null "));

                                if (details != null) {
                                    try {
                                        Map<String, Object> errorDetails = (Map) details;

                                        if (errorDetails.containsKey("message_tr")) {
                                            message_tr = (String) errorDetails.get("message_tr");
                                            if (message_tr == null) {
                                                message_tr = "unknown";
                                            }
                                        }

                                    } catch (Exception es1) {
                                        CommonUtils.logError(TAG, "_getConversationStatusesFromServer:failed to parse error details" + es1);
                                    }
                                }
                            }

                            // No api_error_code is read here, so failures are split only by
                            // current connectivity: offline gives CONNECTION_FAILED, and online
                            // gives UNKNOWN with the server's message_tr or "unknown".
                            if (noConnection()) {
                                if (resultListener != null) {
                                    final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
                                    resultListener.onError(error);
                                }
                            } else {
                                if (resultListener != null) {
                                    final ApiError error = new ApiError(message_tr, ApiError.UNKNOWN);
                                    resultListener.onError(error);
                                }
                            }

                            return;
                        }

                        CommonUtils.logVerbose(TAG, "_getConversationStatusesFromServer:success" + task.toString());

                        Map<String, Object> result = null;
                        try {
                            // A cast failure leaves result null, and the null check below reports
                            // it as UNKNOWN.
                            result = (Map<String, Object>) task.getResult().getData();
                        } catch (Exception e) {
                            logErrorEvent("gconvs_invres");
                            CommonUtils.logError(TAG, "_getConversationStatusesFromServer:InvalidResult" + e.toString());
                        }

                        if (result == null) {
                            logErrorEvent("convs_nullres");

                            if (resultListener != null) {
                                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
                            }

                            return;
                        }

                        CommonUtils.logVerbose(TAG, "_getConversationStatusesFromServer:result:" + result);


                        ArrayList conversationStatuses = null;
                        HashMap<String, Object> returned_meta = null;
                        try {
                            // Statuses come from the conversations key. As with messages, a
                            // missing key is null and only a wrong type is caught.
                            conversationStatuses = (ArrayList) result.get("conversations");
                            returned_meta = (HashMap<String, Object>) result.get("meta");
                        } catch (Exception e) {
                            logErrorEvent("convs_invres2");
                            CommonUtils.logError(TAG, "_getConversationStatusesFromServer:failed to get conversationStatuses and/or meta from result" + e);

                            if (resultListener != null) {
                                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
                            }

                            return;
                        }

                        ConversationStatus[] conversationStatusItems = null;
                        try {
                            // A batch with any unparseable status fails as a whole with UNKNOWN.
                            conversationStatusItems = ConversationStatus.fromObjectArray(conversationStatuses);
                        } catch (Exception e) {
                            logErrorEvent("convs_castf");
                            CommonUtils.logError(TAG, "_getConversationStatusesFromServer:failed cast conversationStatuses to APIConversationStatus objects" + e);

                            if (resultListener != null) {
                                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
                            }

                            return;
                        }

                        // A missing meta or update key, or a non-string value, passes a null
                        // cursor to onSuccess.
                        String update_string = null;
                        if (returned_meta != null && returned_meta.containsKey("update")) {
                            try {
                                update_string = (String) returned_meta.get("update");
                            } catch (Exception e) {
                                CommonUtils.logError(TAG, "_getConversationStatusesFromServer:failed cast update (in meta)" + e);
                            }
                        }

                        if (resultListener != null) {
                            resultListener.onSuccess(conversationStatusItems, update_string);
                        }
                    }
                });
    }

    /**
     * Loads the match list from the store: all matches when update is null, otherwise what
     * getMatchesOfUserAfter returns for that date. Each row is joined with its stored profile, and
     * a match counts as seen when its time is at or before the stored mark. The mark then moves to
     * the time of matchEntities[0], which relies on the DAO returning newest first. Example: mark
     * 1000 and matches at 1500 and 900 give isSeen false and true, and the mark becomes 1500.
     */
    private MatchItem[] _getMatches(Date update) {
        long saved_last_seen = getLastSeenFor(SOURCE_MATCHES);

        // Read before the mark is moved below, so this batch is judged against the previous visit.
        Long latest_timestamp = saved_last_seen;

        MatchEntity[] matchEntities;

        // A non-null update narrows the query to newer matches; _handleGotMatchUpdates passes the
        // stored mark here.
        if (update != null) {
            matchEntities = haremApi.haremDB.matchDAO().getMatchesOfUserAfter(update);
        } else {
            matchEntities = haremApi.haremDB.matchDAO().getMatchesOfUser();
        }

        MatchItem[] items;

        if (matchEntities == null || matchEntities.length == 0) {
            CommonUtils.logVerbose(TAG, "attachMatchesListener no matches " + (matchEntities == null ? "null" : matchEntities.length));

            items = new MatchItem[0];
        } else {
            int arr_length = matchEntities.length;

            String[] other_user_ids = new String[arr_length];
            for (int i = 0; i < arr_length; i++) {
                other_user_ids[i] = matchEntities[i].otherUserID;
            }

            // Profiles come back aligned with other_user_ids, so index i of both arrays refers to
            // the same match.
            UserProfile[] userProfiles = getUserProfileMulti(other_user_ids);

            items = new MatchItem[arr_length];

            // Bounded by the profile array, which has arr_length entries whenever the user query
            // returns an array; a missing profile leaves a null user in that item.
            for (int i = 0; i < userProfiles.length; i = i + 1) {
                MatchEntity me = matchEntities[i];
                items[i] = new MatchItem(userProfiles[i], Long.valueOf(me.matchAt.getTime()) <= latest_timestamp, me.matchAt);
            }

            Date oldest = matchEntities[arr_length - 1].matchAt;

            // Moves the mark to the newest match and recounts only the matches badge, which also
            // notifies every badge listener.
            updateLastSeenFor(SOURCE_MATCHES, matchEntities[0].matchAt.getTime());
            updateUnseenCounts(false, false, true, false);
        }


        return items;
    }

    /**
     * Sends the edited profile as a JSON string to updateSelfUser and then applies the server's
     * reply. An optional allowed_message_types list goes into the cached WelcomeSettings,
     * analytics user properties are refreshed, and the own user row is rewritten in the store
     * before the listener hears of it. Call failures become CONNECTION_FAILED when offline and
     * UNKNOWN otherwise. A reply that is null, unparseable or has no profile becomes UNKNOWN.
     */
    private void _updateOwnProfile(UserProfile updateProfile, OwnProfileListener resultListener) {
        HashMap<String, Object> data = getBaseFunctionData();

        // The whole profile object is serialized through CommonUtils.toJson, so the function
        // receives a string rather than a nested map.
        data.put("userProfile", CommonUtils.toJson(updateProfile));

        mFunctions
                .getHttpsCallable("updateSelfUser")
                .call(data)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        if (!task.isSuccessful()) {
                            CommonUtils.logException(TAG, "updateOwnProfile:fail", task.getException());

                            // The failure itself is not inspected; the device's current
                            // connectivity decides which error code the listener gets.
                            if (noConnection()) {
                                if (resultListener != null) {
                                    final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
                                    resultListener.onError(error);
                                }
                            } else {
                                if (resultListener != null) {
                                    final ApiError error = new ApiError("unknown", ApiError.UNKNOWN);
                                    resultListener.onError(error);
                                }
                            }

                            return;
                        }

                        Map<String, Object> result = null;
                        try {
                            result = (Map<String, Object>) task.getResult().getData();
                        } catch (Exception e) {
                            CommonUtils.logException(TAG, "updateOwnProfile:InvalidResult", e);

                            if (resultListener != null) {
                                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
                            }

                            return;
                        }

                        if (result == null) {
                            CommonUtils.logError(TAG, "updateOwnProfile:fail2");

                            if (resultListener != null) {
                                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
                            }

                            return;
                        }


                        //noinspection ConstantConditions
                        CommonUtils.logVerbose(TAG, "updateOwnProfile result:" + result);


                        final UserProfile userProfile;
                        try {
                            // The profile stored and returned below is the one parsed from the
                            // reply, not the one that was sent.
                            userProfile = UserProfile.fromMap((Map<String, Object>) result.get("userProfile"));
                        } catch (Exception e) {
                            CommonUtils.logException(TAG, "failed to parse userProfile", e);

                            if (resultListener != null) {
                                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
                            }
                            return;
                        }

                        if (userProfile == null) {
                            CommonUtils.logError(TAG, "updateOwnProfile:fail3");

                            if (resultListener != null) {
                                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
                            }
                            return;
                        }

                        // Optional field. When it is missing, or the settings singleton is null,
                        // the cached settings stay untouched; a parse failure is logged without
                        // failing the update.
                        if(result.containsKey("allowed_message_types")) {
                            try {
                                ArrayList<String> allowed_message_types = (ArrayList<String>) result.get("allowed_message_types");
                                WelcomeSettings settings = WelcomeSettings.getInstance();

                                if (allowed_message_types != null && settings != null) {
                                    WelcomeSettings.AdSettings adSettings = settings.haremSettings;

                                    adSettings.allowedSampleMessageTypes = allowed_message_types.toArray(new String[0]);

                                    // Rewrites the settings cache with the whole updated settings
                                    // object serialized to JSON.
                                    WelcomeSettings.saveToCache(context.get(), CommonUtils.toJson(settings));
                                }
                            } catch (Exception e) {
                                CommonUtils.logException(TAG, "updateOwnProfile:fail to parse allowed_message_types", e);
                            }
                        }

                        setUserPropertiesFromResult(result);

                        // The database write and the callback are queued together on the serial
                        // executor, so the listener is called only after the own row has been
                        // written.
                        Executor exec = AsyncTask.SERIAL_EXECUTOR;
                        exec.execute(new Runnable() {
                            @Override
                            public void run() {
                                String userProfileString = userProfile.toGsonString();
                                String own_uid = getUID();

                                // Same uid and order -1 as the placeholder customAuth inserts, now
                                // carrying the profile JSON; getOwnProfile reads this row back by
                                // uid.
                                ApiHaremUser yenisi = new ApiHaremUser(own_uid, null, userProfileString);
                                yenisi.order = -1;

                                haremApi.haremDB.userDAO().insertUsers(yenisi);

                                if (resultListener != null) {
                                    resultListener.updatedUserProfile(userProfile);
                                }
                            }
                        });


                    }
                });
    }

    /**
     * Removing a key that is not registered does nothing, and the cached counters stay cached for
     * the next attach.
     */
    public static void detachUnseenCountListener(String key) {
        unseenCountListeners.remove(key);
    }

    /**
     * Returns null when the context has been collected or the settings lookup throws; customAuth
     * retries on null.
     */
    @SuppressLint("HardwareIds")
    private String getAndroidID(WeakReference<Context> contextWeakReference) {
        Context mContext = contextWeakReference.get();

        if (mContext == null) {
            return null;
        }

        String s = null;
        try {
            s = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }

        return s;
    }

    /**
     * Builds a fresh map for each call, so callers can add their own keys without affecting other
     * requests. Version and language fields appear both at the top level and inside client_params.
     * client_params also carries the OS type plus device and attribution identifiers, each added
     * only when it can be read.
     */
    final HashMap<String, Object> getBaseFunctionData() {
        HashMap<String, Object> data = new HashMap<>();

        data.put("_a", true);
        data.put("app_build", appBuild);
        data.put("appV", apiV);
        data.put("lang",clientLang);
        data.put("device_lang",deviceLang);

        HashMap<String, Object> client_params = new HashMap<>();
        client_params.put("os_type", "android");
        client_params.put("app_build", appBuild);
        client_params.put("appV", apiV);
        client_params.put("lang",clientLang);
        client_params.put("device_lang",deviceLang);

        // android_id is put even when the lookup returns null, so the key is present whenever a
        // context reference exists.
        if(context != null) {
            client_params.put("android_id", getAndroidID(context));
        }

        // A stored advertiser id takes priority, and the MAC address from AppBootstrapper is
        // looked up only when none is stored, so at most one of gps_adid and mac is sent.
        if(context != null && context.get() != null) {
            String  googleAdvertiserId = PrefsManager.getInstance(context.get()).getAdvertiserId();

            if(googleAdvertiserId != null) {
                client_params.put("gps_adid", googleAdvertiserId);

                CommonUtils.logVerbose(TAG, "googleAdvertiserId : " + googleAdvertiserId);

            } else {
                AppBootstrapper appBootstrapper = AppBootstrapper.getInstance(context.get());
                String mac = appBootstrapper.getMacAddress();

                if(mac != null) {
                    client_params.put("mac", mac);

                    CommonUtils.logVerbose(TAG, "macAddress : " + mac);
                } else {
                    CommonUtils.logVerbose(TAG, "macAddress : null");
                }
            }
        } else {
            CommonUtils.logVerbose(TAG, "wtf " + context);
        }

        // An exception from the Adjust lookup only drops the adid key; the request goes out
        // without it.
        try {
            client_params.put("adid", Adjust.getAdid());
        } catch (Exception e) {

        }

        try {
            // Only non-null attribution fields are copied. An empty map is still sent when Adjust
            // has no attribution yet, unless the lookup throws, in which case the key is left out.
            HashMap<String, Object> attribution_map = new HashMap<>();

            AdjustAttribution attribution = Adjust.getAttribution();

            if (attribution != null) {


                if (attribution.trackerToken != null) attribution_map.put("tracker_token", attribution.trackerToken);
                if (attribution.trackerName != null) attribution_map.put("tracker_name", attribution.trackerName);
                if (attribution.network != null) attribution_map.put("network", attribution.network);
                if (attribution.campaign != null) attribution_map.put("campaign", attribution.campaign);
                if (attribution.adgroup != null) attribution_map.put("adgroup", attribution.adgroup);
                if (attribution.creative != null) attribution_map.put("creative", attribution.creative);
                if (attribution.clickLabel != null) attribution_map.put("click_label", attribution.clickLabel);
                if (attribution.adid != null) attribution_map.put("adid", attribution.adid);
            }

            client_params.put("adjust_attribution_data", attribution_map);
        } catch (Exception e) {

        }

        data.put("client_params", client_params);

        return data;
    }

    /**
     * Returns the server-issued cursor saved under "CURSOR_FOR_" plus source, or null before the
     * first successful sync. Example: source "INBOX" reads the key "CURSOR_FOR_INBOX".
     */
    private String getCursorFor(String source) {
        String key = "CURSOR_FOR_" + source;

        return sharedPreferences.getString(key, null);
    }

    /**
     * Returns the shared instance and creates it on the first call that has a context. A null
     * context skips all setup and returns whatever exists. Each non-null call replaces the weak
     * context, so connectivity checks, preferences and identifier lookups use the most recent
     * caller's context.
     */
    public static ApiManager getInstance(Context context) {
        if (context != null) {
            // The language is resolved while it is still unknown: the first locale's language goes
            // through parseClientLangFromDeviceLang. If the locale read throws, deviceLang keeps
            // "_", which matches no case and maps to English.
            if (clientLang == null || clientLang.equals(LANG_UNKNOWN)) {
                try {
                    deviceLang = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getLanguage();
                    CommonUtils.logError(TAG, "deviceLang got:" + deviceLang);

                } catch (Exception e) {
                    CommonUtils.logError(TAG, "deviceLang error" + e);
                }

                if (deviceLang != null) {
                    clientLang = parseClientLangFromDeviceLang(deviceLang);
                }

                CommonUtils.logError(TAG, "clientLang set:" + clientLang);
            }


            // The dependent fields are filled before the instance is returned, since the methods
            // use haremApi, haremDB, analytics and preferences directly.
            if (ourInstance == null) {
                ourInstance = new ApiManager(context);
                ourInstance.haremApi = HaremApi.getInstance(context);
                ourInstance.haremDB = ourInstance.haremApi.haremDB;
                ourInstance.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                ourInstance.sharedPreferences = context.getSharedPreferences("API_CACHE", Context.MODE_PRIVATE);
            }

            // Runs on every call with a context, not only on creation.
            ourInstance.context = new WeakReference<>(context);
        }

        return ourInstance;
    }

    /**
     * Epoch milliseconds of the newest item seen for a source, or 0 when it was never set. With 0,
     * every item dated after the epoch counts as unseen, and _handleGotMatchUpdates skips its
     * work.
     */
    private Long getLastSeenFor(String source) {
        String key = "LAST_SEEN_DATE_" + source;

        return sharedPreferences.getLong(key, 0);
    }

    /**
     * Callers in this class pass the other user's id as the argument, matching the key written by
     * updateLastSeenForConversation.
     */
    private String getLastSeenForConversation(String conversation_id) {
        String key = "LAST_SEEN_MESSAGE_" + conversation_id;

        return sharedPreferences.getString(key, null);
    }

    /**
     * Reports a short error tag in three places: the log, AppBootstrapper's error log when a
     * context reference exists, and Firebase Analytics as an api_error event with error_place set
     * to the tag, or "missing" for null.
     */
    final void logErrorEvent(String s) {
        CommonUtils.logError(TAG, "logErrorEvent:" + s);

        if (context != null) {
            AppBootstrapper.getInstance(context.get()).logErrorEvent(s);
        }

        try {
            Bundle params = new Bundle();
            params.putString("error_place", (s == null ? "missing" : s));

            // Analytics failures are caught and only logged, so reporting an error never throws
            // back into the caller.
            mFirebaseAnalytics.logEvent("api_error", params);
        } catch (Exception es) {
            CommonUtils.logError(TAG, "logErrorEvent Fail:" + s + es);
        }
    }

    /**
     * Marks a conversation seen in the store. Only when that changed something does it record the
     * seen message id, push the conversation's refreshed status to the inbox listener and ask
     * haremApi to schedule a no-reply message. The conversation badge is recounted in both cases,
     * and the return value tells the caller whether anything changed.
     */
    private boolean markConversationAsSeen(String other_user_id, String message_id) {
        CommonUtils.logVerbose(TAG, "markConversationAsSeen " + other_user_id + " " + message_id);

        boolean updated = haremDB.conversationDAO().markConversationSeen(other_user_id);

        if (updated) {
            try {
                mFirebaseAnalytics.logEvent("msg_seen", null);
            } catch (Exception e) {
                CommonUtils.logError(TAG, "failed to log msg_seen event" + e);
            }

            // Stores the id under the other user's key; the status transaction in
            // getUpdatesForConversationStatuses reads it back through its lookup.
            updateLastSeenForConversation(other_user_id, message_id);

            ConversationStatusItem statusItem = haremDB.conversationDAO().getStatus(other_user_id);
            ConversationStatus[] statuses = new ConversationStatus[]{statusItem.getAPIConversationStatus()};

            updateConversationStatusListener(statuses);

            haremApi.scheduleNoReplyMessage(other_user_id, message_id);
        }

        // Recounted even when nothing changed, so listeners still receive the current counters.
        updateUnseenCounts(true, false, false, false);

        return updated;

    }

    /**
     * Treats a collected context, a missing ConnectivityManager, no active network or any
     * exception as offline. An active network does not prove the server is reachable, so callers
     * still handle call failures.
     */
    final boolean noConnection() {
        boolean noConnection = true;

        try {
            if (context != null && context.get() != null) {
                ConnectivityManager cm = (ConnectivityManager) context.get().getSystemService(Context.CONNECTIVITY_SERVICE);

                if (cm != null && cm.getActiveNetworkInfo() != null) {
                    noConnection = false;
                }

            }
        } catch (Exception e) {

        }

        return noConnection;
    }

    /**
     * Normalizes both sides through Locale so that legacy and current codes compare equal, and
     * Indonesian is matched against both "in" and "id". A language not listed falls back to
     * English; for example "pt" gives LANG_PORTUGUESE and "ru" gives LANG_ENGLISH.
     */
    private static String parseClientLangFromDeviceLang(String language_raw) {
        if (new Locale(language_raw).getLanguage().equals(new Locale("tr").getLanguage())) {
            return LANG_TURKISH;
        } else if (new Locale(language_raw).getLanguage().equals(new Locale("en").getLanguage())) {
            return LANG_ENGLISH;
        } else if (new Locale(language_raw).getLanguage().equals(new Locale("ar").getLanguage())) {
            return LANG_ARABIC;
        } else if (new Locale(language_raw).getLanguage().equals(new Locale("de").getLanguage())) {
            return LANG_GERMAN;
        } else if (new Locale(language_raw).getLanguage().equals(new Locale("es").getLanguage())) {
            return LANG_SPANISH;
        } else if (new Locale(language_raw).getLanguage().equals(new Locale("in").getLanguage())
                || new Locale(language_raw).getLanguage().equals(new Locale("id").getLanguage())) {
            return LANG_INDONESIAN;
        } else if (new Locale(language_raw).getLanguage().equals(new Locale("pt").getLanguage())) {
            return LANG_PORTUGUESE;
        } else if (new Locale(language_raw).getLanguage().equals(new Locale("fr").getLanguage())) {
            return LANG_FRENCH;
        } else if (new Locale(language_raw).getLanguage().equals(new Locale("da").getLanguage())) {
            return LANG_DANISH;
        } else if (new Locale(language_raw).getLanguage().equals(new Locale("it").getLanguage())) {
            return LANG_ITALIAN;
        } else if (new Locale(language_raw).getLanguage().equals(new Locale("zh").getLanguage())) {
            return LANG_CHINESE;
        } else if (new Locale(language_raw).getLanguage().equals(new Locale("ko").getLanguage())) {
            return LANG_KOREAN;
        } else {
            //Default Language
            return LANG_ENGLISH;
        }
    }

    /**
     * Copies every entry of the reply's userProperties map into Firebase Analytics user
     * properties. A missing map, or one that fails the cast or iteration, is reported as an error
     * event, and properties set earlier stay in place.
     */
    private void setUserPropertiesFromResult(Map<String, Object> result) {
        if (result.containsKey("userProperties")) {
            try {
                Map<String, String> userProperties = (Map<String, String>) result.get("userProperties");
                for (String key : userProperties.keySet()) {
                    String value = userProperties.get(key);
                    CommonUtils.logVerbose(TAG, "setUserProperty " + key + ":" + value);
                    mFirebaseAnalytics.setUserProperty(key, value);
                }
            } catch (Exception e) {
                CommonUtils.logError(TAG, "userProperties");
                logErrorEvent("usr_prop_fail");
            }
        } else {
            CommonUtils.logVerbose(TAG, "userProperties");
            logErrorEvent("usr_prop_miss");
        }
    }

    /**
     * Counts conversations the store marks unseen. It needs unseenCountsSaved to be non-null,
     * which updateUnseenCounts ensures before calling any of these counters.
     */
    private void updateConversationUnseenCount() {
        int count = haremDB.conversationDAO().getUnseenStatusCount();

        unseenCountsSaved.conversation = count;
    }

    /**
     * Stores the next sync cursor for a source. A null update clears it, so the following request
     * sends a null cursor.
     */
    private void updateCursorFor(String source, String update) {
        String key = "CURSOR_FOR_" + source;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, update);
        editor.apply();
    }

    /**
     * Takes epoch milliseconds. The Long is unboxed for putLong; every caller here passes a time
     * taken from a non-null Date.
     */
    private void updateLastSeenFor(String source, Long update) {
        String key = "LAST_SEEN_DATE_" + source;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, update);
        editor.apply();
    }

    /**
     * Counts likes of the signed-in user received after the likers mark. With no mark the date is
     * the epoch, so every like counts.
     */
    private void updateLikeUnseenCount() {
        Date date = new Date(getLastSeenFor(SOURCE_LIKERS));

        int count = haremDB.likeDAO().likerAfterDateCount(getUID(), date);

        unseenCountsSaved.likes = count;
    }

    /**
     * Same as the like counter but over the match table, without a user filter.
     */
    private void updateMatchUnseenCount() {
        Date date = new Date(getLastSeenFor(SOURCE_MATCHES));

        int count = haremDB.matchDAO().matchesAfterDateCount(date);

        unseenCountsSaved.matches = count;
    }

    /**
     * Counts views of the signed-in user after the viewers mark.
     */
    private void updateViewUnseenCount() {
        Date date = new Date(getLastSeenFor(SOURCE_VIEWERS));

        int count = haremDB.profileViewDAO().viewsOfUserAfterDateCount(getUID(), date);

        unseenCountsSaved.profileViews = count;
    }


    /**
     * Reads a page of up to 20 stored messages with the other user: the newest page when next is
     * null, otherwise messages before next. The listener gets the parsed page and the last row's
     * timestamp to pass back as next for the following page. An empty page echoes next back, so a
     * caller that reaches the end keeps the same cursor.
     */
    public void _getConversationMessages(String otherUserID, Date next, ConversationMessagesPageListener pageListener) {
        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                ConvMessageItem[] convMessageItems;

                if (next != null) {
                    convMessageItems = haremDB.conversationDAO().getMessagesBefore(otherUserID, 20, next);
                } else {
                    convMessageItems = haremDB.conversationDAO().getMessages(otherUserID, 20);
                }

                if (convMessageItems == null || convMessageItems.length == 0) {
                    CommonUtils.logVerbose(TAG, "_getConversationMessages no messages " + (convMessageItems == null ? "null" : convMessageItems.length));

                    if (pageListener != null) {
                        pageListener.onSuccess(new ConversationMessage[0], next);
                    }

                } else {
                    int length = convMessageItems.length;

                    ConversationMessage[] conversationMessages = new ConversationMessage[length];

                    // The last row's timestamp becomes the cursor for the next older page, which
                    // relies on the DAO returning rows newest first.
                    Date lastReturned = convMessageItems[length - 1].timestamp;


                    for (int i = 0; i < length; i++) {
                        // Messages are rebuilt from the raw Gson JSON kept in each row rather than
                        // from the row's columns.
                        conversationMessages[i] = ConversationMessage.fromRawGsonString(convMessageItems[i].rawData);
                    }

                    pageListener.onSuccess(conversationMessages, lastReturned);
                }
            }
        });
    }


    /**
     * Pushes matches newer than the stored mark to the attached listener. It is skipped when no
     * listener is attached or no mark exists yet; then the initial load from attachMatchesListener
     * covers the whole list. _getMatches also moves the mark and recounts the matches badge.
     */
    public void _handleGotMatchUpdates() {
        if (matchUpdateListener != null) {
            Long latest_match_seen_timestamp = getLastSeenFor(SOURCE_MATCHES);
            if (latest_match_seen_timestamp != 0) {
                MatchItem[] items = _getMatches(new Date(latest_match_seen_timestamp));
                // Empty results are not pushed, so gotMatchUpdates only sees non-empty batches.
                if (items.length > 0) {
                    matchUpdateListener.gotMatchUpdates(items);
                }
            }
        }
    }

    /**
     * Opens a conversation screen in three stages: register the listener, deliver the newest
     * stored page, then fetch server updates for that conversation. Offline callers get an error
     * right away and are not registered, so later updates never reach them.
     */
    public void attachConversationMessageListener(String otherUserID, ConversationMessageListener updateInterface) {
        CommonUtils.logVerbose(TAG, "attachConversationMessageListener called");

        if (noConnection()) {
            final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
            updateInterface.onError(error);

            return;
        }

        // Registering before the load means the first page's newest message comes back through
        // gotMessageUpdates, and is marked seen, before gotInitialMessages is called.
        getConversationMessageUpdateInterfaceHashMap.put(otherUserID, updateInterface);

        _getConversationMessages(otherUserID, null, new ConversationMessagesPageListener() {
            @Override
            public void onSuccess(ConversationMessage[] messages, Date lastReturned) {
                if (messages != null && messages.length > 0) {
                    // messages[0] is taken as the newest message on the first page.
                    updateConversationMessageListeners(otherUserID, messages[0]);
                    CommonUtils.logVerbose(TAG, "attachConversationMessageListener called updateConversationMessageListeners");
                }

                if (updateInterface != null) {
                    updateInterface.gotInitialMessages(messages, lastReturned);
                }
            }
        });

        // Queued after the page load on the same serial executor, so the server fetch starts only
        // after the stored messages have been delivered. It needs the conversation id from the
        // stored status row and does nothing for a conversation without one.
        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                ConversationStatusItem item = haremDB.conversationDAO().getStatus(otherUserID);
                if (item != null) {
                    ConversationStatus statusItem = item.getAPIConversationStatus();
                    if (statusItem != null) {
                        String conversation_id = statusItem.getConversation_id();
                        if (conversation_id != null) {
                            getUpdatesForConversationMessages(otherUserID, conversation_id);
                        }
                    }
                }
            }
        });

    }

    /**
     * Opens the inbox. It checks connectivity, registers the single status listener, delivers
     * stored statuses and then fetches server updates. Offline callers get an error and are not
     * registered.
     */
    public void attachConversationStatusListener(ConversationStatusListener updateInterface) {
        CommonUtils.logVerbose(TAG, "attachConversationStatusListener called");

        if (noConnection()) {
            final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
            updateInterface.onError(error);

            return;
        }

        getConversationStatusesUpdateInterface = updateInterface;

        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                ConversationStatusItem[] statusItems = haremDB.conversationDAO().getStatuses();
                // An empty or missing table still calls gotInitialStatuses, with an empty array,
                // so the screen can leave its loading state.
                if (statusItems == null || statusItems.length == 0) {
                    updateInterface.gotInitialStatuses(new ConversationStatus[0]);
                } else {
                    int length = statusItems.length;
                    ConversationStatus[] statuses = new ConversationStatus[length];
                    for (int i = 0; i < length; i++) {
                        // Each status is rebuilt from the raw JSON kept in its row, using Gson
                        // with a TypeToken for the target type.
                        statuses[i] = CommonUtils.fromJson(statusItems[i].rawData, new TypeToken<ConversationStatus>() {
                        }.getType());
                    }

                    updateInterface.gotInitialStatuses(statuses);
                }
            }
        });

        // A second task on the same serial executor, so the server refresh runs only after the
        // stored statuses have been delivered.
        exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                getUpdatesForConversationStatuses();
            }
        });

    }

    /**
     * Replaces any earlier match listener. Offline it reports CONNECTION_FAILED but stays
     * attached. Otherwise the full match list is loaded on the serial executor and delivered as
     * the initial matches, and that load also moves the matches mark and recounts the badge.
     */
    public void attachMatchesListener(MatchUpdateListener updateInterface) {
        detachMatchesListener();

        matchUpdateListener = updateInterface;

        if (noConnection()) {
            if (matchUpdateListener != null) {
                final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
                matchUpdateListener.onError(error);
            }

            return;
        }

        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                MatchItem[] items = _getMatches(null);
                // Checked inside the task because the listener may have been detached or replaced
                // while the task waited in the queue.
                if (matchUpdateListener != null) {
                    matchUpdateListener.gotInitialMatches(items);
                }
            }
        });

    }

    /**
     * Replays cached counters at once when they exist. On the first attach the counters are
     * created and all four are computed on the serial executor, and that recount notifies every
     * registered listener, this one included.
     */
    public void attachUnseenCountListener(String key, UnseenCountListener listener) {
        unseenCountListeners.put(key, listener);

        if (unseenCountsSaved != null) {
            if (listener != null) {
                listener.onUpdate(unseenCountsSaved.conversation, unseenCountsSaved.likes, unseenCountsSaved.matches, unseenCountsSaved.profileViews);
            }
        } else {

            Executor exec = AsyncTask.SERIAL_EXECUTOR;
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    unseenCountsSaved = new APIUnseenCounts();
                    updateUnseenCounts(true, true, true, true);
                }
            });


        }

    }

    /**
     * Asks haremApi on the serial executor whether each side liked the other. matched is true only
     * when both did; for example liker1Liked true and liker2Liked false reports (true, false).
     */
    public void checkLikeStatus(String own_uid, String uid, LikeStatusListener listener) {
        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                HaremApi.LikeStatus result = haremApi.checkLikeStatusHelper(own_uid, uid);

                boolean liker1Liked = result.liker1Liked;
                boolean liker2Liked = result.liker2Liked;

                listener.likeStatus(liker1Liked, liker1Liked && liker2Liked);

            }
        });
    }

    /**
     * Reports a store purchase to consumeInappPurchaseAndroid. Known purchase error codes reach
     * the listener with the server message or "failed_purchased_coins". Other function errors
     * become CONNECTION_FAILED when offline and UNKNOWN otherwise. On success the reply becomes a
     * CoinResponse, and its coin info is copied into the cached WelcomeSettings before the
     * listener receives the response.
     */
    public void consumeInappPurchaseAndroid(String purchaseToken,
                                            String orderID,
                                            String priceMicros,
                                            String currencyCode,
                                            String paymentPlatformProductID,
                                            int page_enum,
                                            InappPurchaseListener resultListener) {
        Map<String, Object> data = getBaseFunctionData();

        // The order id travels as developer_payload and the store product id as product_sku.
        data.put("token", purchaseToken);
        data.put("developer_payload", orderID);
        data.put("product_sku", paymentPlatformProductID);

        // Page, price micros and currency code are grouped under coin.
        HashMap<String, Object> coin = new HashMap<>();
        coin.put("page_enum", page_enum);
        coin.put("price_amount_micros", priceMicros);
        coin.put("price_currency_code", currencyCode);

        data.put("coin", coin);

        mFunctions
                .getHttpsCallable("consumeInappPurchaseAndroid")
                .call(data)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        if (!task.isSuccessful()) {
                            CommonUtils.logError(TAG, "consumeInappPurchaseAndroid:fail" + task.getException());

                            Exception e = task.getException();

                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ff = (FirebaseFunctionsException) e;
                                FirebaseFunctionsException.Code code = ff.getCode();
                                Object details = ff.getDetails();

                                CommonUtils.logError(TAG, "consumeInappPurchaseAndroid:FirebaseFunctionsException" + code + (details != null ? details.toString() : " null "));

                                // Starts at 0 and is replaced only by a non-null api_error_code
                                // read from the details map.
                                int api_error_code = 0;
                                String message_tr = null;

                                if (details != null) {
                                    try {
                                        Map<String, Object> errorDetails = (Map) details;

                                        if (errorDetails.containsKey("api_error_code")) {
                                            Integer api_error_code_t = ApiUtils.getInteger(errorDetails, "api_error_code");

                                            if (api_error_code_t != null) {
                                                api_error_code = api_error_code_t;
                                            }
                                        }

                                        if (errorDetails.containsKey("message_tr")) {
                                            message_tr = (String) errorDetails.get("message_tr");
                                            if (message_tr == null) {
                                                message_tr = null;
                                            }
                                        }


                                    } catch (Exception es1) {
                                        CommonUtils.logError(TAG, "consumeInappPurchaseAndroid:failed to parse error details" + es1);
                                    }
                                }

                                // Each purchase code is passed through unchanged, and the method
                                // returns right after the listener call so the generic branch
                                // below is not reached.
                                if (api_error_code == ApiError.INAPP_PURCHASE_INVALID_PRODUCT) {
                                    if (resultListener != null) {
                                        final ApiError error = new ApiError((message_tr == null ? "failed_purchased_coins" : message_tr), ApiError.INAPP_PURCHASE_INVALID_PRODUCT);
                                        resultListener.onError(error);
                                    }
                                    return;
                                } else if (api_error_code == ApiError.INAPP_PURCHASE_INVALID_TOKEN) {
                                    if (resultListener != null) {
                                        final ApiError error = new ApiError((message_tr == null ? "failed_purchased_coins" : message_tr), ApiError.INAPP_PURCHASE_INVALID_TOKEN);
                                        resultListener.onError(error);
                                    }
                                    return;
                                } else if (api_error_code == ApiError.INAPP_PURCHASE_GOOGLE_ERROR) {
                                    if (resultListener != null) {
                                        final ApiError error = new ApiError((message_tr == null ? "failed_purchased_coins" : message_tr), ApiError.INAPP_PURCHASE_GOOGLE_ERROR);
                                        resultListener.onError(error);
                                    }
                                    return;
                                } else if (api_error_code == ApiError.INAPP_PURCHASE_CANCELLED) {
                                    if (resultListener != null) {
                                        final ApiError error = new ApiError((message_tr == null ? "failed_purchased_coins" : message_tr), ApiError.INAPP_PURCHASE_CANCELLED);
                                        resultListener.onError(error);
                                    }
                                    return;
                                } else if (api_error_code == ApiError.INAPP_PURCHASE_INVALID_DEVELOPER_PAYLOAD) {
                                    if (resultListener != null) {
                                        final ApiError error = new ApiError((message_tr == null ? "failed_purchased_coins" : message_tr), ApiError.INAPP_PURCHASE_INVALID_DEVELOPER_PAYLOAD);
                                        resultListener.onError(error);
                                    }
                                    return;
                                } else if (api_error_code == ApiError.INAPP_PURCHASE_NOT_CONSUMED) {
                                    if (resultListener != null) {
                                        final ApiError error = new ApiError((message_tr == null ? "failed_purchased_coins" : message_tr), ApiError.INAPP_PURCHASE_NOT_CONSUMED);
                                        resultListener.onError(error);
                                    }
                                    return;
                                }

                                // Reached only for a function error whose code matched none of the
                                // purchase cases.
                                if (noConnection()) {
                                    if (resultListener != null) {
                                        final ApiError error = new ApiError((message_tr == null ? "connection_failed" : message_tr), ApiError.CONNECTION_FAILED);
                                        resultListener.onError(error);
                                    }
                                } else {
                                    if (resultListener != null) {
                                        final ApiError error = new ApiError((message_tr == null ? "unknown" : message_tr), ApiError.UNKNOWN);
                                        resultListener.onError(error);
                                    }
                                }
                            }

                            return;
                        }

                        CommonUtils.logVerbose(TAG, "consumeInappPurchaseAndroid:success" + task.toString());

                        final CoinResponse coinResponse;

                        try {
                            // The untyped reply map is turned into a JSON tree and read back by
                            // Gson as a CoinResponse, so Gson builds nested objects such as
                            // coinInfo.
                            String jsonString = CommonUtils.toJsonTree(task.getResult().getData()).toString();
                            coinResponse = CommonUtils.fromJson(jsonString, new TypeToken<CoinResponse>(){}.getType());

                        } catch (Exception err) {
                            CommonUtils.logError(TAG, "failed to parse coin_purchase_consume data" + err);
                            return;
                        }

                        // A failure while copying the coin info is logged and the listener still
                        // receives the response.
                        if(coinResponse != null) {
                            try {
                                CoinInfo coinInfo = coinResponse.coinInfo;

                                if(coinInfo != null) {
                                    WelcomeSettings welcomeSettings = WelcomeSettings.getInstance();

                                    if(welcomeSettings != null) {
                                        welcomeSettings.coin_info = coinInfo;

                                        WelcomeSettings.saveToCache(context.get(),CommonUtils.toJson(welcomeSettings));
                                    }


                                } else {
                                    CommonUtils.logError(TAG, "consumeInappPurchaseAndroid: null or invalid APICoinInfo");
                                }
                            } catch (Exception ees) {
                                CommonUtils.logException(TAG, "consumeInappPurchaseAndroid: failed to save APICoinInfo to welcomeSettings",ees);
                            }


                        }


                        if (resultListener != null) {
                            resultListener.onSuccess(coinResponse);
                        }
                    }
                });
    }

    /**
     * Signs the device in with a custom token: customAuthAndroid is called with the base payload
     * plus the device name, and the returned token goes to FirebaseAuth.signInWithCustomToken. A
     * reply with logged_in true short-circuits to onSuccess(true) without a new sign-in. After a
     * successful sign-in a placeholder own user row is queued, and the listener gets the server's
     * existed flag.
     */
    public void customAuth(CustomAuthListener resultListener) {

        String android_id = getAndroidID(context);

        // Up to five more reads after the first, with no delay between them. The value is only
        // logged; getBaseFunctionData reads the id again for the payload.
        int remainRetry = 5;

        while (android_id == null && remainRetry-- > 0) {
            CommonUtils.logError(TAG, "getAndroidID Retry");

            android_id = getAndroidID(context);
        }

        String deviceName = CommonUtils.getDeviceName();
        CommonUtils.logVerbose(TAG, String.format("android_id: %s", android_id));

        // Device name is the only field added to the base payload.
        Map<String, Object> data = getBaseFunctionData();

        data.put("device_info", deviceName);

        mFunctions
                .getHttpsCallable("customAuthAndroid")
                .call(data)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        CommonUtils.logError(TAG, "customAuth:onComplete" + task.toString());

                        if (!task.isSuccessful()) {
                            Exception e = task.getException();
                            CommonUtils.logError(TAG, "customAuth:onFailure" + (e == null ? "null" : e.toString()));


                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ff = (FirebaseFunctionsException) e;
                                FirebaseFunctionsException.Code code = ff.getCode();
                                Object details = ff.getDetails();

                                CommonUtils.logError(TAG, "customAuth:FirebaseFunctionsException" + code + (details != null ? details.toString() : " null "));

                                if (details != null) {
                                    try {
                                        Map<String, String> strMap = (Map) details;
                                        if (strMap.containsKey("message_tr")) {
                                            String message_tr = strMap.get("message_tr");

                                        }
                                    } catch (Exception es1) {
                                        CommonUtils.logError(TAG, "customAuth:failed to parse error details" + es1);
                                    }
                                }
                            }

                            // Every function failure, whatever its details, reaches the listener
                            // as CONNECTION_FAILED.
                            logErrorEvent("auth_unknown");
                            CommonUtils.logError(TAG, "customAuth:unknownError");
                            if (resultListener != null) {
                                final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
                                resultListener.onError(error);
                            }

                            return;
                        }

                        Map<String, Object> result = null;
                        try {
                            result = (Map<String, Object>) task.getResult().getData();
                        } catch (Exception e) {
                            logErrorEvent("auth_getres");
                            CommonUtils.logError(TAG, "customAuth:ERROR" + e.toString());
                        }

                        if (result == null) {
                            logErrorEvent("auth_resnull");
                            CommonUtils.logError(TAG, "customAuth: result is null");
                            if (resultListener != null) {
                                final ApiError error = new ApiError("unknown", ApiError.UNKNOWN);
                                resultListener.onError(error);
                            }
                            return;
                        }

                        CommonUtils.logVerbose(TAG, "customAuth:onSuccess " + result.toString());

                        // logged_in is optional. When it is absent or false, the flow continues to
                        // token sign-in.
                        if(result.containsKey("logged_in")) {
                            boolean logged_in = (boolean) result.get("logged_in");

                            if(logged_in) {
                                logErrorEvent("auth_loggedin");
                                CommonUtils.logVerbose(TAG, "customAuth:alreadyLoggedIn");

                                if (resultListener != null) {
                                    resultListener.onSuccess(true);
                                }
                                return;
                            }
                        }

                        String token = null;
                        try {
                            token = (String) result.get("token");
                        } catch (Exception e) {
                            logErrorEvent("auth_fail_custoken");
                            CommonUtils.logVerbose(TAG, "customAuth:failed to cast token to string" + e);
                        }


                        // A missing token, or one that is not a string, ends with UNKNOWN before
                        // any sign-in attempt.
                        if (token == null) {
                            logErrorEvent("auth_missingtoken");
                            CommonUtils.logVerbose(TAG, "customAuth:missingToken");


                            if (resultListener != null) {
                                final ApiError error = new ApiError("unknown", ApiError.UNKNOWN);
                                resultListener.onError(error);
                            }

                            return;
                        }

                        // existed defaults to false when the key is missing. A null value throws
                        // on unboxing and a wrong type throws on the cast; both are caught and
                        // keep false.
                        boolean existed = false;

                        try {
                            existed = (boolean) result.get("existed");
                        } catch (Exception e) {
                            //DO NOTHING
                        }

                        final boolean final_existed = existed;

                        // The second step runs only after the function returned a token, and any
                        // sign-in failure is reported as CONNECTION_FAILED.
                        mAuth.signInWithCustomToken(token)
                                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task) {
                                        if (!task.isSuccessful()) {

                                            logErrorEvent("auth_custoken_signin");

                                            Exception es = task.getException();

                                            CommonUtils.logError(TAG, "signInWithCustomToken:failure" + es);

                                            try {
                                                HashMap<String, Object> message_data = new HashMap<>();
                                                message_data.put("offline", noConnection() + "");
                                                message_data.put("desc", (es == null ? "missing" : es.getMessage()));
                                            } catch (Exception e) {

                                            }

                                            if (resultListener != null) {
                                                final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
                                                resultListener.onError(error);
                                            }

                                            return;
                                        }


                                        // The row insert and the callback share one task on the
                                        // serial executor, so the placeholder exists in the store
                                        // before the listener hears of success.
                                        Executor exec = AsyncTask.SERIAL_EXECUTOR;
                                        exec.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                String own_uid = getUID();
                                                // Placeholder row with the new uid, order -1 and no
                                                // profile data; _updateOwnProfile later writes the
                                                // same uid with the profile JSON.
                                                ApiHaremUser yenisi = new ApiHaremUser(own_uid, null, null);
                                                yenisi.order = -1;

                                                haremApi.haremDB.userDAO().insertUsers(yenisi);

                                                CommonUtils.logVerbose(TAG, "signInWithCustomToken:success");

                                                if (resultListener != null) {
                                                    resultListener.onSuccess(final_existed);
                                                }
                                            }
                                        });


                                    }
                                });

                    }
                });

    }

    /**
     * Once removed, updateConversationMessageListeners stops delivering messages for that user and
     * stops marking them seen.
     */
    public void detachConversationMessageListener(String otherUserID) {
        CommonUtils.logVerbose(TAG, "detachConversationMessageListener otherUserID:" + otherUserID);

        getConversationMessageUpdateInterfaceHashMap.remove(otherUserID);
    }

    /**
     * Statuses fetched afterwards are still stored and counted; they are just not pushed to a
     * screen.
     */
    public void detachConversationStatusListener() {
        CommonUtils.logVerbose(TAG, "detachConversationStatusListener called");

        getConversationStatusesUpdateInterface = null;
    }

    public void detachMatchesListener() {
        matchUpdateListener = null;
    }

    /**
     * Calls no Firebase function itself. It logs the analytics event, rejects offline devices with
     * CONNECTION_FAILED, and on the serial executor asks haremApi to record the last action for
     * that user before telling the listener.
     */
    public void dislikeUser(String otherUserID, ResultListener resultListener) {
        try {
            mFirebaseAnalytics.logEvent("prof_dislike", null);
        } catch (Exception e) {
            CommonUtils.logError(TAG, "failed to log prof_dislike event" + e);
        }

        if (noConnection()) {
            final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
            resultListener.onError(error);

            return;
        }

        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                haremApi.setLastActionDoneToHaremUserWithOrder(otherUserID);

                CommonUtils.logVerbose(TAG, "dislikeUser uid:" + otherUserID);
                if (resultListener != null) {
                    resultListener.onSuccess();
                }
            }
        });

    }

    /**
     * Queues haremApi.makeLittleRainNow on the serial executor, so it runs after any work already
     * queued.
     */
    public void enterBackground() {
        CommonUtils.logVerbose(TAG, "enterBackground:call1");

        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                CommonUtils.logVerbose(TAG, "enterBackground:call2");

                haremApi.makeLittleRainNow();
            }
        });
    }

    /**
     * Sends only the base payload; every failure is reported as CONNECTION_FAILED.
     */
    public void gaveRating(ResultListener resultListener) {
        Map<String, Object> data = getBaseFunctionData();

        mFunctions
                .getHttpsCallable("gaveRating")
                .call(data)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        if (!task.isSuccessful()) {
                            CommonUtils.logVerbose(TAG, "gaveRating:fail" + task.getException());
                            if (resultListener != null) {
                                final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
                                resultListener.onError(error);
                            }

                            return;
                        }

                        CommonUtils.logVerbose(TAG, "gaveRating:success" + task.toString());
                        if (resultListener != null) {
                            resultListener.onSuccess();
                        }
                    }
                });
    }

    /**
     * Calls checkMessageReply for one message in a conversation and reports two flags from the
     * reply. success defaults to false and retry to true when absent. Call failures give
     * CONNECTION_FAILED and a missing reply gives UNKNOWN.
     */
    public void getCleverResponse(String message_id, String conversation_id, String other_uid, CleverResponseListener resultListener) {
        Map<String, Object> data = getBaseFunctionData();

        data.put("message_id", message_id);
        data.put("conversation_id", conversation_id);
        data.put("receiver_id", other_uid);

        mFunctions
                .getHttpsCallable("checkMessageReply")
                .call(data)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        if (!task.isSuccessful()) {
                            logErrorEvent("support");
                            CommonUtils.logVerbose(TAG, "getCleverResponse:fail" + task.getException());

                            if (resultListener != null) {
                                final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
                                resultListener.onError(error);
                            }
                            return;
                        }

                        CommonUtils.logVerbose(TAG, "getCleverResponse:success" + task.toString());

                        Map<String, Object> result = null;

                        try {
                            result = (Map<String, Object>) task.getResult().getData();
                        } catch (Exception e) {
                            logErrorEvent("auth_getres");
                            CommonUtils.logError(TAG, "customAuth:ERROR" + e.toString());
                        }

                        if (result == null) {
                            logErrorEvent("auth_resnull");
                            CommonUtils.logError(TAG, "customAuth: result is null");
                            if (resultListener != null) {
                                final ApiError error = new ApiError("unknown", ApiError.UNKNOWN);
                                resultListener.onError(error);
                            }
                            return;
                        }

                        // Example: a reply of {success: true} reaches the listener as (true,
                        // true), and an empty reply as (false, true).
                        boolean success = false, retry = true;

                        if (result.containsKey("success")) {
                            success = (Boolean) result.get("success");
                        }

                        if (result.containsKey("retry")) {
                            retry = (Boolean) result.get("retry");
                        }

                        if (resultListener != null) {
                            resultListener.onSuccess(success, retry);
                        }
                    }
                });

        // Logged right after the request is sent, so the event counts attempts whether or not the
        // call succeeds.
        try {
            mFirebaseAnalytics.logEvent("support_message", null);
        } catch (Exception e) {
            CommonUtils.logError(TAG, "failed to log support_message event" + e);
        }
    }

    /**
     * Paging entry for older messages; oldestReceived is the Date returned with the previous page.
     */
    public void getConversationMessages(String otherUserID, @NonNull Date oldestReceived, ConversationMessagesPageListener pageListener) {
        _getConversationMessages(otherUserID, oldestReceived, pageListener);
    }

    /**
     * Rejects offline devices, then asks haremApi for feed users on the serial executor and
     * converts each to a UserProfile. A profile without a location gets one picked at random from
     * the settings' available locations, and an empty highlight falls back to the location.
     */
    public void getFeed(FeedListener listener) {
        boolean noConnection = noConnection();

        if (noConnection) {
            final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
            listener.onError(error);

            return;
        }

        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {

                // The inner listener forwards haremApi's error unchanged and converts successful
                // results in place.
                haremApi.getXUsers(new HaremApi.FeedListener() {
                    @Override
                    public void onError(ApiError error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onSuccess(ApiHaremUser[] res) {
                        int length = res.length;

                        UserProfile[] parsedArray = new UserProfile[length];

                        WelcomeSettings.AdSettings adSettings;

                        ArrayList<String> locations = null;

                        WelcomeSettings settings = WelcomeSettings.getInstance();

                        // Candidate locations come from the cached settings; if the settings or
                        // haremSettings are missing, every profile keeps whatever location it has.
                        if(settings != null && ((adSettings = settings.haremSettings) != null)) {
                            locations = adSettings.availableLocations;
                        }

                        for (int i = 0; i < length; i++) {
                            UserProfile up = UserProfile.fromAPIHaremUser(res[i]);
                            if(locations != null) {
                                try {
                                    // Only profiles with no location get one. Example: with three
                                    // locations, nextInt(3) picks index 0, 1 or 2. The choice is
                                    // written back to the user row, so the same profile shows the
                                    // same location on later loads.
                                    if (locations.size() > 0 && up != null && up.location == null) {
                                        String rl = locations.get(CommonUtils.secureRandom.nextInt(locations.size()));

                                        up.location = rl;

                                        haremDB.userDAO().updateUserProfile(res[i].uid, CommonUtils.toJson(up));
                                    }

                                } catch (Exception es) {
                                    CommonUtils.logVerbose(TAG, "getFeed failed to update user location");
                                }
                            }

                            if(up != null) {
                                // An empty or missing highlight takes the location, which may
                                // itself be null.
                                if(up.highlight == null || up.highlight.equals("")) {
                                    up.highlight = up.location;
                                }
                            }
                            parsedArray[i] = up;
                        }

                        listener.onSuccess(parsedArray);
                    }
                });
            }
        });
    }

    /**
     * Answers with the current time on the serial executor without any lookup, so every user is
     * reported as online at the moment of the call.
     */
    public void getLastOnlineOfUser(String uid, LastOnlineListener resultListener) {
        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.userLastOnline(new Date());
                }
            }
        });
    }

    /**
     * Counts all likers of the signed-in user, seen or not; the listener is called on the serial
     * executor.
     */
    public void getLikerCount(LikerCountListener listener) {
        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                int count = haremDB.likeDAO().totalLikerCount(getUID());
                if (listener != null) {
                    listener.gotTotalLikers(count);
                }
            }
        });
    }

    /**
     * Pages up to 20 likes of the signed-in user, newest page when next is null, otherwise likes
     * before next, each joined with the liker's profile and a seen flag. The listener gets the
     * page and the oldest sentAt as the next cursor. An empty page echoes next back.
     */
    public void getLikers(LikersListener resultListener, Date next) {
        if (noConnection()) {
            final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
            resultListener.onError(error);
            return;
        }

        String uid = getUID();

        // Read on the calling thread before the task is queued, so the first page is judged
        // against the previous mark even though the task then moves the mark forward.
        Long saved_last_seen_date_date = getLastSeenFor(SOURCE_LIKERS);

        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                Like[] likes;

                if (next != null) {
                    likes = haremApi.haremDB.likeDAO().getLikesOfUserBefore(uid, 20, next);
                } else {
                    likes = haremApi.haremDB.likeDAO().getLikesOfUser(uid, 20);
                }

                if (likes == null || likes.length == 0) {
                    CommonUtils.logVerbose(TAG, "getLikers no likes " + (likes == null ? "null" : likes.length));

                    if (resultListener != null) {
                        resultListener.onSuccess(new APILikeItem[0], next);
                    }

                } else {
                    int arr_length = likes.length;

                    String[] user_ids = new String[arr_length];
                    for (int i = 0; i < arr_length; i = i + 1) {
                        user_ids[i] = likes[i].likerID;
                    }

                    UserProfile[] userProfiles = getUserProfileMulti(user_ids);

                    APILikeItem[] likeItems = new APILikeItem[arr_length];

                    for (int i = 0; i < userProfiles.length; i = i + 1) {
                        Like curr = likes[i];
                        // A like without sentAt counts as seen; otherwise it is seen when sent at
                        // or before the mark.
                        likeItems[i] = new APILikeItem(userProfiles[i], (curr.sentAt == null || Long.valueOf(curr.sentAt.getTime()) <= saved_last_seen_date_date));
                    }

                    Date oldest = likes[arr_length - 1].sentAt;

                    // Only the first page moves the mark, to the newest like's time; later pages,
                    // requested with next, leave it alone.
                    if (next == null && likes[0].sentAt != null) {
                        Long recentSeenDate = likes[0].sentAt.getTime();

                        updateLastSeenFor(SOURCE_LIKERS, recentSeenDate);
                        updateUnseenCounts(false, true, false, false);
                    }

                    if (resultListener != null) {
                        resultListener.onSuccess(likeItems, oldest);
                    }
                }
            }
        });
    }

    /**
     * Loads the own user row and converts it. A missing row or a failed conversion gives an empty
     * profile with only uid set, so the listener receives a non-null profile.
     */
    public void getOwnProfile(UserProfileListener resultListener) {
        final String own_uid = getUID();

        CommonUtils.logVerbose(TAG, "own uid:" + own_uid);

        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                ApiHaremUser own_user = haremApi.haremDB.userDAO().getUserFromID(own_uid);

                UserProfile user_profile = null;

                if (own_user == null) {
                    CommonUtils.logVerbose(TAG, "no user in harem users db");
                } else {
                    user_profile = UserProfile.fromAPIHaremUser(own_user);
                }

                // The fallback keeps the uid, which may be null when nobody is signed in.
                if (user_profile == null) {
                    CommonUtils.logVerbose(TAG, "null profile");
                    user_profile = new UserProfile();
                    user_profile.uid = own_uid;
                }

                CommonUtils.logVerbose(TAG, user_profile.toGsonString());

                if (resultListener != null) {
                    resultListener.gotUserProfile(user_profile);
                }
            }
        });
    }

    /**
     * Same paging scheme as getLikers, over profile views with viewerID as the user to show.
     */
    public void getProfileViews(ProfileViewsListener resultListener, Date next) {
        if (noConnection()) {
            final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
            resultListener.onError(error);

            return;
        }

        String uid = getUID();

        // Read before queuing for the same reason as in getLikers: the first page is judged
        // against the previous mark.
        Long saved_last_seen_date_date = getLastSeenFor(SOURCE_VIEWERS);

        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                ProfileView[] recents;

                if (next != null) {
                    recents = haremApi.haremDB.profileViewDAO().getViewsOfUserBefore(uid, 20, next);
                } else {
                    recents = haremApi.haremDB.profileViewDAO().getViewsOfUser(uid, 20);
                }

                if (recents == null || recents.length == 0) {
                    CommonUtils.logVerbose(TAG, "getProfileViews no views" + (recents == null ? "null" : recents.length));

                    if (resultListener != null) {
                        resultListener.onSuccess(new APIProfileViewItem[0], next);
                    }

                } else {
                    int arr_length = recents.length;

                    String[] recent_user_ids = new String[arr_length];
                    for (int i = 0; i < arr_length; i = i + 1) {
                        recent_user_ids[i] = recents[i].viewerID;
                    }

                    UserProfile[] userProfiles = getUserProfileMulti(recent_user_ids);

                    APIProfileViewItem[] viewItems = new APIProfileViewItem[arr_length];

                    for (int i = 0; i < userProfiles.length; i = i + 1) {
                        ProfileView curr = recents[i];
                        // A view at or before the mark counts as seen.
                        viewItems[i] = new APIProfileViewItem(userProfiles[i], (Long.valueOf(curr.viewAt.getTime()) <= saved_last_seen_date_date));
                    }

                    Date oldest = recents[arr_length - 1].viewAt;

                    // Only the first page moves the viewers mark and recounts the views badge.
                    if (next == null) {
                        Long recentSeenDate = recents[0].viewAt.getTime();

                        updateLastSeenFor(SOURCE_VIEWERS, recentSeenDate);
                        updateUnseenCounts(false, false, false, true);
                    }

                    if (resultListener != null) {
                        resultListener.onSuccess(viewItems, oldest);
                    }
                }
            }
        });
    }

    /**
     * Returns null when nobody is signed in or the Auth lookup throws; the exception case is also
     * reported as an error event.
     */
    public String getUID() {
        try {
            FirebaseUser currentUser = mAuth.getCurrentUser();

            return currentUser != null ? currentUser.getUid() : null;
        } catch (Exception err) {
            CommonUtils.logError(TAG, "getUID" + err);

            logErrorEvent("getUID");


        }

        return null;
    }

    /**
     * Fetches server messages for one conversation newer than its stored cursor, stores them,
     * moves the cursor and pushes the newest one to an open conversation screen. Errors are only
     * logged, so nothing reaches a screen on failure.
     */
    public void getUpdatesForConversationMessages(String otherUserID, String conversationID) {
        CommonUtils.logVerbose(TAG, "getUpdatesForConversationMessages called " + conversationID);

        // Example: conversation id c1 uses the preference key "CURSOR_FOR_CONVERSATION:c1", kept
        // separate for each conversation and from the inbox cursor.
        String key = "CONVERSATION:" + conversationID;

        _getConversationMessagesFromServer(otherUserID, conversationID, getCursorFor(key), new ConversationMessagesFetchListener() {
            @Override
            public void onError(ApiError error) {
                CommonUtils.logVerbose(TAG, "getUpdatesForConversationMessages error:" + error.toString());
            }

            @Override
            public void onNetworkError() {
                CommonUtils.logVerbose(TAG, "getUpdatesForConversationMessages network error:");
            }

            @Override
            public void onSuccess(ConversationMessage[] msgUpdates, String update) {
                // Already on the serial executor, because _getConversationMessagesFromServer posts
                // onSuccess there, so the inserts below run off the completion thread.
                int length = msgUpdates.length;

                ConvMessageItem[] msgs = new ConvMessageItem[length];

                for (int i = 0; i < length; i = i + 1) {
                    msgs[i] = new ConvMessageItem(msgUpdates[i], otherUserID, conversationID, true);
                }

                // Messages are stored before the cursor moves, so a failure in between leads to
                // the same batch being requested again.
                haremDB.conversationDAO().insertMessages(msgs);
                updateCursorFor(key, update);

                // msgUpdates[0] is taken as the newest message. Pushing it also marks the
                // conversation seen when a screen for that user is open.
                if (msgUpdates != null && msgUpdates.length > 0) {
                    updateConversationMessageListeners(otherUserID, msgUpdates[0]);
                    CommonUtils.logVerbose(TAG, "getUpdatesForConversationMessages called updateConversationMessageListeners");
                }


            }
        });
    }


    /**
     * Fetches inbox changes since the stored inbox cursor. It stores them through a single
     * transaction, recounts the conversation badge, moves the cursor and pushes the raw statuses
     * to the inbox listener. Errors are only logged.
     */
    public void getUpdatesForConversationStatuses() {
        _getConversationStatusesFromServer(getCursorFor("INBOX"), new ConversationStatusesFetchListener() {
            @Override
            public void onError(ApiError error) {
                CommonUtils.logVerbose(TAG, "getUpdatesForConversationStatuses error:" + error.toString());
            }

            @Override
            public void onNetworkError() {
                CommonUtils.logVerbose(TAG, "getUpdatesForConversationStatuses network error:");
            }

            @Override
            public void onSuccess(ConversationStatus[] statusItems, String update) {
                int size = statusItems.length;

                ConversationStatusItem[] statuses = new ConversationStatusItem[size];

                for (int i = 0; i < size; i++) {
                    statuses[i] = new ConversationStatusItem(statusItems[i], true);
                }

                // onSuccess of the status fetch runs on the task completion thread, so the
                // transaction, badge recount and cursor write are moved to the serial executor.
                Executor exec = AsyncTask.SERIAL_EXECUTOR;
                exec.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup lets the transaction read, for each other user, the last
                        // message id this device marked seen.
                        haremDB.conversationDAO().insertStatusesTransaction(new ConversationDao.StatusLookup() {
                            @Override
                            public String lastSeenMessageIDFor(String other_uid) {
                                return getLastSeenForConversation(other_uid);
                            }
                        }, statuses);

                        updateUnseenCounts(true, false, false, false);
                        // The cursor moves only after the statuses are stored and counted.
                        updateCursorFor("INBOX", update);

                        updateConversationStatusListener(statusItems);
                    }
                });

            }
        });
    }

    /**
     * Reads one stored user on the serial executor; the listener receives null when no row exists.
     */
    public void getUserProfile(String userID, UserProfileListener listener) {
        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {

                ApiHaremUser user = haremDB.userDAO().getUserFromID(userID);
                UserProfile profile = null;
                if (user != null) {
                    profile = UserProfile.fromAPIHaremUser(user);
                }

                if (listener != null) {
                    listener.gotUserProfile(profile);
                }
            }
        });
    }

    /**
     * Fetches all requested rows in one query and returns profiles aligned with user_ids. Missing
     * users give null at their index, and a repeated id repeats the same profile. Example: ids [a,
     * b, c] with only a and c stored give [profile a, null, profile c]. A null query result gives
     * an empty array instead.
     */
    public UserProfile[] getUserProfileMulti(String[] user_ids) {
        ApiHaremUser[] users = haremDB.userDAO().getUsersWithRandomOrderByID(user_ids);

        UserProfile[] result;

        if (users == null) {
            return new UserProfile[0];
        } else {
            // Keyed by uid so the result follows the order of user_ids regardless of the order
            // rows come back in.
            HashMap<String, ApiHaremUser> usermap = new HashMap<>();

            for (ApiHaremUser user : users) {
                usermap.put(user.uid, user);
            }

            int length_result = user_ids.length;
            result = new UserProfile[length_result];

            for (int i = 0; i < length_result; i++) {
                ApiHaremUser user = usermap.get(user_ids[i]);

                UserProfile userProfile;
                if(user != null) {
                    userProfile = UserProfile.fromAPIHaremUser(user);
                } else {
                    userProfile = null;
                }

                result[i] = userProfile;
            }

        }

        return result;
    }

    /**
     * Adapts the Task-based call to a listener. The wrapped task turns call errors into a
     * TaskResult, so its result is read directly instead of checking task success.
     */
    public void getWelcomeSettings(WelcomeSettingsListener welcomeSettingsListener) {
        getWelcomeSettingsWTask()
                .continueWith(new Continuation<TaskResult<WelcomeSettings>, Void>() {
                    @Override
                    public Void then(@NonNull Task<TaskResult<WelcomeSettings>> task) {
                        TaskResult<WelcomeSettings> taskResult = task.getResult();
                        //noinspection ConstantConditions
                        CommonUtils.logVerbose(TAG, "getWelcomeSettings continueWith helper:" + taskResult.toString());

                        if (taskResult.isSuccess()) {
                            welcomeSettingsListener.onSuccess(taskResult.getResult());
                        } else {
                            welcomeSettingsListener.onError(taskResult.getError());
                        }
                        return null;
                    }
                });
    }

    /**
     * Calls getWelcomeSettings and maps the outcome to a TaskResult. On success it also applies
     * user properties, stores the settings through WelcomeSettings.assignSettings and asks
     * haremApi to refresh its template messages and feed before the task completes.
     */
    public Task<TaskResult<WelcomeSettings>> getWelcomeSettingsWTask() {
        HashMap<String, Object> data = getBaseFunctionData();

        CommonUtils.logVerbose(TAG, "getWelcomeSettings uid:" + getUID());

        return mFunctions
                .getHttpsCallable("getWelcomeSettings")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, TaskResult<WelcomeSettings>>() {
                    @Override
                    public TaskResult<WelcomeSettings> then(@NonNull Task<HttpsCallableResult> task) {

                        if (!task.isSuccessful()) {
                            Exception e = task.getException();

                            CommonUtils.logError(TAG, "getWelcomeSettings:fail" + e);

                            String message_tr = null;

                            // Only function errors can carry a server message; other failures,
                            // such as network errors, leave message_tr null.
                            if (e instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ff = (FirebaseFunctionsException) e;
                                FirebaseFunctionsException.Code code = ff.getCode();
                                Object details = ff.getDetails();

                                CommonUtils.logError(TAG, "getWelcomeSettings:FirebaseFunctionsException" + code + (details != null ? details.toString() : " null "));

                                try {
                                    Map<String, Object> meta = new HashMap<>();
                                    meta.put("at", "error_return");
                                } catch (Exception esx) {
                                    //do notjing
                                }

                                if (details != null) {
                                    try {
                                        Map<String, Object> errorDetails = (Map) details;

                                        if (errorDetails.containsKey("message_tr")) {
                                            message_tr = (String) errorDetails.get("message_tr");
                                            if (message_tr == null) {
                                                message_tr = null;
                                            }
                                        }

                                    } catch (Exception es1) {
                                        CommonUtils.logError(TAG, "getWelcomeSettings:failed to parse error details" + es1);
                                    }
                                }
                            }

                            // With a server message the result is an UNKNOWN error carrying it;
                            // without one it is CONNECTION_FAILED.
                            if (message_tr != null) {
                                return new TaskResult<>(false, null, new ApiError(message_tr, ApiError.UNKNOWN));
                            } else {
                                return new TaskResult<>(false, null, new ApiError("connection_failed", ApiError.CONNECTION_FAILED));
                            }
                        }

                        CommonUtils.logVerbose(TAG, "getWelcomeSettings:success" + task.toString());

                        Map<String, Object> result = null;
                        try {
                            result = (Map<String, Object>) task.getResult().getData();
                        } catch (Exception e) {
                            try {
                                Map<String, Object> meta = new HashMap<>();
                                meta.put("at", "cast");
                            } catch (Exception esx) {
                                //do notjing
                            }

                            logErrorEvent("welcome_f1");
                            CommonUtils.logError(TAG, "getWelcomeSettings:InvalidResult" + e.toString());

                            return new TaskResult<>(false, null, new ApiError("unknown", ApiError.UNKNOWN));
                        }

                        CommonUtils.logError(TAG, "getWelcomeSettings:result:" + (result == null ? "null" : result.toString()));

                        if (result == null) {
                            try {
                                Map<String, Object> meta = new HashMap<>();
                                meta.put("at", "null");
                            } catch (Exception esx) {
                                //do notjing
                            }

                            logErrorEvent("welcome_f2");
                            return new TaskResult<>(false, null, new ApiError("unknown", ApiError.UNKNOWN));
                        }

                        // User properties are applied before the settings, so a reply without
                        // userProperties is logged as an error event and the settings still load.
                        setUserPropertiesFromResult(result);


                        WelcomeSettings settings;

                        // Settings are built from the raw reply map using the current context,
                        // before haremApi's refreshes, which then run against the new settings.
                        settings = WelcomeSettings.assignSettings(context.get(), result);

                        haremApi.refreshTemplateMessages();
                        haremApi._refreshFeed(null);

                        try {
                            CommonUtils.logVerbose(TAG, "getWelcomeSettings:settings gson:" + CommonUtils.toJson(settings));
                        } catch (Exception e) {
                            CommonUtils.logError(TAG, "getWelcomeSettings:settings: failed to gson");
                        }

                        return new TaskResult<>(true, settings, null);
                    }
                });
    }

    /**
     * Reflects only Firebase Auth's current user, without asking the server.
     */
    public boolean isUserLoggedIn() {
        return mAuth.getCurrentUser() != null;
    }

    /**
     * Logs the like event, rejects offline devices, and on the serial executor records the action,
     * triggers haremApi's "resp2like" reaction for that user and runs the like transaction.
     * Afterwards any new match is pushed and the likes and matches badges are recounted.
     */
    public void likeUser(String otherUserID, LikeActionListener resultListener) {
        try {
            mFirebaseAnalytics.logEvent("prof_like", null);
        } catch (Exception e) {
            CommonUtils.logError(TAG, "failed to log prof_like event" + e);
        }

        if (noConnection()) {
            final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
            resultListener.onError(error);

            return;
        }

        CommonUtils.logVerbose(TAG, "likeUser uid:" + otherUserID);

        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                haremApi.setLastActionDoneToHaremUserWithOrder(otherUserID);

                haremApi.singleUserActionTrigger(otherUserID,"resp2like");

                // The transaction reports its outcome through the callback. addMatchRecord inserts
                // a match row for the other user, alreadyExisted answers false, and sentLike logs
                // a match event and answers with its existed flag.
                haremApi.haremDB.likeDAO().userLikeTransaction(
                        getUID(),
                        otherUserID,
                        new LikeDao.LikeCallback() {
                            @Override
                            public void addMatchRecord() {
                                MatchEntity matchEntity = new MatchEntity(otherUserID, null);

                                haremDB.matchDAO().insertMatch(matchEntity);
                            }

                            @Override
                            public void alreadyExisted() {
                                CommonUtils.logVerbose(TAG, "likeUser alreadyExisted");
                                if (resultListener != null) {
                                    resultListener.onSuccess(false);
                                }
                            }

                            @Override
                            public void sentLike(boolean existed) {
                                try {
                                    mFirebaseAnalytics.logEvent("match", null);
                                } catch (Exception e) {
                                    CommonUtils.logError(TAG, "failed to log match event" + e);
                                }
                                if (resultListener != null) {
                                    resultListener.onSuccess(existed);
                                }
                            }
                        });

                // Runs after the transaction so a match added by addMatchRecord reaches an open
                // match list.
                _handleGotMatchUpdates();

                updateUnseenCounts(false, true, true, false);
            }
        });
    }

    /**
     * Uses the default FirebaseAuth instance, the same one mAuth holds; the local store,
     * preferences and cached counters are left as they are.
     */
    public void logout() {
        try {
            FirebaseAuth.getInstance().signOut();
        } catch (Exception e) {
            CommonUtils.logError(TAG, "logout:fail2" + e);
        }
    }

    /**
     * Queues haremApi.makeItRain on the serial executor for every screen code except unknown,
     * conversation, own profile, coin purchase and signup, which are only logged.
     */
    public void onlineHeartBeat(int activeScreenEnum) {
        if (activeScreenEnum != ACTIVE_SCREEN_UNKNOWN
                && activeScreenEnum != ACTIVE_SCREEN_CONVERSATION
                && activeScreenEnum != ACTIVE_SCREEN_OWN_PROFILE
                && activeScreenEnum != ACTIVE_SCREEN_COIN_PURCHASE
                && activeScreenEnum != ACTIVE_SCREEN_SIGNUP) {
            CommonUtils.logVerbose(TAG, "onlineHeartBeat:calling offline1");
            Executor exec = AsyncTask.SERIAL_EXECUTOR;
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.logVerbose(TAG, "onlineHeartBeat:calling offline2 - activeScreenEnum: " + activeScreenEnum);
                    haremApi.makeItRain();
                }
            });
        } else {
            CommonUtils.logVerbose(TAG, "onlineHeartBeat:skipping offline" + activeScreenEnum);
        }
    }

    /**
     * The attribution data travels inside client_params from getBaseFunctionData; the outcome is
     * only logged.
     */
    public void recordAdjustAttributionData() {
        HashMap<String, Object> data = getBaseFunctionData();

        mFunctions
                .getHttpsCallable("recordAdjustAttributionData")
                .call(data)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        CommonUtils.logVerbose(TAG, "recordAdjustAttributionData:fail" + task.getException());
                        return;
                    }

                    CommonUtils.logVerbose(TAG, "recordAdjustAttributionData:success" + task.toString());
                });
    }

    /**
     * The uid is read on the calling thread and handed to SendMessageTask, which then runs on the
     * serial executor after any queued work.
     */
    public void sendMessage(String message, String otherUserID, String conversation_id, String message_id, MessageSendListener listener) {
        String uid = getUID();

        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new SendMessageTask(this, conversation_id, message, otherUserID, message_id, uid, listener));

    }

    /**
     * Sends a support message with the base payload. Failures become CONNECTION_FAILED and an
     * error event.
     */
    public void sendSupportMessage(String message, ResultListener resultListener) {
        Map<String, Object> data = getBaseFunctionData();

        data.put("message", message);
        // The same text is sent under both the message and conversation keys.
        data.put("conversation", message);

        mFunctions
                .getHttpsCallable("supportMessage")
                .call(data)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        if (!task.isSuccessful()) {
                            logErrorEvent("support");
                            CommonUtils.logVerbose(TAG, "sendSupportMessage:fail" + task.getException());

                            if (resultListener != null) {
                                final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
                                resultListener.onError(error);
                            }
                            return;
                        }

                        CommonUtils.logVerbose(TAG, "sendSupportMessage:success" + task.toString());

                        if (resultListener != null) {
                            resultListener.onSuccess();
                        }
                    }
                });

        try {
            mFirebaseAnalytics.logEvent("support_message", null);
        } catch (Exception e) {
            CommonUtils.logError(TAG, "failed to log support_message event" + e);
        }
    }

    /**
     * Delivers one message to the screen registered for other_user_id, with a null cursor, and
     * marks the conversation seen. Returns false when no screen is registered; otherwise returns
     * whether marking changed anything.
     */
    public boolean updateConversationMessageListeners(String other_user_id, ConversationMessage msg) {
        if (getConversationMessageUpdateInterfaceHashMap != null) {
            if (getConversationMessageUpdateInterfaceHashMap.containsKey(other_user_id)) {
                ConversationMessageListener cmu = getConversationMessageUpdateInterfaceHashMap.get(other_user_id);

                if (cmu != null) {
                    cmu.gotMessageUpdates(new ConversationMessage[]{msg}, null);
                    // The message is shown first and marked seen second, so the screen has the
                    // message before the inbox status update arrives.
                    return markConversationAsSeen(other_user_id, msg.id);
                }
            }
        }
        return false;
    }

    /**
     * Returns whether an inbox listener received the statuses.
     */
    public boolean updateConversationStatusListener(ConversationStatus[] statuses) {
        if (getConversationStatusesUpdateInterface != null) {
            getConversationStatusesUpdateInterface.gotStatusUpdates(statuses);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keyed by the other user's id, for example "LAST_SEEN_MESSAGE_u42";
     * getLastSeenForConversation reads the same key.
     */
    public void updateLastSeenForConversation(String other_uid, String messageID) {
        String key = "LAST_SEEN_MESSAGE_" + other_uid;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, messageID);
        editor.apply();
    }

    /**
     * Updates the own profile, optionally after uploading a new picture to Firebase Storage.
     * Offline callers get CONNECTION_FAILED at once. Without an image the profile call runs
     * directly. With one, the image is JPEG-encoded and uploaded under the user's folder, and the
     * profile call starts only after the upload succeeds.
     */
    public void updateOwnProfile(UserProfile updateProfile, Bitmap image, String ppFileName, String own_uid, OwnProfileListener resultListener) {
        if (noConnection()) {
            final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
            resultListener.onError(error);

            return;
        }

        if(updateProfile != null) {
            String raw_bio = updateProfile.bio;

            // A bio equal to this fixed string turns on CommonUtils debug mode; the profile update
            // still goes ahead as usual.
            if(raw_bio != null && raw_bio.equals("t0ln ezyh 3ja0 boxp")) {
                CommonUtils.setDebugEnabled(true);
            }
        }


        // A null image skips the uid check and the upload entirely.
        if (image == null) {
            CommonUtils.logVerbose(TAG, "updateOwnProfile:no image case");

            _updateOwnProfile(updateProfile, resultListener);

            return;
        }

        CommonUtils.logVerbose(TAG, "updateOwnProfile:image case");

        // The storage path needs the uid, so a missing one fails with UNKNOWN before any upload
        // starts.
        if (own_uid == null) {
            CommonUtils.logVerbose(TAG, "updateOwnProfile:missingUID");
            if (resultListener != null) {
                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
            }
            return;
        }

        // Example: uid u1 and file name a.jpg upload to "pp/u1/a.jpg".
        String path = "pp/" + own_uid + "/" + ppFileName;
        StorageReference child = mStorage.getReference().child(path);


        byte[] data;
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 80 JPEG written into an in-memory stream, so the whole encoded image is held
            // as one byte array for putBytes.
            image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            data = baos.toByteArray();

        } catch (Exception e) {
            CommonUtils.logError(TAG, "updateOwnProfile:failed to ByteArray the image" + e);


            if (resultListener != null) {
                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
            }
            return;
        }


        // Content type stored with the object in Firebase Storage.
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType("image/jpg")

                .build();

        UploadTask uploadTask = child.putBytes(data, metadata);
        // An upload failure is reported as CONNECTION_FAILED and the profile call is never made;
        // success hands over to _updateOwnProfile.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                CommonUtils.logError(TAG, "updateOwnProfile:failedToUploadImage" + exception);

                if (resultListener != null) {
                    final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
                    resultListener.onError(error);
                }

            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                _updateOwnProfile(updateProfile, resultListener);
            }
        });
    }

    /**
     * Sends a new push token to the server. It returns without calling the listener when the token
     * is null or nobody is signed in, the latter also logging pushtok_uid. A function failure
     * calls onError with null rather than an ApiError.
     */
    public void updatePushToken(String new_token, ResultListener resultListener) {
        if (new_token == null) {
            CommonUtils.logVerbose(TAG, "updatePushToken:new_token null");
            return;
        }

        if (getUID() == null) {
            logErrorEvent("pushtok_uid");

            return;
        }

        CommonUtils.logVerbose(TAG, "updatePushToken called");

        Map<String, Object> data = getBaseFunctionData();

        data.put("token", new_token);

        mFunctions
                .getHttpsCallable("updatePushToken")
                .call(data)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        if (!task.isSuccessful()) {
                            logErrorEvent("pushtok");
                            CommonUtils.logVerbose(TAG, "updatePushToken:fail" + task.getException());

                            if (resultListener != null) {
                                resultListener.onError(null);
                            }
                            return;
                        }

                        CommonUtils.logVerbose(TAG, "updatePushToken:success" + task.toString());
                        if (resultListener != null) {
                            resultListener.onSuccess();
                        }
                    }
                });
    }

    /**
     * Reports a store subscription to updateSubscription and converts the reply into a
     * Subscription. Failures become CONNECTION_FAILED when offline, otherwise a
     * SubscriptionFailedError with the server message. A null reply or a reply that cannot form a
     * Subscription becomes UNKNOWN.
     */
    public void updateSubscription(String token, String subId, String payload, String json, String price, int page_enum, int inner_page_enum, SubscriptionListener resultListener) {
        Map<String, Object> data = getBaseFunctionData();

        data.put("token", token);
        data.put("sub_id", subId);
        data.put("dev_payload", payload);
        data.put("raw_json", json);
        data.put("raw_sku_details_json", price);
        data.put("page_enum", page_enum);
        data.put("inner_page_enum", inner_page_enum);

        mFunctions
                .getHttpsCallable("updateSubscription")
                .call(data)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        if (!task.isSuccessful()) {
                            Exception exception = task.getException();
                            CommonUtils.logVerbose(TAG, "updateSubscription:fail" + exception);

                            String message_tr = null;

                            if (exception instanceof FirebaseFunctionsException) {
                                FirebaseFunctionsException ff = (FirebaseFunctionsException) exception;
                                FirebaseFunctionsException.Code code = ff.getCode();
                                Object details = ff.getDetails();

                                CommonUtils.logError(TAG, "updateSubscription:FirebaseFunctionsException" + code + (details != null ? details.toString() : " null "));

                                if (details != null) {
                                    try {
                                        Map<String, Object> errorDetails = (Map) details;

                                        if (errorDetails.containsKey("message_tr")) {
                                            message_tr = (String) errorDetails.get("message_tr");
                                        }
                                    } catch (Exception es1) {
                                        CommonUtils.logError(TAG, "updateSubscription:failed to parse error details" + es1);
                                    }
                                }
                            }


                            // Connectivity is checked only after parsing, so the server message is
                            // used only for online failures.
                            if (noConnection()) {
                                if (resultListener != null) {
                                    final ApiError error = new ApiError("connection_failed", ApiError.CONNECTION_FAILED);
                                    resultListener.onError(error);
                                }
                            } else {
                                logErrorEvent("sub_error");

                                if (resultListener != null) {
                                    // The server's message_tr may be null here when the function
                                    // attached none.
                                    final SubscriptionFailedError error = new SubscriptionFailedError(message_tr, null);
                                    resultListener.onError(error);
                                }
                            }

                            return;
                        }

                        CommonUtils.logVerbose(TAG, "updateSubscription:success" + task.toString());

                        Map<String, Object> result = null;
                        try {
                            result = (Map<String, Object>) task.getResult().getData();
                        } catch (Exception e) {
                            logErrorEvent("upsub_invres");
                            CommonUtils.logError(TAG, "updateSubscription:InvalidResult" + e.toString());
                        }

                        if (result == null) {
                            logErrorEvent("upsub_nullres");

                            if (resultListener != null) {
                                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
                            }

                            return;
                        }


                        CommonUtils.logVerbose(TAG, "result:" + result);

                        // coin_info is converted through a Gson round trip; a conversion error is
                        // logged and reported as an error event without failing the call.
                        if(result.containsKey("coin_info")) {

                            try {
                                CoinInfo coinInfo = null;
                                String jsonString = CommonUtils.toJsonTree(result.get("coin_info")).toString();

                                coinInfo = CommonUtils.fromJson(jsonString,new TypeToken<CoinInfo>(){}.getType());
                            } catch (Exception err) {
                                err.printStackTrace();

                                logErrorEvent("update_subscription_coinprs");
                                CommonUtils.logError(TAG, "updateSubscription:Invalid coin info received" + err);
                            }
                        }

                        // Applied before the Subscription is built, so user properties are updated
                        // even when building it fails.
                        setUserPropertiesFromResult(result);

                        final Subscription apiSubscription;
                        try {
                            // Wrong types make a cast throw, which is reported as UNKNOWN. The
                            // dates are read from millisecond fields through
                            // ApiUtils.getDateFromMS.
                            apiSubscription = new Subscription(
                                    (String) result.get("product_sku"),
                                    ApiUtils.getDateFromMS(result, "purchase_date"),
                                    ApiUtils.getDateFromMS(result, "expires_date"),
                                    (Boolean) result.get("is_active"),
                                    ApiUtils.getInteger(result, "paymentState"),
                                    (Boolean) result.get("will_renew"),
                                    (Boolean) result.get("is_trial"));
                        } catch (Exception e) {
                            logErrorEvent("upsub_sub_obj");

                            CommonUtils.logError(TAG, "updateSubscription:FailedToInitAPISubscription" + e.toString());

                            if (resultListener != null) {
                                resultListener.onError(new ApiError("unknown", ApiError.UNKNOWN));
                            }

                            return;
                        }

                        if (resultListener != null) {
                            resultListener.onSuccess(apiSubscription);
                        }
                    }
                });
    }

    /**
     * Recomputes only the requested counters and keeps the rest from the cache, then sends all
     * four values to every listener if any flag was set. Example: updateUnseenCounts(false, true,
     * false, false) recounts likes only, and listeners still receive the cached conversation,
     * match and view counts. Listeners run on whichever thread calls this method.
     */
    public void updateUnseenCounts(boolean conversations, boolean likeNumbers, boolean matches, boolean views) {
        boolean notify = false;

        // Created lazily so the counter methods below can write into it even before any listener
        // has attached.
        if(unseenCountsSaved == null) {
            unseenCountsSaved = new APIUnseenCounts();
        }

        if (conversations) {
            updateConversationUnseenCount();
            notify = true;
        }

        if (likeNumbers) {
            updateLikeUnseenCount();
            notify = true;
        }

        if (matches) {
            updateMatchUnseenCount();
            notify = true;
        }

        if (views) {
            updateViewUnseenCount();
            notify = true;
        }

        if (notify) {
            // Iterating a ConcurrentHashMap key set tolerates concurrent attach or detach, and a
            // key removed mid-loop returns null and is skipped.
            for(String key : unseenCountListeners.keySet()) {
                UnseenCountListener listener = unseenCountListeners.get(key);
                if(listener != null) {
                    listener.onUpdate(unseenCountsSaved.conversation,unseenCountsSaved.likes,unseenCountsSaved.matches,unseenCountsSaved.profileViews);
                }
            }
        }

    }

    /**
     * Adapts userEntryWTask to a listener: a successful TaskResult calls onSuccess and any other
     * calls onError with its error.
     */
    public void userEntry(UserEntryListener userEntryListener) {
        userEntryWTask()
                .continueWith(new Continuation<ResultlessTaskResult, Void>() {
                    @Override
                    public Void then(@NonNull Task<ResultlessTaskResult> task) {
                        CommonUtils.logVerbose(TAG, "userEntry continueWith" + task.toString());

                        TaskResult taskResult = task.getResult();

                        if (taskResult.isSuccess()) {
                            userEntryListener.onSuccess();
                        } else {
                            userEntryListener.onError(taskResult.getError());
                        }
                        return null;
                    }
                });
    }

    /**
     * Calls the userEntry function with the base payload and ignores the reply body; any failure
     * becomes CONNECTION_FAILED inside a ResultlessTaskResult.
     */
    public Task<ResultlessTaskResult> userEntryWTask() {
        HashMap<String, Object> data = getBaseFunctionData();

        CommonUtils.logVerbose(TAG, "userEntry");

        return mFunctions
                .getHttpsCallable("userEntry")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, ResultlessTaskResult>() {
                    @Override
                    public ResultlessTaskResult then(@NonNull Task<HttpsCallableResult> task) {
                        if (!task.isSuccessful()) {
                            CommonUtils.logVerbose(TAG, "userEntry:fail" + task.getException());

                            return new ResultlessTaskResult(new ApiError("connection_failed", ApiError.CONNECTION_FAILED));
                        }

                        CommonUtils.logVerbose(TAG, "userEntry:success" + task.toString());
                        return new ResultlessTaskResult();
                    }
                });
    }

    /**
     * Records a profile view in the store and triggers haremApi's "resp2look" reaction on the
     * serial executor. The analytics event is logged right away on the calling thread.
     */
    public void userProfileView(String uid) {
        CommonUtils.logVerbose(TAG, "userProfileView:call1");

        Executor exec = AsyncTask.SERIAL_EXECUTOR;
        exec.execute(new Runnable() {
            @Override
            public void run() {
                CommonUtils.logVerbose(TAG, "userProfileView:call2");
                // Built from the signed-in uid and the viewed uid, with null for the third value.
                ProfileView profileView = new ProfileView(getUID(), uid, null);
                haremDB.profileViewDAO().insertViews(profileView);

                haremApi.singleUserActionTrigger(uid,"resp2look");
            }
        });

        try {
            mFirebaseAnalytics.logEvent("prof_view", null);
        } catch (Exception e) {
            CommonUtils.logError(TAG, "failed to log prof_view event" + e);
        }
    }


    /**
     * Mutable holder for the four badge counters, written in place by the updateXUnseenCount
     * methods and read field by field when listeners are notified.
     */
    private class APIUnseenCounts {
        int conversation = 0;
        int likes = 0;
        int matches = 0;
        int profileViews = 0;
    }

    /**
     * Private callback for server message fetches: onNetworkError for transport failures, onError
     * for API or parsing failures, onSuccess with parsed messages and the next cursor, which may
     * be null.
     */
    private interface ConversationMessagesFetchListener {
        void onError(ApiError error);

        void onNetworkError();

        void onSuccess(ConversationMessage[] msgUpdates, String update);
    }

    /**
     * In getCleverResponse, shouldDo receives the reply's success flag and ignore receives its
     * retry flag, in that order.
     */
    public interface CleverResponseListener {
        void onError(ApiError error);

        void onSuccess(boolean shouldDo, boolean ignore);
    }

    /**
     * gotMessageUpdates receives one message at a time from updateConversationMessageListeners,
     * and this class passes null as the update string.
     */
    public interface ConversationMessageListener {
        void gotInitialMessages(ConversationMessage[] initialMessages, Date lastReturned);

        void gotMessageUpdates(ConversationMessage[] messages, String update);

        void onError(ApiError error);
    }

    /**
     * lastReturned is the timestamp of the oldest message on the page, or the incoming cursor for
     * an empty page.
     */
    public interface ConversationMessagesPageListener {
        void onSuccess(ConversationMessage[] messages, Date lastReturned);
    }

    public interface ConversationStatusListener {
        void gotInitialStatuses(ConversationStatus[] initialStatuses);

        void gotStatusUpdates(ConversationStatus[] statusUpdates);

        void onError(ApiError error);
    }

    /**
     * newUpdate is the next inbox cursor, or null when the reply carried none.
     */
    public interface ConversationStatusesFetchListener {
        void onError(ApiError error);

        void onNetworkError();

        void onSuccess(ConversationStatus[] statusItems, String newUpdate);
    }

    /**
     * onSuccess(true) also covers the reply that says the device is already logged in.
     */
    public interface CustomAuthListener {
        void onError(ApiError error);

        void onSuccess(boolean existed);
    }

    public interface InappPurchaseListener {
        void onError(ApiError error);

        void onSuccess(CoinResponse coinResponse);
    }

    public interface LastOnlineListener {
        void userLastOnline(Date lastOnline);
    }

    /**
     * matched receives the like transaction's existed flag, or false when the like already
     * existed.
     */
    public interface LikeActionListener {
        void onError(ApiError error);

        void onSuccess(boolean matched);
    }

    public interface LikeStatusListener {
        void likeStatus(boolean liker1Liked, boolean matched);
    }

    public interface MessageSendListener {
        void onError(ApiError error);

        void onSuccess(String message_id, String uid, String message, CoinInfo coinInfo);
    }

    public interface OwnProfileListener {
        void onError(ApiError error);

        void updatedUserProfile(UserProfile updatedProfile);
    }

    /**
     * updatePushToken can pass null to onError.
     */
    public interface ResultListener {
        void onError(ApiError error);

        void onSuccess();
    }

    public interface SubscriptionListener {
        void onError(ApiError error);

        void onSuccess(Subscription subscription);
    }

    /**
     * Arguments follow the order of the cached counters: conversations, likes, matches, profile
     * views.
     */
    public interface UnseenCountListener {
        void onUpdate(int conversation_unseen_count, int likes_unseen_count, int matches_unseen_count, int profile_views_unseen_count);
    }

    public interface UserEntryListener {
        void onError(ApiError error);

        void onSuccess();
    }

    public interface UserProfileListener {
        void gotUserProfile(UserProfile user);
    }

    public interface WelcomeSettingsListener {
        void onError(ApiError error);

        void onSuccess(WelcomeSettings welcomeSettings);
    }

    public interface FeedListener {
        void onError(ApiError error);

        void onSuccess(UserProfile[] profiles);
    }

    /**
     * endDate is the oldest sentAt of the page, to pass back as next, or the incoming next for an
     * empty page.
     */
    public interface LikersListener {
        void onError(ApiError error);

        void onSuccess(APILikeItem[] apiLikeItems, Date endDate);
    }

    /**
     * lastDate is the oldest viewAt of the page, or the incoming next for an empty page.
     */
    public interface ProfileViewsListener {
        void onError(ApiError error);

        void onSuccess(APIProfileViewItem[] apiProfileViewItems, Date lastDate);
    }

    public interface LikerCountListener {
        void gotTotalLikers(int count);
    }

    /**
     * gotInitialMatches receives the full list from attachMatchesListener, and gotMatchUpdates
     * receives only non-empty batches from _handleGotMatchUpdates.
     */
    public interface MatchUpdateListener {
        void onError(ApiError error);

        void gotInitialMatches(MatchItem[] initialMatches);
        void gotMatchUpdates(MatchItem[] matchItems);

    }

    /**
     * One row of the match list. isSeen is fixed when the list is loaded, by comparing matchAt
     * with the matches mark as it was before that load. user is null when the matched user's
     * profile row is missing.
     */
    public class MatchItem {
        public UserProfile user;
        public boolean isSeen;
        public Date matchAt;

        public MatchItem(UserProfile aUser, boolean aIsSeen, Date matchAtTime) {
            user = aUser;
            isSeen = aIsSeen;
            matchAt = matchAtTime;
        }

        public void setUser(UserProfile user) {
            this.user = user;
        }

        public void setSeen(boolean seen) {
            isSeen = seen;
        }

        public UserProfile getUser() {
            return user;
        }

        public boolean isSeen() {
            return isSeen;
        }

        @Override
        public String toString() {
            return "API.APIMatchItem { user:" + user.toGsonString() + " isSeen:" + isSeen + "}";
        }
    }

    /**
     * One row of the likers list. isSeen is true when the like has no send time or was sent at or
     * before the likers mark read before the page loaded.
     */
    public class APILikeItem {
        public UserProfile user;
        public boolean isSeen;

        public APILikeItem(UserProfile aUser, boolean aIsSeen) {
            user = aUser;
            isSeen = aIsSeen;
        }

        public void setUser(UserProfile user) {
            this.user = user;
        }

        public void setSeen(boolean seen) {
            isSeen = seen;
        }

        public UserProfile getUser() {
            return user;
        }

        public boolean isSeen() {
            return isSeen;
        }

        @Override
        public String toString() {
            return "API.APILikeItem { user:" + user.toGsonString() + " isSeen:" + isSeen + "}";
        }
    }

    /**
     * One row of the profile views list. isSeen is true when the view happened at or before the
     * viewers mark read before the page loaded.
     */
    public class APIProfileViewItem {
        public UserProfile user;
        public boolean isSeen;

        public APIProfileViewItem(UserProfile aUser, boolean aIsSeen) {
            user = aUser;
            isSeen = aIsSeen;
        }

        public void setUser(UserProfile user) {
            this.user = user;
        }

        public void setSeen(boolean seen) {
            isSeen = seen;
        }

        public UserProfile getUser() {
            return user;
        }

        public boolean isSeen() {
            return isSeen;
        }

        @Override
        public String toString() {
            return "API.APIProfileViewItem { user:" + user.toGsonString() + " isSeen:" + isSeen + "}";
        }
    }


}
