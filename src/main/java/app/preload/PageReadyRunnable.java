/*
 * Runnable for the page-ready signal of a preloaded MRAID: it logs the placement, records that
 * page ready was called and cancels the pending page-ready timeout.
 */
package app.preload;

import com.hyprmx.android.sdk.utility.HyprMXLog;

public final class PageReadyRunnable implements Runnable {

    public final PageReadyCallback owner;

    public PageReadyRunnable(final PageReadyCallback callback) {
        this.owner = callback;
    }

    @Override
    public final void run() {
        HyprMXLog.d("pageReady for Preloaded Mraid " + this.owner.outer.getPlacementName());
        this.owner.outer.setPageReadyCalled(true);
        this.owner.outer.getMraidPreloadHandler().cancelPageReadyTimer();
    }
}
