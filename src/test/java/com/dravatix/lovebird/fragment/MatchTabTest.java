package com.dravatix.lovebird.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.FeedbackActivity;
import com.dravatix.lovebird.activity.MatchedActivity;
import com.dravatix.lovebird.api.harem.HaremAction;
import com.dravatix.lovebird.api.harem.HaremApi;
import com.dravatix.lovebird.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class MatchTabTest extends AppTest {

    private static String cardText(Activity main) {
        return ((TextView) main.findViewById(R.id.textView_user_info)).getText().toString();
    }

    private Activity mainWithACard() {
        Activity main = signedUpMainScreen();
        assertTrue(waitFor(() -> !cardText(main).isEmpty(), 20));
        return main;
    }

    /** The uid of the simulated user on the card: the feed names them uniquely. */
    private String cardUserId(Activity main) throws Exception {
        String name = cardText(main).split(",")[0];
        org.json.JSONArray users = new org.json.JSONObject(new String(getClass().getResourceAsStream("/localbackend/feed.json").readAllBytes())).getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("name").equals(name))
                return users.getJSONObject(i).getString("id");
        throw new AssertionError(name);
    }

    @Test
    public void theFeedShowsASimulatedUserAndDismissShowsTheNext() {
        Activity main = mainWithACard();
        String first = cardText(main);
        click(main, R.id.ImageButton_match_dismiss);
        assertTrue(waitFor(() -> !cardText(main).equals(first), 10));
        assertNotEquals("", cardText(main));
    }

    @Test
    public void dismissingThroughTheFeedLoadsMoreWithoutRepeats() {
        Activity main = mainWithACard();
        java.util.Set<String> seen = new java.util.HashSet<>();
        seen.add(cardText(main));
        for (int i = 0; i < 30; i++) {
            String shown = cardText(main);
            click(main, R.id.ImageButton_match_dismiss);
            assertTrue(waitFor(() -> !cardText(main).equals(shown), 10));
            assertTrue(cardText(main), seen.add(cardText(main)));
        }
        // The first page holds 20 simulated users; the rest came with the next page.
        assertEquals(31, seen.size());
    }

    @Test
    public void aLikeOnAUserWhoLikedYouOpensTheMatchScreenThenTheRatingDialog() throws Exception {
        Activity main = mainWithACard();
        String liker = cardUserId(main);
        String likerName = cardText(main).split(",")[0];
        // The simulated user's like, as its scheduled job applies it.
        Executors.newSingleThreadExecutor().submit(() -> HaremApi.getInstance(main).applyHaremAction(main,
                new HaremAction(UUID.randomUUID().toString(), liker, HaremApi.LIKE_ACTION, 0L, 0L, "{}"))).get();

        click(main, R.id.ImageButton_match_like);
        Activity matched = next(main, 10);
        assertTrue(matched instanceof MatchedActivity);
        assertTrue(((TextView) matched.findViewById(R.id.text_matched_name)).getText().toString().contains(likerName));

        // Back from the match screen, the app asks for a rating; a low one leads to feedback.
        rate(main, 2);
        Intent started;
        do {
            started = Shadows.shadowOf(main).getNextStartedActivity();
        } while (started != null && !started.getComponent().getClassName().equals(FeedbackActivity.class.getName()));
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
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

    /** The match screen returns; the rating dialog shows and the user rates with that many stars. */
    private static void rate(Activity main, int stars) {
        MatchScreenFragment fragment = (MatchScreenFragment) ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.activityContainer);
        fragment.onActivityResult(666, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        findRatingBar(rating.getWindow().getDecorView()).setRating(stars);
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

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
