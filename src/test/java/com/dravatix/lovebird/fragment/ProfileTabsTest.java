/*
 * Checks the main screen's tabs after a fresh sign-up: a simulated user's look shows up in the
 * views tab and opens that profile, the profile tab shows the user's name, age and coin balance
 * and lets them edit the name, and the settings rows open their screens. A final test calls the
 * viewers list adapter directly to check that a row rebound to an entry without a user is cleared
 * and made unclickable. Screens are followed with the base class's next, which waits for the
 * intent an activity starts and then builds that activity.
 */
package com.dravatix.lovebird.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.EditProfileActivity;
import com.dravatix.lovebird.activity.FeedbackActivity;
import com.dravatix.lovebird.activity.GenericWebViewActivity;
import com.dravatix.lovebird.activity.ProfileActivity;
import com.dravatix.lovebird.activity.SettingsActivity;
import com.dravatix.lovebird.adapter.UserListAdapter;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.harem.HaremApi;
import com.dravatix.lovebird.testing.AppTest;
import com.dravatix.lovebird.utilities.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTabsTest extends AppTest {

    /**
     * Reads a TextView's text by id; it fails with an exception if the view is missing or is not a
     * TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aSimulatedLookShowsInTheViewsTabAndOpensThatProfile() throws Exception {
        Activity main = signedUpMainScreen();
        // The simulated user must already be stored on the device, and the base helper waits for
        // that before applying the look.
        simulatedAction(main, "sim005", HaremApi.LOOK_ACTION);
        click(main, R.id.tabViews);
        RecyclerView viewers = main.findViewById(R.id.recycler_view_match_viewed);
        // Rows appear once the views list has loaded, so the test waits for the first row to have
        // a name field.
        assertTrue(waitFor(() -> viewers.getChildCount() > 0 && viewers.getChildAt(0).findViewById(R.id.txt_name) != null, 20));
        View viewer = viewers.getChildAt(0);
        // The name is followed by a comma and the age, so only the prefix is compared.
        assertTrue(((TextView) viewer.findViewById(R.id.txt_name)).getText().toString().startsWith("Eva, "));
        viewer.findViewById(R.id.view_match).performClick();
        Activity profile = next(main, 10);
        assertTrue(profile instanceof ProfileActivity);
        assertTrue(text(profile, R.id.text_profile_name).startsWith("Eva, "));
    }

    @Test
    public void theProfileTabShowsTheUserTheirCoinsAndEditsTheName() {
        Activity main = signedUpMainScreen();
        click(main, R.id.tabProfile);
        Calendar now = Calendar.getInstance();
        // The expected age is the year difference minus one when today is still before the
        // birthday that sign-up picks, with Calendar months counted from zero; for example, 30
        // years after the birth year the result is 29 before the birthday and 30 from it onwards.
        int age = now.get(Calendar.YEAR) - 1995 - (now.get(Calendar.MONTH) < 4 || (now.get(Calendar.MONTH) == 4 && now.get(Calendar.DAY_OF_MONTH) < 20) ? 1 : 0);
        assertTrue(waitFor(() -> main.findViewById(R.id.text_view_user_info) != null && text(main, R.id.text_view_user_info).equals("Robin, " + age), 10));
        // The new account is expected to show a balance of 20 coins.
        assertEquals("20", text(main, R.id.text_view_coin_amount));

        click(main, R.id.card_view_edit_profile);
        Activity edit = next(main, 5);
        assertTrue(edit instanceof EditProfileActivity);
        ((EditText) edit.findViewById(R.id.edit_text_name)).setText("Robyn");
        click(edit, R.id.button_save_profile);
        // The edit screen finishes once the save has been done; the stored profile is then read
        // back to check the new name.
        assertTrue(waitFor(edit::isFinishing, 20));
        assertEquals("Robyn", CommonUtils.getUserProfile(edit).getName());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        Activity main = signedUpMainScreen();
        click(main, R.id.tabProfile);
        assertTrue(waitFor(() -> main.findViewById(R.id.card_view_settings) != null, 10));
        click(main, R.id.card_view_settings);
        Activity settings = next(main, 5);
        assertTrue(settings instanceof SettingsActivity);

        click(settings, R.id.headerLayout);
        Activity privacy = next(settings, 5);
        assertTrue(privacy instanceof GenericWebViewActivity);
        // The privacy row passes the page to show as the url extra, and the screen title comes
        // from it.
        assertEquals("https://company.example/privacy/", privacy.getIntent().getStringExtra("url"));
        assertEquals("Privacy Policy", text(privacy, R.id.text_web_title));
        // Only the first letter of each word is made upper case and the rest lower case, and the
        // leading and trailing spaces are kept.
        assertEquals(" Privacy Policy  ", CommonUtils.toTitleCase(" pRIVACY policy  "));

        click(settings, R.id.headerLayoutHelpAndSupport);
        assertTrue(next(settings, 5) instanceof FeedbackActivity);
    }

    @Test
    public void aViewersRowReboundToAnItemWithoutAUserShowsAndOpensNoOne() {
        ApiManager api = ApiManager.getInstance(context());
        UserProfile anna = new UserProfile();
        anna.setUid("sim001");
        anna.setName("Anna");
        anna.setBirthday(new Date(0));
        // The second entry has no user; it is built as an inner instance of the API manager, so it
        // needs an instance of that manager.
        UserListAdapter adapter = new UserListAdapter(new ArrayList<>(List.of(api.new APIProfileViewItem(anna, true),
                api.new APIProfileViewItem(null, true))), context());
        UserListAdapter.UserViewHolder row = (UserListAdapter.UserViewHolder) adapter.onCreateViewHolder(new FrameLayout(context()), 1);
        // The same holder is bound first to the entry with a user and then to the one without, as
        // happens when a row is recycled.
        adapter.onBindViewHolder(row, 0);
        assertTrue(row.nameText.getText().toString().startsWith("Anna, "));
        adapter.onBindViewHolder(row, 1);
        assertEquals("", row.nameText.getText().toString());
        // After rebinding, the name is empty and the card has no click listener, so the text and
        // the tap target from the first binding do not linger.
        assertFalse(row.card.hasOnClickListeners());
    }
}
