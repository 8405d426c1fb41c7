package com.dravatix.lovebird.exception;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it: its price as shown, in micros and currency, and for a
 * subscription its period ("P1M", "P3M", ...), introductory price and original price.
 */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }

    /** The price in micros of the currency, as getPriceAmountMicros. */
    public long getPriceAmount() {
        return getPriceAmountMicros();
    }

    public long getPriceAmountMicros() {
        // Micros are millionths of the currency unit: 4990000 is 4.99. Missing gives 0.
        return json.optLong("price_amount_micros");
    }

    public String getPriceCurrency() {
        return json.optString("price_currency_code");
    }

    public String getSubscriptionPeriod() {
        return json.optString("subscriptionPeriod");
    }

    public String getIntroPrice() {
        // "" when the product has no introductory price.
        return json.optString("introductoryPrice");
    }

    public String getOriginalPrice() {
        // Falls back to the shown price when no original_price is given.
        return json.optString("original_price", getPrice());
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
