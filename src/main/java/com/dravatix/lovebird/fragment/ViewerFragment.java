/*
 * Shows the users who viewed the profile as a two-column grid that loads more pages as the user
 * scrolls. onCreateView binds the views and clears the paging cursor, and onViewCreated calls
 * setupViews. setupViews configures the refresh control and scroll listener, starts a heartbeat
 * animation and requests the first page. A non-empty first page creates the adapter and attaches
 * the scroll listener; each later page is requested with lastViewedDate as the cursor and appended
 * through showProfileViews. The loading flag keeps requests from overlapping, and every API
 * callback hops to the UI thread and is dropped if the view is gone.
 */
package com.dravatix.lovebird.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.adapter.UserListAdapter;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.EndlessScrollListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ViewerFragment extends Fragment {
    @BindView(R.id.recycler_view_match_viewed)
    RecyclerView recyclerViewMatchViewed;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.text_view_love_bird)
    TextView textViewLoveBird;
    @BindView(R.id.constraint_layout_viewer_empty)
    ConstraintLayout constraintLayoutViewerEmpty;

    /**
     * Null until the first page comes back non-empty; onLoadMore and showProfileViews do nothing
     * without it.
     */
    private UserListAdapter adapter;
    private EndlessScrollListener endlessScrollListener;

    /**
     * Set true when a request starts and cleared in that request's callback, so onLoadMore cannot
     * start a second page while one is pending.
     */
    private boolean loading = false;
    /**
     * Paging cursor sent with each request and replaced by the lastViewed value of each successful
     * response; it is null for the first request.
     */
    private Date lastViewedDate;

    public ViewerFragment() {
    }

    private void setupViews() {
        // Without a context the views are left unconfigured and no request is made.
        if (getContext() == null) {
            return;
        }

        // Pull-to-refresh stays disabled until the first response arrives; both first-page
        // callbacks enable it.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh does not reload data: it only hides the spinner after 1000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setEnabled(true);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, 1000);
                    }
                }
        );

        recyclerViewMatchViewed.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        // GridLayoutManager extends LinearLayoutManager, so this cast holds.
        endlessScrollListener = new EndlessScrollListener((LinearLayoutManager) (recyclerViewMatchViewed.getLayoutManager())) {
            @Override
            public void onLoadMore() {
                if (loading) {
                    return;
                }
                loading = true;
                // Paging needs both the adapter from the first page and a cursor from the last
                // response.
                if (lastViewedDate != null && adapter != null) {
                    adapter.showLoadingFooter();

                    // Requests the page after lastViewedDate; the result is appended by
                    // showProfileViews.
                    ApiManager.getInstance(getContext()).getProfileViews(new ApiManager.ProfileViewsListener() {
                        @Override
                        public void onError(final ApiError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // API callbacks arrive off the UI thread. Work is
                                                // posted to the activity and dropped if the fragment
                                                // or its view is gone by then.
                                                if (isDetached() || getView() == null) {
                                                    return;
                                                }
                                                // Clearing the fragment's flag, the footer and the
                                                // listener's own loading state lets a later scroll
                                                // try the page again.
                                                loading = false;
                                                adapter.hideLoadingFooter();
                                                endlessScrollListener.setLoading(false);

                                                if (error != null && !CommonUtils.isNullOrEmpty(error.getMessage())) {
                                                    CommonUtils.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
                                                }
                                            }
                                        }
                                );
                            }
                        }

                        @Override
                        public void onSuccess(final ApiManager.APIProfileViewItem[] profileViews, final Date lastViewed) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isDetached() || getView() == null) {
                                                    return;
                                                }
                                                loading = false;
                                                // The cursor is updated before the items are
                                                // appended so the next onLoadMore continues after
                                                // this page.
                                                lastViewedDate = lastViewed;

                                                showProfileViews(profileViews);
                                            }
                                        }
                                );
                            }
                        }
                    }, lastViewedDate);
                }
            }
        };
        endlessScrollListener.setVisibleThreshold(20);

        // The animated text is a placeholder while the first page loads; both callbacks stop the
        // animation and hide the text.
        Animation animationLoveBird = AnimationUtils.loadAnimation(getActivity(), R.anim.heartbeat);
        textViewLoveBird.startAnimation(animationLoveBird);

        // Marks the first request as in flight; lastViewedDate is null here because onCreateView
        // cleared it.
        this.loading = true;
        ApiManager.getInstance(getContext()).getProfileViews(new ApiManager.ProfileViewsListener() {
            @Override
            public void onError(final ApiError error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (isDetached() || getView() == null) {
                                        return;
                                    }

                                    loading = false;

                                    if (error != null && !CommonUtils.isNullOrEmpty(error.getMessage())) {
                                        CommonUtils.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
                                    }

                                    // On error the list area is shown with the empty-state layout,
                                    // the same screen as a successful empty result.
                                    swipeRefreshLayout.setEnabled(true);
                                    swipeRefreshLayout.setRefreshing(false);
                                    textViewLoveBird.clearAnimation();
                                    textViewLoveBird.setVisibility(View.GONE);
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                    constraintLayoutViewerEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                    );
                }
            }

            @Override
            public void onSuccess(final ApiManager.APIProfileViewItem[] profileViews, final Date lastViewed) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (isDetached() || getView() == null) {
                                        return;
                                    }

                                    loading = false;
                                    lastViewedDate = lastViewed;
                                    // Only a non-empty first page creates the adapter, so an empty
                                    // result leaves paging inactive.
                                    if (profileViews != null && profileViews.length > 0) {
                                        // Arrays.asList returns a fixed-size list, so the items
                                        // are copied into an ArrayList before being handed to the
                                        // adapter.
                                        adapter = new UserListAdapter(new ArrayList(Arrays.asList(profileViews)), getContext());
                                        adapter.setRecyclerView(recyclerViewMatchViewed);

                                        endlessScrollListener.setLoading(false);
                                        // Clearing first keeps repeated setups from stacking
                                        // several copies of the scroll listener.
                                        recyclerViewMatchViewed.clearOnScrollListeners();
                                        recyclerViewMatchViewed.addOnScrollListener(endlessScrollListener);

                                        recyclerViewMatchViewed.setAdapter(adapter);
                                        constraintLayoutViewerEmpty.setVisibility(View.GONE);
                                    } else {
                                        // With no adapter and no scroll listener attached, an
                                        // empty first page never triggers onLoadMore.
                                        constraintLayoutViewerEmpty.setVisibility(View.VISIBLE);
                                    }
                                    swipeRefreshLayout.setEnabled(true);
                                    swipeRefreshLayout.setRefreshing(false);
                                    textViewLoveBird.clearAnimation();
                                    textViewLoveBird.setVisibility(View.GONE);
                                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                                }
                            }
                    );
                }
            }
        }, lastViewedDate);
    }

    /**
     * Appends a later page to the existing adapter. A non-empty page also resets the listener's
     * loading state; an empty page only hides the footer and leaves the listener's loading state
     * unchanged.
     */
    private void showProfileViews(ApiManager.APIProfileViewItem[] profileViews) {
        // The adapter only exists once the first page has been loaded.
        if (adapter != null) {
            if (profileViews != null && profileViews.length > 0) {
                adapter.addUsers(new ArrayList(Arrays.asList(profileViews)));
                adapter.hideLoadingFooter();
                endlessScrollListener.setLoading(false);
            } else {
                adapter.hideLoadingFooter();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_viewer, container, false);
        ButterKnife.bind(this, v);
        // Clearing the cursor makes a recreated view start again from the first page.
        lastViewedDate = null;

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // setupViews runs here because the bound views exist only after onCreateView.
        setupViews();
    }
}
