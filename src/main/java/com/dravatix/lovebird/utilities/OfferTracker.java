package com.dravatix.lovebird.utilities;

import com.dravatix.lovebird.api.SubOffer;

/**
 * Keeps the subscription offer that the server's welcome settings carry, for the screens that
 * open the offer.
 */
public class OfferTracker {
    private static OfferTracker ourInstance;

    private SubOffer offerData;

    public static synchronized OfferTracker getInstance() {
        if (ourInstance == null)
            ourInstance = new OfferTracker();
        return ourInstance;
    }

    public void setOfferData(SubOffer offerData) {
        this.offerData = offerData;
    }
}
