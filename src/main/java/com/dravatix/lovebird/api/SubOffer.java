/*
 * Describes what a subscription screen should show: whether to enforce it, a main section with
 * promoted plans, and a discount offer with a counter. fromSubUIInfo builds the tree from a
 * loosely typed map by going through a JSON tree, matching the @SerializedName keys on the fields.
 * Each nested class has a public no-arg constructor, which lets Gson create it with field
 * initializers applied, plus an all-values constructor for building offers in code. Getters return
 * the stored objects and lists themselves, so changes made through them alter this offer.
 */
package com.dravatix.lovebird.api;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dravatix.lovebird.utilities.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("WeakerAccess, unused")
public class SubOffer {

    private static final String TAG = "APISubOffer";

    public static final int SUBSCRIPTION_SCREEN_SINGLE_OPTION = 1;
    public static final int SUBSCRIPTION_SCREEN_TRIPLE_OPTION = 2;

    @SerializedName("meta_id")
    private String metaId;
    /**
     * Read through shouldEnforce rather than an isEnforce getter.
     */
    @SerializedName("enforce")
    private boolean enforce;
    /**
     * Starts as an empty list, so an offer deserialized without a "subscriptions_used" key still
     * returns a list rather than null.
     */
    @SerializedName("subscriptions_used")
    private ArrayList<String> subscriptionsUsed = new ArrayList<>();
    @SerializedName("show_main")
    private boolean showMain;
    /**
     * Null when the input has no "main_data".
     */
    @SerializedName("main_data")
    private MainData mainData;
    @SerializedName("show_offer")
    private boolean showOffer;
    @SerializedName("offer_data")
    private OfferData offerData;
    @SerializedName("show_second_offer")
    private boolean showSecondOffer;

    /**
     * The no-arg constructor lets Gson create the object with field initializers, such as the
     * empty list, applied during deserialization.
     */
    public SubOffer() {
    }

    /**
     * Values read from "counter": initial, speed and amount, all ints that default to 0 when
     * absent.
     */
    public static class Counter {

        @SerializedName("initial")
        private int initial;
        @SerializedName("speed")
        private int speed;
        @SerializedName("amount")
        private int amount;

        public Counter() {
        }

        public int getAmount() {
            return amount;
        }

        public int getInitial() {
            return initial;
        }

        public int getSpeed() {
            return speed;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setInitial(int initial) {
            this.initial = initial;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public Counter(int initial, int speed, int amount) {
            this.initial = initial;
            this.speed = speed;
            this.amount = amount;
        }
    }

    /**
     * One plan choice, keyed by subID, with a display text, a numeric duration and a tag.
     */
    public static class SubscriptionOption {

        @SerializedName("subID")
        private String subID;
        @SerializedName("duration_text")
        private String durationText;
        @SerializedName("duration_amount")
        private int durationAmount;
        @SerializedName("tag")
        private String tag;

        public SubscriptionOption() {
        }

        public int getDurationAmount() {
            return durationAmount;
        }

        public String getDurationText() {
            return durationText;
        }

        public String getSubID() {
            return subID;
        }

        public String getTag() {
            return tag;
        }

        public void setDurationAmount(int durationAmount) {
            this.durationAmount = durationAmount;
        }

        public void setDurationText(String durationText) {
            this.durationText = durationText;
        }

        public void setSubID(String subID) {
            this.subID = subID;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public SubscriptionOption(String subID, String durationText, int durationAmount, String tag) {
            this.subID = subID;
            this.durationText = durationText;
            this.durationAmount = durationAmount;
            this.tag = tag;
        }

        /**
         * Leaves durationText null and durationAmount 0, for options that need only an id and a
         * tag.
         */
        public SubscriptionOption(String subID, String tag) {
            this.subID = subID;
            this.tag = tag;
        }
    }

    /**
     * A named offer with a counter and two plan ids: one from before the discount and one
     * promoted.
     */
    public static class OfferData {

        @SerializedName("name")
        private String name;
        @SerializedName("counter")
        private Counter counter;
        @SerializedName("beforeDiscountSubID")
        private String beforeDiscountSubID;
        @SerializedName("promotedSubID")
        private String promotedSubID;

        public OfferData() {
        }

        public String getBeforeDiscountSubID() {
            return beforeDiscountSubID;
        }

        public Counter getCounter() {
            return counter;
        }

        public String getName() {
            return name;
        }

        public String getPromotedSubID() {
            return promotedSubID;
        }

        public void setBeforeDiscountSubID(String beforeDiscountSubID) {
            this.beforeDiscountSubID = beforeDiscountSubID;
        }

        public void setCounter(Counter counter) {
            this.counter = counter;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPromotedSubID(String promotedSubID) {
            this.promotedSubID = promotedSubID;
        }

        public OfferData(String name, Counter counter, String beforeDiscountSubID, String promotedSubID) {
            this.name = name;
            this.counter = counter;
            this.beforeDiscountSubID = beforeDiscountSubID;
            this.promotedSubID = promotedSubID;
        }
    }

    /**
     * Holds an int type, one promoted plan id and the list of plans to show, which is empty by
     * default.
     */
    public static class MainData {

        @SerializedName("type")
        private int type;
        @SerializedName("promotedSubID")
        private String promotedSubID;
        @SerializedName("promotedSubs")
        private ArrayList<SubscriptionOption> promotedSubs = new ArrayList<>();

        public MainData() {
        }

        public String getPromotedSubID() {
            return promotedSubID;
        }

        public ArrayList<SubscriptionOption> getPromotedSubs() {
            return promotedSubs;
        }

        public int getType() {
            return type;
        }

        public void setPromotedSubID(String promotedSubID) {
            this.promotedSubID = promotedSubID;
        }

        public void setPromotedSubs(ArrayList<SubscriptionOption> promotedSubs) {
            this.promotedSubs = promotedSubs;
        }

        public void setType(int type) {
            this.type = type;
        }

        public MainData(int type, String promotedSubID, ArrayList<SubscriptionOption> promotedSubs) {
            this.type = type;
            this.promotedSubID = promotedSubID;
            this.promotedSubs = promotedSubs;
        }
    }

    public MainData getMainData() {
        return mainData;
    }

    public String getMetaId() {
        return metaId;
    }

    public OfferData getOfferData() {
        return offerData;
    }

    public ArrayList<String> getSubscriptionsUsed() {
        return subscriptionsUsed;
    }

    public boolean isShowMain() {
        return showMain;
    }

    public boolean isShowOffer() {
        return showOffer;
    }

    public boolean isShowSecondOffer() {
        return showSecondOffer;
    }

    public void setMainData(MainData mainData) {
        this.mainData = mainData;
    }

    public void setOfferData(OfferData offerData) {
        this.offerData = offerData;
    }

    public void setShowMain(boolean showMain) {
        this.showMain = showMain;
    }

    public void setShowOffer(boolean showOffer) {
        this.showOffer = showOffer;
    }

    public void setShowSecondOffer(boolean showSecondOffer) {
        this.showSecondOffer = showSecondOffer;
    }

    public void setSubscriptionsUsed(ArrayList<String> subscriptionsUsed) {
        this.subscriptionsUsed = subscriptionsUsed;
    }

    /**
     * Returns the "enforce" flag from the input, which is false when the key was absent.
     */
    public boolean shouldEnforce() {
        return enforce;
    }

    /**
     * Sets every field except metaId, which stays null for offers built this way.
     */
    public SubOffer(boolean enforce, boolean showMain, MainData mainData, boolean showOffer, OfferData offerData, boolean showSecondOffer, ArrayList<String> subscriptionsUsed) {
        this.enforce = enforce;
        this.showMain = showMain;
        this.mainData = mainData;
        this.showOffer = showOffer;
        this.offerData = offerData;
        this.showSecondOffer = showSecondOffer;
        this.subscriptionsUsed = subscriptionsUsed;
    }

    @SuppressWarnings("unchecked")
    public static SubOffer fromSubUIInfo(Map<String, Object> obj) {
        try {
            return (SubOffer) CommonUtils.fromJsonTree(CommonUtils.toJsonTree(obj), new TypeToken<SubOffer>() {}.getType());
        } catch (Exception e) {
            CommonUtils.logError(TAG, "failed to gson" + e);
            return null;
        }
    }
}
