/*
 * Tracks the app's lifecycle across all activities. onCreate stores the singleton, builds
 * ApiManager and registers this object for activity lifecycle callbacks. Each resume then records
 * the top activity and sends a heartbeat with that screen's code. A counter of started activities
 * decides whether the app is in the foreground: onActivityStarted raises it, onActivityStopped
 * lowers it, and the background call to ApiManager fires only when it reaches zero.
 */
package com.dravatix.lovebird;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dravatix.lovebird.activity.MainActivity;
import com.dravatix.lovebird.activity.MatchUsersLikedActivity;
import com.dravatix.lovebird.activity.MessageActivity;
import com.dravatix.lovebird.activity.ProfileActivity;
import com.dravatix.lovebird.activity.PurchaseCoinActivity;
import com.dravatix.lovebird.activity.SignUpActivity;
import com.dravatix.lovebird.api.ApiManager;

/**
 * Knows which activity is on top and whether the app is in the foreground. While a screen shows
 * it tells the API which one (onlineHeartBeat), which keeps the simulated users acting; when the
 * last screen leaves, the API hears that the app went to the background.
 */
public class LoveBirdApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate, so it is null until the application object has been created.
     */
    private static LoveBirdApplication instance;

    public boolean isInForeground = false;

    /**
     * Cleared on destroy only when it is still the destroyed activity, so a later screen that has
     * already resumed keeps its entry.
     */
    private Activity currentActivity;
    private int startedActivities = 0;

    public static LoveBirdApplication getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The ApiManager singleton is built here with the application context, before any activity
        // asks for it.
        ApiManager.getInstance(this);
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * The checks run in order and the first instanceof match wins; any activity not listed, such
     * as EditProfileActivity, maps to the unknown code.
     */
    private static int activeScreen(Activity activity) {
        if (activity instanceof MainActivity)
            return ApiManager.ACTIVE_SCREEN_FEED;
        if (activity instanceof MessageActivity)
            return ApiManager.ACTIVE_SCREEN_CONVERSATION;
        if (activity instanceof ProfileActivity)
            return ApiManager.ACTIVE_SCREEN_USER_PROFILE;
        if (activity instanceof MatchUsersLikedActivity)
            return ApiManager.ACTIVE_SCREEN_LIKERS;
        if (activity instanceof PurchaseCoinActivity)
            return ApiManager.ACTIVE_SCREEN_COIN_PURCHASE;
        if (activity instanceof SignUpActivity)
            return ApiManager.ACTIVE_SCREEN_SIGNUP;
        return ApiManager.ACTIVE_SCREEN_UNKNOWN;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Starts are counted, not resumes. When one screen opens another, the new one starts
        // before the old one stops, so the count goes 1, 2, 1 and never hits zero in between.
        startedActivities++;
        isInForeground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        ApiManager.getInstance(this).onlineHeartBeat(activeScreen(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // Clamped at zero so that an unmatched stop cannot leave the count negative and delay the
        // next background call.
        if (startedActivities <= 0) {
            startedActivities = 0;
            isInForeground = false;
            ApiManager.getInstance(this).enterBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity)
            currentActivity = null;
    }
}
