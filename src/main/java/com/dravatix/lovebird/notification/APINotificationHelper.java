/*
 * Singleton that sends incoming notifications either to an in-app banner or to a native Android
 * notification. handleNotification first runs any API refreshes it is asked for ("messages",
 * "inbox"), then chooses how to show the notification. With the app in the foreground, an untyped
 * notification goes native, message and match types are shown in-app after a profile lookup, and
 * any other type is only logged. In the background every notification goes native. Each
 * getInstance call rebinds the shared instance to the latest Context, held weakly, and to its
 * ApiManager; a separately registered listener receives notifications through
 * notifyInAppNotificationListener.
 */
package com.dravatix.lovebird.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dravatix.lovebird.LoveBirdApplication;
import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.MessageActivity;
import com.dravatix.lovebird.activity.SplashActivity;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.utilities.AppTracker;
import com.dravatix.lovebird.utilities.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class APINotificationHelper {
    private static final String TAG = "APINotificationHelper";
    private static APINotificationHelper ourInstance;
    private ApiManager api = null;
    /**
     * Held weakly so the singleton does not keep a Context alive; sendNativeNotification returns
     * early once it has been cleared.
     */
    private WeakReference<Context> context = null;
    private NotificationListener listener = null;

    /**
     * Ignores its argument; getInstance sets all the state.
     */
    private APINotificationHelper(Context context) {}

    /**
     * Each call replaces api and context, even on an existing instance, so the Context from the
     * most recent caller is the one used later.
     */
    public static APINotificationHelper getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new APINotificationHelper(context);
        }
        ourInstance.api = ApiManager.getInstance(context);
        ourInstance.context = new WeakReference<>(context);
        return ourInstance;
    }

    /**
     * Does nothing if the notification, its related user ID or its type is missing. Otherwise it
     * fetches the related user's profile through a callback, then skips the banner when the top
     * activity is a MessageActivity whose conversation ID equals that profile's uid.
     */
    private void showCustomInAppNotification(APINotification notification) {
        if (notification == null
                || CommonUtils.isNullOrEmpty(notification.relatedUserID)
                || CommonUtils.isNullOrEmpty(notification.getType())) {
            return;
        }

        ApiManager.getInstance(context.get()).getUserProfile(notification.relatedUserID, new ApiManager.UserProfileListener() {

            @Override
            public void gotUserProfile(UserProfile profile) {
                boolean isForegroundActivityMessageActivityAlsoForConversationOfThisNotification = false;
                if(LoveBirdApplication.getInstance() != null) {
                    Activity topActivity = LoveBirdApplication.getInstance().getCurrentActivity();
                    if (topActivity != null && topActivity instanceof MessageActivity && profile != null) {
                        MessageActivity messageActivity = (MessageActivity) topActivity;
                        String messageActivityId = messageActivity.getConversationId();
                        String id = profile.uid;
                        // The conversation ID is compared directly with the profile's uid.
                        isForegroundActivityMessageActivityAlsoForConversationOfThisNotification
                                = messageActivityId != null && messageActivityId.equals(id);
                    }
                }
                if (!isForegroundActivityMessageActivityAlsoForConversationOfThisNotification) {
                    AppTracker.getInstance().showInAppNotification(LoveBirdApplication.getInstance().getCurrentActivity(), profile, notification.getType());
                }
            }
        });
    }

    /**
     * Local notifications take the same path as remote ones but never trigger an API refresh.
     */
    public void _handleLocalNotification(APINotification notification) {
        handleNotification(notification, null, false);
    }

    public void assignNotificationListener(NotificationListener listener) {
        this.listener = listener;
    }

    /**
     * getUpdatesForItems is read only when apiGetUpdates is true. The notification must not be
     * null, because it is used for logging straight away.
     */
    public void handleNotification(APINotification notification, String[] getUpdatesForItems, boolean apiGetUpdates) {
        CommonUtils.logVerbose(TAG, "handleNotification " + notification.toString() + " " + apiGetUpdates);

        LoveBirdApplication application = LoveBirdApplication.getInstance();
        // If there is no application instance, the app counts as being in the background, so the
        // notification is shown natively.
        boolean isAppInForeground = application != null && application.isInForeground;

        // Do the updates if we were asked to
        if (apiGetUpdates && getUpdatesForItems != null && getUpdatesForItems.length > 0) {
            CommonUtils.logVerbose(TAG, "handleNotification: getUpdatesForItems:" + Arrays.toString(getUpdatesForItems));
            // Each item is handled on its own: a failed refresh is logged and does not stop the
            // other items or the display step below.
            for (String item : getUpdatesForItems) {
                switch (item) {
                    case "messages":
                        try {
                            // Expects extra to hold a String under "conversation_id". A null extra
                            // throws a NullPointerException and a value of another type throws a
                            // ClassCastException; both are caught below. A missing key passes null
                            // on.
                            String conversationID = (String) notification.extra.get("conversation_id");
                            api.getUpdatesForConversationMessages(notification.relatedUserID, conversationID);
                        } catch (Exception e) {
                            CommonUtils.logException(TAG, "handleNotification: failed to getUpdatesForConversationMessages", e);
                        }
                        break;
                    case "inbox":
                        try {
                            api.getUpdatesForConversationStatuses();
                        } catch (Exception e)

                        {
                            CommonUtils.logException(TAG, "handleNotification: failed to getUpdatesForConversationStatuses", e);
                        }
                        break;
                    default:
                        // Unknown items are logged and skipped.
                        CommonUtils.logVerbose(TAG, "handleNotification: refreshItemEnum: unsupported item:" + item);
                }
            }
        }

        if (isAppInForeground) {
            String type = notification.type;
            if (type == null) {
                // Show the OS Notification due to type not being specified
                this.sendNativeNotification(notification);
            } else if (notification.type.equals(APINotification.MESSAGE_TYPE) || notification.type.equals(APINotification.MATCH_TYPE)) {
                // notification is for a message or match: show it inside the app
                showCustomInAppNotification(notification);
            } else {
                // Likes and profile views that arrive while the app is in the foreground show
                // nothing.
                CommonUtils.logVerbose(TAG, "ignoring notif " + notification);
            }
        } else {
            // show the native notification
            this.sendNativeNotification(notification);
        }
    }

    /**
     * Forwards to the one registered listener; assigning a new listener replaces the old one.
     */
    public void notifyInAppNotificationListener(APINotification notification) {
        if (this.listener != null) {
            this.listener.onNotification(notification);
        } else {
            CommonUtils.logVerbose(TAG, "No listener");
        }
    }

    /**
     * Returns without doing anything when there is no Context or no notification.
     */
    public void sendNativeNotification(APINotification notification) {
        if (this.context == null || this.context.get() == null) {
            return;
        }

        if (notification == null) {
            return;
        }

        // A random request code in the range 0 to 99998 keeps the PendingIntents of different
        // notifications apart, so the extras of one tap do not reuse another notification's
        // intent.
        int randomID = CommonUtils.secureRandom.nextInt(99999);

        Intent resultIntent = new Intent(context.get(), SplashActivity.class);

        // The whole notification is serialized to JSON and passed to SplashActivity under
        // "notification" when the user taps it.
        String notificationJSON = CommonUtils.toJson(notification);
        resultIntent.putExtra("notification", notificationJSON);

        PendingIntent pendingIntent = PendingIntent.getActivity(context.get(), randomID, resultIntent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = context.get().getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Uses the app name as the title when there is none, and empty text when there is no body.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context.get(), channelId)
                        .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setSmallIcon(R.drawable.ic_push_notif)
                        .setColor(ContextCompat.getColor(context.get(), R.color.primary))
                        .setColorized(true)
                        .setContentTitle(notification.getTitle() != null ? notification.getTitle() : context.get().getString(R.string.app_name))
                        .setContentText(notification.getBody() != null ? notification.getBody() : "")
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O onward. The system accepts creating a
        // channel with an existing ID again, so this runs on every send.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.get().getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // The tag is the related user's ID, or the instance's UUID when there is no user. Together
        // with getTypeAsInt as the int ID, a new notification of the same type from the same user
        // replaces the one already shown; for example, two messages from user u1 both use tag u1
        // and ID 3.
        String uid = notification.relatedUserID;
        if (uid == null) {
            uid = notification.getId();
        }

        if (notificationManager != null) {
            notificationManager.notify(uid, notification.getTypeAsInt(), notificationBuilder.build());
        }
    }

    // interface for classes that listen for notification events
    public interface NotificationListener {
        /**
         * Receives each notification passed to notifyInAppNotificationListener.
         */
        public void onNotification(APINotification notification);

    }
}
