/*
 * Drives the coin screen, the settings restore, the subscription offer screen and the main
 * screen's resume through Robolectric, starting each from a signed-up main screen. The store and
 * the local backend are set up per test, and the coin count is checked both on screen and in
 * WelcomeSettings. After a purchase attempt, a fixed pause lets any callbacks run before the
 * checks confirm nothing changed.
 */
package com.dravatix.lovebird.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.InAppBillingStore;
import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.PurchaseCoinActivity;
import com.dravatix.lovebird.activity.SettingsActivity;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.testing.AppTest;
import com.dravatix.lovebird.utilities.OfferTracker;
import com.dravatix.lovebird.utilities.PrefsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import localbackend.LocalBackend;

/**
 * Coins and subscriptions against an unpaid store: nothing is owned, a purchase flow does not
 * complete, and with no public key in this build no purchase's signature checks out.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest extends AppTest {

    /**
     * Throws if the id does not resolve to a TextView on the activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no dialog has been shown yet or the latest one has no standard message
     * view. This lets a waitFor condition simply compare the text.
     */
    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * The screen is ready once the list shows its three coin packs.
     */
    private Activity coinScreen() {
        signedUpMainScreen();
        Activity coins = start(new Intent(context(), PurchaseCoinActivity.class));
        RecyclerView items = coins.findViewById(R.id.rv_purchase_list);
        assertTrue(waitFor(() -> items.getChildCount() == 3, 10));
        return coins;
    }

    @Test
    public void theCoinScreenShowsThePacksAndABuyEndsWithoutCoins() {
        Activity coins = coinScreen();
        RecyclerView items = coins.findViewById(R.id.rv_purchase_list);
        assertEquals("$0.99", ((TextView) items.getChildAt(0).findViewById(R.id.text_coin_price)).getText().toString());
        // The starting balance is 20 coins.
        assertEquals("20", text(coins, R.id.tv_purchase_coincnt));

        // A pack has to be selected before the buy button is pressed.
        items.getChildAt(0).performClick();
        click(coins, R.id.ib_purchase_buy);
        // The condition is never true, so this only lets 2 pass for the purchase callbacks to run;
        // the result is ignored.
        waitFor(() -> false, 2);
        assertEquals("20", text(coins, R.id.tv_purchase_coincnt));
        assertEquals(Integer.valueOf(20), WelcomeSettings.getInstance().getCoin_info().getCoins());
    }

    @Test
    public void aPurchaseWhoseSignatureCannotBeCheckedIsRefused() {
        String purchase = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.dravatix.lovebird\",\"productId\":\"coins_100\",\"purchaseToken\":\"token-1\"}";
        // The signature is an arbitrary string, and this build has no public key to verify it
        // against.
        InAppBillingStore.getInstance().addPurchase("inapp", purchase, "c2lnbmF0dXJl");
        // Even a backend that would take the purchase as paid grants nothing: the app refuses it first.
        LocalBackend.getInstance(context()).markPurchasePaid(purchase);
        Activity coins = coinScreen();
        waitFor(() -> false, 3);
        // The balance stays at the starting 20.
        assertEquals("20", text(coins, R.id.tv_purchase_coincnt));
        assertEquals(Integer.valueOf(20), WelcomeSettings.getInstance().getCoin_info().getCoins());
    }

    @Test
    public void restoringWithNothingOwnedSaysSo() {
        signedUpMainScreen();
        Activity settings = start(new Intent(context(), SettingsActivity.class));
        click(settings, R.id.headerLayoutRestorePurchase);
        // Restoring with nothing owned ends with the restore_nothing dialog message.
        assertTrue(waitFor(() -> settings.getString(R.string.restore_nothing).equals(latestDialogMessage()), 10));
    }

    @Test
    public void theOfferScreenShowsTheOptionsWithTheirDiscountsAndABuyEndsUnsubscribed() {
        signedUpMainScreen();
        Activity offer = start(OfferTracker.getInstance().buildIntent(context(), null));
        // The offer screen fills its labels after it opens, so the test waits for option 2's
        // discount before reading the others.
        assertTrue(waitFor(() -> text(offer, R.id.textViewSubscriptionOption2Discount).equals("63% less"), 10));
        assertEquals("3", text(offer, R.id.textViewSubscriptionOption1Period));
        assertEquals("6", text(offer, R.id.textViewSubscriptionOption2Period));
        assertEquals("1", text(offer, R.id.textViewSubscriptionOption3Period));
        assertEquals("month", text(offer, R.id.textViewSubscriptionOption3PeriodDesc));
        assertEquals("$44.99 1.80", text(offer, R.id.textViewSubscriptionOption2Price));

        click(offer, R.id.linearlayoutSubscriptionOption1);
        // After option 1 is selected, its discount label reads 28% less.
        assertEquals("28% less", text(offer, R.id.textViewSubscriptionOption1Discount));

        click(offer, R.id.purchase);
        waitFor(() -> false, 2);
        // The purchase flow never completes, so the subscription stays inactive.
        assertFalse(WelcomeSettings.getInstance().isSubscriptionActive);
    }

    @Test
    public void anUnconfirmedSubscriptionIsRecalledOnResume() {
        Activity main = signedUpMainScreen();
        // A subscription id left pending in the prefs makes the recreated screen tell the user
        // that resuming the subscription failed.
        PrefsManager.getInstance(main).setSubscriptionIdToBeSent("lovebird.sub.monthly_1month_19.99");
        main.recreate();
        assertTrue(waitFor(() -> main.getString(R.string.subscription_resume_failed_inform_message).equals(latestDialogMessage()), 5));
    }
}
