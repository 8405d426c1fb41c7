/*
 * Holds the app-wide settings sent by the server, kept in one static instance. assignSettings
 * turns the raw data map into JSON, stores that JSON in the SharedPreferences held by ApiManager's
 * instance, and parses the same text into the new instance, so memory and cache hold the same
 * content. getInstance returns only what is already in memory, while getInstanceWCacheFallback
 * first loads the cached JSON when nothing has been assigned yet. Nested classes map sections of
 * that JSON by their @SerializedName keys.
 */
package com.dravatix.lovebird.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dravatix.lovebird.utilities.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

public class WelcomeSettings {
    private static final String TAG = "APIWelcomeSettings";

    /**
     * Null until assignSettings runs or a cache load finds stored JSON; each assignSettings call
     * replaces it.
     */
    private static WelcomeSettings ourInstance;

    public static WelcomeSettings getInstance() {
        return ourInstance;
    }

    /**
     * drData must not be null, since its toString runs first. The JSON is saved before it is
     * parsed, so the cache is already written if parsing later fails.
     */
    public static WelcomeSettings assignSettings(Context context, Map<String,Object> drData) {
        CommonUtils.logVerbose(TAG, drData.toString());
        String forGson = CommonUtils.toJson(drData);
        saveToCache(context, forGson);
        ourInstance = fromString(forGson);
        return ourInstance;
    }

    private static WelcomeSettings fromString(String forGson) {
        TypeToken<WelcomeSettings> token = new TypeToken<WelcomeSettings>() {};
        return CommonUtils.fromJson(forGson, token.getType());
    }

    public static WelcomeSettings getInstanceWCacheFallback(Context context) {
        // With a null context no cache load is tried and the result may be null. Once an instance
        // exists, the cache is not read again.
        if (ourInstance==null && context!=null) {
            ourInstance = getFromCache(context);
        }
        return ourInstance;
    }

    private static String PREFS_WELCOME = "APIWelcomeSettings";

    /**
     * commit writes the preference synchronously on the calling thread. A null preference store or
     * a failed edit is only logged, which leaves the previously cached JSON in place.
     */
    public static void saveToCache(Context context, String giantJSONString) {
        SharedPreferences sharedPreferences = ApiManager.getInstance(context).sharedPreferences;
        if (sharedPreferences!=null) {
            try {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString(PREFS_WELCOME, giantJSONString);
                edit.commit();
            } catch (Exception ex) {
                CommonUtils.logException(TAG,"failed to edit sharedPreferences",ex);
            }
        } else
            CommonUtils.logVerbose(TAG,"sharedPreferences=null");
    }

    /**
     * Returns null when nothing was stored under PREFS_WELCOME; otherwise the stored JSON is
     * parsed into a new object without touching ourInstance.
     */
    public static WelcomeSettings getFromCache(Context context) {
        SharedPreferences sharedPreferences = ApiManager.getInstance(context).sharedPreferences;
        String jsonOldConversationList = sharedPreferences.getString(PREFS_WELCOME, null);
        if (jsonOldConversationList==null) return null;
        return fromString(jsonOldConversationList);
    }

    /**
     * Read from the adSettings key as a PromoConfig. The nested AdSettings class is filled from
     * the harem key through haremSettings instead.
     */
    @SerializedName(value="adSettings")
    private PromoConfig apiAdSettings;

    @SerializedName(value="forceUpdate")
    public boolean forceUpdate = false;

    @SerializedName(value="updateMessage")
    public String updateMessage = null;

    @SerializedName(value="offerData")
    private SubOffer offerData = null;

    @SerializedName(value="shouldShowSubscription")
    private boolean shouldShowSubscription = false;

    @SerializedName(value="TIMING")
    public TimingSettings TIMING = null;

    @SerializedName(value="URLs")
    public UrlSettings URLs = null;

    @SerializedName(value="UI")
    public UiSettings UI = null;

    @SerializedName(value="allowance")
    public Allowance allowance = null;

    @SerializedName(value="onlineStatusSettings")
    public OnlineStatusSettings onlineStatusSettings = null;

    @SerializedName(value="coin_info")
    public CoinInfo coin_info = null;

    /**
     * Filled from the subscription_active key; stays false when the key is absent.
     */
    @SerializedName(value="subscription_active")
    public boolean isSubscriptionActive = false;

    @SerializedName(value="harem")
    public AdSettings haremSettings = null;

    public class TimingSettings {

    }

    public static class AdSettings {
        @SerializedName(value="sample_feed_urls")
        public String[] sampleFeedUrls = null;

        @SerializedName(value="sample_message_urls")
        public String[] sampleMessageUrls = null;

        /**
         * Defaults to an empty array rather than null, so when the key is absent the array can be
         * iterated without a null check.
         */
        @SerializedName(value="allowed_message_types")
        public String[] allowedSampleMessageTypes = new String[]{};

        @SerializedName(value="available_locations")
        public ArrayList<String> availableLocations = null;

        @SerializedName(value="new_action_events_on")
        public boolean newActionTriggersOn = false;

        @SerializedName(value="old_action_events_on")
        public boolean scheduledActionsOn = false;
    }

    public class UiSettings {
        @SerializedName(value="isFSEnabled")
        public int isFSEnabled = 0;

        @SerializedName(value="r_us_enabled")
        public boolean isRateUsDialogEnabled = false;
    }

    /**
     * Each field keeps its default link when the data omits that key.
     */
    public static class UrlSettings {
        @SerializedName(value="privacy")
        public String privacy = "https://company.example/privacy/";
        @SerializedName(value="tos")
        public String tos = "https://company.example/terms/";
        /**
         * Where stored files are downloaded from: the object's encoded path follows it.
         */
        @SerializedName(value="storage")
        public String storage = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/";
    }

    public static final int FIVE_STARS_LIB_DISABLED = 0;
    public static final int FIVE_STARS_LIB_ENABLED = 1;

    /**
     * A missing message key leaves message null, so freeAllowance has to be reached through a null
     * check.
     */
    public class Allowance {
        @SerializedName(value="message")
        public AllowanceMessage message = null;

        public class AllowanceMessage {
            @SerializedName(value="free_allowance")
            public int freeAllowance;
        }
    }

    /**
     * The fields are package-private and have no getters, so only code in this package can read
     * these values.
     */
    public class OnlineStatusSettings {
        @SerializedName(value="refreshSeconds")
        int refreshSeconds;
        @SerializedName(value="maxOnlineSeconds")
        int maxOnlineSeconds;
        @SerializedName(value="maxLastSeenSeconds")
        int maxLastSeenSeconds;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public TimingSettings getTIMING() {
        return TIMING;
    }

    public UrlSettings getURLs() {
        return URLs;
    }

    public UiSettings getUI() {
        return UI;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public AdSettings getHaremSettings() {
        return haremSettings;
    }

    public CoinInfo getCoin_info() {
        return coin_info;
    }

    public SubOffer getOfferData() {
        return offerData;
    }

    public boolean isShouldShowSubscription() {
        return shouldShowSubscription;
    }

    public OnlineStatusSettings getOnlineStatusSettings() {
        return onlineStatusSettings;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public void setApiAdSettings(PromoConfig apiAdSettings) {
        this.apiAdSettings = apiAdSettings;
    }

    public PromoConfig getApiAdSettings() {
        return apiAdSettings;
    }

    public void setHaremSettings(AdSettings haremSettings) {
        this.haremSettings = haremSettings;
    }

    public void setCoin_info(CoinInfo coin_info) {
        this.coin_info = coin_info;
    }

    public void setOnlineStatusSettings(OnlineStatusSettings onlineStatusSettings) {
        this.onlineStatusSettings = onlineStatusSettings;
    }

    public void setTIMING(TimingSettings TIMING) {
        this.TIMING = TIMING;
    }

    public void setURLs(UrlSettings URLs) {
        this.URLs = URLs;
    }

    public void setUI(UiSettings UI) {
        this.UI = UI;
    }

    public void setOfferData(SubOffer offerData) {
        this.offerData = offerData;
    }
}
