/*
 * Parses the purchase JSON once in the constructor, which throws JSONException on malformed data,
 * then reads fields on demand. optString and optBoolean return an empty string or false for
 * missing fields instead of throwing. The original text is kept with its signature, so the signed
 * data stays available unchanged.
 */
package com.dravatix.lovebird.exception;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase the store reports, with the JSON and the signature the store signed it with.
 */
public class BillingPurchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public BillingPurchase(String itemType, String originalJson, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getToken() {
        // Prefers purchaseToken and falls back to token; with neither, the empty result makes
        // consumeAsync report -1007.
        return json.optString("purchaseToken", json.optString("token"));
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "BillingPurchase(type:" + itemType + "):" + originalJson;
    }
}
