/*
 * Runs the sign-in screen, which has a looping background video from a raw resource, a terms line
 * whose privacy and terms phrases open a web view, and a login button. onCreate binds the views
 * first and then builds the player and the links, because both need the bound fields. A login tap
 * runs custom auth, then runs the welcome-settings and user-entry tasks in parallel. When both
 * succeed it stores the session, fetches the own profile, releases the player and moves to
 * SignUpActivity. The player follows the lifecycle: it pauses in onPause, plays again in onResume
 * and is released in onDestroy or on leaving.
 */
package com.dravatix.lovebird.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.ResultlessTaskResult;
import com.dravatix.lovebird.api.TaskResult;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.utilities.AnalyticsInitializer;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.PrefsManager;

public class LoginActivity extends AppCompatActivity
{
    @BindView(R.id.textViewTerms)
    TextView textViewTerms;

    @BindView(R.id.exo_player_view_login)
    PlayerView exoPlayerViewLogin;

    @BindView(R.id.main_content)
    ConstraintLayout mainContent;

    /**
     * Set in onCreate and fetched again in loginClicked if it is still null; only the login flow
     * uses it.
     */
    private ApiManager apiClient;

    /**
     * Owned by this screen: it is created in setupVideoPlayer and nulled by releasePlayer, so
     * every later use checks it for null first.
     */
    private SimpleExoPlayer player;

    /**
     * Builds the player with an adaptive track selector, loops the single item, crops the video to
     * fill the view and prepares it from the raw login resource. Play-when-ready is set before
     * prepare, so playback starts by itself as soon as the video is buffered.
     */
    private void setupVideoPlayer() {
        // Create a default TrackSelector
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);

        player =
                new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();

        player.setRepeatMode(SimpleExoPlayer.REPEAT_MODE_ONE);

        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

        exoPlayerViewLogin.setPlayer(player);
        player.setPlayWhenReady(true); //run file/link when ready to play.

        MediaSource audioSource = null;
        // The URI read through getUri below is only available after this source has been opened on
        // the resource. If the resource cannot be opened, the catch skips prepare and the view
        // stays without video.
        final RawResourceDataSource rawDataSource = new RawResourceDataSource(this) ;
        DataSpec dataSpec = new DataSpec(RawResourceDataSource.buildRawResourceUri(R.raw.login));
        try {
            rawDataSource.open(dataSpec);

            // The factory returns this one opened-then-closed instance on every call instead of
            // building new sources, so every read goes through the same object.
            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return rawDataSource;
                }
            };

            audioSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(rawDataSource.getUri()));
            // The extractor opens the source again itself, so this first opening ends here.
            rawDataSource.close();

            // The player loads the source here; no separate play call is needed because
            // play-when-ready is already true.
            player.prepare(audioSource);
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and frees the player, then nulls the field. A second call, such as onDestroy after the
     * login flow has already released it, therefore does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Finds each phrase inside the bottom text and covers the same range with a bold span and a
     * clickable span. For example, if a phrase starts at index 40 and is 14 characters long, both
     * spans cover 40 to 54. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
     * span.
     */
    private void setupTermsLinks()
    {
        String termsFullText = getResources().getString(R.string.bottom_text);
        Spannable spannedTerms = new SpannableString(termsFullText);
        //PRIVACY POLICY
        StyleSpan boldSpan1 = new StyleSpan(Typeface.BOLD);
        // lastIndexOf picks the final occurrence, so an earlier mention of the same words in the
        // sentence stays plain.
        int start1 = termsFullText.lastIndexOf(getString(R.string.privacy_policy));
        int end1 = start1 + getString(R.string.privacy_policy).length();
        spannedTerms.setSpan(boldSpan1, start1, end1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannedTerms.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent webViewIntent = new Intent(LoginActivity.this, GenericWebViewActivity.class);

                // The launcher loads the welcome settings; if that failed, the url extra is left
                // out and the web view gets only the subtitle.
                if (WelcomeSettings.getInstance() != null && WelcomeSettings.getInstance().getURLs() != null && WelcomeSettings.getInstance().getURLs().privacy != null)
                {
                    webViewIntent.putExtra("url", WelcomeSettings.getInstance().getURLs().privacy);
                }

                // The subtitle is added whether or not a URL was found, so the web view always has
                // a title to show.
                webViewIntent.putExtra("subtitle", CommonUtils.toTitleCase(getString(R.string.privacy_policy_screen_subtitle)));
                LoginActivity.this.startActivity(webViewIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Drops the default link underline and link colour, so the phrase reads as plain
                // black bold text.
                ds.setUnderlineText(false);
                ds.setColor(Color.BLACK);
            }
        }, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //TERMS OF SERVICE
        int start2 = termsFullText.lastIndexOf(getString(R.string.terms_of_service));
        int end2 = start2 + getString(R.string.terms_of_service).length();
        StyleSpan boldSpan2 = new StyleSpan(Typeface.BOLD);
        spannedTerms.setSpan(boldSpan2, start2, end2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannedTerms.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent webViewIntent = new Intent(LoginActivity.this, GenericWebViewActivity.class);

                // Same handling as the privacy link, but it uses the terms URL and the terms
                // subtitle.
                if (WelcomeSettings.getInstance() != null && WelcomeSettings.getInstance().getURLs() != null && WelcomeSettings.getInstance().getURLs().tos != null)
                {
                    webViewIntent.putExtra("url", WelcomeSettings.getInstance().getURLs().tos);
                }

                webViewIntent.putExtra("subtitle", CommonUtils.toTitleCase(getString(R.string.terms_of_service_screen_subtitle)));
                LoginActivity.this.startActivity(webViewIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.BLACK);
            }
        }, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewTerms.setText(spannedTerms);
        // Without LinkMovementMethod the TextView does not pass taps on to its ClickableSpans.
        textViewTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Runs the login chain. After the guards it calls custom auth, and on success it waits for the
     * welcome settings and the user entry together. Only when both succeed does it initialise
     * analytics, store the session, fetch the own profile and open the sign-up screen.
     */
    @OnClick
    void loginClicked() {
        // Both guards stop the flow before any network call and show the blocking dialog instead.
        if (isDestroyed()) {
            CommonUtils.showBlockingDialog(this);
            return;
        }

        if (!CommonUtils.isPlayServicesAvailable(this)) {
            CommonUtils.showBlockingDialog(this);
            return;
        }

        // Re-fetched in case onCreate left it null; if it is still null, the tap does nothing.
        if(apiClient == null) {
            apiClient = ApiManager.getInstance(LoginActivity.this);
        }

        if(apiClient != null) {
            // The progress dialog stays up until one of three outcomes dismisses it: an auth
            // error, a failed task, or the arrival of the profile.
            CommonUtils.showProgressDialog(LoginActivity.this);
            apiClient.customAuth(new ApiManager.CustomAuthListener() {
                @Override
                public void onError(final ApiError error) {
                    CommonUtils.dismissProgressDialog();

                    // A toast appears only when the error carries a message and the screen is
                    // still alive.
                    if (error != null && error.getMessage() != null && !isDestroyed()) {
                        CommonUtils.showToast(LoginActivity.this, error.getMessage(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onSuccess(boolean isNewAccount) {
                    // Skips the follow-up calls if the screen went away while auth was running.
                    if (isDestroyed()) {
                        return;
                    }

                    final Task<TaskResult<WelcomeSettings>> welcomeTask = apiClient.getWelcomeSettingsWTask();
                    final Task<ResultlessTaskResult> userEntryTask = apiClient.userEntryWTask();
                    // whenAll completes only after both tasks have completed, so both results can
                    // be read in the listener.
                    Tasks.whenAll(welcomeTask, userEntryTask).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Both the settings and the entry must report success; if either
                            // fails, control goes to the error branch.
                            if(welcomeTask.getResult().isSuccess() && userEntryTask.getResult().isSuccess())
                            {
                                if(welcomeTask.getResult().isSuccess() && userEntryTask.getResult().isSuccess())
                                {
                                    // A failure to initialise analytics is recorded and then
                                    // ignored, so it does not stop the login.
                                    try {
                                        AnalyticsInitializer.initialize(LoginActivity.this);
                                    } catch (Exception e) {
                                        try {
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        } catch (Exception ex) {}
                                    }

                                    // The unwrapped settings are stored as session data before the
                                    // profile request goes out.
                                    WelcomeSettings welcomeSettings = welcomeTask.getResult().getResult();
                                    CommonUtils.setSessionData(LoginActivity.this, welcomeSettings);

                                    ApiManager.getInstance(LoginActivity.this).getOwnProfile(new ApiManager.UserProfileListener() {
                                        @Override
                                        public void gotUserProfile(final UserProfile userProfile) {
                                            // The profile arrives on the API's executor; the
                                            // player and the screens belong to the UI thread.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    CommonUtils.dismissProgressDialog();

                                                    releasePlayer();

                                                    CommonUtils.setUserProfile(LoginActivity.this, userProfile);

                                                    Intent signUpIntent = new Intent(LoginActivity.this, SignUpActivity.class);
                                                    LoginActivity.this.startActivity(signUpIntent);
                                                    // Finishing the activity keeps the back button from
                                                    // returning to the login screen.
                                                    LoginActivity.this.finish();
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                            else
                            {
                                CommonUtils.dismissProgressDialog();

                                // The welcome error message wins. The entry error is shown, and
                                // the screen closed, only when the welcome error has no message to
                                // show.
                                ApiError welcomeError = welcomeTask.getResult().getError();
                                ApiError entryError = userEntryTask.getResult().getError();

                                if (welcomeError != null && welcomeError.getMessage() != null && !isDestroyed()) {
                                    CommonUtils.showToast(LoginActivity.this, welcomeError.getMessage(), Toast.LENGTH_LONG);
                                }
                                else if (entryError != null && entryError.getMessage() != null && !isDestroyed()) {
                                    CommonUtils.showToast(LoginActivity.this, entryError.getMessage(), Toast.LENGTH_LONG);
                                    LoginActivity.this.finish();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // Fetched before the player and the links are set up, so a login tap can use it straight
        // away.
        apiClient = ApiManager.getInstance(LoginActivity.this);

        setupVideoPlayer();

        setupTermsLinks();
    }

    @Override
    protected void onPause() {
        // The background video stops while the screen is away and plays on when it comes back.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }

        // Sends attribution data only when an attribution id is stored and the user is logged in.
        // The stored id is cleared first; while the user is logged out, the id stays stored for a
        // later resume.
        if (!CommonUtils.isNullOrEmpty(PrefsManager.getInstance(this).getAdjustAttributionId())) {
            if (ApiManager.getInstance(this).isUserLoggedIn()) {
                PrefsManager.getInstance(this).setAdjustAttributionId(null);
                ApiManager.getInstance(this).recordAdjustAttributionData();
            }
        }
    }
}
