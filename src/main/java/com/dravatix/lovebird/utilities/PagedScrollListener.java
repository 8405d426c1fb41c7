package com.dravatix.lovebird.utilities;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a NestedScrollView holding a list is scrolled near its bottom. The
 * caller sets loading back to false once the page has arrived.
 */
public abstract class PagedScrollListener implements NestedScrollView.OnScrollChangeListener {
    private int pageSize = 20;
    private boolean loading = false;
    private RecyclerView recyclerView;

    public abstract void onLoadMore();

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Only downward scrolls (scrollY growing) count, and a scroll view with no child has
        // nothing to measure.
        if (loading || scrollY <= oldScrollY || scrollView.getChildCount() == 0)
            return;
        // This check applies only when a list with an adapter has been set.
        if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() < pageSize)
            return;
        View child = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Within half a screen of the bottom.
        if (child.getBottom() - (scrollView.getHeight() + scrollY) <= scrollView.getHeight() / 2) {
            // Set before onLoadMore, so that further scroll events during the load ask only once.
            loading = true;
            onLoadMore();
        }
    }
}
