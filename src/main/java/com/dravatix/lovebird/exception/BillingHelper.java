/*
 * Wraps an IInAppBillingService obtained from InAppBillingStore.connect. startSetup must succeed
 * first, because startAsync throws IllegalStateException until it does. Inventory queries and
 * consumption run on a new thread and post their listener to the main looper through mainHandler,
 * skipping it once dispose has run. A purchase instead starts the store's activity and finishes in
 * handleActivityResult, which the host must call with its activity results. The asyncInProgress
 * flag, set in startAsync and cleared by endAsync, keeps a second operation from starting until
 * the first is finished.
 */
package com.dravatix.lovebird.exception;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingStore;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the store's billing service (version 3): setup, the inventory of products
 * and owned purchases, the purchase flow and consumption. Every purchase is checked against the
 * store's signature with the app's public key; a purchase whose signature does not check out is
 * refused. One asynchronous operation runs at a time; its listener is called on the main thread.
 */
public class BillingHelper {
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Non-negative codes come from the store, and negative ones are the helper's own; each matches
     * an entry in APIErrorInfo's tables.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;
    static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

    /**
     * Billing API version passed to every service call.
     */
    private static final int API_VERSION = 3;
    private static final String TAG = "BillingHelper";

    public interface SetupListener {
        void onSetupFinished(APIErrorInfo result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(APIErrorInfo result, BillingInventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(APIErrorInfo result, BillingPurchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(BillingPurchase purchase, APIErrorInfo result);
    }

    public static class AsyncInProgressException extends Exception {
        AsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The application context is kept, so no Activity is held past its life.
     */
    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService service;
    private boolean debugLogging;
    private boolean setupDone;
    private boolean subscriptionsSupported;
    private boolean disposed;
    private boolean asyncInProgress;
    /**
     * State of the single pending purchase flow: launch sets it and handleActivityResult consumes
     * it; a null purchaseListener means no purchase is pending.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String message) {
        if (debugLogging)
            Log.d(TAG, message);
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    /**
     * Runs synchronously: the listener is called before startSetup returns. When the service is
     * missing or in-app billing is unsupported, code 3 is reported and setupDone stays false, so
     * setup may be retried; a second call after success throws.
     */
    public void startSetup(SetupListener listener) {
        if (setupDone)
            throw new IllegalStateException("The billing helper is already set up.");
        service = InAppBillingStore.connect();
        String packageName = context.getPackageName();
        if (service == null || service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP) != BILLING_RESPONSE_RESULT_OK) {
            listener.onSetupFinished(new APIErrorInfo(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        // This flag decides whether subscriptions are queried in the inventory and whether a
        // subscription purchase is refused.
        subscriptionsSupported = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
        setupDone = true;
        logDebug("Setup successful.");
        listener.onSetupFinished(new APIErrorInfo(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * The setup check runs outside the lock; the test-and-set of asyncInProgress runs inside it,
     * so two threads cannot both start an operation.
     */
    private void startAsync(String operation) throws AsyncInProgressException {
        if (disposed || !setupDone)
            throw new IllegalStateException("The billing helper is not set up.");
        synchronized (this) {
            if (asyncInProgress)
                throw new AsyncInProgressException("Can't start async operation (" + operation + ") because another is in progress.");
            asyncInProgress = true;
        }
    }

    private synchronized void endAsync() {
        asyncInProgress = false;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
                                    final InventoryListener listener) throws AsyncInProgressException {
        startAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BillingInventory inventory = new BillingInventory();
                // Queries run in order: owned in-app items, owned subscriptions, then in-app
                // details and subscription details. Each step runs only while the response is
                // still OK, so the first failing code is the one reported.
                int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported)
                    response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                    response = querySkuDetails(inventory, ITEM_TYPE_INAPP, moreItemSkus);
                    if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported)
                        response = querySkuDetails(inventory, ITEM_TYPE_SUBS, moreSubsSkus);
                }
                final APIErrorInfo result = new APIErrorInfo(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Inventory refresh successful." : "Error refreshing inventory (querying owned items).");
                // Ending the operation before posting lets the listener start another one right
                // away on the main thread.
                endAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed)
                            listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    /**
     * The two lists are parallel: signatures.get(i) belongs to data.get(i). A purchase whose
     * signature fails is skipped with only a debug log, while unparsable JSON aborts the whole
     * query with -1002.
     */
    private int queryPurchases(BillingInventory inventory, String itemType) {
        Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType);
        int response = owned.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK)
            return response;
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (data == null || signatures == null)
            return IABHELPER_BAD_RESPONSE;
        for (int i = 0; i < data.size(); i++) {
            if (!verifyPurchase(data.get(i), signatures.get(i))) {
                logDebug("Purchase signature verification FAILED for " + data.get(i));
                continue;
            }
            try {
                inventory.addPurchase(new BillingPurchase(itemType, data.get(i), signatures.get(i)));
            } catch (JSONException e) {
                return IABHELPER_BAD_RESPONSE;
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Asks for the skus of owned purchases of this type plus moreSkus, without duplicates: owning
     * "a" with moreSkus ["a","b"] requests ["a","b"]. When the list is empty, OK is returned
     * without calling the service.
     */
    private int querySkuDetails(BillingInventory inventory, String itemType, List<String> moreSkus) {
        ArrayList<String> skus = new ArrayList<>();
        for (BillingPurchase purchase : inventory.getAllPurchases())
            if (purchase.getItemType().equals(itemType))
                skus.add(purchase.getSku());
        if (moreSkus != null)
            for (String sku : moreSkus)
                if (!skus.contains(sku))
                    skus.add(sku);
        if (skus.isEmpty())
            return BILLING_RESPONSE_RESULT_OK;
        Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, skus);
        int response = details.getInt("RESPONSE_CODE");
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        // The response is checked before the list, so a non-OK code is passed through even when
        // DETAILS_LIST is absent.
        if (response != BILLING_RESPONSE_RESULT_OK)
            return response;
        if (list == null)
            return IABHELPER_BAD_RESPONSE;
        try {
            for (String json : list)
                inventory.addSkuDetails(new SkuDetails(json));
        } catch (JSONException e) {
            return IABHELPER_BAD_RESPONSE;
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String extraData)
            throws AsyncInProgressException {
        startAsync("launchPurchaseFlow");
        // Always buys an in-app item; subscriptions go through launchSubscriptionPurchaseFlow.
        launch(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus, int requestCode,
                                               PurchaseFinishedListener listener, String extraData) throws AsyncInProgressException {
        startAsync("launchPurchaseFlow");
        // Without subscription support the operation is ended and the listener is called
        // synchronously with -1009.
        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            endAsync();
            listener.onPurchaseFinished(new APIErrorInfo(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available."), null);
            return;
        }
        launch(activity, sku, itemType, requestCode, listener, extraData);
    }

    /**
     * A non-OK store code is reported as it is, while OK without a PendingIntent becomes -1002. On
     * success the operation stays in progress until handleActivityResult ends it.
     */
    private void launch(Activity activity, String sku, String itemType, int requestCode, PurchaseFinishedListener listener, String extraData) {
        Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
        int response = buy.getInt("RESPONSE_CODE");
        PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
        if (response != BILLING_RESPONSE_RESULT_OK || buyIntent == null) {
            endAsync();
            listener.onPurchaseFinished(new APIErrorInfo(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Unable to buy item"), null);
            return;
        }
        // Stored before the activity starts because the result arrives later through
        // handleActivityResult.
        purchaseRequestCode = requestCode;
        purchaseItemType = itemType;
        purchaseListener = listener;
        try {
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            endAsync();
            // The listener is cleared so a later result with the same request code is ignored.
            purchaseListener = null;
            listener.onPurchaseFinished(new APIErrorInfo(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the store's answer to a purchase flow. Returns false when the result is not for the
     * purchase this helper started.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not for the pending purchase leave all state untouched.
        if (requestCode != purchaseRequestCode || purchaseListener == null)
            return false;
        PurchaseFinishedListener listener = purchaseListener;
        // Clearing the listener and ending the operation before reporting means each purchase
        // reports once, and the listener may start a new operation.
        purchaseListener = null;
        endAsync();
        if (data == null) {
            listener.onPurchaseFinished(new APIErrorInfo(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // RESULT_OK with code OK parses and verifies the purchase. RESULT_OK with another code
        // reports that code, a cancel reports -1005, and any other result code reports -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onPurchaseFinished(new APIErrorInfo(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            BillingPurchase purchase;
            try {
                purchase = new BillingPurchase(purchaseItemType, purchaseData, signature);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new APIErrorInfo(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(purchaseData, signature)) {
                // On a failed check the parsed purchase is still passed along with the failure
                // code, so listeners must test isSuccess before trusting it.
                listener.onPurchaseFinished(new APIErrorInfo(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onPurchaseFinished(new APIErrorInfo(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new APIErrorInfo(response, "Problem purchashing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new APIErrorInfo(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new APIErrorInfo(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Only in-app purchases can be consumed. A subscription yields -1010 and an empty token -1007,
     * both without calling the service. Even these errors are reported through the main handler
     * after the worker thread ends the operation.
     */
    public void consumeAsync(final BillingPurchase purchase, final ConsumeFinishedListener listener) throws AsyncInProgressException {
        startAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final APIErrorInfo result;
                if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
                    result = new APIErrorInfo(-1010, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
                } else if (TextUtils.isEmpty(purchase.getToken())) {
                    result = new APIErrorInfo(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    result = new APIErrorInfo(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                }
                endAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed)
                            listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    /**
     * asyncInProgress is left as it is; an operation in flight still finishes, but the disposed
     * checks drop its callback. Because setupDone becomes false, every later operation throws
     * IllegalStateException.
     */
    public void dispose() {
        disposed = true;
        setupDone = false;
        service = null;
        purchaseListener = null;
    }

    /**
     * True only when the purchase data carries the store's signature under the app's public key.
     * With no key, nothing can be verified and every purchase is refused.
     */
    boolean verifyPurchase(String signedData, String signature) {
        // The key is decoded on every call. Any exception, such as a malformed key or signature,
        // makes the check fail.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
            return false;
        try {
            // The key is Base64 X.509 SubjectPublicKeyInfo, and the signature is checked over the
            // UTF-8 bytes of signedData, so the string must be exactly as the store returned it.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
