package app.timing;

import kotlin.jvm.functions.Function0;

/**
 * Stopwatch that tracks elapsed time and can be paused and resumed.
 *
 * Call {@link #resume()} and {@link #pause()} to control whether the clock is running.
 * Get the elapsed time via {@link #getElapsedTime()}.
 */
public final class PausableStopwatch implements PausableClock {
    public long accumulatedTime;
    public boolean running;
    public long startTime;
    public final Function0<Long> elapsedRealTime;

    /**
     * When bit 0 of defaultsMask is set, the passed clock is ignored and elapsedRealtime is used.
     * For example, mask 1 with a null clock still gives a working stopwatch.
     */
    public PausableStopwatch(Function0<Long> elapsedRealTime, int defaultsMask) {
        // Bit 0 of the mask selects the default clock
        if ((defaultsMask & 1) != 0) {
            elapsedRealTime = ElapsedRealtimeSupplier.INSTANCE;
        }
        this.elapsedRealTime = elapsedRealTime;
    }

    public long getElapsedTime() {
        long elapsed;
        // While running, the time since the last resume is added on top of the banked total. For
        // example, 500 banked, started at 1000 and now 1300 gives 800.
        if (running) {
            long accumulated = this.accumulatedTime;
            elapsed = elapsedRealTime.invoke().longValue() - startTime + accumulated;
        } else {
            elapsed = this.accumulatedTime;
        }
        return elapsed;
    }

    /**
     * Stop tracking time since last call to {@link #resume()}.
     * Do nothing if already paused.
     */
    public void pause() {
        if (running) {
            // Clearing the flag first makes getElapsedTime return only the banked total, so the
            // running span is added exactly once on the next line.
            running = false;
            long accumulated = getElapsedTime();
            accumulatedTime = elapsedRealTime.invoke().longValue() - startTime + accumulated;
        }
    }

    /**
     * Start tracking time since now. Do nothing if already started.
     */
    public void resume() {
        if (!running) {
            running = true;
            // Accumulated time is kept, so resuming continues from the banked total instead of
            // restarting at zero.
            startTime = elapsedRealTime.invoke().longValue();
        }
    }
}
