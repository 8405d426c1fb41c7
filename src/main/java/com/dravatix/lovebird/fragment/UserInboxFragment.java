/*
 * Shows the inbox screen: a horizontal strip of matches, a vertical list of conversations and,
 * when session settings allow it, a native ad row at the top of that list. onViewCreated runs
 * setupLists, which attaches match and conversation-status listeners through ApiManager; it then
 * attaches an unseen-count listener and requests the liker count. Every callback moves to the UI
 * thread, drops the result once the fragment is detached, updates an adapter and its loading flag,
 * and then calls updateViewVisibility. That method derives every panel's visibility from the three
 * loading flags and the item counts. InboxAdapter merges status updates by conversation id, keeps
 * the list sorted with the ad first and the newest updatedAt next, and fetches user profiles into
 * a cache as rows are bound.
 */
package com.dravatix.lovebird.fragment;

import prinerel.sdk.PrineRelView;
import prinerel.sdk.PrineRelViewBinder;
import prinerel.sdk.listener.PrineRelViewListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.MainActivity;
import com.dravatix.lovebird.activity.MessageActivity;
import com.dravatix.lovebird.adapter.MatchListAdapter;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.ConversationStatus;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.EndlessScrollListener;
import com.dravatix.lovebird.utilities.ImageLoader;
import com.dravatix.lovebird.utilities.PagedScrollListener;
import com.dravatix.lovebird.utilities.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class UserInboxFragment extends Fragment {

    /**
     * Gives the anonymous callbacks below the log tag so their log lines carry the same tag as the
     * fragment's own.
     */
    static String getLogTag() {
        return TAG;
    }

    /**
     * This is the simple name of the AndroidX Fragment class, so the tag reads "Fragment". It is
     * also the key under which the unseen-count listener is attached and detached.
     */
    private static final String TAG = Fragment.class.getSimpleName();

    /**
     * ButterKnife binds these views in onCreateView, and they stay null until then. setupLists and
     * updateViewVisibility touch them directly, so both must run only after the view is inflated.
     */
    @BindView(R.id.constraint_layout_inbox_empty) ConstraintLayout constraintLayoutInboxEmpty;
    @BindView(R.id.linear_layout_inbox) LinearLayout linearLayoutInbox;
    @BindView(R.id.linear_layout_inbox_messages_empty) LinearLayout linearLayoutInboxMessagesEmpty;
    @BindView(R.id.recycler_view_inbox) RecyclerView recyclerViewInbox;
    @BindView(R.id.recycler_view_user_matches) RecyclerView recyclerViewUserMatches;
    @BindView(R.id.scroll_view) NestedScrollView scrollView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.text_view_love_bird) TextView textViewLoveBird;
    @BindView(R.id.text_view_love_bird_conversation) TextView textViewLoveBirdConversation;
    @BindView(R.id.text_view_new_matches) TextView textViewNewMatches;

    /**
     * Set on the outer NestedScrollView rather than on the inbox list, because the list has nested
     * scrolling turned off and the scroll view scrolls it.
     */
    private PagedScrollListener inboxScrollListener;
    private EndlessScrollListener matchesScrollListener;
    /**
     * Stays null until the first match result arrives. Every use is guarded, and the field
     * outlives the view, so a recreated view merges new results into the same adapter.
     */
    private MatchListAdapter matchesAdapter = null;
    /**
     * Created either by the first conversation-status result or by the ad's onReady callback,
     * whichever comes first. Later results merge into it instead of replacing it.
     */
    private InboxAdapter inboxAdapter;
    /**
     * The last likes count from the unseen-count listener. It is kept even when no matches adapter
     * exists yet, and gotInitialMatches applies it once the adapter is built.
     */
    private int unseenCount = 0;

    /**
     * Stays null until loadAd runs. InboxAdapter's constructor checks for null to decide whether
     * to request an ad or to reuse the one already loaded.
     */
    private PrineRelView prineRelView;

    public UserInboxFragment() {
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is called with attachToRoot set to false because the fragment manager adds
        // the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_user_inbox, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * updateViewVisibility only treats values above zero as likes, so -1 (no reply yet) and 0 both
     * count as "no likes".
     */
    private int likerCount = -1; //-1 means the api didn't return yet. 0+ means it did and it has value here

    @Override
    public void onDestroy() {
        CommonUtils.logVerbose(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The listeners are detached only when a context exists; the unseen count listener
        // attached in onViewCreated is detached by its key.
        ApiManager.detachUnseenCountListener(TAG);
        Context context = getContext();
        if (context != null) {
            // These two listeners are detached when the view is destroyed, not in onDestroy,
            // because setupLists attaches them again each time a view is created.
            ApiManager.getInstance(context).detachConversationStatusListener();
            ApiManager.getInstance(context).detachMatchesListener();
        }
        // The log line records whether the context was already gone, which is the case in which
        // the two listeners above were left attached.
        CommonUtils.logVerbose(TAG, "onDestroyView " + (context == null));
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The drain happens only when an adapter exists. Before the first conversation result,
        // pending sender ids stay queued for a later resume.
        if (getContext() != null) {
            if (inboxAdapter != null) {
                // Removes conversations whose sender ids were queued elsewhere in the app;
                // matching is by id, ignoring case. The visibility is recomputed so an emptied
                // list switches to the no-messages panel.
                inboxAdapter.removeConversations(CommonUtils.drainPendingMessages());
                updateViewVisibility();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // setupLists runs first so the matches and conversation loading flags are set before any
        // listener callback can clear them.
        setupLists();

        // The unseen-count callback may arrive off the main thread, so it posts to the UI thread
        // before touching fields or views. Only the likes figure is used, and the other three
        // counts are only logged.
        ApiManager.getInstance(getContext()).attachUnseenCountListener(TAG, new ApiManager.UnseenCountListener() {
            @Override
            public void onUpdate(int conversations, int likes, int matches, int profileViews) {
                CommonUtils.logVerbose(getLogTag(), "attachUnseenCountListener.onUpdate conversations" + conversations + " likes" + likes + " matches" + matches + " profileView" + profileViews);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached()) {
                                return;
                            } else {
                                // Acting only when the likes value changes avoids redrawing the
                                // matches strip for updates that change only other counts.
                                if (likes != unseenCount) {
                                    unseenCount = likes;
                                    if (matchesAdapter != null) {
                                        updateUnseenCount(unseenCount);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

        // Set before the request so that updateViewVisibility keeps the matches strip hidden until
        // the count is known.
        loadingLikers = true;

        ApiManager.getInstance(getContext()).getLikerCount(new ApiManager.LikerCountListener() {
            @Override
            public void gotTotalLikers(int totalLikers) {
                // Stored on the callback thread; it is read only by updateViewVisibility, which
                // runs after the UI-thread hop below.
                likerCount = totalLikers;

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached()) {
                                return;
                            }
                            // Clearing the flag and recomputing can reveal the matches strip or
                            // the empty panel, depending on the other two flags.
                            loadingLikers = false;
                            updateViewVisibility();
                        }
                    });
                }
            }
        });
    }

    private void setupLists() {
        // Without a context nothing is set up: no layout managers, listeners or decorations. The
        // loading flags keep their initial true values.
        if (getContext() == null) {
            return;
        }


        // Matches scroll sideways and conversations stack vertically. Turning off nested scrolling
        // on both lets the outer NestedScrollView scroll the whole screen as one.
        recyclerViewUserMatches.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewUserMatches.setNestedScrollingEnabled(false);
        recyclerViewInbox.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerViewInbox.setNestedScrollingEnabled(false);

        // Pull-to-refresh stays disabled until updateViewVisibility shows content and enables it.
        swipeRefreshLayout.setEnabled(false);

        // The refresh gesture fetches nothing. After one second it hides the indicator and leaves
        // the layout enabled, and fresh data arrives only through the attached listeners.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        // Bound to the matches list's horizontal layout manager. It is attached to the list only
        // after the first matches arrive.
        matchesScrollListener = new EndlessScrollListener((LinearLayoutManager) recyclerViewUserMatches.getLayoutManager()) {
            @Override
            public void onLoadMore() {

            }
        };

        matchesScrollListener.setPageSize(20);

        loadingMatches = true;

        // The match listener first delivers the full list through gotInitialMatches, then
        // incremental changes through gotMatchUpdates; any failure goes to onError.
        ApiManager.getInstance(getContext()).attachMatchesListener(new ApiManager.MatchUpdateListener() {
            @Override
            public void gotInitialMatches(final ApiManager.MatchItem[] matches) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached()) {
                                return;
                            } else {
                                loadingMatches = false;

                                // A first result creates the adapter. A repeat, such as after the
                                // view is recreated, adds to the adapter kept from before.
                                if (matchesAdapter == null) {
                                    matchesAdapter = new MatchListAdapter(new ArrayList<>(Arrays.asList(matches)), getContext());
                                } else {
                                    matchesAdapter.addMatches(new ArrayList<>(Arrays.asList(matches)));
                                }

                                // The adapter is rebound to the current list, given the stored
                                // unseen count and reset to not loading. Old scroll listeners are
                                // cleared before adding this one, so repeated initial results
                                // never stack duplicate listeners.
                                matchesAdapter.setRecyclerView(recyclerViewUserMatches);
                                recyclerViewUserMatches.setAdapter(matchesAdapter);
                                matchesAdapter.setUnseenLikeCount(unseenCount);
                                matchesScrollListener.setLoading(false);
                                recyclerViewUserMatches.clearOnScrollListeners();
                                recyclerViewUserMatches.addOnScrollListener(matchesScrollListener);
                                // loadingMatches is already false at this point, so the strip can
                                // appear if there are matches or likes.
                                updateViewVisibility();
                            }
                        }
                    });
                }
            }

            @Override
            public void gotMatchUpdates(final ApiManager.MatchItem[] updates) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached()) {
                                return;
                            } else {
                                // Updates that arrive before the initial list have no adapter to
                                // go to; they are logged and dropped.
                                if (matchesAdapter != null) {
                                    matchesAdapter.addMatches(new ArrayList<>(Arrays.asList(updates)));
                                } else {
                                    CommonUtils.logError(getLogTag(), "userMatchesAdapter was null");
                                }

                                updateViewVisibility();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final ApiError error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached()) {
                                return;
                            } else {
                                // An error still ends the loading state, so the screen leaves the
                                // spinner even without matches.
                                loadingMatches = false;
                                updateViewVisibility();

                                // The toast appears only when the error carries a non-empty
                                // message; other errors change visibility alone.
                                if (error != null && error.getMessage() != null && !error.getMessage().isEmpty()) {
                                    CommonUtils.showToast(getContext(), error.getMessage(), Toast.LENGTH_LONG);
                                }
                            }
                        }
                    });
                }
            }
        });

        if (getContext() != null) {
            // 8 dp is converted to pixels for the spacing. The decoration is added only when the
            // list has none, so a second setupLists on the same view does not double the gaps.
            int spacingInPixels = (int) CommonUtils.dpToPixels(8, getContext());
            if (recyclerViewUserMatches.getItemDecorationCount() == 0) {
                recyclerViewUserMatches.addItemDecoration(new SpacingItemDecoration(spacingInPixels, 0, false, getContext().getResources().getInteger(R.integer.isMobile) == 0));
            }
        }

        inboxScrollListener = new PagedScrollListener() {
            @Override
            public void onLoadMore() {
            }
        };

        inboxScrollListener.setPageSize(20);

        // While the conversation list is hidden, its placeholder text pulses to show that loading
        // is under way.
        if (linearLayoutInbox.getVisibility() != View.VISIBLE) {
            Animation pulseAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
            textViewLoveBirdConversation.startAnimation(pulseAnimation);
        }

        loadingConversations = true;

        // The conversation listener follows the same order as the match listener: initial
        // statuses, then updates, then errors. Each step hops to the UI thread and checks
        // isDetached.
        ApiManager.getInstance(getContext()).attachConversationStatusListener(new ApiManager.ConversationStatusListener() {
            @Override
            public void gotInitialStatuses(final ConversationStatus[] resultList) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached()) {
                                return;
                            } else {
                                // As with matches, an adapter surviving a view rebuild takes the
                                // new statuses by merge, so rows already present are replaced by
                                // id rather than repeated.
                                if (inboxAdapter == null) {
                                    inboxAdapter = new InboxAdapter(new ArrayList<>(Arrays.asList(resultList)));
                                } else {
                                    inboxAdapter.addConversations(new ArrayList<>(Arrays.asList(resultList)));
                                }

                                // The paged listener gets the inbox list but is set on the scroll
                                // view, because the list's own scrolling is off and only the
                                // NestedScrollView reports scroll changes.
                                inboxAdapter.setRecyclerView(recyclerViewInbox);
                                inboxScrollListener.setLoading(false);
                                inboxScrollListener.setRecyclerView(recyclerViewInbox);
                                scrollView.setOnScrollChangeListener(inboxScrollListener);
                                recyclerViewInbox.setAdapter(inboxAdapter);
                                // The flag is cleared only after the adapter is set, so
                                // updateViewVisibility sees the real conversation count.
                                loadingConversations = false;
                                updateViewVisibility();
                            }
                        }
                    });
                }
            }

            @Override
            public void gotStatusUpdates(final ConversationStatus[] updates) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached()) {
                                return;
                            } else {
                                // Empty batches, and batches that arrive before any adapter
                                // exists, are skipped; the visibility is recomputed either way.
                                if (updates != null && updates.length > 0 && inboxAdapter != null) {
                                    inboxAdapter.addConversations(new ArrayList<>(Arrays.asList(updates)));
                                }
                                updateViewVisibility();
                            }
                        }
                    });
                }

            }

            @Override
            public void onError(ApiError error) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDetached()) {
                                return;
                            } else {
                                // With the flag cleared and no conversations, updateViewVisibility
                                // shows the no-messages panel instead of the pulsing placeholder.
                                loadingConversations = false;
                                updateViewVisibility();
                            }
                        }                    });
                }
            }
        });

        if (getContext() != null) {
            int spacingInPixels = (int) CommonUtils.dpToPixels(8, getContext());
            if (recyclerViewInbox.getItemDecorationCount() == 0) {
                recyclerViewInbox.addItemDecoration(new SpacingItemDecoration(spacingInPixels, 1, false, getContext().getResources().getInteger(R.integer.isMobile) == 0));
            }
        }


    }

    private void updateUnseenCount(int newCount) {
        // A value of -2 is ignored; any other value is handed to the matches adapter.
        if (newCount != -2) {
            if (matchesAdapter != null) {
                matchesAdapter.setUnseenLikeCount(newCount);

                if (recyclerViewUserMatches != null) {
                    // The notify is posted to the list so it runs outside the current layout pass.
                    // Only position 0 is rebound after the count changes.
                    recyclerViewUserMatches.post(new Runnable() {
                        @Override
                        public void run() {
                            matchesAdapter.notifyItemChanged(0);
                        }
                    });
                }
            }
        }
    }

    private void loadAd() {
        // The ad callbacks use the activity and the adapter, so nothing is requested once the
        // fragment has left its activity.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // The binder maps the ad SDK's parts (icon, headline, body, call to action, attribution,
        // background image, privacy icon) onto view ids in the inbox ad layout.
        PrineRelViewBinder binder = new PrineRelViewBinder.Builder(R.layout.view_inbox_native_ad)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_text_headline)
                .callToActionId(R.id.ad_text_call_to_action)
                .textId(R.id.ad_text_body)
                .attributionId(R.id.ad_text_attribution)
                .backImageId(R.id.ad_image_background)
                .privacyIconId(prinerel.sdk.R.id.ad_privacy_icon)
                .isRoundedMode(false)
                .isFixed(false)
                .build();

        // The view is created with the zone id from resources and the number 90. onFail only logs
        // the code it receives.
        prineRelView = new PrineRelView(getActivity(), getString(R.string.prinerel_zone_id), 90, new PrineRelViewListener() {
            @Override
            public void onFail(int i) {
                CommonUtils.logError("InboxFragment", "inbox prinerel onFail " + i);
            }

            @Override
            public void onReady(String s, int i, View view) {
                //check fragment is attached
                if (getActivity() == null) {
                    return;
                }
                // With an adapter in place, an "ad_item" row goes in at position 0.
                // getItemViewType turns that id into the ad view type, and the comparator keeps it
                // first on every later merge.
                if (inboxAdapter != null && inboxAdapter.getConversations() != null) {
                    ConversationStatus adStatus = new ConversationStatus("ad_item",null,true,null,null);
                    inboxAdapter.getConversations().add(0, adStatus);
                    inboxAdapter.notifyItemInserted(0);
                } else {
                    // When no adapter exists yet, an empty one is created and the inbox is forced
                    // visible. Its constructor sees prineRelView as loaded and inserts the ad row
                    // into the new list.
                    inboxAdapter = new InboxAdapter(new ArrayList<ConversationStatus>());
                    recyclerViewInbox.setAdapter(inboxAdapter);
                    // The inbox is forced visible and the no-messages panel hidden so the lone ad
                    // row shows even before any conversations load.
                    linearLayoutInbox.setVisibility(View.VISIBLE);
                    linearLayoutInboxMessagesEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(String s) {

            }
        }, binder);

        // Loading is asynchronous; the result comes back through onReady or onFail above.
        prineRelView.load();
    }

    /**
     * All three flags start true and each is cleared when its first result or error arrives.
     * updateViewVisibility reads them together.
     */
    private boolean loadingConversations = true;
    private boolean loadingMatches = true;
    private boolean loadingLikers = true;

    private void updateViewVisibility() {
        // The count includes the "ad_item" row, so a list holding only the ad counts as having
        // conversations.
        boolean hasConversations = (inboxAdapter != null && inboxAdapter.getConversationCount() > 0);
        boolean hasMatches = (matchesAdapter != null && matchesAdapter.getItemCount() > 0);
        boolean hasLikes = likerCount > 0;

        // The spinner shows only while conversations are still loading and matches or likers are
        // still loading too. For example, with conversations done but matches pending this gives
        // (true || false) && false = false, so the main layout appears.
        boolean showSpinner = (loadingMatches || loadingLikers) && loadingConversations;

        if (showSpinner) {
            // when loading, show the spinner and nothing else
            if (getActivity() != null) {
                textViewLoveBird.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pulse));
                textViewLoveBird.setVisibility(View.VISIBLE);
                constraintLayoutInboxEmpty.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.GONE);
                swipeRefreshLayout.setEnabled(false);
            }
        } else {
            // not loading

            if (getActivity() != null) {
                textViewLoveBird.clearAnimation();
                textViewLoveBird.setVisibility(View.GONE);
                // The empty-inbox panel needs all three loads finished and no conversations, no
                // matches and no likers.
                if (!loadingMatches && !loadingLikers && !loadingConversations && !hasConversations && !hasMatches && !hasLikes) {
                    constraintLayoutInboxEmpty.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setEnabled(false);
                } else {
                    constraintLayoutInboxEmpty.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setEnabled(true);

                    // && binds tighter than ||, so this reads (!hasMatches && !hasLikes) ||
                    // loadingMatches || loadingLikers. Example: no matches but likerCount 3, and
                    // both loads done, gives false || false || false, so the strip shows.
                    if (!hasMatches && !hasLikes || loadingMatches || loadingLikers) {
                        textViewNewMatches.setVisibility(View.GONE);
                        recyclerViewUserMatches.setVisibility(View.GONE);
                    } else {
                        textViewNewMatches.setVisibility(View.VISIBLE);
                        recyclerViewUserMatches.setVisibility(View.VISIBLE);
                    }

                    // The conversation area has three states, checked in order: still loading
                    // shows the pulsing placeholder, then a list with rows shows the inbox, and
                    // anything else shows the no-messages panel.
                    if (loadingConversations == true) {
                        textViewLoveBirdConversation.setVisibility(View.VISIBLE);
                        textViewLoveBirdConversation.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.pulse));
                        linearLayoutInboxMessagesEmpty.setVisibility(View.GONE);
                        linearLayoutInbox.setVisibility(View.GONE);
                    } else if (hasConversations) {
                        textViewLoveBirdConversation.clearAnimation();
                        textViewLoveBirdConversation.setVisibility(View.GONE);
                        linearLayoutInboxMessagesEmpty.setVisibility(View.GONE);
                        linearLayoutInbox.setVisibility(View.VISIBLE);
                    } else {
                        textViewLoveBirdConversation.clearAnimation();
                        textViewLoveBirdConversation.setVisibility(View.GONE);
                        linearLayoutInboxMessagesEmpty.setVisibility(View.VISIBLE);
                        linearLayoutInbox.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * An inner, non-static class, so it reads the fragment's prineRelView and activity and can
     * call loadAd. It keeps the list passed to it as its own backing list and mutates that same
     * list.
     */
    public class InboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private RecyclerView recyclerView;
        private ArrayList<ConversationStatus> conversations;
        private HashMap<String, UserProfile> profileCache = new HashMap<>();
        private Activity activity;

        public InboxAdapter(ArrayList<ConversationStatus> conversationStatuses) {
            conversations = conversationStatuses;
            // The activity is captured once, at construction. Binds and clicks use this reference,
            // not the fragment's current one.
            activity = getActivity();

            boolean loadAd = false;
            // The session's ad settings decide whether the inbox shows an ad. With no settings the
            // ad is skipped.
            WelcomeSettings welcomeSettings = CommonUtils.getSessionData(activity);
            if (welcomeSettings != null && welcomeSettings.getApiAdSettings() != null) {
                loadAd = welcomeSettings.getApiAdSettings().showOnInbox;
            }

            // The ad request runs only once per fragment, when prineRelView is still null. A later
            // adapter reuses the already loaded view by putting an "ad_item" row at the top; if
            // the view exists but has not loaded, no row is added.
            if (loadAd) {
                if (prineRelView == null) {
                    loadAd();
                } else if (prineRelView.isAdLoaded()) {
                    ConversationStatus adStatus = new ConversationStatus("ad_item",null,false,null,null);
                    conversationStatuses.add(0, adStatus);
                }
            }
        }

        /**
         * The comparator puts the "ad_item" row first, then orders by updatedAt from newest to
         * oldest, with missing dates last. If A is earlier than B, compareTo is negative and the
         * minus makes it positive, so B sorts first. Every element must have a non-null id.
         */
        private void sortConversations() {
            Collections.sort(conversations, new Comparator<ConversationStatus>() {
                @Override
                public int compare(ConversationStatus a, ConversationStatus b) {
                    boolean ad1 = a.getId().equals("ad_item");
                    boolean ad2 = b.getId().equals("ad_item");
                    if (ad1 || ad2) {
                        return ad1 ? -1 : 1;
                    }

                    Date dateA = a.getUpdatedAt();
                    Date dateB = b.getUpdatedAt();

                    if (dateA == null && dateB == null) {
                        return 0;
                    }

                    if (dateA == null) {
                        return 1;
                    }

                    if (dateB == null) {
                        return -1;
                    }

                    return -dateA.compareTo(dateB);
                }
            });
        }

        /**
         * Merges rather than replaces, so conversations already in the list are updated in place
         * by id.
         */
        public void addConversations(ArrayList<ConversationStatus> newConversations) {
            mergeConversations(newConversations, false);
        }

        public ArrayList<ConversationStatus> getConversations() {
            return conversations;
        }

        public int getConversationCount() {
            return conversations != null ? conversations.size() : 0;
        }

        /**
         * Each incoming status is matched by id against the current order. A match replaces the
         * old entry, the list is re-sorted, and the adapter is told about the move and the change.
         * A new id is appended, sorted and notified as an insert at its sorted position. Example:
         * [ad, X at 5, Y at 3] plus Y at 9 gives index 2; after sorting, Y is at 1, so
         * notifyItemMoved(2,1) then notifyItemChanged(1).
         */
        public void mergeConversations(ArrayList<ConversationStatus> newConversations, boolean replaceAll) {
            if (conversations == null) {
                // With no list yet, the new one is adopted as is, without sorting or notifying.
                conversations = newConversations;
            } else {
                // convert current conversations to userIds only
                ArrayList<String> newUserIds = new ArrayList<>();
                HashMap<String, ConversationStatus> currentConversations = new HashMap<>();

                for (int i = 0; i < conversations.size(); i++) {
                    ConversationStatus status = conversations.get(i);
                    String userId = status.getId();
                    currentConversations.put(userId, status);
                    newUserIds.add(userId);
                }

                int currentConversationCount = conversations.size();

                // loop on the new conversations and do a quick compare to find existing conversations

                for (int i = 0; i < newConversations.size(); i++) {
                    ConversationStatus newConversation = newConversations.get(i);
                    String newUserId = newConversation.getId();
                    // A duplicate id later in the same batch finds the entry placed earlier and
                    // replaces it, so each id appears only once.
                    int index = newUserIds.indexOf(newUserId);

                    if (index >= 0) {
                        // update existing, use the index to update the item in the original list
                        conversations.set(index, newConversation);
                        sortConversations();
                        int newIndex = conversations.indexOf(newConversation);
                        notifyItemMoved(index, newIndex);
                        notifyItemChanged(newIndex);
                    } else {
                        // update new, add item to the original list
                        conversations.add(newConversation);
                        sortConversations();
                        int newIndex = conversations.indexOf(newConversation);
                        notifyItemInserted(newIndex);
                    }

                    currentConversations.put(newUserId, newConversation);

                    // reset the list, the order may have changed after sorting
                    newUserIds = new ArrayList<>();
                    for (ConversationStatus curCon : conversations) {
                        newUserIds.add(curCon.getId());
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // When showFooter is set, one extra row is counted past the last conversation.
            return showFooter ? getConversationCount() + 1 : getConversationCount();
        }

        private boolean showFooter;

        @Override
        public int getItemViewType(int position) {
            // View type 3 serves both the empty row and the footer, and onCreateViewHolder turns
            // both into an EmptyViewHolder. Type 4 is the ad row, and 0 is a conversation.
            if (getConversationCount() == 0) {
                return 3; //3 = empty view
            }

            if (position == getConversationCount() && showFooter) {
                return 3; // 3 = footer
            }
            if (conversations != null && conversations.get(position).getId().equals("ad_item")) {
                return 4; //4 : ad view
            }

            return 0; // 0 = normal row
        }

        /**
         * Each sender id removes at most the first conversation whose id matches, ignoring case.
         * Nothing is removed when the adapter has no list set, or when there are no matches.
         */
        public void removeConversations(ArrayList<String> senderIds) {
            if (senderIds == null || senderIds.size() == 0) {
                return;
            }

            ArrayList<ConversationStatus> toBeRemoved = new ArrayList<>();

            for (String senderId : senderIds) {
                for (ConversationStatus status : conversations) {
                    if (senderId.equalsIgnoreCase(status.getId())) {
                        toBeRemoved.add(status);
                        break;
                    }
                }
            }

            if (recyclerView != null && toBeRemoved.size() > 0) {
                conversations.removeAll(toBeRemoved);
                // The list shrinks at once, while the full redraw is posted to the list's message
                // queue.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

        public void setRecyclerView(RecyclerView recyclerViewInbox) {
            recyclerView = recyclerViewInbox;
        }

        /**
         * Conversation rows take the profile from the cache or fetch it. A fetched profile is
         * applied only if the holder still sits at the position it was bound for, so a recycled
         * holder is not drawn with another user. A fetch that returns no profile or no uid hides
         * the row.
         */
        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ConversationViewHolder) {
                final ConversationViewHolder conversationViewHolder = (ConversationViewHolder) holder;
                ConversationStatus conversationStatus = conversations.get(position);

                if (activity != null && conversationStatus != null) {

                    if (!CommonUtils.isNullOrEmpty(conversationStatus.getId())) {
                        // gather user details for all these conversations
                        final String uid = conversationStatus.getId();

                        if (!profileCache.containsKey(uid)) {
                            ApiManager.getInstance(activity).getUserProfile(conversationStatus.getId(), new ApiManager.UserProfileListener() {
                                @Override
                                public void gotUserProfile(final UserProfile userProfile) {
                                    // Fetched profiles are applied only when the captured activity
                                    // is a MainActivity; otherwise the result is not cached.
                                    if (activity instanceof MainActivity) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (userProfile != null && userProfile.getUid() != null) {
                                                    // The cache key is the profile's own uid, so later
                                                    // binds find it only when that uid equals the
                                                    // conversation id.
                                                    profileCache.put(userProfile.getUid(), userProfile);

                                                    if (activity != null &&
                                                            !activity.isDestroyed() &&
                                                            holder.getAdapterPosition() == position) {

                                                        // user profile and holder haven't changed
                                                        if (!CommonUtils.isNullOrEmpty(userProfile.getProfilePicture())) {
                                                            ImageLoader.with(activity).load(userProfile.getProfilePicture()).into(conversationViewHolder.avatar);
                                                        }
                                                        if (!CommonUtils.isNullOrEmpty(userProfile.getName())) {
                                                            conversationViewHolder.nameView.setText(userProfile.getName());
                                                        }
                                                        conversationViewHolder.itemView.setVisibility(View.VISIBLE);
                                                    }
                                                } else if (holder.getAdapterPosition() == position) {
                                                    conversationViewHolder.itemView.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            UserProfile userProfile = profileCache.get(uid);

                            if (userProfile != null &&
                                    activity != null &&
                                    !activity.isDestroyed()) {

                                if (!CommonUtils.isNullOrEmpty(userProfile.getProfilePicture())) {
                                    ImageLoader.with(activity).load(userProfile.getProfilePicture()).into(conversationViewHolder.avatar);
                                }
                                if (!CommonUtils.isNullOrEmpty(userProfile.getName())) {
                                    conversationViewHolder.nameView.setText(userProfile.getName());
                                }
                                conversationViewHolder.itemView.setVisibility(View.VISIBLE);

                            }

                        }
                    }

                    // The last message and the unread dot are set on every bind, whether or not a
                    // profile is known yet.
                    conversationViewHolder.lastMessageView.setText(conversationStatus.getLastMessageText());
                    conversationViewHolder.unreadIndicator.setVisibility(conversationStatus.isSeen() ? View.GONE : View.VISIBLE);
                }
                conversationViewHolder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null) {
                            Intent intent = new Intent(activity, MessageActivity.class);
                            // The click reads the holder's current position, not the bound one,
                            // because merges may have re-sorted the list since the bind.
                            int position = holder.getAdapterPosition();
                            // A row whose data changed and is not laid out again has no position.
                            if (position == RecyclerView.NO_POSITION) return;
                            ConversationStatus status = conversations.get(position);
                            // The extra holds the cached profile for that row's id, serialized by
                            // CommonUtils.toJson.
                            intent.putExtra("userProfile", CommonUtils.toJson(profileCache.get(status.getId())));
                            activity.startActivity(intent);
                        }
                    }
                });
            }
            else if (holder instanceof AdViewHolder && prineRelView != null) {
                final AdViewHolder adViewHolder = (AdViewHolder) holder;
                //check if the holder is already set with the ad view
                View v = adViewHolder.container.getChildAt(0);
                if (v == prineRelView.getView()) {
                    CommonUtils.logVerbose("Prinerel Inbox", "Holder already has the view no need to change it");
                    return;
                }
                //else update the holder with the new ad view
                CommonUtils.logVerbose("Prinerel Inbox", "Just reusing holder, changing content");
                adViewHolder.container.removeAllViews();
                if (prineRelView != null && prineRelView.getView() != null && prineRelView.getView().getParent() != null) {
                    ((ViewGroup) prineRelView.getView().getParent()).removeView(prineRelView.getView());
                }
                adViewHolder.container.addView(prineRelView.getView());

                // The cast requires the container to be a RelativeLayout, whose addView gives the
                // child RelativeLayout params so it can be centered.
                RelativeLayout.LayoutParams ip = (RelativeLayout.LayoutParams) prineRelView.getView().getLayoutParams();
                ip.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Types 3 and 4 get their own layouts. Every other type, in practice 0, is inflated as
            // a conversation row.
            if (viewType == 3) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_empty, viewGroup, false);
                return new EmptyViewHolder(v);
            } else if (viewType == 4) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_ad_list, viewGroup, false);
                return new AdViewHolder(v);
            }

            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_inbox, viewGroup, false);
            return new InboxAdapter.ConversationViewHolder(v);
        }

        /**
         * Holds the row's views. root is the click target that opens the conversation.
         */
        public class ConversationViewHolder extends RecyclerView.ViewHolder  {
            public ConstraintLayout root;
            public ImageView avatar;
            public TextView nameView;
            public TextView lastMessageView;
            public View unreadIndicator;

            public ConversationViewHolder(View itemView) {
                super(itemView);

                root = itemView.findViewById(R.id.constraint_layout_user_inbox_row);
                CardView cardView = itemView.findViewById(R.id.card_view);
                avatar = itemView.findViewById(R.id.image_view_user_image);
                nameView = itemView.findViewById(R.id.text_view_name);
                lastMessageView = itemView.findViewById(R.id.text_view_info);
                unreadIndicator = itemView.findViewById(R.id.view_unread_indicator);
            }
        }

        /**
         * A bare row used for the empty and footer positions; it has no data to bind.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds the container into which onBindViewHolder moves the shared ad view.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {
            public ViewGroup container;

            public AdViewHolder(View itemView) {
                super(itemView);
                container = (ViewGroup) itemView.findViewById(R.id.prinerel_ad_container);
            }
        }
    }
}
