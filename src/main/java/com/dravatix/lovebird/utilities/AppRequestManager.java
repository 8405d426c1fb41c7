package com.dravatix.lovebird.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * Request manager that hands out AppRequestBuilder so requests started from it keep the app's
 * builder and options types.
 */
public class AppRequestManager extends com.bumptech.glide.j {
    public AppRequestManager(@NonNull final com.bumptech.glide.c_2 glide, @NonNull final com.bumptech.glide.n.h_2 lifecycle, @NonNull final com.bumptech.glide.n.m treeNode, @NonNull final Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> AppRequestBuilder<ResourceType> g(@NonNull final Class<ResourceType> clazz) {
        // Builds the app's builder directly, reusing the glide instance and context fields the
        // superclass keeps; the casts in the other methods rely on this.
        return new AppRequestBuilder<ResourceType>(a, this, clazz, b);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Bitmap> i() {
        return (AppRequestBuilder<Bitmap>) super.i();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> k() {
        return (AppRequestBuilder<Drawable>) super.k();
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<File> D() {
        // Each of these casts relies on the superclass routing through g, which returns an
        // AppRequestBuilder.
        return (AppRequestBuilder<File>) super.m();
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> E(@Nullable final Uri uri) {
        return (AppRequestBuilder<Drawable>) super.q(uri);
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> F(@Nullable final String s) {
        return (AppRequestBuilder<Drawable>) super.r(s);
    }

    // Options that are not already AppRequestOptions are wrapped in one first
    @Override
    protected void w(@NonNull final com.bumptech.glide.q.h_2 options) {
        if (options instanceof AppRequestOptions) {
            super.w(options);
        } else {
            // Copies the foreign options into a fresh AppRequestOptions, so every stored options
            // object is of the app's type and the casts in AppRequestOptions hold.
            super.w(new AppRequestOptions().a(options));
        }
    }
}
