package com.dravatix.lovebird.utilities;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

/**
 * Glide options subclass whose overrides only narrow the return type to AppRequestOptions, so
 * chained calls keep this type; each one defers all work to the superclass and casts its result.
 */
public final class AppRequestOptions extends com.bumptech.glide.q.h_2 implements Cloneable {

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions Z(@FloatRange(from = 0.0, to = 1.0) final float value) {
        // The cast holds only while the superclass returns this instance or a clone of it; a
        // result of another type would throw ClassCastException here.
        return (AppRequestOptions) super.Z(value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions a0(final boolean enabled) {
        return (AppRequestOptions) super.a0(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions b0(@NonNull final com.bumptech.glide.load.m<Bitmap> transformation) {
        return (AppRequestOptions) super.b0(transformation);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions f0(final boolean enabled) {
        return (AppRequestOptions) super.f0(enabled);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions a(@NonNull final com.bumptech.glide.q.a<?> options) {
        // Merges the given options into this one; the argument may be any options type, only the
        // result is narrowed.
        return (AppRequestOptions) super.a(options);
    }

    @Override
    @NonNull
    public AppRequestOptions c() {
        // Unlike most overrides this one carries no CheckResult, so its result may be dropped and
        // the call used for its effect on this instance.
        return (AppRequestOptions) super.c();
    }

    @Override
    @CheckResult
    public AppRequestOptions clone() {
        // Relies on the superclass clone keeping the runtime class, which Object.clone does, so
        // the cast to AppRequestOptions succeeds.
        return (AppRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions e(@NonNull final Class<?> clazz) {
        return (AppRequestOptions) super.e(clazz);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions f(@NonNull final com.bumptech.glide.load.o.j strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions g() {
        return (AppRequestOptions) super.g();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions h() {
        return (AppRequestOptions) super.h();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions i(@NonNull final com.bumptech.glide.load.q.d.l strategy) {
        return (AppRequestOptions) super.i(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions j(@NonNull final com.bumptech.glide.load.b_2 format) {
        return (AppRequestOptions) super.j(format);
    }

    /**
     * Returns this rather than the superclass result, so callers always get the same instance back
     * without a cast.
     */
    @Override
    @NonNull
    public AppRequestOptions M() {
        super.M();
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions N() {
        return (AppRequestOptions) super.N();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions O() {
        return (AppRequestOptions) super.O();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions P() {
        return (AppRequestOptions) super.P();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions S(final int width, final int height) {
        // Width and height pass through unchanged; no range check is made here.
        return (AppRequestOptions) super.S(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions T(@NonNull final com.bumptech.glide.g_2 priority) {
        return (AppRequestOptions) super.T(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> AppRequestOptions X(@NonNull final com.bumptech.glide.load.h_2<Y> option, @NonNull final Y value) {
        return (AppRequestOptions) super.X(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions Y(@NonNull final com.bumptech.glide.load.g_2 signature) {
        return (AppRequestOptions) super.Y(signature);
    }
}
