/*
 * Slows this layout manager's smooth scrolls by giving each scroll its own LinearSmoothScroller
 * with a fixed, low speed.
 */
package com.dravatix.lovebird.utilities;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout whose smooth scrolls glide slowly, for a list that scrolls by itself.
 */
public class AutoScrollLayoutManager extends LinearLayoutManager {
    /**
     * Two seconds to cover one inch of screen, whatever the density.
     */
    private static final float MILLIS_PER_INCH = 2000f;

    public AutoScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The result is milliseconds per pixel. At 440 dpi this is 2000 / 440 ≈ 4.5 ms, so
                // a 1000-pixel scroll takes about 4.5 seconds.
                return MILLIS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
