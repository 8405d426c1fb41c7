package com.dravatix.lovebird.utilities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled to within visibleThreshold items of its end.
 * The caller sets loading back to false once the page has arrived.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private int pageSize = 20;
    private int visibleThreshold = 5;
    private boolean loading = false;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Called from onScrolled, on the UI thread.
     */
    public abstract void onLoadMore();

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int itemCount = layoutManager.getItemCount();
        // A list shorter than one page has no more pages to ask for.
        if (loading || itemCount < pageSize)
            return;
        // Example: 40 items and threshold 5 trigger once the last visible position reaches 35.
        if (layoutManager.findLastVisibleItemPosition() + visibleThreshold >= itemCount) {
            // loading is set before onLoadMore, so the many onScrolled calls during a load ask
            // only once. It stays true until setLoading(false).
            loading = true;
            onLoadMore();
        }
    }
}
