package com.dravatix.lovebird.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.utilities.AnalyticsInitializer;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.PrefsManager;

/**
 * The launcher. A user who is not signed in goes to the login screen once the server's welcome
 * settings are loaded (or could not be), one who has not finished sign-up to the sign-up screen;
 * anyone else gets the server's welcome settings and goes to the main screen, with the
 * notification that opened the app, if any.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiManager api = ApiManager.getInstance(this);

        // No stored UID means the user is not signed in.
        if (api.getUID() == null) {
            // The login screen's links need the settings' addresses, which need no sign-in.
            api.getWelcomeSettings(new ApiManager.WelcomeSettingsListener() {
                @Override
                public void onError(ApiError error) {
                    // A failure is treated as success with no settings, so a signed-out user
                    // always reaches login.
                    onSuccess(null);
                }

                @Override
                public void onSuccess(WelcomeSettings welcomeSettings) {
                    // The reply can come after the splash has closed; nothing opens then.
                    if (!isDestroyed())
                        open(new Intent(SplashActivity.this, LoginActivity.class));
                }
            });
            return;
        }
        // A signed-in user with sign-up unfinished goes straight to sign-up, without analytics or
        // settings.
        if (!PrefsManager.getInstance(this).isUserSignUpSet()) {
            open(new Intent(this, SignUpActivity.class));
            return;
        }

        // An analytics failure is logged and does not stop the launch.
        try {
            AnalyticsInitializer.initialize(this);
        } catch (Exception e) {
            CommonUtils.logException("SplashActivity", "analytics", e);
        }
        api.getWelcomeSettings(new ApiManager.WelcomeSettingsListener() {
            @Override
            public void onError(final ApiError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDestroyed())
                            CommonUtils.showMessageDialog(SplashActivity.this, error.getMessage(), true);
                    }
                });
            }

            @Override
            public void onSuccess(final WelcomeSettings welcomeSettings) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed())
                            return;
                        // Saved before the main screen starts, so it can read the settings.
                        CommonUtils.setSessionData(SplashActivity.this, welcomeSettings);
                        Intent main = new Intent(SplashActivity.this, MainActivity.class);
                        // Only the "notification" extra is carried over to the main screen.
                        if (getIntent().hasExtra("notification"))
                            main.putExtra("notification", getIntent().getStringExtra("notification"));
                        open(main);
                    }
                });
            }
        });
    }

    /**
     * Finishing the splash means back from the next screen leaves the app instead of returning
     * here.
     */
    private void open(Intent intent) {
        startActivity(intent);
        finish();
    }
}
