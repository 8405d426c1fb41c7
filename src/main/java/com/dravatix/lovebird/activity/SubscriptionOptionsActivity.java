/*
 * Shows a subscription paywall with three plan rows and a promo carousel that scrolls itself, and
 * runs the store purchase for the chosen plan. onCreate fixes the plan list, either defaults or
 * promoted plans from a JSON intent extra, then starts BillingHelper setup. The setup callback
 * queries the inventory to fill in periods and prices and to pick up any current purchase. A
 * purchase found there, or a new one from startPurchase and purchaseFinishedListener, is recorded
 * in shared fields and sent by updateSubscriptionOnServer, which refreshes the profile and
 * finishes with RESULT_OK. The product ID being reported stays in PrefsManager until the server
 * accepts it, so a later setup queries it again.
 */
package com.dravatix.lovebird.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.SubOffer;
import com.dravatix.lovebird.api.Subscription;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.exception.APIErrorInfo;
import com.dravatix.lovebird.exception.BillingHelper;
import com.dravatix.lovebird.exception.BillingInventory;
import com.dravatix.lovebird.exception.BillingPurchase;
import com.dravatix.lovebird.exception.SkuDetails;
import com.dravatix.lovebird.fragment.LayoutResourceFragment;
import com.dravatix.lovebird.fragment.PersonNameFragment;
import com.dravatix.lovebird.utilities.AppBootstrapper;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.dravatix.lovebird.utilities.KeyHelper;
import com.dravatix.lovebird.utilities.PrefsManager;
import com.dravatix.lovebird.view.InfiniteCirclePageIndicator;
import com.dravatix.lovebird.view.InfinitePagerAdapter;
import com.dravatix.lovebird.view.InfiniteViewPager;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SubscriptionOptionsActivity extends AppCompatActivity {

    /**
     * Intent extra key for an int source type. onCreate copies it into sourceType, which picks the
     * first carousel page and the page the carousel starts on.
     */
    public static String subscriptionSourceBundleId = "SUBSCRIPTION_SOURCE_BUNDLE_ID";
    /**
     * Log tag used by every CommonUtils.logError call in this activity.
     */
    static final String TAG = SubscriptionOptionsActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult checks: a result with it ends this screen, passing
     * RESULT_OK along when the child returned it. Purchase flows use 10001 instead, which is left
     * to the billing helper.
     */
    private static int requestCode = 712;
    @BindView(R.id.buttonClose)
    ImageButton buttonClose;

    @BindView(R.id.linearlayoutSubscriptionOption1)
    LinearLayout linearlayoutSubscriptionOption1;

    @BindView(R.id.linearlayoutSubscriptionOption2)
    LinearLayout linearlayoutSubscriptionOption2;

    @BindView(R.id.linearlayoutSubscriptionOption3)
    LinearLayout linearlayoutSubscriptionOption3;

    @BindView(R.id.subscriptionOption1Discount)
    AppCompatTextView subscriptionOption1Discount;

    @BindView(R.id.subscriptionOption2Discount)
    AppCompatTextView subscriptionOption2Discount;

    @BindView(R.id.textViewSubscriptionOption1Discount)
    TextView textViewSubscriptionOption1Discount;

    @BindView(R.id.textViewSubscriptionOption2Discount)
    TextView textViewSubscriptionOption2Discount;

    @BindView(R.id.textViewSubscriptionOption1Period)
    TextView textViewSubscriptionOption1Period;

    @BindView(R.id.textViewSubscriptionOption2Period)
    TextView textViewSubscriptionOption2Period;

    @BindView(R.id.textViewSubscriptionOption3Period)
    TextView textViewSubscriptionOption3Period;

    @BindView(R.id.textViewSubscriptionOption1PeriodDesc)
    TextView textViewSubscriptionOption1PeriodDesc;

    @BindView(R.id.textViewSubscriptionOption2PeriodDesc)
    TextView textViewSubscriptionOption2PeriodDesc;

    @BindView(R.id.textViewSubscriptionOption3PeriodDesc)
    TextView textViewSubscriptionOption3PeriodDesc;

    @BindView(R.id.textViewSubscriptionOption1Price)
    TextView textViewSubscriptionOption1Price;

    @BindView(R.id.textViewSubscriptionOption2Price)
    TextView textViewSubscriptionOption2Price;

    @BindView(R.id.textViewSubscriptionOption3Price)
    TextView textViewSubscriptionOption3Price;

    @BindView(R.id.textViewSubscriptionOption1TotalPrice)
    TextView textViewSubscriptionOption1TotalPrice;

    @BindView(R.id.textViewSubscriptionOption2TotalPrice)
    TextView textViewSubscriptionOption2TotalPrice;

    @BindView(R.id.viewpager)
    InfiniteViewPager viewPager;

    @BindView(R.id.textTerms)
    TextView textTerms;

    /**
     * Given to BillingHelper when it is built. It is set once in onCreate, before initIabHelper
     * runs.
     */
    String publicKey;
    /**
     * Plans shown in the three rows. The inventory fill-in and the row click handlers read indexes
     * 0, 1 and 2 directly, so the list must hold at least three entries in row order.
     */
    ArrayList<SubOffer.SubscriptionOption> subscriptionOptions;
    /**
     * Product ID that the purchase button buys. It starts as the first plan and is then set by
     * whichever row click handler ran last, including the automatic option 2 selection after the
     * inventory query.
     */
    private String selectedSubId;
    private BillingHelper iabHelper;
    /**
     * Set only by subscriptionOption2Clicked. The inventory callback calls that handler while this
     * is still false, so option 2 becomes the default once prices are known.
     */
    private boolean option2Selected;
    /**
     * Per-month prices in currency units, from getMonthlyPrice. They stay 0 until the inventory
     * query fills them. Option 3 is the baseline for the saving percentages shown for options 1
     * and 2.
     */
    private double priceOption1;
    private double priceOption2;
    private double priceOption3;
    /**
     * Result of the last successful inventory query. updateSubscriptionOnServer looks up the
     * current product's details here to send its intro price.
     */
    private BillingInventory inventory;
    /**
     * Value of the source extra, 0 when it is absent. The value 4 swaps the first page for a
     * person fragment, and several values choose a starting page in setupViewPager.
     */
    private int sourceType = 0;
    private boolean showLastPage = false;
    /**
     * Created in setupViewPager. Until then onPause, onResume and the runnable skip all carousel
     * scheduling.
     */
    private Handler handler;
    private SubOffer subOfferData;
    InfinitePagerAdapter infinitePagerAdapter;
    /**
     * Page the runnable advances from. onPageSelected keeps it in step with user swipes.
     */
    private int currentPage;
    /**
     * Delay between automatic carousel moves, 10 seconds. The same delay applies before scrolling
     * resumes after a touch ends.
     */
    private int carouselDelayMs = 10000;
    /**
     * Purchase state shared by the inventory callback, startPurchase and the purchase listener.
     * Once an existing or new purchase is copied here, updateSubscriptionOnServer sends these
     * fields. Empty strings mean no purchase has been seen.
     */
    boolean subscribed = false;
    String currentSubId = "";
    String packageName = "";
    String orderId = "";
    String developerPayload = "";
    boolean autoRenew = false;
    /**
     * Last product ID from the stored user profile. It is added to the inventory query so its
     * details are fetched too.
     */
    private String lastSubId;
    String purchaseToken;

    /**
     * Moves the carousel one page and posts itself again, so one post keeps it running until
     * removeCallbacks. With four real pages the sequence is 0, 1, 2, 3, 4, then back to 0, because
     * the reset happens only once currentPage equals the real count.
     */
    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Before setupViewPager has run, any of these may be null. The runnable then stops
            // without rescheduling.
            if (infinitePagerAdapter != null && viewPager != null && handler != null) {
                if (infinitePagerAdapter.getRealCount() == currentPage) {
                    currentPage = 0;
                } else {
                    currentPage++;
                }
                viewPager.scrollToPage(currentPage, true);
                handler.postDelayed(this, carouselDelayMs);
            }
        }
    };

    /**
     * Builds the plan list, replaces it with promoted plans from the intent, then starts billing
     * setup and the carousel. Billing setup must come after the list is final, because the
     * inventory query is built from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reapplied in onWindowFocusChanged each time the window regains focus.
        CommonUtils.setSystemUi(getWindow().getDecorView(), false);

        setContentView(R.layout.activity_subscription);
        ButterKnife.bind(this);

        // Default plans in row order. The first two carry a save tag shown on their row when
        // selected. The third has none and is the price baseline.
        subscriptionOptions = new ArrayList<SubOffer.SubscriptionOption>() {{
            add(new SubOffer.SubscriptionOption("lovebird.sub.monthly_3month_434.99",
                    getResources().getString(R.string.save_100)));
            add(new SubOffer.SubscriptionOption("lovebird.sub.monthly_6month_44.99",
                    getResources().getString(R.string.save_50)));
            add(new SubOffer.SubscriptionOption("lovebird.sub.monthly_1month_19.99",
                    null));
        }};

        // Preselects the first plan so purchase() has an ID before prices load. The inventory
        // callback later moves the selection to option 2.
        selectedSubId = subscriptionOptions.get(0).getSubID();

        // Promoted plans arrive as SubOffer JSON in the "jsonSubOfferData" extra. When the parsed
        // offer has main data with a promoted list, that list fully replaces the defaults;
        // otherwise the defaults stay.
        if (getIntent().getExtras() != null && getIntent().hasExtra("jsonSubOfferData")) {
            Gson gson = new Gson();
            Type type = new TypeToken<SubOffer>() {
            }.getType();

            subOfferData = gson.fromJson(getIntent().getExtras().getString("jsonSubOfferData"), type);
            if (subOfferData != null && subOfferData.getMainData() != null && subOfferData.getMainData().getPromotedSubs() != null) {
                subscriptionOptions.clear();
                subscriptionOptions.addAll(subOfferData.getMainData().getPromotedSubs());
            }
        }
        // The resulting key is handed to BillingHelper in initIabHelper.
        publicKey = KeyHelper.decodeKey(CommonUtils.getEncodedTable());

        // sourceType is set only when the extras exist and hold this key, so later reads of
        // getExtras() for source 4 find them present.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(subscriptionSourceBundleId)) {
            sourceType = getIntent().getExtras().getInt(subscriptionSourceBundleId);
            if (subOfferData != null) {
                subOfferData.getMetaId();
            }
        }
        // An offer flagged for enforcement hides the close button, so the screen has no on-screen
        // way to dismiss it.
        if (subOfferData != null && subOfferData.shouldEnforce()) {
            buttonClose.setVisibility(View.GONE);
        }

        // Passing false means no purchase flow starts automatically when the inventory shows no
        // current purchase.
        initIabHelper(false);

        // Runs after the extras are parsed, because the page setup reads sourceType.
        setupViewPager();
    }

    /**
     * Sets up billing, then queries the store from the setup callback. With purchaseIfMissing
     * true, the purchase flow starts when no current purchase is found; otherwise only the
     * progress dialog is dismissed. The progress dialog shown here is closed by the callback
     * branches below.
     */
    private void initIabHelper(Boolean purchaseIfMissing) {
        // Create the helper, passing it our context and the public key to verify signatures with
        CommonUtils.logError(TAG, "Creating IAB helper.");

        // A new helper is created on each call, and onDestroy disposes of it.
        iabHelper = new BillingHelper(this, publicKey);

        // enable debug logging (for a production application, you should set this to false).
        iabHelper.enableDebugLogging(CommonUtils.isDebuggable());

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        CommonUtils.logError(TAG, "Starting setup.");
        CommonUtils.showProgressDialog(SubscriptionOptionsActivity.this);
        iabHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(APIErrorInfo result) {
                CommonUtils.logError(TAG, "Setup finished.");

                // A failed setup is logged, shown as a toast with the helper's message, and ends
                // the screen. If the activity is already destroyed, nothing is shown.
                if (!result.isSuccess()) {
                    if (!isDestroyed()) {
                        try {
                            AppBootstrapper.getLogger(SubscriptionOptionsActivity.this).logError("(SubTriple)Subscription S Error: " + result.getResponseCode() + " " + result.getMessage());
                            Map<String, Object> params = new HashMap<>();
                            params.put("desc", result.getMessage());
                        } catch (Exception e) {

                        }
                        CommonUtils.dismissProgressDialog();
                        CommonUtils.showToast(SubscriptionOptionsActivity.this, String.format("%s: %s", getString(R.string.could_not_connect), result.getMessage()), Toast.LENGTH_LONG);
                        // Closes the paywall, because prices cannot be shown without a working
                        // connection.
                        finish();
                    }
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) {
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                CommonUtils.logError(TAG, "Setup successful. Querying inventory.");

                // Both checks guard against onDestroy having run while setup was pending.
                if (!isDestroyed() && !iabHelper.isDisposed()) {
                    try {

                        // A set, so an ID that is at once the pending ID, the last ID and a plan
                        // ID is queried only once.
                        HashSet<String> additionalSubIds = new HashSet<>();

                        // ID saved by updateSubscriptionOnServer and cleared only when the server
                        // accepts it, so a report that never finished is queried again here.
                        String subIdToBeSent = PrefsManager.getInstance(SubscriptionOptionsActivity.this).getSubscriptionIdToBeSent();
                        if (!CommonUtils.isNullOrEmpty(subIdToBeSent)) {
                            additionalSubIds.add(subIdToBeSent);
                        }

                        UserProfile userProfile = CommonUtils.getUserProfile(SubscriptionOptionsActivity.this);
                        // The profile's last product ID is used only when it is non-empty;
                        // otherwise lastSubId keeps its earlier value.
                        if (userProfile != null && !CommonUtils.isNullOrEmpty(userProfile.getLastSubID())) {
                            lastSubId = userProfile.getLastSubID();
                        }

                        if (!CommonUtils.isNullOrEmpty(lastSubId)) {
                            additionalSubIds.add(lastSubId);
                        }

                        // Every displayed plan is queried so the row labels can be filled from its
                        // details.
                        for (SubOffer.SubscriptionOption subscriptionOption : subscriptionOptions) {
                            additionalSubIds.add(subscriptionOption.getSubID());
                        }

                        // The query list is capped at 20 IDs. With more than 20, the first 20 in
                        // HashSet iteration order are kept, so which IDs survive follows no
                        // priority.
                        final ArrayList<String> moreSkus = new ArrayList<>();

                        if (additionalSubIds.size() > 20) {
                            for (String subId : additionalSubIds) {
                                if (moreSkus.size() == 20) {
                                    break;
                                }
                                moreSkus.add(subId);
                            }
                        } else {
                            moreSkus.addAll(new ArrayList<String>(additionalSubIds));
                        }

                        boolean consistsOfCurrentSubIds = true;
                        for (String subId : moreSkus) {
                            boolean subIdPresent = false;
                            for (SubOffer.SubscriptionOption currentActiveSub : subscriptionOptions) {
                                if (currentActiveSub.getSubID().equals(subId)) {
                                    subIdPresent = true;
                                }

                                if (!subIdPresent) {
                                    consistsOfCurrentSubIds = false;
                                    break;
                                }
                            }
                        }

                        //If more skus doesn't have newly arrived active subs, then override list with
                        // active subs.
                        if (!consistsOfCurrentSubIds) {
                            if (moreSkus.size() >= 20) {
                                moreSkus.remove(moreSkus.size() - subscriptionOptions.size());
                            }

                            for (SubOffer.SubscriptionOption subscriptionOption : subscriptionOptions) {
                                moreSkus.add(subscriptionOption.getSubID());
                            }
                        }

                        // The inventory returned here supplies both the SKU details read below and
                        // the current purchase.
                        iabHelper.queryInventoryAsync(true, null, moreSkus, new BillingHelper.InventoryListener() {
                            @Override
                            public void onQueryInventoryFinished(APIErrorInfo result, BillingInventory inv) {
                                CommonUtils.logError(TAG, "Query inventory finished.");

                                // Have we been disposed of in the meantime? If so, quit.
                                if (iabHelper == null) return;

                                // Is it a failure?
                                if (result.isFailure() || inv == null) {
                                    if (!isDestroyed()) {
                                        try {
                                            AppBootstrapper.getLogger(SubscriptionOptionsActivity.this).logError("(SubTriple)Subscription Q Error: " + result.getResponseCode() + " " + result.getMessage());
                                            Map<String, Object> params = new HashMap<>();
                                            params.put("desc", result.getMessage());
                                        } catch (Exception e) {

                                        }
                                        CommonUtils.dismissProgressDialog();
                                        CommonUtils.showToast(SubscriptionOptionsActivity.this, getString(R.string.could_not_connect), Toast.LENGTH_LONG);
                                        finish();
                                    }
                                    return;
                                }

                                CommonUtils.logError(TAG, "Query inventory was successful.");

                                // Stored before the destroyed check; updateSubscriptionOnServer
                                // reads it when it reports the purchase.
                                inventory = inv;
                                // Have we been disposed of in the meantime? If so, quit.
                                if (isDestroyed() || iabHelper.isDisposed()) {
                                    return;
                                }
                                // Fills the three rows from store details. A plan with no details
                                // leaves its row's labels as the layout set them. Only rows 1 and
                                // 2 show a total price.
                                for (int i = 0; i < 3; i++) {
                                    SkuDetails skuDetails = inv.getSkuDetails(subscriptionOptions.get(i).getSubID());
                                    if (skuDetails != null) {
                                        switch (i) {
                                            case 0:
                                                // Months come from the subscription period. A "P3M"
                                                // product shows "3" with the plural label, while a
                                                // "P1M" product shows "1" with the singular label.
                                                int monthsCount = getSubscriptionMonths(skuDetails);
                                                textViewSubscriptionOption1PeriodDesc.setText(monthsCount > 1 ? R.string.months : R.string.month);
                                                textViewSubscriptionOption1Period.setText(String.valueOf(monthsCount));
                                                // Price line is the store's formatted price followed
                                                // by formatMonthlyPrice: a quarter of the monthly
                                                // amount, with its last digit set to 0 unless that
                                                // digit is already 9.
                                                textViewSubscriptionOption1Price.setText(String.format("%s %s", skuDetails.getPrice(), formatMonthlyPrice(skuDetails)));
                                                // Stored for the saving percentages computed in the
                                                // row click handlers.
                                                priceOption1 = getMonthlyPrice(skuDetails);
                                                textViewSubscriptionOption1TotalPrice.setText(skuDetails.getOriginalPrice());
                                                break;

                                            case 1:
                                                monthsCount = getSubscriptionMonths(skuDetails);
                                                textViewSubscriptionOption2PeriodDesc.setText(monthsCount > 1 ? R.string.months : R.string.month);
                                                textViewSubscriptionOption2Period.setText(String.valueOf(monthsCount));
                                                textViewSubscriptionOption2Price.setText(String.format("%s %s", skuDetails.getPrice(), formatMonthlyPrice(skuDetails)));
                                                priceOption2 = getMonthlyPrice(skuDetails);
                                                textViewSubscriptionOption2TotalPrice.setText(skuDetails.getOriginalPrice());
                                                break;

                                            case 2:
                                                monthsCount = getSubscriptionMonths(skuDetails);
                                                textViewSubscriptionOption3PeriodDesc.setText(monthsCount > 1 ? R.string.months : R.string.month);
                                                textViewSubscriptionOption3Period.setText(String.valueOf(monthsCount));
                                                textViewSubscriptionOption3Price.setText(String.format("%s %s", skuDetails.getPrice(), formatMonthlyPrice(skuDetails)));
                                                priceOption3 = getMonthlyPrice(skuDetails);
                                                break;
                                        }
                                    }
                                }

                                // Runs after the prices are filled, so the percentage computed
                                // inside uses store values. It also makes option 2 the selected
                                // plan.
                                if (!option2Selected) {
                                    subscriptionOption2Clicked();
                                }

                                // An existing purchase is copied into the shared fields and
                                // reported. With none, the method ends here and subscribed stays
                                // false.
                                BillingPurchase billingPurchase = inv.getCurrentPurchase();
                                if (billingPurchase != null) {
                                    packageName = billingPurchase.getPackageName();
                                    currentSubId = billingPurchase.getSku();
                                    orderId = billingPurchase.getOrderId();
                                    developerPayload = billingPurchase.getDeveloperPayload();
                                    autoRenew = billingPurchase.isAutoRenewing();
                                    purchaseToken = billingPurchase.getToken();
                                    CommonUtils.logError(TAG, "Current sub: " + billingPurchase.getSku() + " IsAutoRenewEnabled: " + billingPurchase.isAutoRenewing());
                                } else {
                                    // onCreate passes false, so from there this branch only
                                    // dismisses the progress dialog.
                                    if (purchaseIfMissing) {
                                        startPurchase();
                                    } else {
                                        CommonUtils.dismissProgressDialog();
                                    }
                                    return;
                                }

                                // subscribed is set after the server call starts. While autoRenew
                                // is also true, startPurchase then re-reports instead of buying
                                // again.
                                CommonUtils.dismissProgressDialog();
                                updateSubscriptionOnServer(false);
                                subscribed = true;
                            }
                        });
                    } catch (Exception e) {
                        // An exception while building or starting the query ends the screen with a
                        // purchase failure toast.
                        if (!isDestroyed()) {
                            CommonUtils.showToast(SubscriptionOptionsActivity.this, getString(R.string.purchase_failed), Toast.LENGTH_LONG);
                            finish();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds four carousel pages and wraps them in an endless adapter. It pauses auto-scroll while
     * the pager is touched and jumps to a start page chosen from sourceType.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupViewPager() {
        final ArrayList<Fragment> fragments = new ArrayList<Fragment>() {{
            // Source 4 opens with a fragment built from the person's name and image URL extras.
            // getExtras() is non-null here, because sourceType can only be 4 when the extras held
            // the source key.
            if (sourceType == 4) {
                add(PersonNameFragment.newInstance(SubscriptionOptionsActivity.this,
                        getIntent().getExtras().getString("SUBSCRIPTION_SOURCE_MESSAGE_PERSON_NAME_BUNDLE_ID"),
                        getIntent().getExtras().getString("SUBSCRIPTION_SOURCE_MESSAGE_PERSON_IMAGE_URL_BUNDLE_ID")));
            } else {
                add(LayoutResourceFragment.newInstance(SubscriptionOptionsActivity.this, R.layout.sub_frag_1));
            }
            add(LayoutResourceFragment.newInstance(SubscriptionOptionsActivity.this, R.layout.sub_frag_2));
            add(LayoutResourceFragment.newInstance(SubscriptionOptionsActivity.this, R.layout.sub_frag_5));
            add(LayoutResourceFragment.newInstance(SubscriptionOptionsActivity.this, R.layout.sub_frag_4));
        }};

        // Wrap the fragment adapter in an endless pager adapter.
        infinitePagerAdapter = new InfinitePagerAdapter(new SubscriptionPagerAdapter(getSupportFragmentManager(), fragments));
        // The endless adapter wraps the fragment adapter, and the pager only ever sees the
        // wrapper.
        viewPager.setAdapter(infinitePagerAdapter);
        // Starting index for the auto-scroll runnable, taken as the pager's real index.
        currentPage = viewPager.getRealCurrentItem();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Lets the runnable continue from the page the user swiped to, not the one it last
                // set.
                currentPage = position;
                CommonUtils.logError("onPageSelected", "position:" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Created on the main thread during onCreate, so it exists before the first onResume posts
        // the runnable.
        handler = new Handler();
        // ACTION_DOWN cancels the pending move, and UP or CANCEL posts a fresh one. The carousel
        // therefore stays still during a touch and waits a full delay after release.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        handler.removeCallbacks(autoScrollRunnable);

                        break;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        handler.postDelayed(autoScrollRunnable, carouselDelayMs);

                        break;
                    }
                }

                // Returning false leaves the event to the pager, so manual swiping still works.
                return false;
            }
        });

        // The indicator follows the same pager and snaps between dots.
        InfiniteCirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setSnap(true);
        indicator.setViewPager(viewPager);
        // Start page by source: 5 and 6 open on page 1; 9, 10, 13 and 14 on page 2; 8 on page 3; 4
        // on page 4. Other values stay on the adapter's starting page.
        switch (sourceType) {
            case 5:
            case 6:
                viewPager.setCurrentItem(1, false);
                break;
            case 10:
            case 9:
            case 13:
            case 14:
                viewPager.setCurrentItem(2, false);
                break;
            case 8:
                viewPager.setCurrentItem(3, false);
                break;
            case 4:
                viewPager.setCurrentItem(4, false);
                break;
            default:
                // Jumps only when showLastPage is set and the adapter has at least six real pages,
                // since index 5 needs that many.
                if (showLastPage) {
                    if (infinitePagerAdapter.getRealCount() >= 6) {
                        viewPager.setCurrentItem(5, false);
                    }
                }
                break;
        }
    }

    /**
     * Reads the month count from the ISO 8601 period. The leading "P" is dropped and the first
     * digit taken, and a trailing "Y" multiplies it by 12, so "P6M" gives 6 and "P1Y" gives 12. An
     * empty period, or one that is just "P", throws a StringIndexOutOfBoundsException, and the
     * count then comes from the product ID instead.
     */
    private int getSubscriptionMonths(SkuDetails skuDetails) {
        try {
            // Breadcrumbs for crash reports. Errors while logging are ignored, so they cannot stop
            // the month count from being computed.
            FirebaseCrashlytics.getInstance().log(skuDetails.getProductId());
            FirebaseCrashlytics.getInstance().log(skuDetails.getSubscriptionPeriod());
            FirebaseCrashlytics.getInstance().log(skuDetails.getIntroPrice());
        } catch (Exception ignored) {

        }
        try {
            String period = skuDetails.getSubscriptionPeriod().substring(1, skuDetails.getSubscriptionPeriod().length());
            // Compares only the final character, so any year period is counted as its first digit
            // times 12.
            if (String.valueOf(period.charAt(period.length() - 1)).equals("Y")) {
                return Integer.valueOf(String.valueOf(period.charAt(0))) * 12;
            }
            return Integer.valueOf(String.valueOf(period.charAt(0)));
        } catch (StringIndexOutOfBoundsException ex) {
            //This is the case where we don't have subscription period for some reason.
            //We will use the string id to determine the subscription type.
            try {
                FirebaseCrashlytics.getInstance().recordException(ex);
            } catch (Exception ignored) {

            }
            // The fallback only handles IDs containing "monthly": "12month" gives 12, "6month" 6,
            // "3month" 3, and anything else 1. For example, "lovebird.sub.monthly_6month_44.99"
            // gives 6. Other IDs throw IllegalArgumentException.
            if (skuDetails.getProductId().contains("monthly")) {
                if (skuDetails.getProductId().contains("12month")) {
                    return 12;
                } else if (skuDetails.getProductId().contains("6month")) {
                    return 6;
                } else if (skuDetails.getProductId().contains("3month")) {
                    return 3;
                } else {
                    return 1;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * Price per month in currency units: micros divided by one million, then by the month count.
     * For example, 44,990,000 micros over 6 months gives about 7.498.
     */
    private float getMonthlyPrice(SkuDetails skuDetails) {
        return (skuDetails.getPriceAmountMicros() / 1000000f) / getSubscriptionMonths(skuDetails);
    }

    /**
     * Takes a quarter of the monthly price, formats it with two decimals, keeps the last digit if
     * it is 9 or 0, and otherwise replaces it with 0. For example, 7.498 / 4 = 1.8746 formats as
     * "1.87" and is returned as "1.80", while 19.99 / 4 = 4.9975 formats as "5.00" and stays as it
     * is.
     */
    private String formatMonthlyPrice(SkuDetails skuDetails) {
        float price = getMonthlyPrice(skuDetails) / 4;
        DecimalFormat format = new DecimalFormat("0.00");
        String priceVal = format.format(price);
        // Parses the final character as a digit, which the two-decimal pattern puts there.
        int lastDigit = Integer.parseInt(priceVal.substring(priceVal.length() - 1, priceVal.length()));
        if (lastDigit == 9 || lastDigit == 0) {
            return priceVal;
        }
        return priceVal.substring(0, priceVal.length() - 1) + "0";
    }

    /**
     * Either re-reports an auto-renewing subscription that is already owned, or launches the store
     * purchase for selectedSubId. It returns at once while another billing operation is running,
     * and shows a toast if setup has not finished.
     */
    public void startPurchase() {

        if (iabHelper.isAsyncInProgress()) return;

        if (!iabHelper.isSetupDone()) {
            CommonUtils.showToast(SubscriptionOptionsActivity.this, getString(R.string.could_not_connect), Toast.LENGTH_LONG);
            return;
        }
        // An owned, auto-renewing plan is not bought again. It is only re-sent to the server, and
        // only when its package, product and order are all known.
        if (subscribed && autoRenew) {
            CommonUtils.logError(TAG, "Current sub: " + currentSubId + " IsAutoRenewEnabled: " + autoRenew);
            if (!packageName.isEmpty() && !currentSubId.isEmpty() && !orderId.isEmpty()) {
                updateSubscriptionOnServer(false);
            }
        } else {
            // The progress dialog may already be up from setup, so a second one is not stacked on
            // top.
            if (!CommonUtils.isProgressShowing()) {
                CommonUtils.showProgressDialog(SubscriptionOptionsActivity.this);
            }
            // A fresh random payload is created for each purchase attempt.
            String payload = UUID.randomUUID().toString();
            List<String> oldSkus = null;
            // When a plan is already owned, its ID goes into the old SKU list for the purchase
            // flow, which names the subscription being switched from.
            if (!TextUtils.isEmpty(currentSubId)) {
                oldSkus = new ArrayList<>();
                oldSkus.add(currentSubId);
            }

            CommonUtils.logError(TAG, "Launching purchase flow for subscription.");
            try {
                // Request code 10001 lets the helper's handleActivityResult match the store's
                // reply in onActivityResult.
                iabHelper.launchSubscriptionPurchaseFlow(this, selectedSubId,
                        "subs", oldSkus, 10001, purchaseFinishedListener, payload);
            } catch (Exception e) {
                if (!isDestroyed()) {
                    CommonUtils.dismissProgressDialog();
                    CommonUtils.showToast(SubscriptionOptionsActivity.this, getString(R.string.purchase_failed), Toast.LENGTH_LONG);
                    finish();
                }
            }
        }

    }

    /**
     * Handles the store's reply. A failure shows an error and logs it. A success for the selected
     * plan copies the purchase fields and reports them as a new purchase.
     */
    BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {

        @Override
        public void onPurchaseFinished(APIErrorInfo result, BillingPurchase purchase) {

            CommonUtils.logError(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // onDestroy clears the helper; if that has happened but the activity still exists,
            // only the dialog is dismissed.
            if (iabHelper == null && !isDestroyed()) {
                CommonUtils.dismissProgressDialog();
                return;
            }

            // Failures that arrive after the activity is destroyed fall through to the product
            // check below.
            if (result.isFailure() && !isDestroyed()) {
                // Response code -1005 skips the alert dialog but is still logged and still clears
                // the progress dialog.
                if (result.getResponseCode() != -1005) {
                    showError(getString(R.string.could_not_connect) + " " + result.getMessage());
                }
                try {
                    AppBootstrapper.getLogger(SubscriptionOptionsActivity.this).logError("(SubTriple)Subscription P Error: " + result.getResponseCode() + " " + result.getMessage());
                    Map<String, Object> params = new HashMap<>();
                    params.put("desc", result.getMessage());
                } catch (Exception e) {

                }
                CommonUtils.dismissProgressDialog();
                return;
            }
            // A purchase for a product other than selectedSubId changes no state here.
            if (purchase.getSku().equals(selectedSubId)) {
                CommonUtils.logError(TAG, "Subscription purchased.");
                subscribed = true;

                autoRenew = purchase.isAutoRenewing();
                currentSubId = purchase.getSku();
                packageName = purchase.getPackageName();
                developerPayload = purchase.getDeveloperPayload();
                orderId = purchase.getOrderId();
                purchaseToken = purchase.getToken();
                CommonUtils.logError(TAG, String.format("%s %s %s", purchase.getPackageName(), purchase.getSku(), purchase.getOrderId()));
                updateSubscriptionOnServer(true);
            }
        }
    };


    /**
     * Reports the purchase fields to the server. On success it clears the pending ID, marks the
     * subscription active in WelcomeSettings, refreshes the stored profile and closes with
     * RESULT_OK.
     */
    private void updateSubscriptionOnServer(Boolean isNewPurchase) {
        CommonUtils.showProgressDialog(SubscriptionOptionsActivity.this);
        // Saved before the call, so that if the report never succeeds, the next setup queries this
        // ID again.
        PrefsManager.getInstance(SubscriptionOptionsActivity.this).setSubscriptionIdToBeSent(currentSubId);
        // Both values are sent as -1 on every call from here.
        int subscriptionSourceType = -1;
        int metaId = -1;
        SkuDetails skuDetails = null;
        // The intro price is sent only when the inventory has details for the current product;
        // otherwise null is sent.
        if (inventory != null) {
            skuDetails = inventory.getSkuDetails(currentSubId);
        }
        ApiManager.getInstance(SubscriptionOptionsActivity.this).updateSubscription(packageName,
                currentSubId,
                orderId,
                developerPayload,
                skuDetails != null ? skuDetails.getIntroPrice() : null,
                subscriptionSourceType,
                metaId,
                new ApiManager.SubscriptionListener() {
                    @Override
                    public void onError(ApiError error) {
                        if (error != null) {
                            try {
                                Map<String, Object> params = new HashMap<>();
                                params.put("desc", error.getMessage());
                            } catch (Exception e) {

                            }
                        }
                        // Only an error with a non-empty message hides the progress and shows that
                        // message. A null error or blank message leaves the progress dialog
                        // showing.
                        if (error != null && error.getMessage() != null && !error.getMessage().isEmpty() && !isDestroyed()) {
                            CommonUtils.dismissProgressDialog();
                            CommonUtils.logError(TAG, "updateSubscription:error" + error.toString());
                            showError(error.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(Subscription subscription) {
                        if (!isDestroyed()) {
                            // Clearing the pending ID here means only a report the server accepted
                            // stops the retry on the next setup.
                            PrefsManager.getInstance(SubscriptionOptionsActivity.this).clearSubscriptionIdToBeSent();

                            WelcomeSettings welcomeSettings = WelcomeSettings.getInstance();
                            if (welcomeSettings != null) {
                                welcomeSettings.isSubscriptionActive = true;
                            }
                            // Finishing waits for the fresh profile, so the caller receives
                            // RESULT_OK only after the profile has been stored.
                            ApiManager.getInstance(SubscriptionOptionsActivity.this).getOwnProfile(new ApiManager.UserProfileListener() {
                                @Override
                                public void gotUserProfile(UserProfile userProfile) {
                                    CommonUtils.setUserProfile(SubscriptionOptionsActivity.this, userProfile);
                                    CommonUtils.dismissProgressDialog();
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Shows a message with a single OK button that just dismisses it.
     */
    void showAlertDialog(String message) {
        //  Define the Alert Dialog Box
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton(getResources().getString(R.string.ok), null);

        CommonUtils.logError(TAG, "Showing alert dialog: " + message);
        builder.create().show();
    }

    /**
     * Every error path here ends in the same OK-only dialog.
     */
    void showError(final String errorDescription) {
        showAlertDialog(errorDescription);
    }

    /**
     * The close button behaves like a back press.
     */
    @OnClick(R.id.buttonClose)
    void close() {
        onBackPressed();
    }

    /**
     * A result for requestCode ends this screen and is still offered to the billing helper
     * afterwards. Anything the helper does not claim goes to the default handling.
     */
    @Override
    public void onActivityResult(int request, int response, Intent data) {
        CommonUtils.logError(TAG, "onActivityResult(" + request + "," + response + "," + data);
        if (request == requestCode) {
            if (response == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
            }
            finish();
        }
        // After onDestroy the helper is gone, so late results are dropped.
        if (iabHelper == null) return;
        if (!iabHelper.handleActivityResult(request, response, data)) {
            super.onActivityResult(request, response, data);
        } else {
            CommonUtils.logError(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Buys the row selected last. selectedSubId is set in onCreate, so this guard matters only if
     * the plan list supplies a null ID.
     */
    @OnClick(R.id.purchase)
    void purchase() {
        if (selectedSubId != null) {
            startPurchase();
        }
    }

    /**
     * Selects plan 1: hides option 2's badges, shows option 1's tag and its saving against option
     * 3, and highlights its row.
     */
    @OnClick(R.id.linearlayoutSubscriptionOption1)
    void subscriptionOption1Clicked() {
        subscriptionOption2Discount.setVisibility(View.INVISIBLE);

        textViewSubscriptionOption2Discount.setVisibility(View.INVISIBLE);
        // The saving is the whole-percent gap between per-month prices. With 10.00 for option 1
        // and 19.99 for option 3, 10 * 100 / 19.99 = 50.03 truncates to 50, so 50 is shown. A
        // saving of 0 or less hides the label.
        int price = (int) (priceOption1 * 100 / priceOption3);
        int save = 100 - price;
        textViewSubscriptionOption1Discount.setText(String.format(getString(R.string.percent_less), save));
        textViewSubscriptionOption1Discount.setVisibility(save > 0 ? View.VISIBLE : View.INVISIBLE);

        subscriptionOption1Discount.setText(subscriptionOptions.get(0).getTag());
        subscriptionOption1Discount.setVisibility(View.VISIBLE);
        linearlayoutSubscriptionOption1.setBackground(getDrawable(R.drawable.rectangle_new_s1_selected));
        linearlayoutSubscriptionOption2.setBackground(getDrawable(R.drawable.rectangle_new_s1));
        linearlayoutSubscriptionOption3.setBackground(getDrawable(R.drawable.rectangle_new_s1));
        selectedSubId = subscriptionOptions.get(0).getSubID();
    }

    /**
     * Works like the option 1 handler for the second plan. It also records that option 2 was
     * chosen, so the inventory callback does not select it again.
     */
    @OnClick(R.id.linearlayoutSubscriptionOption2)
    void subscriptionOption2Clicked() {
        option2Selected = true;
        subscriptionOption1Discount.setVisibility(View.INVISIBLE);

        textViewSubscriptionOption1Discount.setVisibility(View.INVISIBLE);
        // Same truncation as option 1. For example, 15.00 against 19.99 gives 75.03, which becomes
        // 75, so 25 is shown.
        int price = (int) (priceOption2 * 100 / priceOption3);
        int save = 100 - price;
        textViewSubscriptionOption2Discount.setText(String.format(getString(R.string.percent_less), save));
        textViewSubscriptionOption2Discount.setVisibility(save > 0 ? View.VISIBLE : View.INVISIBLE);

        subscriptionOption2Discount.setText(subscriptionOptions.get(1).getTag());
        subscriptionOption2Discount.setVisibility(View.VISIBLE);
        linearlayoutSubscriptionOption1.setBackground(getDrawable(R.drawable.rectangle_new_s1));
        linearlayoutSubscriptionOption2.setBackground(getDrawable(R.drawable.rectangle_new_s1_selected));
        linearlayoutSubscriptionOption3.setBackground(getDrawable(R.drawable.rectangle_new_s1));
        selectedSubId = subscriptionOptions.get(1).getSubID();
    }

    /**
     * Plan 3 is the baseline, so it shows no badges and hides those of the other two rows.
     */
    @OnClick(R.id.linearlayoutSubscriptionOption3)
    void subscriptionOption3Clicked() {

        subscriptionOption1Discount.setVisibility(View.INVISIBLE);
        subscriptionOption2Discount.setVisibility(View.INVISIBLE);

        textViewSubscriptionOption1Discount.setVisibility(View.INVISIBLE);
        textViewSubscriptionOption2Discount.setVisibility(View.INVISIBLE);

        linearlayoutSubscriptionOption1.setBackground(getDrawable(R.drawable.rectangle_new_s1));
        linearlayoutSubscriptionOption2.setBackground(getDrawable(R.drawable.rectangle_new_s1));
        linearlayoutSubscriptionOption3.setBackground(getDrawable(R.drawable.rectangle_new_s1_selected));
        selectedSubId = subscriptionOptions.get(2).getSubID();
    }

    /**
     * Disposes of the billing helper and nulls the field, which the billing callbacks check so
     * they stop early. Errors from dispose are ignored so that super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {
        CommonUtils.logError(TAG, "Destroying helper.");
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
            }
        } catch (Exception ignored) {

        }
        super.onDestroy();
    }

    /**
     * Reapplies the system UI mode set in onCreate each time the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            CommonUtils.setSystemUi(getWindow().getDecorView(), false);
        }
    }

    /**
     * Stops the carousel while the screen is not in front. onResume restarts it after one full
     * delay.
     */
    @Override
    protected void onPause() {
        if (handler != null) {
            handler.removeCallbacks(autoScrollRunnable);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (handler != null) {
            handler.postDelayed(autoScrollRunnable, carouselDelayMs);
        }
        super.onResume();
    }

    /**
     * A plain list-backed page adapter that InfinitePagerAdapter wraps for endless scrolling. Page
     * i is the i-th fragment built in setupViewPager.
     */
    public class SubscriptionPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;

        public SubscriptionPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
