/*
 * Handles Firebase Cloud Messaging callbacks. onNewToken saves a refreshed token through
 * PrefsManager and hands it to sendPushToken, which uploads it through ApiManager only when a user
 * is logged in. onMessageReceived merges the notification and data payloads, with data keys taking
 * precedence over the notification's title and body. It then parses the badge count, the
 * getUpdatesFor list and the JSON extra, and passes the result to APINotificationHelper when there
 * is a title or body.
 */
package com.dravatix.lovebird.service;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.notification.APINotification;
import com.dravatix.lovebird.notification.APINotificationHelper;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.PrefsManager;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * A null token is ignored; otherwise the upload depends on the login state at the moment the
     * token arrives.
     */
    private void sendPushToken(final String token) {
        if (token != null) {
            CommonUtils.logVerbose("MyFirebaseMsgService", "token received");
            try {
                /*
                Send the token to the server only if the user is logged in.
                 */
                if (ApiManager.getInstance(MyFirebaseMessagingService.this).isUserLoggedIn()) {
                    ApiManager.getInstance(MyFirebaseMessagingService.this).updatePushToken(token, null);
                } else {
                    CommonUtils.logVerbose("MyFirebaseMsgService", "user not logged in but got token.");
                }
            } catch (ExceptionInInitializerError error) {
                // If ApiManager's static initialisation fails here, the same login check and
                // upload are posted to the main looper and tried once more.
                error.printStackTrace();
                try {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (ApiManager.getInstance(MyFirebaseMessagingService.this).isUserLoggedIn()) {
                                ApiManager.getInstance(MyFirebaseMessagingService.this).updatePushToken(token, null);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures of the retry are only printed, so the token stays unsent until the
                    // next call.
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Called when message is received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        CommonUtils.logVerbose("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        // Notification-payload values kept as fallbacks for the data payload below.
        String notificationTitle = null;
        String notificationBody = null;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            notificationTitle = remoteMessage.getNotification().getTitle();
            notificationBody = remoteMessage.getNotification().getBody();

            CommonUtils.logVerbose("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            CommonUtils.logVerbose("MyFirebaseMsgService", remoteMessage.getData().toString());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {
            Map<String, String> payload = remoteMessage.getData();

            // Data keys win over notification fields: a data title replaces the notification title
            // even when both are present.
            String title = payload.containsKey("title") ? payload.get("title") : notificationTitle;
            String body = payload.containsKey("body") ? payload.get("body") : notificationBody;
            String msgType = payload.containsKey("type") ? payload.get("type") : null;
            String userId = payload.containsKey("user_id") ? payload.get("user_id") : null;
            String extra = payload.containsKey("extra") ? payload.get("extra") : null;
            // -1 means no badge count was sent, and it is also kept when parsing fails.
            String badgeCountString = payload.containsKey("badgeCount") ? payload.get("badgeCount") : "-1";
            String[] getInfoFor = null;
            if (payload.containsKey("getUpdatesFor")) {
                try {
                    // Comma-separated names, for example "a,b" gives two entries; on failure the
                    // array stays null.
                    getInfoFor = payload.get("getUpdatesFor").split(",");
                } catch (Exception e) {
                    CommonUtils.logException("MyFirebaseMsgService", "Failed to get getUpdatesFor", e);
                }
            }
            int badgeCount = -1;
            if (badgeCountString != null) {
                try {
                    // A value that is not an integer, such as "abc", leaves badgeCount at -1.
                    badgeCount = Integer.parseInt(badgeCountString);
                } catch (Exception e) {
                    CommonUtils.logException("MyFirebaseMsgService", "Failed to parse badgeCount", e);
                }
            }

            HashMap<String, Object> extraObject = null;
            if (extra != null) {
                try {
                    // Parsed as a JSON object into a map; invalid JSON is logged and leaves
                    // extraObject null.
                    extraObject = (HashMap<String, Object>) CommonUtils.fromJson(extra, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                } catch (Exception e) {
                    CommonUtils.logException("MyFirebaseMsgService", "Failed to parse extra", e);
                }
            }
            // Messages with neither title nor body produce no notification, even when they carry
            // other data.
            if (!CommonUtils.isNullOrEmpty(title) || !CommonUtils.isNullOrEmpty(body)) {
                APINotification apiNotification = new APINotification(
                        title, body, msgType, userId, extraObject, badgeCount
                );

                APINotificationHelper.getInstance(this).handleNotification(apiNotification, getInfoFor, true);
            }
        }
    }

    /**
     * Called if the push token is updated.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        // Null or empty tokens are neither stored nor sent.
        if (!CommonUtils.isNullOrEmpty(refreshedToken)) {
            CommonUtils.logVerbose("MyFirebaseMsgService", "Refreshed token received");
            try {
                // A failure to store the token is ignored so the upload below still runs.
                PrefsManager.getInstance(this).setPushToken(refreshedToken);
            } catch (Exception ignored) {

            }
            sendPushToken(refreshedToken);
        }
    }
}
