// Stand-in for the Play Store's billing service (the store is not on this machine). It knows the
// app's products and their prices, answers as an unpaid store: nobody owns anything and a purchase
// flow does not complete (the store reports an error instead of a buy intent). Only a test's own
// call (addPurchase) puts a purchase into it.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingStore implements IInAppBillingService {
    public static final int RESULT_OK = 0, RESULT_ERROR = 6, RESULT_ITEM_NOT_OWNED = 8;

    private static final InAppBillingStore instance = new InAppBillingStore();

    private final Map<String, String[]> products = new LinkedHashMap<>();
    private final List<String[]> purchases = new ArrayList<>();

    private InAppBillingStore() {
        product("coins_100", "inapp", 990000, null);
        product("coins_500", "inapp", 3990000, null);
        product("coins_1000", "inapp", 6990000, null);
        product("lovebird.sub.monthly_1month_19.99", "subs", 19990000, "P1M");
        product("lovebird.sub.monthly_3month_434.99", "subs", 43490000, "P3M");
        product("lovebird.sub.monthly_6month_44.99", "subs", 44990000, "P6M");
    }

    private void product(String sku, String type, long priceMicros, String period) {
        products.put(sku, new String[]{type, String.valueOf(priceMicros), period});
    }

    public static IInAppBillingService connect() {
        return instance;
    }

    public static InAppBillingStore getInstance() {
        return instance;
    }

    /** Puts an owned purchase into the store, signed with the given signature. Tests only. */
    public synchronized void addPurchase(String type, String purchaseJson, String signature) {
        purchases.add(new String[]{type, purchaseJson, signature});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Every API version and product type is reported as supported here, whereas the Play
        // service answers with an error code for ones it does not support.
        return RESULT_OK;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, List<String> skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            String[] product = products.get(sku);
            if (product == null || !product[0].equals(type))
                continue;
            long micros = Long.parseLong(product[1]);
            try {
                JSONObject json = new JSONObject()
                        .put("productId", sku)
                        .put("type", type)
                        .put("price", String.format(java.util.Locale.US, "$%.2f", micros / 1000000.0))
                        .put("price_amount_micros", micros)
                        .put("price_currency_code", "USD");
                if (product[2] != null)
                    json.put("subscriptionPeriod", product[2]);
                details.add(json.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_ERROR);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : purchases) {
            if (purchase[0].equals(type)) {
                data.add(purchase[1]);
                signatures.add(purchase[2]);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        // Only the data and signature lists are filled in; the Play service also returns
        // INAPP_PURCHASE_ITEM_LIST with the product IDs.
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (int i = 0; i < purchases.size(); i++) {
            try {
                if (purchaseToken.equals(new JSONObject(purchases.get(i)[1]).optString("purchaseToken"))) {
                    purchases.remove(i);
                    return RESULT_OK;
                }
            } catch (JSONException ignored) {
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
