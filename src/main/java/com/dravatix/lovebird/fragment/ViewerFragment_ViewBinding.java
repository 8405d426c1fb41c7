/*
 * Wires ViewerFragment's four view fields to the inflated layout. ButterKnife.bind constructs this
 * class, and the constructor looks up each id in the source view and casts it to the field's type;
 * findRequiredViewAsType throws if a view is missing or has another type, and the quoted field
 * name goes into that error message.
 */
package com.dravatix.lovebird.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravatix.lovebird.R;

public class ViewerFragment_ViewBinding implements Unbinder {
    @UiThread
    public ViewerFragment_ViewBinding(ViewerFragment target, View source) {
        target.recyclerViewMatchViewed = Utils.findRequiredViewAsType(source, R.id.recycler_view_match_viewed,
                "field 'recyclerViewMatchViewed'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'",
                SwipeRefreshLayout.class);
        target.textViewLoveBird = Utils.findRequiredViewAsType(source, R.id.text_view_love_bird, "field 'textViewLoveBird'",
                TextView.class);
        target.constraintLayoutViewerEmpty = Utils.findRequiredViewAsType(source, R.id.constraint_layout_viewer_empty,
                "field 'constraintLayoutViewerEmpty'", ConstraintLayout.class);
    }

    /**
     * Nothing is cleared here, so the fragment keeps its view references after unbinding.
     */
    @Override
    public void unbind() {
    }
}
