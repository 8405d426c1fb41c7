package com.dravatix.lovebird.utilities;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the items of a horizontal (0) or vertical (1) list; with includeEdge the
 * list's outer edges get the same space. Tablets get twice the space.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int orientation;
    private final boolean includeEdge;

    public SpacingItemDecoration(int spacing, int orientation, boolean includeEdge, boolean isTablet) {
        // Tablets get doubled spacing, for example 8 becomes 16.
        this.spacing = isTablet ? spacing * 2 : spacing;
        this.orientation = orientation;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An item that is being removed reports -1. It is then treated as neither first nor last
        // and gets the leading space.
        int position = parent.getChildAdapterPosition(view);
        boolean first = position == 0;
        // Only RecyclerView.HORIZONTAL (0) is horizontal; every other value is laid out as
        // vertical.
        if (orientation == RecyclerView.HORIZONTAL) {
            // Every item except the first gets space before it, so n items have n − 1 gaps.
            // Example: 3 items with spacing 8 give 16 px of gaps, or 32 px with includeEdge.
            outRect.left = first ? (includeEdge ? spacing : 0) : spacing;
            outRect.right = includeEdge && position == state.getItemCount() - 1 ? spacing : 0;
        } else {
            outRect.top = first ? (includeEdge ? spacing : 0) : spacing;
            outRect.bottom = includeEdge && position == state.getItemCount() - 1 ? spacing : 0;
        }
    }
}
