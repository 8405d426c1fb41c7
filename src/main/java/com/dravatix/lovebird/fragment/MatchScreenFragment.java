/*
 * Shows a feed of user profiles one at a time on a card. Each card has a pager over that profile's
 * media and buttons to like, dismiss or message. A like or dismiss first calls the API, then plays
 * a shine animation; the animation's end listener calls showNextProfile. That method advances
 * currentIndex, may swap the card for an ad, prefetches more feed near the end, and fades the
 * pager out and back in to rebind the adapter. One shared ExoPlayer plays video pages and is
 * released on page change and detach. The UI-thread callbacks all share userProfiles, mediaItems,
 * currentIndex and actionInProgress.
 */
package com.dravatix.lovebird.fragment;

import prinerel.sdk.PrineRelView;
import prinerel.sdk.PrineRelViewBinder;
import prinerel.sdk.listener.PrineRelViewListener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import angtrim.com.fivestarslibrary.FiveStarsDialog;
import angtrim.com.fivestarslibrary.NegativeReviewListener;
import angtrim.com.fivestarslibrary.ReviewListener;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.dravatix.lovebird.LoveBirdApplication;
import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.FeedbackActivity;
import com.dravatix.lovebird.activity.MatchedActivity;
import com.dravatix.lovebird.activity.MessageActivity;
import com.dravatix.lovebird.adapter.ProfilePagerAdapter;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.utilities.ProfileTracker;
import com.dravatix.lovebird.utilities.PrefsManager;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fragment owns the profile list, the ad view and the single player instance; the views below
 * are only usable after onCreateView has bound them.
 */
public class MatchScreenFragment extends Fragment {

    private static final String TAG = MatchScreenFragment.class.getSimpleName();

    /**
     * These fields are injected by ButterKnife.bind in onCreateView and stay null until then.
     */
    @BindView(R.id.cardview_match) CardView cardViewMatch;
    @BindView(R.id.text_lovebird) TextView textViewLoveBird;
    @BindView(R.id.fragment_matchscreen_viewpager) ViewPager viewPagerMatch;
    @BindView(R.id.ImageButton_match_like) ImageButton imageButtonMatchLike;
    @BindView(R.id.ImageButton_match_dismiss) ImageButton imageButtonMatchDismiss;
    @BindView(R.id.ImageButton_match_message) ImageButton imageButtonMatchMessage;
    @BindView(R.id.textView_user_highlight) TextView textViewUserHighlight;
    @BindView(R.id.textView_user_info) TextView textViewUserInfo;
    @BindView(R.id.circlepageindicator) CirclePageIndicator circlePageIndicator;
    @BindView(R.id.button_dismiss_animation) ShineButton buttonDismissAnimation;
    @BindView(R.id.button_heart_animation) ShineButton buttonHeartAnimation;
    /**
     * cardViewAd is shown in place of cardViewMatch when showNextProfile decides an ad is due;
     * viewAd receives the ad view delivered by the ad SDK's onReady callback.
     */
    @BindView(R.id.card_view_ad) CardView cardViewAd;
    @BindView(R.id.viewad) LinearLayout viewAd;

    @BindView(R.id.imageview_online) ImageView onlineImageView;
    @BindView(R.id.imageview_verified) ImageView verifiedImageView;

    /**
     * Set only when the first feed request returns a non-empty array; loadMoreProfiles later
     * appends to it with duplicates removed by uid, and it is never shrunk.
     */
    private ArrayList<UserProfile> userProfiles;
    /**
     * Holds the non-null media entries of the current profile; pager positions index into it, and
     * it is rebuilt as a new list for each profile shown.
     */
    private ArrayList<UserProfile.UserMedia> mediaItems;
    private ProfilePagerAdapter profileAdapter;
    /**
     * Index into userProfiles of the profile on screen; it can reach userProfiles.size(), which
     * showNextProfile treats as the end of the feed.
     */
    private int currentIndex = 0;
    /**
     * Holds the matched flag from the last successful like; the heart animation's end listener
     * reads it to decide whether to open MatchedActivity.
     */
    private boolean liked = false;
    /**
     * Fetched lazily in onViewCreated before the feed request, so trackProfiles can rely on it
     * being set by the time any feed result arrives.
     */
    private ProfileTracker profileTracker = null;
    /**
     * Counts profile advances; with adInterval 3 the ad card is considered on the 3rd, 6th, 9th
     * advance and so on.
     */
    private int adCounter = 0;
    private int adInterval = 3;

    /**
     * Created by loadAd and replaced each time an ad is clicked; showNextProfile shows the ad card
     * only when this exists and reports a loaded ad.
     */
    private PrineRelView prineRelView;
    private boolean adsEnabled;

    /**
     * These views belong to the pager page whose video is playing; bindPlayer or playVideoAt set
     * them, and playerListener toggles their visibility as the player state changes.
     */
    public PlayerView playerView;
    public ImageView placeholderImageView;
    public ImageView bufferingImageView;
    /**
     * Null whenever released; initPlayer builds a new one on demand, so at most one player exists
     * at a time.
     */
    private SimpleExoPlayer player;

    /**
     * Set on a like or dismiss tap and cleared only once an adapter is bound for the next profile;
     * while true, page selections are ignored so the old profile's video is not started
     * mid-transition.
     */
    boolean actionInProgress = false;

    /**
     * Hides the ad card and brings the profile card back; cardViewAd is null-checked here but
     * cardViewMatch is not.
     */
    @OnClick void closeAd() {
        if (cardViewAd != null) {
            // Dismiss Ad
            cardViewAd.setVisibility(View.GONE);
        }
        cardViewMatch.setVisibility(View.VISIBLE);
    }

    /*****************************************
     *  Button Handlers
     *****************************************/

    @OnClick void dismissMatch() {
        // All three buttons are disabled before the request so repeated taps cannot send a second
        // dislike; they are enabled again on error here, or after the dismiss animation via
        // showNextProfile.
        actionInProgress = true;
        imageButtonMatchDismiss.setEnabled(false);
        imageButtonMatchMessage.setEnabled(false);
        imageButtonMatchLike.setEnabled(false);
        // The dislike request is sent only when there is a current profile with a uid.
        if (getContext() != null && userProfiles != null
                && currentIndex < userProfiles.size()
                && userProfiles.get(currentIndex) != null
                && userProfiles.get(currentIndex).uid != null) {
            String userId = userProfiles.get(currentIndex).uid;
            // The callbacks post their UI work through runOnUiThread and skip it when the activity
            // is gone.
            ApiManager.getInstance(getContext()).dislikeUser(userId, new ApiManager.ResultListener() {
                @Override
                public void onSuccess() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDetached()) {
                                    // Starting the animation is what advances the deck:
                                    // dismissAnimationListener.onAnimationEnd calls
                                    // showNextProfile.
                                    buttonDismissAnimation.showAnim();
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
                                if (!isDetached()) {
                                    // On failure the same profile stays on screen and the buttons
                                    // come back so the user can try again.
                                    imageButtonMatchDismiss.setEnabled(true);
                                    imageButtonMatchMessage.setEnabled(true);
                                    imageButtonMatchLike.setEnabled(true);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Hands the current profile to MessageActivity serialized as JSON under the "userProfile"
     * extra.
     */
    @OnClick void goToChat() {
        if (getContext() != null && userProfiles != null && userProfiles.get(currentIndex) != null) {
            Intent intent = new Intent(getContext(), MessageActivity.class);
            intent.putExtra("userProfile", CommonUtils.toJson(userProfiles.get(currentIndex)));
            startActivity(intent);
        }
    }

    @OnClick void likeMatch() {
        // Mirrors dismissMatch: buttons are locked for the duration of the request and the
        // animation.
        actionInProgress = true;
        imageButtonMatchLike.setEnabled(false);
        imageButtonMatchMessage.setEnabled(false);
        imageButtonMatchDismiss.setEnabled(false);
        if (getContext() != null && userProfiles != null
                && currentIndex < userProfiles.size()
                && userProfiles.get(currentIndex) != null
                && userProfiles.get(currentIndex).uid != null) {
            String userId = userProfiles.get(currentIndex).uid;
            ApiManager.getInstance(getContext()).likeUser(userId, new ApiManager.LikeActionListener() {
                @Override
                public void onSuccess(boolean matched) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDetached()) {
                                    // The match flag must be stored before the animation starts,
                                    // because heartAnimationListener reads it when the animation
                                    // ends.
                                    liked = matched;
                                    buttonHeartAnimation.showAnim();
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
                                if (!isDetached()) {
                                    // As with dismiss, a failed like leaves the profile in place
                                    // and re-enables the buttons.
                                    imageButtonMatchLike.setEnabled(true);
                                    imageButtonMatchMessage.setEnabled(true);
                                    imageButtonMatchDismiss.setEnabled(true);
                                }

                            }
                        });
                    }
                }
            });
        }
    }

    /*****************************************
     *  Activity Lifecycle
     *****************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // With request code 6532 and RESULT_OK the deck advances with no animation; nulls tell
        // showNextProfile there is no animation button to hide or replay.
        if (requestCode == 6532) {
            if (resultCode == Activity.RESULT_OK) {
                // Request code 666 is the one heartAnimationListener uses to start
                // MatchedActivity, so returning from the match screen can trigger the review
                // prompt.
                showNextProfile(null, null);
            }
        }

        else if (requestCode == 666) {
            // Review Check
            showReviewPrompt();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Ads are enabled?
        WelcomeSettings welcomeSettings = CommonUtils.getSessionData(getActivity());
        // Swipe ads are on only when the session settings carry ad settings with showOnSwipe set;
        // a missing session or missing ad settings turns them off.
        if (welcomeSettings != null && welcomeSettings.getApiAdSettings() != null && welcomeSettings.getApiAdSettings().showOnSwipe) {
            adsEnabled = true;
        } else {
            adsEnabled = false;
        }
        // Defaults to 3. It is replaced by the server value only when swipe ads are on. A server
        // value of 0 shows no ad card.
        adInterval = 3;
        if ((welcomeSettings != null) && (welcomeSettings.getApiAdSettings() != null) && (welcomeSettings.getApiAdSettings().showOnSwipe)) {
            adInterval = welcomeSettings.getApiAdSettings().numberOfShownProfilePer;
        }

        // The views must be bound here, because onViewCreated and every later callback use the
        // injected fields directly.
        View view = inflater.inflate(R.layout.fragment_match_screen,container,false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onPause() {
        // The card's video stops while the screen is away and plays on when it comes back.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            // Resuming playback is a no-op when no player exists, for example when the current
            // page is not a video.
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDetach() {
        // The player is released on detach so its decoder and network resources do not outlive the
        // fragment.
        releasePlayer();
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Request animation
        if (getActivity() != null) {
            // Each animation button is initialised with the activity before its listener is
            // attached; the listeners drive profile advancing when an animation ends.
            buttonHeartAnimation.init(getActivity());
        }
        if (getActivity() != null) {
            buttonDismissAnimation.init(getActivity());
        }

        buttonHeartAnimation.setOnAnimationStatusListener(heartAnimationListener);
        buttonDismissAnimation.setOnAnimationStatusListener(dismissAnimationListener);

        // Request user feed.
        if (getContext() != null) {

            // The ad starts loading alongside the feed, so one may be ready by the time adCounter
            // first reaches adInterval.
            loadAd();

            if (profileTracker == null) {
                profileTracker = ProfileTracker.getInstance(getContext());
            }
            // Start Love Bird logo animation
            Animation pulseAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
            // The logo pulses while the feed loads; the pulse is cleared and the logo hidden only
            // after a non-empty feed arrives.
            textViewLoveBird.startAnimation(pulseAnimation);
            // The first feed request replaces any existing list; later pages come through
            // loadMoreProfiles.
            ApiManager.getInstance(getContext()).getFeed(new ApiManager.FeedListener() {
                @Override
                public void onSuccess(UserProfile[] profiles) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The tab may have been replaced while the feed loaded.
                                if (isAdded()) {
                                    // A null or empty response leaves the pulsing logo up and the
                                    // profile card hidden.
                                    if (profiles != null && profiles.length > 0) {
                                        currentIndex = 0;
                                        // The list is rebuilt from scratch and the index reset, so
                                        // a feed that returns after a reload starts again at the
                                        // first profile.
                                        userProfiles = new ArrayList<>();
                                        mediaItems = new ArrayList<>();
                                        String[] jsonUsers = new String[profiles.length];
                                        for (int a = 0; a < profiles.length; a++) {
                                            final UserProfile profile = profiles[a];
                                            if (profile != null) {
                                                try {
                                                    // The JSON is used only for the verbose log below; a
                                                    // serialization failure leaves that slot null and
                                                    // does not stop the profile from being added.
                                                    String userString = CommonUtils.toJson(profile);
                                                    jsonUsers[a] = userString;
                                                } catch (Exception ignored) {
                                                }
                                                userProfiles.add(profile);
                                            }
                                        }
                                        CommonUtils.logVerbose(TAG, "getFeed users:" + Arrays.toString(jsonUsers));

                                        // Let's track user profile.
                                        ArrayList<UserProfile> userProfileList = new ArrayList<>(Arrays.asList(profiles));
                                        if (userProfileList.size() > 0) {
                                            trackProfiles(userProfileList);
                                        }

                                        if (userProfiles != null && userProfiles.size() > 0) {
                                            if (userProfiles.get(currentIndex) != null) {
                                                if (!isDetached()) {
                                                    UserProfile userProfile = userProfiles.get(currentIndex);
                                                    // User info is filled only when both name and
                                                    // birthday are present; otherwise the text view
                                                    // keeps its layout text.
                                                    if (userProfile.name != null && userProfile.getBirthday() != null) {
                                                        String birthdayString = CommonUtils.formatBirthday(userProfile);
                                                        textViewUserInfo.setText(String.format(getString(R.string.text_matchscreen_user_info), userProfile.name, birthdayString));
                                                    }
                                                    if (userProfile.highlight != null && !userProfile.highlight.equals("")) {
                                                        textViewUserHighlight.setText(userProfile.highlight);
                                                    }
                                                    if (currentIndex == userProfiles.size()) {
                                                        currentIndex = 0;
                                                    }

                                                    // The verified badge is shown or hidden explicitly,
                                                    // while the online badge is always hidden on this
                                                    // screen.
                                                    if (userProfile.verified) {
                                                        verifiedImageView.setVisibility(View.VISIBLE);
                                                    } else {
                                                        verifiedImageView.setVisibility(View.GONE);
                                                    }

                                                    onlineImageView.setVisibility(View.GONE);

                                                    // Setup view pager card
                                                    if (getContext() != null && userProfile.media != null && userProfile.media.length > 0) {
                                                        for (int a = 0; a < userProfile.media.length; a++) {
                                                            UserProfile.UserMedia media = userProfile.media[a];
                                                            if (media != null && mediaItems != null) {
                                                                mediaItems.add(media);
                                                            }
                                                        }
                                                        // The adapter is given this fragment and the current
                                                        // media list; fadeInView later reuses this same
                                                        // adapter for every following profile.
                                                        profileAdapter = new ProfilePagerAdapter(getContext(),userProfile,mediaItems,MatchScreenFragment.this, true);

                                                        viewPagerMatch.setAdapter(profileAdapter);
                                                        // Clearing the flag once the adapter exists lets
                                                        // page selections start and stop videos.
                                                        actionInProgress = false;
                                                        // The page listener is added only here; fadeInView
                                                        // swaps adapters but does not add it again.
                                                        viewPagerMatch.addOnPageChangeListener(pageChangeListener);
                                                        circlePageIndicator.setViewPager(viewPagerMatch);
                                                    }
                                                }
                                            }
                                        }

                                        // The dots are shown at 0.8 alpha only when there is more
                                        // than one media page; a single photo gives alpha 0.
                                        if (mediaItems.size() > 1) {
                                            circlePageIndicator.setAlpha(0.8f);
                                        } else {
                                            circlePageIndicator.setAlpha(0);
                                        }
                                        textViewLoveBird.clearAnimation();
                                        textViewLoveBird.setVisibility(View.GONE);
                                        cardViewMatch.setVisibility(View.VISIBLE);
                                    }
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
                                if (!isDetached()) {
                                    // Feed errors are shown as a short toast only when the error
                                    // carries a message.
                                    if (error != null && error.getMessage() != null && getContext() != null) {
                                        CommonUtils.showToast(getContext(), error.getMessage(), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /*****************************************
     *  OnPageChangeListener
     *****************************************/

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // Page changes are ignored while a like or dismiss action is in progress.
            CommonUtils.logVerbose(TAG, String.format("viewpager onPageSelected attempt position : %s", position));
            // Selections during a like or dismiss transition, or after detach, are dropped without
            // touching the player.
            if (isDetached() || actionInProgress) {
                return;
            }

            CommonUtils.logVerbose(TAG, String.format("viewpager onPageSelected position : %s", position));
            if (mediaItems != null && mediaItems.size() > position) {

                // The current player is always released first, so moving from a video page to a
                // photo page leaves nothing playing.
                releasePlayer();
                UserProfile.UserMedia media = mediaItems.get(position);

                // Only media whose type is 2 get a player; other pages just show their content
                // through the adapter.
                if (media != null && media.type == 2) {
                    playVideoAt(position);
                }
            } else {
                // A position past the media list is logged and ignored.
                CommonUtils.logError(TAG, String.format("viewpager onPageSelected failed position : %s", position));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int position) {

        }

    };

    /**
     * Only playback state changes are handled; the other callbacks are empty.
     */
    Player.EventListener playerListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            CommonUtils.logVerbose(TAG, "onPlayerStateChanged: playWhenReady = "
                    + String.valueOf(playWhenReady)
                    + " playbackState = " + playbackState);
            switch (playbackState) {
                case Player.STATE_ENDED: {
                    CommonUtils.logVerbose(TAG, "Playback ended!");
                    break;
                }
                // When the player is ready, the placeholder and the pulsing buffering image are
                // removed and the player view is revealed.
                case Player.STATE_READY: {
                    CommonUtils.logVerbose(TAG, "ExoPlayer ready! pos: " + player.getCurrentPosition());
                    if (placeholderImageView != null) {
                        placeholderImageView.setVisibility(View.GONE);
                    }
                    if (bufferingImageView != null) {
                        bufferingImageView.clearAnimation();
                        bufferingImageView.setVisibility(View.GONE);
                    }

                    final PlayerView pView = playerView;

                    if (pView != null) {
                        pView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                // While buffering, the placeholder stays up and the buffering image pulses until
                // STATE_READY hides both.
                case Player.STATE_BUFFERING: {
                    CommonUtils.logVerbose(TAG, "Playback buffering!");
                    if (placeholderImageView != null) {
                        placeholderImageView.setVisibility(View.VISIBLE);
                    }
                    if (bufferingImageView != null) {
                        bufferingImageView.setVisibility(View.VISIBLE);
                        bufferingImageView.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.pulse));
                    }
                    break;
                }
                case Player.STATE_IDLE: {
                    CommonUtils.logVerbose(TAG, "ExoPlayer idle!");
                    break;
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) { }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }
    };

    /**
     * onAnimationEnd runs when the heart animation ends and onAnimationStart when it starts.
     */
    ShineButton.OnAnimationStatusListener heartAnimationListener = new ShineButton.OnAnimationStatusListener() {
        @Override
        public void onAnimationEnd() {
            if (!isDetached()) {

                CommonUtils.logVerbose(TAG, "like - onAnimationEnd");
                // A like that produced a match opens MatchedActivity with request code 666, and
                // its result later triggers the review prompt.
                if (liked && getContext() != null && userProfiles != null
                        && userProfiles.get(currentIndex) != null) {
                    // We have a match, display match dialog.
                    Intent intent = new Intent(getContext(), MatchedActivity.class);
                    intent.putExtra("pageFrom", "matchScreen");
                    intent.putExtra("userProfile", CommonUtils.toJson(userProfiles.get(currentIndex)));
                    startActivityForResult(intent, 666);
                }

                // The deck advances whether or not a match was found, so the next profile is
                // already in place behind the match screen.
                showNextProfile(buttonHeartAnimation, imageButtonMatchLike);
            }
        }

        @Override
        public void onAnimationStart() {
            CommonUtils.logVerbose(TAG, "like - onAnimationStart");
            // The shine button is shown only while it animates; showNextProfile hides it again.
            buttonHeartAnimation.setVisibility(View.VISIBLE);
        }
    };

    ShineButton.OnAnimationStatusListener dismissAnimationListener = new ShineButton.OnAnimationStatusListener() {
        @Override
        public void onAnimationEnd() {
            if (!isDetached()) {
                CommonUtils.logVerbose(TAG, "dismiss - onAnimationEnd");
                // A dismiss always advances once its animation ends, provided the fragment is
                // still attached.
                showNextProfile(buttonDismissAnimation, imageButtonMatchDismiss);
            }
        }

        @Override
        public void onAnimationStart() {
            CommonUtils.logVerbose(TAG, "dismiss - onAnimationStart");
            buttonDismissAnimation.setVisibility(View.VISIBLE);
        }
    };

    /*****************************************
     *  Support Methods
     *****************************************/

    /**
     * Manages logic for animating user to the next.
     * @param button The button that is animating the screen transition.
     * @param actionButton The button that triggered the action.
     */
    private void showNextProfile(ShineButton button, ImageButton actionButton) {
        // When there is no list, or it is empty, the loading logo returns and the card is hidden.
        if (userProfiles != null && userProfiles.size() > 0) {
            // The index and the ad counter both move on every advance, including profiles that are
            // skipped for having no media.
            currentIndex++;
            adCounter += 1;

            // adInterval > 0 is checked before the modulo so a server value of 0 never divides by
            // zero. Example: with adInterval 3, adCounter 6 gives 6 % 3 == 0, so the ad card
            // replaces the profile card if an ad has loaded.
            if ((adCounter != 0) && (adInterval > 0) && (adCounter % adInterval == 0) && prineRelView != null && prineRelView.isAdLoaded()) {
                cardViewAd.setVisibility(View.VISIBLE);
                cardViewMatch.setVisibility(View.GONE);
            } else {
                cardViewAd.setVisibility(View.GONE);
                cardViewMatch.setVisibility(View.VISIBLE);
            }

            // Let's try to load more profiles before swipe go to 0.
            if (userProfiles.size() > 4 && currentIndex == (userProfiles.size() - 5)) {
                loadMoreProfiles();
            }
            // A valid next profile is shown; an index at or past the end falls through to the
            // exhausted state below.
            if (currentIndex < userProfiles.size() && userProfiles.get(currentIndex) != null) {
                UserProfile userProfile = userProfiles.get(currentIndex);
                if (getContext() != null && userProfile.media != null && userProfile.media.length > 0) {
                    // A fresh list is built for the new profile; fadeInView hands it to the
                    // adapter once the fade-out has hidden the pager.
                    mediaItems = new ArrayList<>();
                    for (int a = 0; a < userProfile.media.length; a++) {
                        UserProfile.UserMedia media = userProfile.media[a];

                        if (media != null && mediaItems != null) {
                            mediaItems.add(media);
                        }
                    }
                    // fadeInView later rebinds the adapter, resets the pager to page 0 and starts its
                    // video.
                    fadeOutView(viewPagerMatch);
                } else {
                    // A profile with no media cannot be shown on the pager, so it is skipped after
                    // re-enabling the buttons.
                    if (imageButtonMatchDismiss != null) {
                        imageButtonMatchDismiss.setEnabled(true);
                    }
                    if (imageButtonMatchMessage != null) {
                        imageButtonMatchMessage.setEnabled(true);
                    }
                    if (imageButtonMatchLike != null) {
                        imageButtonMatchLike.setEnabled(true);
                    }

                    // With an animation button, replaying the animation makes its end listener
                    // call showNextProfile again; without one, the method recurses directly.
                    // Either way the next profile is tried, and a run of media-less profiles is
                    // skipped one by one.
                    if (button != null) {
                        button.setVisibility(View.INVISIBLE);
                        button.showAnim();
                    } else {
                        showNextProfile(null,null);
                    }
                    return;
                }
            } else {
                // Past the end of the list, the loading logo is shown in place of the card.
                textViewLoveBird.setVisibility(View.VISIBLE);
                cardViewMatch.setVisibility(View.GONE);
            }
        } else {
            textViewLoveBird.setVisibility(View.VISIBLE);
            cardViewMatch.setVisibility(View.GONE);
        }

        // Common tail: the animation button is hidden and the action buttons are enabled while the
        // fade runs, though page selections stay ignored until fadeInView clears actionInProgress.
        if (button != null) {
            button.setVisibility(View.INVISIBLE);
        }
        if (imageButtonMatchDismiss != null) {
            imageButtonMatchDismiss.setEnabled(true);
        }
        if (imageButtonMatchMessage != null) {
            imageButtonMatchMessage.setEnabled(true);
        }
        if (imageButtonMatchLike != null) {
            imageButtonMatchLike.setEnabled(true);
        }
    }

    /**
     * Checks to see if the device should prompt user to leave a review.
     */
    private void showReviewPrompt() {
        try {
            // The dialog needs a live activity, so the prompt is skipped once detached.
            if (isDetached() || getActivity() == null) {
                return;
            }
            boolean isAsked = PrefsManager.getInstance(getActivity()).isRatingAsked();
            // The prompt is shown only when the rating has not yet been asked and this value is 1.
            int lovecoins = CommonUtils.getFullScreenMode(getActivity());
            if (!isAsked && lovecoins == 1) {
                final FiveStarsDialog ratingDialog = new FiveStarsDialog(getActivity(),null);
                ratingDialog.setTitle(getString(R.string.rate_title));
                ratingDialog.setRateText(getString(R.string.rate_subtitle));
                // Non-force mode is configured on the dialog before it is shown.
                ratingDialog.setForceMode(false);
                ratingDialog.setPositiveButtonText(getString(R.string.rate_review));
                ratingDialog.setNegativeButtonText(getString(R.string.rate_close));
                ratingDialog.setStarColor(getResources().getColor(R.color.credit_red));
                // The dialog is configured with 4. Ratings of 4 and 5 get the store popup in the
                // review listener.
                ratingDialog.setUpperBound(4);
                // On a negative review the rating is marked as asked and the user is sent to
                // FeedbackActivity.
                ratingDialog.setNegativeReviewListener(new NegativeReviewListener() {
                    @Override
                    public void onNegativeReview(int rate) {
                        CommonUtils.logVerbose("onNegativeReview", "onNegativeReview");
                        PrefsManager.getInstance(getActivity()).setRatingAsked(true);
                        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                        startActivity(intent);
                    }
                });
                // Ratings of 4 or 5 open a confirmation popup; only its positive button reports
                // the rating to the API, marks the rating as asked and opens the store. Any other
                // rating leaves the flag unset.
                ratingDialog.setReviewListener(new ReviewListener() {
                    @Override
                    public void onReview(int rate) {
                        CommonUtils.logVerbose("onReview", ""+rate);
                        if (rate == 4 || rate == 5) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.rate_popup_title);
                            builder.setMessage(R.string.rate_popup_msg);
                            builder.setPositiveButton(R.string.rate_popup_ask, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The result of reporting the rating is ignored in both
                                    // callbacks.
                                    ApiManager.getInstance(getActivity()).gaveRating(new ApiManager.ResultListener() {
                                        @Override
                                        public void onSuccess() { }
                                        @Override
                                        public void onError(ApiError error) { }
                                    });
                                    PrefsManager.getInstance(getActivity()).setRatingAsked(true);
                                    CommonUtils.openPlayStore(getActivity());
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }
                    }
                });
                ratingDialog.show();
            }
        } catch (Exception ignored) { }
    }

    /**
     * Tracks the given profiles.
     * @param users User profiles fetched.
     */
    private void trackProfiles(ArrayList<UserProfile> users) {
        // Each profile is passed to the tracker in list order; profileTracker must already be set,
        // which onViewCreated does before any feed request.
        UserProfile[] indices = users.toArray(new UserProfile[users.size()]);

        // Track each user profile
        for (UserProfile userProfile : indices) {
            profileTracker.track(userProfile);
        }
    }

    /**
     * Setup the animation that fades in the user media when a new profile is presented.
     * @param target The users media.
     */
    private void fadeInView(final View target) {
        // A 250 ms decelerating fade from 0 to 1; the new profile is bound in onAnimationStart, so
        // the pager is rebuilt while still transparent.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!isDetached()) {
                    if (circlePageIndicator != null) {
                        circlePageIndicator.setAlpha(0);
                    }
                    // Binding happens only when currentIndex still points at a real profile and an
                    // adapter exists.
                    if (target != null && currentIndex < userProfiles.size()
                            && userProfiles.get(currentIndex) != null && profileAdapter != null) {
                        target.setAlpha(0); //Hide while the new profile is bound
                        target.setVisibility(View.INVISIBLE);

                        final UserProfile userProfile = userProfiles.get(currentIndex);
                        // Setting the adapter again after changing its data makes the pager
                        // rebuild its pages for the new profile, and page 0 is selected without a
                        // scroll animation.
                        profileAdapter.setUserProfile(userProfile);
                        profileAdapter.setMediaItems(mediaItems);
                        profileAdapter.notifyDataSetChanged();
                        viewPagerMatch.setAdapter(profileAdapter);
                        // Clearing the flag here, once the new pages are bound, lets later swipes
                        // start videos again.
                        actionInProgress = false;
                        circlePageIndicator.setViewPager(viewPagerMatch);
                        viewPagerMatch.setCurrentItem(0, false);

                        // The first page is not reported through onPageSelected here, so a video
                        // on page 0 is started explicitly.
                        if (mediaItems != null && mediaItems.size() > 0) {
                            UserProfile.UserMedia media = mediaItems.get(0);
                            if (media != null && media.type == 2) {
                                playVideoAt(0);
                            }
                        }

                        // Update user info
                        if (userProfile.name != null && userProfile.getBirthday() != null) {
                            String birthdayString = CommonUtils.formatBirthday(userProfile);
                            textViewUserInfo.setText(String.format(getString(R.string.text_matchscreen_user_info), userProfile.name, birthdayString));
                        }
                        // For later profiles the highlight line shows the location, while the
                        // first profile from the feed shows its highlight field.
                        if (userProfile.location != null && !userProfile.location.equals("")) {
                            textViewUserHighlight.setText(userProfile.location);
                        }
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isDetached()) {

                    // The dots come back at 0.8 alpha only for profiles with more than one media
                    // page.
                    if (mediaItems != null && mediaItems.size() > 1) {
                        if (circlePageIndicator != null) {
                            circlePageIndicator.setAlpha(0.8f);    //Make visible after animation is done
                        }
                    }
                    if (target != null) {

                        target.setAlpha(1);    //Make visible after animation is done
                        target.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(animation);
    }

    /**
     * Setup the animation that fades out the user media when a new profile is presented.
     * @param target The users media.
     */
    private void fadeOutView(final View target) {
        // Waits 250 ms, then fades from 1 to 0 over 250 ms with acceleration. The chained fade-in
        // adds another 250 ms, so a profile change takes about 750 ms in all.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartOffset(250);
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is forced fully visible at the start so the fade begins from a known
                // state.
                if (target != null && !isDetached()) {
                    target.setAlpha(1); //Make visible while the animation runs
                    target.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the pager and dots before chaining into fadeInView keeps the rebinding in
                // fadeInView's start callback off screen.
                if (!isDetached()) {
                    if (circlePageIndicator != null) {
                        circlePageIndicator.setAlpha(0);    //Make invisible after animation is done
                    }
                    if (target != null && !isDetached()) {
                        target.setAlpha(0); //Make invisible after animation is done
                        target.setVisibility(View.INVISIBLE);
                    }
                    if (viewPagerMatch != null) {
                        fadeInView(viewPagerMatch);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.startAnimation(animation);
    }

    /**
     * Gets more profiles from the model API.
     */
    private void loadMoreProfiles() {
        // Fetches another feed page and appends only profiles not already present; currentIndex is
        // unchanged, so the profile on screen stays put.
        if (getContext() != null) {
            ApiManager.getInstance(getContext()).getFeed(new ApiManager.FeedListener() {
                @Override
                public void onSuccess(final UserProfile[] profiles) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The tab may have been replaced while the feed loaded.
                                if (isAdded()) {
                                    // A null or empty page is ignored without a message.
                                    if (profiles != null && profiles.length > 0) {

                                        // As in the first load, the JSON strings feed only the
                                        // verbose log.
                                        String[] jsonUsers = new String[profiles.length];
                                        for (int a = 0; a < profiles.length; a++) {
                                            final UserProfile profile = profiles[a];
                                            if (profile != null) {
                                                try {
                                                    String userString = CommonUtils.toJson(profile);
                                                    jsonUsers[a] = userString;
                                                } catch (Exception ignored) {
                                                }
                                            }
                                        }

                                        // Let check for duplicate.
                                        ArrayList<UserProfile> nonDuplicateUsers = new ArrayList<>();
                                        // Duplicates are found by uid against the whole existing
                                        // list. Example: existing a, b, c and response b, d add
                                        // only d. When userProfiles is null or empty nothing is
                                        // kept, and repeats within the response itself are not
                                        // compared with each other.
                                        for (UserProfile userProfile : profiles) {
                                            if ((userProfile != null) && (userProfiles != null) && (userProfiles.size() > 0)) {
                                                boolean isDuplicate = false;
                                                for (UserProfile userProfileItem: userProfiles) {
                                                    if (userProfileItem.uid.equals(userProfile.uid)) {
                                                        isDuplicate = true;
                                                        break;
                                                    }
                                                }

                                                if (!isDuplicate) {
                                                    nonDuplicateUsers.add(userProfile);
                                                }
                                            }
                                        }
                                        if (userProfiles != null) {
                                            userProfiles.addAll(nonDuplicateUsers);
                                        }
                                        // Only the newly added profiles are tracked, so profiles
                                        // already in the list are not tracked a second time.
                                        if (nonDuplicateUsers.size() > 0) {
                                            trackProfiles(nonDuplicateUsers);
                                        }

                                        CommonUtils.logVerbose(TAG, "getFeed users:" + Arrays.toString(jsonUsers));
                                        if (nonDuplicateUsers.size() > 0) {
                                            CommonUtils.logVerbose(TAG, "nonDuplicateUsers size: " + nonDuplicateUsers.size());
                                        }
                                        if (userProfiles != null && userProfiles.size() > 0) {
                                            CommonUtils.logVerbose(TAG, "userProfileList size: " + userProfiles.size());
                                        }
                                    }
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
                                if (!isDetached()) {
                                    // Errors appear as a toast only when the message is non-empty.
                                    if (error != null && !CommonUtils.isNullOrEmpty(error.getMessage())) {
                                        CommonUtils.showToast(getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void loadAd() {
        // An ad is requested only when swipe ads are enabled, the application instance exists and
        // both ad views are bound.
        if (adsEnabled && (LoveBirdApplication.getInstance() != null) && (cardViewAd != null) && (viewAd != null)) {
            // The binder maps each part of the custom ad layout to its view id, in non-rounded,
            // non-fixed mode.
            PrineRelViewBinder binder = new PrineRelViewBinder.Builder(R.layout.include_prinerel_custom_ad_unit)
                    .titleId(R.id.nativeAdTitle)
                    .textId(R.id.nativeAdBody)
                    .callToActionId(R.id.nativeAdCallToAction)
                    .iconImageId(R.id.nativeAdIconImage)
                    .mainImageId(R.id.nativeAdBackImage)
                    .backImageId(R.id.prinerel_background)
                    .attributionId(R.id.ad_attribution)
                    .privacyIconId(R.id.privacy_icon_container)
                    .isRoundedMode(false)
                    .isFixed(false)
                    .build();

            // The zone id comes from a string resource; the listener below places the finished ad
            // view into viewAd.
            prineRelView = new PrineRelView(getActivity(), getString(R.string.prinerel_zone_id), 0, new PrineRelViewListener() {
                @Override
                public void onReady(String s, int i, View view) {
                    // A view can have only one parent, so the ad view is removed from any previous
                    // parent before being added; viewAd is emptied first so only one ad is ever
                    // shown.
                    if (isDetached() == false) {
                        viewAd.removeAllViews();
                        if (view.getParent() != null) {
                            if (view.getParent() instanceof ViewGroup) {
                                ((ViewGroup) view.getParent()).removeAllViews();
                            }
                        }
                        viewAd.addView(view);
                    }
                }

                @Override
                public void onFail(int i) {
                    // A failed load is only logged; no retry is made here.
                    CommonUtils.logVerbose("onFail", ""+i);
                }

                // After a click the ad card is dismissed and a fresh ad is requested, replacing
                // prineRelView.
                @Override
                public void onClick(String s) {
                    cardViewAd.setVisibility(View.GONE);
                    cardViewMatch.setVisibility(View.VISIBLE);

                    // Load a new Ad
                    loadAd();
                }
            }, binder);
            prineRelView.load();
        }
    }

    /*****************************************
     *  Video Helper
     *****************************************/

    private void releasePlayer() {

        // Stopping and releasing, then nulling the field, means the next initPlayer call builds a
        // fresh player.
        if (player != null) {

            player.stop();
            player.release();
            player = null;
            CommonUtils.logVerbose(TAG, "the player is released");
        }
    }

    // Load the video
    private void loadMedia(int index) {

        if (getActivity() != null || player != null) {
            // The index must be within mediaItems; the media URL is wrapped as a progressive
            // source and looped so a clip repeats for as long as its page is shown.
            UserProfile.UserMedia media = mediaItems.get(index);
            if (media != null) {
                String userAgent = Util.getUserAgent(getActivity(), "com.dravatix.lovebird");
                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), userAgent);
                // This is the MediaSource representing the media to be played.
                ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
                        .createMediaSource(MediaItem.fromUri(Uri.parse(media.url)));

                LoopingMediaSource mediaSource = new LoopingMediaSource(videoSource);
                // prepare begins loading, but playback waits on playWhenReady, which
                // restartPlayback sets.
                player.prepare(mediaSource);
            }
        }
    }

    private void restartPlayback() {

        if (player != null) {
            // Seeking to 0 makes each page selection start its clip from the beginning.
            player.seekTo(0);
            player.setPlayWhenReady(true);
        }
    }

    private void initPlayer() {

        if (getActivity() != null) {

            if (playerView != null) {

                // An existing player is reused; a new one uses adaptive track selection and crops
                // video to fill the view.
                if (player == null) {
                    ExoTrackSelection.Factory videoTrackSelectionFactory =
                            new AdaptiveTrackSelection.Factory();
                    DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity(), videoTrackSelectionFactory);
                    player = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(trackSelector).build();
                    player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                }

                // Bind the player to the view.
                playerView.setPlayer(player);

                // Playback stays off until loadMedia has prepared a source and restartPlayback
                // starts it.
                player.setPlayWhenReady(false); // Will not start playing our video yet

                // Setup a player listener
                player.addListener(playerListener);
            }
        }
    }

    /**
     * Entry point for binding a specific page's views. Nothing happens unless all three views are
     * given; afterwards the player is set up, loaded and started for that index, and the adapter's
     * first-load flag is cleared.
     */
    public void bindPlayer(PlayerView playerView, ImageView placeholderImageView, ImageView bufferingImageView, int index) {

        if (playerView != null && placeholderImageView != null && bufferingImageView != null) {

            // Bind
            this.playerView = playerView;
            this.placeholderImageView = placeholderImageView;
            this.bufferingImageView = bufferingImageView;
            initPlayer();
            loadMedia(index);
            restartPlayback();

            if (profileAdapter != null) {
                profileAdapter.setFirstLoad(false);
            }
        }
    }

    public void playVideoAt(int index) {

        // Pages are found by tag "view" plus the index, e.g. index 2 looks for "view2". If no page
        // matches, the previously stored views are kept and used. Initialisation, loading and
        // restart run only when all three views are set.
        View viewBase = viewPagerMatch.findViewWithTag("view" + index);
        if (viewBase != null) {
            playerView = viewBase.findViewById(R.id.playerView);
            placeholderImageView = viewBase.findViewById(R.id.imageView_placeholder);
            bufferingImageView = viewBase.findViewById(R.id.img_experiment);
        }

        if (playerView != null && placeholderImageView != null && bufferingImageView != null) {
            initPlayer();
            loadMedia(index);
            restartPlayback();
        }
    }
}
