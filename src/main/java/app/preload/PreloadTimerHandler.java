/*
 * Runs two independent timeouts on the main thread for a preloaded MRAID, a page-ready timer and a
 * hold timer, as delayed Handler messages told apart by their what code. Starting a timer first
 * removes its pending message, so a restart replaces the timeout rather than adding a second one.
 * When a message arrives, handleMessage calls the matching method of the weakly held listener,
 * which setListener must supply before any timer fires.
 */
package app.preload;

import android.os.Handler;
import android.os.Message;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.lang.ref.WeakReference;

/**
 * Handler that alerts a [MraidTimerListener] when page load or hold times out.
 *
 * @param threadAssert Assert to ensure calls are run on the main thread.
 */
public final class PreloadTimerHandler extends Handler {

    /**
     * Distinct codes let removeMessages cancel one timer without touching the other.
     */
    public final int pageReadyMessage = 1;

    public final int holdMessage = 2;

    public final ThreadAssert threadAssert;

    public long holdDurationMillis;

    /**
     * Wall-clock start of the latest hold, paired with holdDurationMillis to compute the remaining
     * hold.
     */
    public long holdStartMillis;

    /**
     * Weak, so the handler does not keep a discarded listener alive; a cleared reference turns a
     * timeout into a no-op.
     */
    public WeakReference<MraidTimerListener> listener;

    public PreloadTimerHandler(final ThreadAssert threadAssert) {
        this.threadAssert = threadAssert;
    }

    public final void startPageReadyTimer(final int totalTimeMillis) {
        this.threadAssert.runningOnMainThread();
        HyprMXLog.d("startPageReadyTimerForPreloadedMraid: " + totalTimeMillis);
        this.cancelPageReadyTimer();
        this.sendEmptyMessageDelayed(this.pageReadyMessage, (long)totalTimeMillis);
    }

    public final void cancelPageReadyTimer() {
        this.threadAssert.runningOnMainThread();
        HyprMXLog.d("finishPageReadyTimeoutForPreloadedMraid");
        this.removeMessages(this.pageReadyMessage);
    }

    public final void startHoldTimer(final int holdDurationMillis) {
        this.threadAssert.runningOnMainThread();
        HyprMXLog.d("startHoldTimerForPreloadedMraid: " + holdDurationMillis);
        this.threadAssert.runningOnMainThread();
        HyprMXLog.d("finishHoldTimeoutForPreloadedMraid");
        // Drops any pending hold timeout before scheduling the new one.
        this.removeMessages(this.holdMessage);
        this.sendEmptyMessageDelayed(this.holdMessage, (long)holdDurationMillis);
        this.holdDurationMillis = (long)holdDurationMillis;
        this.holdStartMillis = System.currentTimeMillis();
    }

    public final long getRemainingHoldSeconds() {
        long elapsed = System.currentTimeMillis() - this.holdStartMillis;
        // Integer division truncates toward zero: a 30000 ms hold with 12500 elapsed gives 17;
        // past the end the value goes negative, e.g. 31500 elapsed gives -1.
        return (this.holdDurationMillis - elapsed) / 1000L;
    }

    public final void setListener(PreloadTimerHandler.MraidTimerListener handlerListener) {
        this.listener = new WeakReference<>(handlerListener);
    }

    @Override
    public void handleMessage(Message msg) {
        this.threadAssert.runningOnMainThread();
        HyprMXLog.d("handleMessage " + msg.what);
        if (msg.what == this.pageReadyMessage) {
            HyprMXLog.d("MRAID load timeout");
            MraidTimerListener timerListener = this.listener.get();
            if (timerListener != null) {
                timerListener.onPageReadyTimeout();
            }
        } else if (msg.what == this.holdMessage) {
            HyprMXLog.d("MRAID hold timeout");
            MraidTimerListener timerListener = this.listener.get();
            if (timerListener != null) {
                timerListener.onHoldTimeout();
            }
        }

    }

    /**
     * Notified when a timer expires; held through a [WeakReference].
     */
    public interface MraidTimerListener {

        void onHoldTimeout();

        void onPageReadyTimeout();
    }
}
