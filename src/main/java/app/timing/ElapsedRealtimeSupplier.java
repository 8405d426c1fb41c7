/*
 * Wraps SystemClock.elapsedRealtime, which gives milliseconds since boot including deep sleep, as
 * a no-argument Kotlin function behind one shared instance.
 */
package app.timing;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies {@link SystemClock#elapsedRealtime()} as a function.
 */
public final class ElapsedRealtimeSupplier extends Lambda<Long> implements Function0<Long> {
    public static final ElapsedRealtimeSupplier INSTANCE = new ElapsedRealtimeSupplier();

    @Override
    public Long invoke() {
        return SystemClock.elapsedRealtime();
    }

    public ElapsedRealtimeSupplier() {
        // Declares an arity of 0, which matches Function0.
        super(0);
    }
}
