package com.dravatix.lovebird.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * A row of dots, one per real page of an InfiniteViewPager, with the current page's dot filled.
 * With snap the dot moves only when a page is selected, not while the pages are dragged.
 */
public class InfiniteCirclePageIndicator extends CirclePageIndicator {
    private InfiniteViewPager viewPager;
    private boolean snap;
    private float position;

    public InfiniteCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
    }

    public void setViewPager(InfiniteViewPager pager) {
        viewPager = pager;
        // InfiniteViewPager hands this listener real page numbers, so position always counts real
        // pages.
        position = pager.getRealCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
                if (!snap) {
                    // Fractional while dragging: halfway from page 2 to page 3 gives 2.5.
                    position = page + offset;
                    invalidate();
                }
            }

            @Override
            public void onPageSelected(int page) {
                // A selected page always updates the dot, so with snap the dot jumps once per
                // page.
                position = page;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Other adapters get only the drawing of CirclePageIndicator.
        if (viewPager == null || !(viewPager.getAdapter() instanceof InfinitePagerAdapter))
            return;
        int count = ((InfinitePagerAdapter) viewPager.getAdapter()).getRealCount();
        // One dot per real page. The modulo keeps the position within 0 to count.
        drawDots(canvas, count, position % count);
    }
}
