package com.dravatix.lovebird.utilities;

import android.content.Context;

import com.dravatix.lovebird.api.UserProfile;

/**
 * Fetches the pictures of the profiles the feed has handed out into the image cache, so the cards
 * show them at once.
 */
public class ProfileTracker {
    private static ProfileTracker ourInstance;

    private final Context context;

    private ProfileTracker(Context context) {
        // The application context lets the preloads outlive the screen that asked for them.
        this.context = context.getApplicationContext();
    }

    public static synchronized ProfileTracker getInstance(Context context) {
        // Only the first caller's context is used; later ones are ignored.
        if (ourInstance == null)
            ourInstance = new ProfileTracker(context);
        return ourInstance;
    }

    public void track(UserProfile profile) {
        if (profile == null || profile.media == null)
            return;
        for (UserProfile.UserMedia media : profile.media) {
            // For a video only its thumbnail is fetched, never the video itself.
            String url = media.type == UserProfile.USER_MEDIA_VIDEO ? media.thumbnail : media.url;
            // preload fills Glide's cache without a target view.
            if (url != null)
                ImageLoader.with(context).load(url).preload();
        }
    }
}
