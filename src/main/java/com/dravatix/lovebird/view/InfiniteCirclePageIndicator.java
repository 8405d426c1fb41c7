package com.dravatix.lovebird.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per real page of an InfiniteViewPager, with the current page's dot filled.
 * With snap the dot moves only when a page is selected, not while the pages are dragged.
 */
public class InfiniteCirclePageIndicator extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private InfiniteViewPager viewPager;
    private boolean snap;
    private float position;

    public InfiniteCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.WHITE);
        stroke.setColor(Color.WHITE);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
    }

    public void setViewPager(InfiniteViewPager pager) {
        viewPager = pager;
        position = pager.getRealCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
                if (!snap) {
                    position = page + offset;
                    invalidate();
                }
            }

            @Override
            public void onPageSelected(int page) {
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
        if (viewPager == null || !(viewPager.getAdapter() instanceof InfinitePagerAdapter))
            return;
        int count = ((InfinitePagerAdapter) viewPager.getAdapter()).getRealCount();
        float radius = 4 * getResources().getDisplayMetrics().density;
        float gap = radius * 3;
        float left = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++)
            canvas.drawCircle(left + i * gap, y, radius, stroke);
        canvas.drawCircle(left + (position % count) * gap, y, radius, fill);
    }
}
