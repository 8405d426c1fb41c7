/*
 * Walks the app's start flow under Robolectric through the AppTest helpers. It covers the login
 * footer links and background video, and sign-up checks that end on the main screen's match tab.
 * It also covers a signed-up user relaunching straight to the main screen, and a message
 * notification opening the chat tab and then the conversation. Tests tell which tab is open by the
 * fragment in the main container, read through shownTab. The process-end tests rely on endProcess
 * so a relaunch starts without this process's in-memory state.
 */
package com.dravatix.lovebird.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.fragment.MatchScreenFragment;
import com.dravatix.lovebird.fragment.UserInboxFragment;
import com.dravatix.lovebird.notification.APINotification;
import com.dravatix.lovebird.testing.AppTest;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends AppTest {

    static Fragment shownTab(Activity main) {
        // The cast assumes the activity passed in is a MainActivity.
        return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.activityContainer);
    }

    @Test
    public void theLoginScreensLinksOpenThePrivacyAndTermsPages() {
        Activity login = next(launch(), 5);
        TextView footer = login.findViewById(R.id.textViewTerms);
        // Spans come in text order, privacy link first and terms link second.
        ClickableSpan[] links = ((Spanned) footer.getText()).getSpans(0, footer.length(), ClickableSpan.class);
        links[0].onClick(footer);
        // getNextStartedActivity removes the recorded intent, so the next check sees the terms
        // page's intent.
        assertEquals("https://company.example/privacy/", Shadows.shadowOf(login).getNextStartedActivity().getStringExtra("url"));
        links[1].onClick(footer);
        assertEquals("https://company.example/terms/", Shadows.shadowOf(login).getNextStartedActivity().getStringExtra("url"));

        // The background video stops while the screen is away, and plays on when it is back.
        Player player = ((PlayerView) login.findViewById(R.id.exo_player_view_login)).getPlayer();
        // Pause must stop playback and resume must restart it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        assertFalse(player.getPlayWhenReady());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void signUpAsksForNameGenderAndBirthdayThenOpensTheMatchTab() {
        Activity signUp = signUpScreen();
        // Each Continue press with a missing field shows a toast for the first one missing, in the
        // order name, gender, birthday.
        click(signUp, R.id.buttonContinue);
        assertEquals(signUp.getString(R.string.toast_enter_name), ShadowToast.getTextOfLatestToast());

        ((EditText) signUp.findViewById(R.id.editTextName)).setText("Robin");
        click(signUp, R.id.buttonContinue);
        assertEquals(signUp.getString(R.string.toast_select_gender), ShadowToast.getTextOfLatestToast());

        click(signUp, R.id.linearLayoutMale);
        click(signUp, R.id.buttonContinue);
        assertEquals(signUp.getString(R.string.toast_select_birthday), ShadowToast.getTextOfLatestToast());

        pickBirthday(signUp);
        // The picked date is shown as month/day/year.
        assertEquals("05/20/1995", ((android.widget.TextView) signUp.findViewById(R.id.textViewBirthday)).getText().toString());
        click(signUp, R.id.buttonContinue);
        Activity main = next(signUp, 20);
        assertTrue(main instanceof MainActivity);
        assertTrue(shownTab(main) instanceof MatchScreenFragment);
        // The selected tab's label is drawn in colorStart.
        assertEquals(main.getColor(R.color.colorStart), ((android.widget.TextView) main.findViewById(R.id.textViewTabMatch)).getCurrentTextColor());
    }

    @Test
    public void aSignedUpUserStartsOnTheMainScreen() throws Exception {
        Activity main = signedUpMainScreen();
        main.finish();
        endProcess();
        // After the main screen finishes and the process ends, a fresh launch reaches MainActivity
        // rather than the login screen.
        assertTrue(next(launch(), 20) instanceof MainActivity);
    }

    @Test
    public void aMessageNotificationOpensTheChatTabAndTheConversation() throws Exception {
        signedUpMainScreen().finish();
        endProcess();
        // A message-type notification for conversation sim001, serialized to JSON and put on the
        // launch intent as the notification extra.
        APINotification notification = new APINotification("Anna", "sent you a message.", "message", "sim001", null, 0);
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName())
                .putExtra("notification", CommonUtils.toJson(notification));
        Activity main = next(start(launch), 20);
        assertTrue(main instanceof MainActivity);
        // waitFor returns whether the condition held within 5 seconds, since the tab may switch
        // after the activity is returned.
        assertTrue(waitFor(() -> shownTab(main) instanceof UserInboxFragment, 5));
        Activity conversation = next(main, 20);
        assertTrue(conversation instanceof MessageActivity);
        // The opened conversation's id is the one carried in the notification.
        assertEquals("sim001", ((MessageActivity) conversation).getConversationId());
    }
}
