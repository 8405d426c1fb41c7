/*
 * Hosts four bottom tabs (match, chat, views and profile). It swaps one fragment at a time into
 * the activity container and highlights the chosen tab. onCreate opens the match tab, routes any
 * notification in the start intent, sends a stored push token and listens for unseen counts that
 * feed the chat and views badges. onResume checks play services, refreshes the free message
 * allowance, and then shows either a dialog about an unsent subscription or, once, the
 * subscription offer. Both a routed notification and the offer set startupHandled, which stops the
 * offer from showing on later resumes.
 */
package com.dravatix.lovebird.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.notification.APINotification;
import com.dravatix.lovebird.fragment.MatchScreenFragment;
import com.dravatix.lovebird.fragment.ProfilePictureDialogFragment;
import com.dravatix.lovebird.fragment.UserInboxFragment;
import com.dravatix.lovebird.fragment.UserProfileFragment;
import com.dravatix.lovebird.fragment.ViewerFragment;
import com.dravatix.lovebird.utilities.AppTracker;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.OfferTracker;
import com.dravatix.lovebird.utilities.PrefsManager;

public class MainActivity extends FragmentActivity
{
    private static final String TAG = MainActivity.class.getSimpleName();

    @BindView(R.id.mainContent)
    RelativeLayout mainContent;

    @BindView(R.id.imageViewTabChat)
    ImageView imageViewTabChat;

    @BindView(R.id.textViewTabChatCount)
    TextView textViewTabChatCount;

    @BindView(R.id.imageViewTabViews)
    ImageView imageViewTabViews;

    @BindView(R.id.textViewTabViewsCount)
    TextView textViewTabViewsCount;

    @BindView(R.id.imageViewTabProfile)
    ImageView imageViewTabProfile;

    @BindView(R.id.textViewTabMatch)
    TextView textViewTabMatch;

    @BindView(R.id.textViewTabChat)
    TextView textViewTabChat;

    @BindView(R.id.textViewTabViews)
    TextView textViewTabViews;

    @BindView(R.id.textViewTabProfile)
    TextView textViewTabProfile;

    @BindView(R.id.linearLayoutCustomNotification)
    LinearLayout linearLayoutCustomNotification;

    /**
     * Time of the previous back press in milliseconds; it is zero until the first press.
     */
    private long lastBackPressTime;

    private boolean startupHandled = false;

    @BindView(R.id.imageViewTabMatch)
    ImageView imageViewTabMatch;

    /**
     * Created once in the constructor and reused, so switching tabs puts the same instances back
     * into the container.
     */
    public MatchScreenFragment matchFragment;
    public UserInboxFragment chatFragment;
    public ViewerFragment viewsFragment;
    public UserProfileFragment profileFragment;

    public MainActivity() {
        matchFragment = new MatchScreenFragment();
        chatFragment = new UserInboxFragment();
        viewsFragment = new ViewerFragment();
        profileFragment = new UserProfileFragment();
    }

    /**
     * Moves the root content below the status bar by setting its top margin to the bar height. The
     * cast requires the content's layout params to be FrameLayout params.
     */
    private void applyTopInset()
    {
        int statusBarHeight = CommonUtils.getStatusBarHeight(this);

        //APPLY TOP INSET
        FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) mainContent.getLayoutParams();
        rootParams.setMargins(0, statusBarHeight, 0, 0);
    }

    /**
     * Parses the JSON in the notification extra into an APINotification and routes it by type.
     * Match and look switch tabs, and like opens the liked-users screen. Message switches to the
     * chat tab, then opens the message screen for the related user once that profile loads. An
     * unknown type, or a parse that returns null, leaves the screen as it is, but startupHandled
     * has already been set.
     */
    private void handleNotificationIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("notification") && !CommonUtils.isNullOrEmpty(intent.getExtras().getString("notification"))) {
            startupHandled = true;
            String notificationJsonString = intent.getExtras().getString("notification");
            TypeToken<APINotification> notificationToken = new TypeToken<APINotification>(){};
            APINotification apiNotification = CommonUtils.fromJson(notificationJsonString, notificationToken.getType());
            if(apiNotification != null && !CommonUtils.isNullOrEmpty(apiNotification.getType())) {
                switch (apiNotification.getType()) {
                    case "match":
                        matchClicked();
                        break;
                    case "like":
                        startActivity(new Intent(this, MatchUsersLikedActivity.class));
                        break;
                    case "message":
                        chatClicked();
                        String userId = apiNotification.getRelatedUserID();
                        if (!CommonUtils.isNullOrEmpty(userId)) {
                            // As on the login screen, the profile arrives off the UI thread, so
                            // the message screen is started through runOnUiThread.
                            ApiManager.getInstance(this).getUserProfile(userId, new ApiManager.UserProfileListener() {
                                @Override
                                public void gotUserProfile(final UserProfile userProfile) {
                                    if (!isDestroyed()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent messageIntent = new Intent(MainActivity.this, MessageActivity.class);
                                                // The profile travels to MessageActivity as a JSON
                                                // string.
                                                messageIntent.putExtra("userProfile", CommonUtils.toJson(userProfile));
                                                MainActivity.this.startActivity(messageIntent);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        break;
                    case "look":
                        viewsClicked();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Replaces the container content with the named tab's fragment; an unknown name commits an
     * empty transaction. If commit throws because the state is already saved,
     * commitAllowingStateLoss accepts that the change may be lost on restore. If that also fails,
     * the error is only recorded.
     */
    private void showTabFragment(String tabName) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (tabName) {
            case "match":
                fragmentTransaction.replace(R.id.activityContainer, matchFragment);
                break;
            case "chat":
                fragmentTransaction.replace(R.id.activityContainer, chatFragment);
                break;
            case "views":
                fragmentTransaction.replace(R.id.activityContainer, viewsFragment);
                break;
            case "profile" :
                fragmentTransaction.replace(R.id.activityContainer, profileFragment);
                break;
        }

        try {
            fragmentTransaction.commit();
        }
        catch (Exception ex) {
            try {
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception exc) {
                try {
                    FirebaseCrashlytics.getInstance().recordException(exc);
                } catch (Exception eee) {}
            }
        }

        // The picture dialog is offered on every tab switch until the preference records that the
        // user was asked.
        if(!PrefsManager.getInstance(MainActivity.this).isProfilePicAsked()) {
            showProfilePictureDialog();
        }
    }

    /**
     * Resets all four tabs to their plain icon and colorEnd text, then marks the named tab with
     * its selected icon and colorStart. An unknown name leaves all four plain.
     */
    private void highlightTab(String tabName) {
        imageViewTabMatch.setImageResource(R.drawable.tab_match_initial);
        imageViewTabChat.setImageResource(R.drawable.tab_chat_initial);
        imageViewTabViews.setImageResource(R.drawable.tab_views_initial);
        imageViewTabProfile.setImageResource(R.drawable.tab_account_initial);

        textViewTabMatch.setTextColor(getResources().getColor(R.color.colorEnd));
        textViewTabChat.setTextColor(getResources().getColor(R.color.colorEnd));
        textViewTabViews.setTextColor(getResources().getColor(R.color.colorEnd));
        textViewTabProfile.setTextColor(getResources().getColor(R.color.colorEnd));

        switch (tabName) {
            case "match":
                imageViewTabMatch.setImageResource(R.drawable.tab_match_selected);
                textViewTabMatch.setTextColor(getResources().getColor(R.color.colorStart));
                break;
            case "chat":
                imageViewTabChat.setImageResource(R.drawable.tab_chat_selected);
                textViewTabChat.setTextColor(getResources().getColor(R.color.colorStart));
                break;
            case "views":
                imageViewTabViews.setImageResource(R.drawable.tab_views_selected);
                textViewTabViews.setTextColor(getResources().getColor(R.color.colorStart));
                break;
            case "profile":
                imageViewTabProfile.setImageResource(R.drawable.tab_account_selected);
                textViewTabProfile.setTextColor(getResources().getColor(R.color.colorStart));
                break;
        }
    }

    /**
     * A zero count hides the badge and resets its text to "0"; any other count makes the badge
     * visible with the number. The work is posted to the UI thread, so the method can be called
     * from the unseen-count callback.
     */
    private void updateUnseenBadges(final int chatCount, final int viewsCount)
    {
        MainActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(!isDestroyed()) {
                    if (chatCount == 0) {
                        textViewTabChatCount.setVisibility(View.GONE);
                        textViewTabChatCount.setText("0");
                    } else {
                        textViewTabChatCount.setVisibility(View.VISIBLE);
                        textViewTabChatCount.setText(String.valueOf(chatCount));
                    }
                    if (viewsCount == 0) {
                        textViewTabViewsCount.setVisibility(View.GONE);
                        textViewTabViewsCount.setText("0");
                    } else {
                        textViewTabViewsCount.setVisibility(View.VISIBLE);
                        textViewTabViewsCount.setText(String.valueOf(viewsCount));
                    }
                }
            }
        });
    }

    /**
     * Removes any dialog already attached under the same tag before adding a new one, so repeated
     * tab switches do not stack copies. Each commit uses the same state-loss fallback as
     * showTabFragment.
     */
    private void showProfilePictureDialog()
    {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();

        Fragment previousFragment = fm.findFragmentByTag("profilePictureDialogFragment");
        if(previousFragment != null) {
            try {
                fm.beginTransaction().remove(previousFragment).commit();
            }
            catch (Exception ex) {
                try {
                    fm.beginTransaction().remove(previousFragment).commitAllowingStateLoss();
                } catch (Exception exc) {
                    try {
                        FirebaseCrashlytics.getInstance().recordException(exc);
                    } catch (Exception eee) {}
                }
            }
        }

        DialogFragment profilePictureDialogFragment = new ProfilePictureDialogFragment();
        profilePictureDialogFragment.setCancelable(true);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(profilePictureDialogFragment, "profilePictureDialogFragment");
        try {
            transaction.commit();
        }
        catch (Exception ex) {
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception exc) {
                try {
                    FirebaseCrashlytics.getInstance().recordException(exc);
                } catch (Exception eee) {}
            }
        }
    }

    /**
     * Sets the flag before checking the settings, so the offer is tried only once per activity
     * instance even when the settings do not ask for it.
     */
    private void showSubscriptionPrompt() {
        startupHandled = true;

        WelcomeSettings welcomeSettings = WelcomeSettings.getInstance();

        //Show subscription page on startup if the welcome settings ask for it
        if (welcomeSettings != null && welcomeSettings.isShouldShowSubscription()) {
            Intent intent = OfferTracker.getInstance().getOfferIntent(this, null);
            intent.putExtra(SubscriptionOptionsActivity.subscriptionSourceBundleId, 3);
            startActivity(intent);
        }
    }

    /**
     * Sends the stored push token to the server. The token is cleared from the preferences only on
     * success, so after a failed send it is still stored the next time onCreate runs.
     */
    private void registerPushToken() {
        final PrefsManager prefsManager = PrefsManager.getInstance(MainActivity.this);
        if (prefsManager != null) {
            final String pToken = prefsManager.getPushToken();
            CommonUtils.logVerbose(TAG, "will try to update pushToken");

            if (pToken != null) {
                ApiManager.getInstance(MainActivity.this).updatePushToken(pToken, new ApiManager.ResultListener() {
                    @Override
                    public void onSuccess() {
                        prefsManager.clearPushToken();
                    }

                    @Override
                    public void onError(ApiError error) {
                    }
                });
            }
        }
    }

    /**
     * The highlight runs on every tap, but the fragment is only swapped in when it is not already
     * visible, so tapping the current tab changes nothing else.
     */
    @OnClick
    void chatClicked() {
        highlightTab("chat");
        if (chatFragment != null && !chatFragment.isVisible()) {
            showTabFragment("chat");
        }
    }

    @OnClick
    void closeCustomNotification()
    {
        // Hides the in-app notification banner; nothing else is reset.
        linearLayoutCustomNotification.setVisibility(View.GONE);
    }

    @OnClick
    void matchClicked()
    {
        highlightTab("match");
        if (matchFragment != null && !matchFragment.isVisible()) {
            showTabFragment("match");
        }
    }

    /**
     * Passes the result on to the picture dialog, if it is attached, and to the match fragment. An
     * exception from either one is dropped, so it cannot keep the other from receiving the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (isFinishing() || isDestroyed()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();

        Fragment dialogFragment = fm.findFragmentByTag("profilePictureDialogFragment");
        if (dialogFragment != null) {
            try {
                dialogFragment.onActivityResult(requestCode, resultCode, data);
            }
            catch (Exception ex) {}
        }

        if (matchFragment != null) {
            try {
                matchFragment.onActivityResult(requestCode, resultCode, data);
            }
            catch (Exception ex) {}
        }
    }

    /**
     * The picture dialog asks for its permissions through this activity; their results are passed
     * on to it as its activity results are.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ProfilePictureDialogFragment.forwardPermissionsResult(this, "profilePictureDialogFragment", requestCode, permissions, grantResults);
    }

    /**
     * Two presses within 3000 ms exit the screen. For example, a first press at t=10000 shows the
     * toast because 0+3000 is not after 10000; a second press at t=12000 passes because 13000 >
     * 12000. The time is updated on every press, so presses 4 s apart keep showing the toast.
     */
    @Override
    public void onBackPressed() {
        if (lastBackPressTime + 3000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            CommonUtils.showToastRes(getBaseContext(), R.string.press_again_exit, Toast.LENGTH_SHORT);
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Needs the views bound above, because it changes the layout params of mainContent.
        applyTopInset();

        // The match tab is opened first, so a notification handled next can switch to another tab
        // on top of it.
        matchClicked();

        handleNotificationIntent(getIntent());

        registerPushToken();

        // The listener is registered under TAG, and onDestroy removes it with the same key.
        ApiManager.getInstance(MainActivity.this).attachUnseenCountListener(TAG, new ApiManager.UnseenCountListener() {
            @Override
            public void onUpdate(int matchCount, int messageCount, int superLikeCount, int viewCount) {
                if (isDestroyed()) return;

                // The chat badge shows matches, messages and super likes together: counts of 2, 3
                // and 1 show 6, while views keep their own badge.
                updateUnseenBadges(matchCount + messageCount + superLikeCount, viewCount);
            }
        });
    }

    @Override
    protected void onDestroy() {
        ApiManager.detachUnseenCountListener(TAG);

        super.onDestroy();
    }

    /**
     * Routes a notification in an intent delivered to the already running activity, the same way
     * as the start intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleNotificationIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!CommonUtils.isPlayServicesAvailable(this)) {
            CommonUtils.showBlockingDialog(this);
            return;
        }

        WelcomeSettings welcomeSettings = WelcomeSettings.getInstance();

        // The allowance is the server's free message count, plus one if the user has earned a free
        // message; for example, a server value of 3 is stored as 4.
        if (welcomeSettings != null && welcomeSettings.allowance != null && welcomeSettings.allowance.message != null) {
            if (PrefsManager.getInstance(this).isUserEarnedOneFreeMessage()) {
                PrefsManager.getInstance(this).setFreeMessageAllowanceCount(welcomeSettings.allowance.message.freeAllowance + 1);
            } else {
                PrefsManager.getInstance(this).setFreeMessageAllowanceCount(welcomeSettings.allowance.message.freeAllowance);
            }
        }

        // A subscription id still waiting to be sent brings up a dialog that cannot be cancelled
        // and links to Settings. On such a resume the subscription offer is not started.
        if(!CommonUtils.isNullOrEmpty(PrefsManager.getInstance(this).getSubscriptionIdToBeSent())) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setMessage(R.string.subscription_resume_failed_inform_message);
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                }
            });
            alertBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {}
            });

            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();

        } else if (!startupHandled) {
            showSubscriptionPrompt();
        }
    }

    @Override
    protected void onStop() {
        // onStop runs on the UI thread, so runOnUiThread runs the tracker stop right away, before
        // super.onStop.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppTracker.getInstance().stop();
            }
        });

        super.onStop();
    }

    @OnClick
    void profileClicked()
    {
        // Follows the same pattern as chatClicked: it always highlights the tab, but swaps the
        // fragment only when it is not already visible.
        highlightTab("profile");
        if (profileFragment != null && !profileFragment.isVisible()) {
            showTabFragment("profile");
        }
    }

    @OnClick
    void viewsClicked()
    {
        // Also used for "look" notifications, so the views tab can be opened by a tap or by a
        // notification.
        highlightTab("views");
        if (viewsFragment != null && !viewsFragment.isVisible()) {
            showTabFragment("views");
        }
    }
}
