package app.activity;

import android.view.ViewTreeObserver;

import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity;

/**
 * Listen for changes in the attached state of a window and clear the held
 * reference once the window is detached.
 */
public final class WindowAttachWatcher implements ViewTreeObserver.OnWindowAttachListener {
    /**
     * Holds the reference that is cleared when the window goes away.
     */
    public final HyprMXRequiredInformationActivity.DetachableReference host;

    /**
     * Nulling the target drops the reference once the window detaches, so the detached window does
     * not keep it reachable.
     */
    @Override
    public void onWindowDetached() {
        host.target = null;
    }

    public WindowAttachWatcher(HyprMXRequiredInformationActivity.DetachableReference host) {
        this.host = host;
    }

    @Override
    public void onWindowAttached() {
        // No-op
    }
}
