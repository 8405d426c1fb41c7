/*
 * A Glide RequestManager subclass that makes the builders it hands out AppRequestBuilder instances
 * and keeps its default options as AppRequestOptions. as is the single method that constructs an
 * AppRequestBuilder. asBitmap, asDrawable, asFile and both load overloads call the base versions
 * and cast the result, and those casts hold only while the base creates its builders through as.
 * setRequestOptions makes sure every options object stored by the base has the subclass type.
 */
package com.dravatix.lovebird.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class AppRequestManager extends RequestManager {
    public AppRequestManager(@NonNull final Glide glide, @NonNull final Lifecycle lifecycle, @NonNull final RequestManagerTreeNode treeNode, @NonNull final Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> AppRequestBuilder<ResourceType> as(@NonNull final Class<ResourceType> clazz) {
        // glide and context are protected fields inherited from RequestManager, and passing this
        // ties the new builder to this manager.
        return new AppRequestBuilder<ResourceType>(glide, this, clazz, context);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<File> asFile() {
        // Each of these casts relies on the superclass routing through as, which returns an
        // AppRequestBuilder.
        return (AppRequestBuilder<File>) super.asFile();
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> load(@Nullable final Uri uri) {
        // The manager's load overloads build on asDrawable, which is why both of them yield a
        // Drawable-typed builder.
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> load(@Nullable final String s) {
        return (AppRequestBuilder<Drawable>) super.load(s);
    }

    // Options that are not already AppRequestOptions are wrapped in one first
    @Override
    protected void setRequestOptions(@NonNull final RequestOptions options) {
        // For example, a plain RequestOptions with a priority set is applied onto a fresh
        // AppRequestOptions. The base then stores an object that keeps that priority but has the
        // subclass type.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }
}
