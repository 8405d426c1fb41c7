/*
 * Runs the settings screen: taps on its rows open the feedback screen, show the privacy policy or
 * terms of service in a web view, or restore a subscription purchase. The restore flow is a chain
 * of async callbacks. queryPurchases creates and sets up a BillingHelper, then queries inventory
 * for the subscription IDs known locally. If a purchase comes back, syncSubscription sends it to
 * the API, marks the cached subscription active, clears the pending ID and reloads the user's
 * profile. The iabHelper field is shared with onDestroy, which disposes it and sets it to null.
 * The callbacks check that field and isDestroyed before going on or touching the UI.
 */
package com.dravatix.lovebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.Subscription;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.exception.APIErrorInfo;
import com.dravatix.lovebird.exception.BillingHelper;
import com.dravatix.lovebird.exception.BillingInventory;
import com.dravatix.lovebird.exception.BillingPurchase;
import com.dravatix.lovebird.exception.SkuDetails;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.KeyHelper;
import com.dravatix.lovebird.utilities.PrefsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Tag for this class's log calls, also returned by getTag.
     */
    private static final String logTag = SettingsActivity.class.getSimpleName();

    /**
     * Root content layout, pushed below the status bar by applyTopInset.
     */
    @BindView(R.id.mainContent)
    ConstraintLayout mainContent;

    /**
     * Billing helper built fresh on each restore tap. It is set to null in onDestroy, and the
     * pending setup and inventory callbacks treat null as a signal to stop.
     */
    private BillingHelper iabHelper;

    /**
     * Details for the SKU of the purchase found by the last inventory query. Its price goes to the
     * API, or null is sent when no details were found.
     */
    private SkuDetails skuDetails;

    static String getTag() {
        return logTag;
    }

    /**
     * Sets a top margin equal to the status bar height so content is not drawn under it. The cast
     * needs mainContent's parent to be a FrameLayout, and mainContent must already be bound.
     */
    private void applyTopInset() {
        int topInset = CommonUtils.getStatusBarHeight(this);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mainContent.getLayoutParams();
        params.setMargins(0, topInset, 0, 0);
    }

    @OnClick void goToHelpAndSupport() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    /**
     * Each tap runs the whole billing flow again and creates a new helper.
     */
    @OnClick void restorePurchase() {
        queryPurchases();
    }

    /**
     * The "url" extra is added only when the WelcomeSettings singleton, its URLs and the privacy
     * URL are all non-null. Otherwise the web view screen starts without it.
     */
    @OnClick void showPrivacy() {
        Intent intent = new Intent(SettingsActivity.this, GenericWebViewActivity.class);
        if (WelcomeSettings.getInstance() != null && WelcomeSettings.getInstance().getURLs() != null && WelcomeSettings.getInstance().getURLs().privacy != null) {
            intent.putExtra("url", WelcomeSettings.getInstance().getURLs().privacy);
        }
        intent.putExtra("subtitle", CommonUtils.toTitleCase(getString(R.string.privacy_policy_screen_subtitle)));
        startActivity(intent);
    }

    /**
     * Same null checks as showPrivacy, but for the terms-of-service URL and subtitle.
     */
    @OnClick void showTermsOfUsage() {
        Intent intent = new Intent(SettingsActivity.this, GenericWebViewActivity.class);
        if (WelcomeSettings.getInstance() != null && WelcomeSettings.getInstance().getURLs() != null && WelcomeSettings.getInstance().getURLs().tos != null) {
            intent.putExtra("url", WelcomeSettings.getInstance().getURLs().tos);
        }
        intent.putExtra("subtitle", CommonUtils.toTitleCase(getString(R.string.terms_of_service_screen_subtitle)));
        startActivity(intent);
    }

    // Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ButterKnife.bind(this);
        // Must come after ButterKnife.bind, because it reads the bound mainContent.
        applyTopInset();
    }

    @Override
    public void onDestroy() {
        CommonUtils.logError(logTag, "Destroying helper.");
        // Any exception from dispose is swallowed so that super.onDestroy still runs. Setting the
        // field to null tells pending billing callbacks to quit.
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    // Billing

    private void showAlert(final String alertMessage) {
        // Posts to the UI thread so that billing and API callbacks can call it from any thread.
        // The neutral OK button has no listener, so it only closes the dialog.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setMessage(alertMessage);
                builder.setNeutralButton(getResources().getString(R.string.ok), null);

                CommonUtils.logVerbose(logTag, "Showing alert dialog: " + alertMessage);

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Sends the purchase's order ID, SKU, JSON and signature to the API, with the price when
     * skuDetails is set. The progress dialog opened in queryPurchases stays up until one of these
     * callbacks closes it.
     */
    private void syncSubscription(String orderId, String sku, String originalJson, String signature) {
        ApiManager.getInstance(SettingsActivity.this).updateSubscription(orderId, sku, originalJson, signature, skuDetails != null ? skuDetails.getPrice() : null, 7, 9, new ApiManager.SubscriptionListener() {
                @Override
                public void onError(ApiError error) {
                    if (!isDestroyed()) {
                        CommonUtils.dismissProgressDialog();
                        // An error with a null or empty message closes the progress dialog with no
                        // alert.
                        if (error != null && error.getMessage() != null && !error.getMessage().isEmpty()) {
                            CommonUtils.logError(logTag, "updateSubscription:error" + error.toString());
                            showAlert(error.getMessage());
                        }
                    }
                }

                @Override
                public void onSuccess(Subscription subscription) {
                    if (!isDestroyed()) {
                        // Save memory cache
                        WelcomeSettings welcomeSettings = WelcomeSettings.getInstance();
                        // If the settings singleton is not loaded yet, the in-memory flag is left
                        // alone.
                        if (welcomeSettings != null) {
                            welcomeSettings.isSubscriptionActive = true;
                        }

                        // Clear the locally saved subscription ID
                        PrefsManager.getInstance(SettingsActivity.this).clearSubscriptionIdToBeSent();

                        // Refresh the own profile
                        if (!isDestroyed()) {
                            PrefsManager.getInstance(SettingsActivity.this).clearSubscriptionIdToBeSent();

                            // The progress dialog stays up until the refreshed profile arrives.
                            // The profile is then cached before the success alert is shown.
                            ApiManager.getInstance(SettingsActivity.this).getOwnProfile(new ApiManager.UserProfileListener() {
                                @Override
                                public void gotUserProfile(UserProfile userProfile) {
                                    CommonUtils.setUserProfile(SettingsActivity.this, userProfile);
                                    CommonUtils.dismissProgressDialog();
                                    showAlert(getString(R.string.restore_success));
                                }
                            });
                        }

                        // Logged right after the profile request starts, not after it completes.
                        CommonUtils.logVerbose(logTag, "updateSubscription:success" + subscription.toString());
                    }
                }
            });
    }

    /**
     * Runs setup, then the inventory query, then syncSubscription, each step inside the previous
     * step's callback. The progress dialog shown here is closed by whichever path ends the chain.
     */
    private void queryPurchases() {
        // Handle this subscription ID if it wasn't sent to the API
        String subscriptionIdToBeProcessed = PrefsManager.getInstance(SettingsActivity.this).getSubscriptionIdToBeSent();
        // The last subscription ID from the cached profile.
        String subscriptionIdToBeRestored = CommonUtils.getUserProfile(SettingsActivity.this).getLastSubID();

        CommonUtils.showProgressDialog(SettingsActivity.this);

        CommonUtils.logVerbose(logTag, "Creating IAB helper.");
        // The helper is given the value KeyHelper decodes from the table CommonUtils supplies.
        iabHelper = new BillingHelper(this, KeyHelper.decode(CommonUtils.getEncodedTable()));
        // Billing debug logging is on only in debuggable builds.
        iabHelper.enableDebugLogging(CommonUtils.isDebuggable());
        CommonUtils.logVerbose(logTag, "Starting setup.");

        iabHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(APIErrorInfo result) {
                CommonUtils.logVerbose(logTag, "Setup finished.");

                // On setup failure, a long toast shows the helper's message after the
                // could-not-connect text.
                if (!result.isSuccess()) {
                    if (!isDestroyed()) {
                        CommonUtils.dismissProgressDialog();
                        // Oh noes, there was a problem.
                        CommonUtils.showToast(SettingsActivity.this, String.format("%s: %s", getString(R.string.could_not_connect), result.getMessage()), Toast.LENGTH_LONG);
                    }
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) {
                    return;
                }

                CommonUtils.logVerbose(logTag, "Setup successful. Querying inventory.");

                // Also checks that the helper itself is not disposed.
                if (!isDestroyed() && !iabHelper.isDisposed()) {
                    try {
                        // A set removes duplicates, so a profile ID equal to the pending ID is
                        // queried once. If both are null or empty, the query runs with an empty
                        // list.
                        Set<String> productIds = new HashSet<>();
                        if (!CommonUtils.isNullOrEmpty(subscriptionIdToBeRestored)) {
                            productIds.add(subscriptionIdToBeRestored);
                        }
                        if (!CommonUtils.isNullOrEmpty(subscriptionIdToBeProcessed)) {
                            productIds.add(subscriptionIdToBeProcessed);
                        }

                        ArrayList<String> arrayList = new ArrayList<>(productIds);
                        // The ID list goes to the helper as its third argument. The result arrives
                        // in the listener below.
                        iabHelper.queryInventoryAsync(true, null, arrayList, new BillingHelper.InventoryListener() {
                            @Override
                            public void onQueryInventoryFinished(APIErrorInfo result, BillingInventory inventory) {
                                CommonUtils.logVerbose(logTag, "Query inventory finished.");

                                // Have we been disposed of in the meantime? If so, quit.
                                if (iabHelper == null) {
                                    return;
                                }

                                // Unlike a setup failure, this toast leaves out the result's
                                // message.
                                if (result.isFailure()) {
                                    if (!isDestroyed()) {
                                        CommonUtils.dismissProgressDialog();
                                        CommonUtils.showToast(SettingsActivity.this, getString(R.string.could_not_connect), Toast.LENGTH_LONG);
                                    }
                                } else {
                                    CommonUtils.logVerbose(logTag, "Query inventory was successful.");

                                    if (!isDestroyed() && !iabHelper.isDisposed()) {

                                        // Do we have an active subscription?
                                        BillingPurchase subscriptionPurchased = inventory.getSubscriptionPurchase();
                                        boolean isSubscriptionPurchased = subscriptionPurchased != null;
                                        if (isSubscriptionPurchased) {
                                            skuDetails = inventory.getSkuDetails(subscriptionPurchased.getSku());
                                            // The progress dialog stays open here;
                                            // syncSubscription's callbacks close it.
                                            syncSubscription(subscriptionPurchased.getOrderId(), subscriptionPurchased.getSku(), subscriptionPurchased.getOriginalJson(), subscriptionPurchased.getSignature());
                                            CommonUtils.logVerbose(logTag, "Current sub: " + subscriptionPurchased.getSku() + " IsAutoRenewEnabled: " + subscriptionPurchased.isAutoRenewing());
                                        } else {
                                            CommonUtils.dismissProgressDialog();

                                            showAlert(getString(R.string.restore_nothing));
                                        }
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        if (!isDestroyed()) {
                            CommonUtils.dismissProgressDialog();

                            CommonUtils.showToast(SettingsActivity.this, getString(R.string.toast_something_wrong_try_again), Toast.LENGTH_LONG);
                        }
                    }
                }
            }
        });
    }
}
