package com.dravatix.lovebird.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Request builder whose overrides only narrow return types to AppRequestBuilder so chained calls
 * keep this type; every step defers to the superclass.
 */
public class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.i<TranscodeType> implements Cloneable {
    /**
     * Package-private, so builders are made from this package, as AppRequestManager does.
     */
    AppRequestBuilder(@NonNull final com.bumptech.glide.c_2 glide, @NonNull final com.bumptech.glide.j requestManager, @NonNull final Class<TranscodeType> clazz, @NonNull final Context context) {
        super(glide, requestManager, clazz, context);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> g0(@Nullable final com.bumptech.glide.q.g_2<TranscodeType> listener) {
        // The superclass result is dropped and this returned, so the chain stays on the same
        // builder.
        super.g0(listener);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> a(@NonNull final com.bumptech.glide.q.a<?> options) {
        // Casts the superclass result; this holds only while the superclass returns this builder
        // or a clone of it.
        return (AppRequestBuilder<TranscodeType>) super.a(options);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        // The clone keeps the runtime class, so the cast is valid and the copy can be changed
        // apart from this builder.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> e(@NonNull final Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>) super.e(clazz);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> f(@NonNull final com.bumptech.glide.load.o.j strategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> h() {
        return (AppRequestBuilder<TranscodeType>) super.h();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> i(@NonNull final com.bumptech.glide.load.q.d.l strategy) {
        return (AppRequestBuilder<TranscodeType>) super.i(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> t0(@Nullable final Uri uri) {
        super.t0(uri);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> u0(@Nullable final Object model) {
        super.u0(model);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> v0(@Nullable final String string) {
        super.v0(string);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> N() {
        return (AppRequestBuilder<TranscodeType>) super.N();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> O() {
        return (AppRequestBuilder<TranscodeType>) super.O();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> P() {
        return (AppRequestBuilder<TranscodeType>) super.P();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> S(final int width, final int height) {
        // Size values pass through unchanged with no range check.
        return (AppRequestBuilder<TranscodeType>) super.S(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> T(@NonNull final com.bumptech.glide.g_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.T(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> AppRequestBuilder<TranscodeType> X(@NonNull final com.bumptech.glide.load.h_2<Y> option, @NonNull final Y value) {
        return (AppRequestBuilder<TranscodeType>) super.X(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> Y(@NonNull final com.bumptech.glide.load.g_2 signature) {
        return (AppRequestBuilder<TranscodeType>) super.Y(signature);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> Z(@FloatRange(from = 0.0, to = 1.0) final float value) {
        // The value is meant to lie in 0.0 to 1.0 per its annotation, but nothing here enforces
        // that.
        return (AppRequestBuilder<TranscodeType>) super.Z(value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> a0(final boolean enabled) {
        return (AppRequestBuilder<TranscodeType>) super.a0(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> b0(@NonNull final com.bumptech.glide.load.m<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.b0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> f0(final boolean enabled) {
        return (AppRequestBuilder<TranscodeType>) super.f0(enabled);
    }
}
