/*
 * Shows a one-line banner over the top activity when a message or match arrives. Every call posts
 * its work to a main-thread handler, so the single banner field is only touched on the UI thread.
 * A new banner first removes the old one and its pending hide. Each banner is then removed by the
 * shared hide runnable after BANNER_MILLIS, by stop, or by a tap.
 */
package com.dravatix.lovebird.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.MessageActivity;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.notification.APINotification;

/**
 * The in-app banner for a new message or match while the app is open. It may be called from any
 * thread; the banner is shown on the UI thread over the top activity, hides itself after a while,
 * and a tap opens the conversation.
 */
public class AppTracker {
    /**
     * Four seconds from showing a banner until hide removes it.
     */
    private static final long BANNER_MILLIS = 4000;

    private static AppTracker ourInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView banner;

    /**
     * One shared instance, so removeCallbacks can cancel the hide that a banner scheduled.
     */
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            removeBanner();
        }
    };

    public static synchronized AppTracker getInstance() {
        if (ourInstance == null)
            ourInstance = new AppTracker();
        return ourInstance;
    }

    public void showInAppNotification(final Activity activity, final UserProfile profile, final String type) {
        if (activity == null || profile == null || type == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The activity may have closed between the post and this run, and then no banner
                // is added to its window.
                if (activity.isFinishing() || activity.isDestroyed())
                    return;
                // Replacing the old banner also cancels its timer, so the new one gets its full
                // four seconds.
                removeBanner();
                APINotification notification = APINotification.getNotificationFor(activity, profile, type, 0);
                TextView view = new TextView(activity);
                view.setText(notification.getTitle() + ": " + notification.getBody());
                view.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.primary));
                int padding = (int) CommonUtils.dpToPixels(12, activity);
                // The top padding adds the status bar height because the banner sits at the top of
                // the decor view, under the status bar.
                view.setPadding(padding, padding + CommonUtils.getStatusBarHeight(activity), padding, padding);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeBanner();
                        Intent intent = new Intent(activity, MessageActivity.class);
                        // The chat screen gets the profile as JSON under the userProfile key.
                        intent.putExtra("userProfile", CommonUtils.toJson(profile));
                        activity.startActivity(intent);
                    }
                });
                ((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                banner = view;
                handler.postDelayed(hide, BANNER_MILLIS);
            }
        });
    }

    public void stop() {
        handler.post(hide);
    }

    /**
     * Cancelling hide first keeps a timer left from an earlier banner from cutting a newer one
     * short. The parent check skips a banner that is already detached.
     */
    private void removeBanner() {
        handler.removeCallbacks(hide);
        if (banner != null && banner.getParent() instanceof ViewGroup)
            ((ViewGroup) banner.getParent()).removeView(banner);
        banner = null;
    }
}
