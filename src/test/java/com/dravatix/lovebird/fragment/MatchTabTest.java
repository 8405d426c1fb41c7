/*
 * Drives the main screen's match tab through Robolectric. Cards are dismissed, liked and messaged
 * by dispatching real touch events at the buttons' centres. The shown card is matched to its entry
 * in the local backend's feed.json by name. Scheduled simulated-user actions are applied with
 * simulatedAction to produce matches and incoming messages. The rating dialog is reached by
 * calling the fragment's onActivityResult directly and answered through its RatingBar.
 */
package com.dravatix.lovebird.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.FeedbackActivity;
import com.dravatix.lovebird.activity.MatchedActivity;
import com.dravatix.lovebird.activity.MessageActivity;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.harem.HaremApi;
import com.dravatix.lovebird.testing.AppTest;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatchTabTest extends AppTest {

    /**
     * The part of this text before the first comma is the user's name, as cardUser and the match
     * test use it.
     */
    private static String cardText(Activity main) {
        return ((TextView) main.findViewById(R.id.textView_user_info)).getText().toString();
    }

    /**
     * Waits until the first card shows text, meaning the feed has loaded.
     */
    private Activity mainWithACard() {
        Activity main = signedUpMainScreen();
        assertTrue(waitFor(() -> !cardText(main).isEmpty(), 20));
        return main;
    }

    /** A finger's tap at the middle of the view, through the window as the screen's touches go. */
    private static void tap(Activity main, int id) {
        // The view's centre is worked out in window coordinates because the touch goes through the
        // activity's dispatchTouchEvent. A down event and an up event 50 ms later at the same
        // point make a tap. Idling the main looper lets the click handlers run before the caller
        // checks.
        View view = main.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The simulated user on the card, as the feed has them: the feed names them uniquely. */
    private JSONObject cardUser(Activity main) throws Exception {
        // Matching by name works only because each name in the feed is unique. If no name matches,
        // an AssertionError carries the name.
        String name = cardText(main).split(",")[0];
        JSONArray users = new JSONObject(new String(getClass().getResourceAsStream("/localbackend/feed.json").readAllBytes())).getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("name").equals(name))
                return users.getJSONObject(i);
        throw new AssertionError(name);
    }

    /** The card's first page plays its video: the thumbnail gives way to the player. */
    private static boolean videoPlays(Activity main) {
        // The tag "view0" marks the card's first page; null means the page is not built yet.
        View page = main.findViewById(R.id.fragment_matchscreen_viewpager).findViewWithTag("view0");
        return page != null && page.findViewById(R.id.imageView_placeholder).getVisibility() == View.GONE
                && page.findViewById(R.id.playerView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void dismissingThroughTheFeedLoadsMoreWithoutRepeatsAndPlaysEachVideo() throws Exception {
        Activity main = mainWithACard();
        java.util.Set<String> seen = new java.util.HashSet<>();
        seen.add(cardText(main));
        int videos = 0;
        // Each dismiss must show a card not seen before: Set.add returns false on a repeat, and
        // the assertion's message is the repeated card text. Starting from the first card, 30
        // dismisses give 31 distinct cards. Media type 2 is treated as video here.
        for (int i = 0; i < 30; i++) {
            String shown = cardText(main);
            tap(main, R.id.ImageButton_match_dismiss);
            assertTrue(waitFor(() -> !cardText(main).equals(shown), 10));
            assertTrue(cardText(main), seen.add(cardText(main)));
            if (cardUser(main).getJSONArray("media").getJSONObject(0).getInt("type") == 2) {
                videos++;
                assertTrue(cardText(main), waitFor(() -> videoPlays(main), 10));
                if (videos == 1) {
                    // Leaving the app stops the video; back, it plays on.
                    Player player = ((PlayerView) main.findViewById(R.id.fragment_matchscreen_viewpager).findViewWithTag("view0")
                            .findViewById(R.id.playerView)).getPlayer();
                    Fragment tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.activityContainer);
                    // The fragment's lifecycle methods are called directly, so the player's
                    // playWhenReady can be checked on each side of a pause.
                    tab.onPause();
                    assertFalse(player.getPlayWhenReady());
                    tab.onResume();
                    assertTrue(player.getPlayWhenReady());
                }
            }
        }
        // The first page holds 20 simulated users; the rest came with the next page.
        assertEquals(31, seen.size());
        // The 30 dismisses must have passed at least two video cards.
        assertTrue(videos >= 2);
    }

    @Test
    public void theAdCardComesAfterFiveCardsAndItsCloseShowsTheNextUser() {
        Activity main = mainWithACard();
        // After five dismisses the ad card is visible. Closing it hides the ad and shows the match
        // card again.
        for (int i = 0; i < 5; i++) {
            String shown = cardText(main);
            tap(main, R.id.ImageButton_match_dismiss);
            assertTrue(waitFor(() -> !cardText(main).equals(shown), 10));
        }
        View adCard = main.findViewById(R.id.card_view_ad);
        assertEquals(View.VISIBLE, adCard.getVisibility());
        assertEquals("Sample ad", ((TextView) adCard.findViewById(R.id.nativeAdTitle)).getText().toString());
        click(main, R.id.button_close_ad);
        assertEquals(View.GONE, adCard.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardview_match).getVisibility());
    }

    @Test
    public void aLikeOnAUserWhoLikedYouOpensTheMatchScreenThenTheRatingDialog() throws Exception {
        Activity main = mainWithACard();
        // The id comes from the feed entry for the card's name. Applying the simulated like first
        // means our like completes a match.
        String liker = cardUser(main).getString("id");
        String likerName = cardText(main).split(",")[0];
        // The simulated user's like, as its scheduled job applies it.
        simulatedAction(main, liker, HaremApi.LIKE_ACTION);

        tap(main, R.id.ImageButton_match_like);
        Activity matched = next(main, 10);
        assertTrue(matched instanceof MatchedActivity);
        assertTrue(((TextView) matched.findViewById(R.id.text_matched_name)).getText().toString().contains(likerName));

        // Back from the match screen, the app asks for a rating; a low one leads to feedback.
        rate(main, 2);
        Intent started;
        // Other activities may have been started first, so the queue is read until
        // FeedbackActivity shows up or runs out.
        do {
            started = Shadows.shadowOf(main).getNextStartedActivity();
        } while (started != null && !started.getComponent().getClassName().equals(FeedbackActivity.class.getName()));
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aMessageIntoTheEmptyChatOpenedFromTheCardShows() throws Exception {
        Activity main = mainWithACard();
        String uid = cardUser(main).getString("id");
        tap(main, R.id.ImageButton_match_message);
        Activity chat = next(main, 10);
        assertTrue(chat instanceof MessageActivity);
        // The simulated user writes first, as her scheduled message job does.
        simulatedAction(main, uid, HaremApi.MESSAGE_ACTION);
        RecyclerView messages = chat.findViewById(R.id.messageRecyclerView);
        assertTrue(waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1, 20));
    }

    @Test
    public void aHighRatingOffersTheStorePage() {
        Activity main = mainWithACard();
        rate(main, 5);
        AlertDialog storePrompt = (AlertDialog) ShadowDialog.getLatestDialog();
        storePrompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void withoutAFeedAddressEveryFeedRefreshIsAnswered() {
        List<ApiError> errors = new ArrayList<>();
        ApiManager.ResultListener listener = new ApiManager.ResultListener() {
            public void onError(ApiError error) { errors.add(error); }
            public void onSuccess() { }
        };
        // Called twice to show that every call reports an error to its listener, not only the
        // first one.
        HaremApi.getInstance(context())._refreshFeed(listener);
        HaremApi.getInstance(context())._refreshFeed(listener);
        assertEquals(2, errors.size());
    }

    /** The match screen returns; the rating dialog shows and the user rates with that many stars. */
    private static void rate(Activity main, int stars) {
        // Calls the fragment's onActivityResult directly with request code 666 and RESULT_OK, in
        // place of the match screen actually returning.
        MatchScreenFragment fragment = (MatchScreenFragment) ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.activityContainer);
        fragment.onActivityResult(666, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        // The RatingBar is found by walking the dialog's view tree, since the test has no id for
        // it.
        findRatingBar(rating.getWindow().getDecorView()).setRating(stars);
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first RatingBar found, or null if the tree has none.
     */
    private static RatingBar findRatingBar(View view) {
        if (view instanceof RatingBar)
            return (RatingBar) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RatingBar found = findRatingBar(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
