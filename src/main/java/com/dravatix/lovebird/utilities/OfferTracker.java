package com.dravatix.lovebird.utilities;

import android.content.Context;
import android.content.Intent;

import com.dravatix.lovebird.activity.SubscriptionOptionsActivity;
import com.dravatix.lovebird.api.SubOffer;

/**
 * Keeps the subscription offer that the server's welcome settings carry, and opens the offer
 * screen with it.
 */
public class OfferTracker {
    /**
     * The stored offer lives only as long as the process.
     */
    private static OfferTracker ourInstance;

    private SubOffer offerData;

    public static synchronized OfferTracker getInstance() {
        if (ourInstance == null)
            ourInstance = new OfferTracker();
        return ourInstance;
    }

    /**
     * Passing null clears the stored offer.
     */
    public void setOfferData(SubOffer offerData) {
        this.offerData = offerData;
    }

    /**
     * The offer screen for the given offer, or for the server's offer when none is given; with no
     * offer at all the screen shows its default options.
     */
    public Intent buildIntent(Context context, SubOffer subOffer) {
        Intent intent = new Intent(context, SubscriptionOptionsActivity.class);
        // An offer passed in takes precedence over the stored one.
        SubOffer offer = subOffer != null ? subOffer : offerData;
        if (offer != null)
            intent.putExtra("jsonSubOfferData", CommonUtils.toJson(offer));
        return intent;
    }

    /**
     * The same as buildIntent.
     */
    public Intent getOfferIntent(Context context, SubOffer subOffer) {
        return buildIntent(context, subOffer);
    }
}
