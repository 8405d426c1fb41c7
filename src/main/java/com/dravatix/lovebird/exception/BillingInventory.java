package com.dravatix.lovebird.exception;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the store reported: the details of the products asked about and the purchases the user owns
 * whose signatures checked out.
 */
public class BillingInventory {
    /**
     * Keyed by productId; details added later for the same id replace earlier ones.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * One purchase per sku. LinkedHashMap keeps the order purchases were added, so
     * getSubscriptionPurchase returns the first subscription reported.
     */
    private final Map<String, BillingPurchase> purchases = new LinkedHashMap<>();

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getProductId(), details);
    }

    void addPurchase(BillingPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public ArrayList<BillingPurchase> getAllPurchases() {
        // A copy; changing the list never changes the inventory.
        return new ArrayList<>(purchases.values());
    }

    /** The user's subscription, or null when the user owns none. */
    public BillingPurchase getSubscriptionPurchase() {
        for (BillingPurchase purchase : purchases.values())
            if (BillingHelper.ITEM_TYPE_SUBS.equals(purchase.getItemType()))
                return purchase;
        return null;
    }

    /**
     * Only subscriptions count as the current purchase; in-app items are never returned.
     */
    public BillingPurchase getCurrentPurchase() {
        return getSubscriptionPurchase();
    }
}
