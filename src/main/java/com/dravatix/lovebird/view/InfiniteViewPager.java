/*
 * Maps the real pages of an InfinitePagerAdapter onto the adapter's repeated virtual positions.
 * realCount reads the page count from the adapter, and each method uses it to turn real numbers
 * into virtual ones or back. With any other adapter, or none, realCount is 0 and each method acts
 * as a plain ViewPager.
 */
package com.dravatix.lovebird.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager over an InfinitePagerAdapter. It starts in the middle of the repeats, and its positions,
 * in setCurrentItem and towards page change listeners, are real page numbers.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int realCount() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof InfinitePagerAdapter ? ((InfinitePagerAdapter) adapter).getRealCount() : 0;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // With 5 pages the pager starts at virtual item 5 × 50 = 250, which is real page 0,
        // leaving about 250 positions on either side.
        if (realCount() > 0)
            super.setCurrentItem(realCount() * (InfinitePagerAdapter.REPEATS / 2), false);
    }

    public int getRealCurrentItem() {
        int count = realCount();
        return count == 0 ? getCurrentItem() : getCurrentItem() % count;
    }

    /** Moves to real page item (taken modulo the page count) by the shortest way. */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = realCount();
        if (count == 0) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        // Adding count before the modulo keeps step from going negative. With 5 pages, moving from
        // real page 4 to page 1 gives (1 - 4 + 5) % 5 = 2, which is two pages forward.
        int step = ((item % count) - getRealCurrentItem() + count) % count;
        // A step of more than half the pages goes backwards instead. From page 1 to page 0 the
        // step is 4, which becomes -1.
        if (step > count / 2)
            step -= count;
        super.setCurrentItem(getCurrentItem() + step, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void scrollToPage(int page, boolean smoothScroll) {
        setCurrentItem(page, smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(@NonNull final OnPageChangeListener listener) {
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int count = realCount();
                // Only the position is mapped, while the offset and pixels pass through unchanged.
                // With 5 pages, a listener can get page 4 with offset 0.5 while the pager moves
                // toward page 0.
                listener.onPageScrolled(count == 0 ? position : position % count, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                int count = realCount();
                listener.onPageSelected(count == 0 ? position : position % count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
