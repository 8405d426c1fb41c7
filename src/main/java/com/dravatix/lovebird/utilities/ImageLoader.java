package com.dravatix.lovebird.utilities;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry point to Glide: the request manager tied to the lifecycle of the given screen.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    /**
     * With the application context the requests follow the app's lifetime, not a screen's.
     */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    /**
     * Requests pause, resume and clear with the fragment's lifecycle.
     */
    public static RequestManager with(Fragment fragment) {
        return Glide.with(fragment);
    }
}
