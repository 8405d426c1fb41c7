/*
 * An ApiError fixed to SUBSCRIPTION_FAILED that carries the subscription offer to show; the
 * offer-only constructor passes a null message, which stays null.
 */
package com.dravatix.lovebird.api;

public class SubscriptionFailedError extends ApiError {
    private SubOffer offerData = null;

    public SubscriptionFailedError(String message, SubOffer offerData) {
        super(message, ApiError.SUBSCRIPTION_FAILED);
        this.offerData = offerData;
    }

    public SubOffer getOfferData() {
        return offerData;
    }

    public SubscriptionFailedError(SubOffer offerData) {
        this(null, offerData);
    }

}
