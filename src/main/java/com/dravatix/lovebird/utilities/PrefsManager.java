/*
 * A process-wide single instance that reads and writes one private SharedPreferences file holding
 * flags, counters, ids, a push token and two JSON-serialized objects. getInstance must be called
 * before any other method, because each call rebinds the context and reloads the preferences
 * handle. Every accessor first checks the handle and falls back to a default (false, 0 or null) or
 * to doing nothing when it is missing. The writes use apply, except the two subscription-id
 * methods, which use commit so that the change is on disk when they return.
 */
package com.dravatix.lovebird.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.WelcomeSettings;

import java.lang.ref.WeakReference;

public class PrefsManager {

    private SharedPreferences preferences;
    /**
     * The context is held weakly so the singleton does not keep it alive. It is only dereferenced
     * inside getInstance, while the caller's argument still holds it.
     */
    private WeakReference<Context> contextRef;

    /**
     * The instance is created lazily on the first getInstance call and then shared by every
     * caller.
     */
    private static PrefsManager instance;

    private PrefsManager(){
    }

    /**
     * Each call overwrites the context and the preferences handle, so the latest caller's context
     * is the one in use. A null context fails immediately when get is dereferenced.
     */
    public static PrefsManager getInstance(Context context) {
        if (instance==null)
            instance = new PrefsManager();

        instance.contextRef = new WeakReference<>(context);
        // Every call opens the same file name in MODE_PRIVATE, so all callers share one store.
        instance.preferences = instance.contextRef.get().getSharedPreferences("LOVE_BIRD_PREF_NAME", Context.MODE_PRIVATE);

        return instance;
    }

    public void setUserEarnedOneFreeMessage(boolean value) {
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("userEarnedOneFreeMessage", value);
            // apply updates the in-memory values at once and writes them to disk in the
            // background.
            editor.apply();
        }
    }

    public void setFreeMessageAllowanceCount(int value) {
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("userFreeMessageAllowanceCount", value);
            editor.apply();
        }
    }

    public void setUserSignUpSet(boolean value){
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("userSignUpSetBoolean", value);
            editor.apply();
        }
    }

    @SuppressLint("ApplySharedPref")
    public void clearSubscriptionIdToBeSent() {
        if(preferences != null) {
            // commit writes synchronously, and the lint suppression above allows that. The key
            // spelling must stay identical in this method, getSubscriptionIdToBeSent and
            // setSubscriptionIdToBeSent.
            preferences.edit().remove("subscriptonIdToBeSent").commit();
        }
    }

    public void clearPushToken() {
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("pushToken");
            editor.apply();
        }
    }

    public UserProfile getUserProfile(){
        if(preferences != null) {
            // An empty string stands for no stored profile, and in that case the method returns
            // null without parsing.
            String userProfileString = preferences.getString("apiUserProfile", "");
            if(!userProfileString.isEmpty()) {
                return (UserProfile) CommonUtils.fromJson(userProfileString, new TypeToken<UserProfile>() {}.getType());
            }
        }
        return null;
    }

    public WelcomeSettings getWelcomeSettings(){
        if(preferences != null) {
            try {
                // If reading or parsing throws, the catch below overwrites the stored JSON with an
                // empty string. Later calls then see an empty value and return null without trying
                // again.
                String welcomeSettingsString = preferences.getString("apiWelcomeSettings", "");
                if(!welcomeSettingsString.isEmpty()) {
                    return (WelcomeSettings) CommonUtils.fromJson(welcomeSettingsString, new TypeToken<WelcomeSettings>() {}.getType());
                }
            } catch (Exception ignore) {
                // Clear the stored value when it cannot be read back
                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("apiWelcomeSettings", "");
                    editor.apply();
                } catch (Exception ignored) {}
            }
        }
        return null;
    }

    public String getAdjustAttributionId() {
        if(preferences != null) {
            String adjustAttributionId = preferences.getString("adjustAttributionId", "");
            // An empty stored value is reported as null, so callers get null whether the id was
            // never set or was stored empty.
            if(!CommonUtils.isNullOrEmpty(adjustAttributionId)) {
                return adjustAttributionId;
            }
        }
        return null;
    }

    public String getAdvertiserId() {
        if(preferences != null) {
            String advertiserId = preferences.getString("advertiserId", "");
            if(!CommonUtils.isNullOrEmpty(advertiserId)) {
                return advertiserId;
            }
        }
        return null;
    }

    public boolean isProfilePicAsked(){
        if(preferences != null) {
            return preferences.getBoolean("profilePicAskedBoolean", false);
        }
        return false;
    }

    public String getPushToken() {
        if(preferences != null) {
            String pushToken = preferences.getString("pushToken", "");
            if(!CommonUtils.isNullOrEmpty(pushToken)) {
                return pushToken;
            }
        }
        return null;
    }

    public boolean isRatingAsked() {
        if(preferences != null) {
            return preferences.getBoolean("ratingAskedBoolean", false);
        }
        return false;
    }

    public String getSubscriptionIdToBeSent() {
        if(preferences != null) {
            // Unlike the other string getters, this returns an empty string when nothing is stored
            // and returns null only when the preferences handle is missing.
            return preferences.getString("subscriptonIdToBeSent", "");
        }
        return null;
    }

    public int getFreeMessageAllowanceCount() {
        if(preferences == null) return 0;
        return preferences.getInt("userFreeMessageAllowanceCount", 0);
    }

    public int getFreeMessageCount() {
        if(preferences == null) return 0;
        return preferences.getInt("userFreeMessageCount", 0);
    }

    public boolean isUserSignUpSet() {
        if(preferences != null) {
            return preferences.getBoolean("userSignUpSetBoolean", false);
        }
        return false;
    }

    public boolean isUserEarnedOneFreeMessage() {
        if(preferences != null) {
            return preferences.getBoolean("userEarnedOneFreeMessage", false);
        }
        return false;
    }

    public void incrementFreeMessageCount() {
        if(preferences != null) {
            // This method is the only one here that writes userFreeMessageCount. It reads the
            // current value and stores that value plus one, so a stored 2 becomes 3 and a missing
            // key becomes 1.
            int oldValue = getFreeMessageCount();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("userFreeMessageCount", oldValue + 1);
            editor.apply();
        }
    }

    public boolean isGiveUs5StarsMessage() {
        if(preferences != null) {
            return preferences.getBoolean("giveUs5StarsMessageBool", false);
        }
        return false;
    }

    public void setUserProfile(UserProfile userProfile){
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            TypeToken<UserProfile> userProfileTypeToken = new TypeToken<UserProfile>() {
            };
            // The explicit type token tells CommonUtils the declared type to serialize with, and
            // getUserProfile reads the result back with the same type.
            String userProfileString = CommonUtils.toJsonWithType(userProfile, userProfileTypeToken.getType());
            editor.putString("apiUserProfile", userProfileString);
            editor.apply();
        }
    }

    public void setWelcomeSettings(WelcomeSettings welcomeSettings){
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            TypeToken<WelcomeSettings> welcomeSettingsTypeToken = new TypeToken<WelcomeSettings>() {
            };
            String welcomeSettingsString = CommonUtils.toJsonWithType(welcomeSettings, welcomeSettingsTypeToken.getType());
            editor.putString("apiWelcomeSettings", welcomeSettingsString);
            editor.apply();
        }
    }

    public void setAdjustAttributionId(String adjustAttributionId) {
        // A null or empty id is ignored and the earlier value stays, so these setters cannot clear
        // a stored id.
        if(preferences != null && !CommonUtils.isNullOrEmpty(adjustAttributionId)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("adjustAttributionId", adjustAttributionId);
            editor.apply();
        }
    }

    public void setAdvertiserId(String advertiserId) {
        if(preferences != null && !CommonUtils.isNullOrEmpty(advertiserId)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("advertiserId", advertiserId);
            editor.apply();
        }
    }

    @SuppressLint("ApplySharedPref")
    public void setSubscriptionIdToBeSent(String subscriptionIdToBeSent) {
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("subscriptonIdToBeSent", subscriptionIdToBeSent);
            // Passing null to putString removes the key, so setting null has the same effect as
            // clearSubscriptionIdToBeSent.
            editor.commit();
        }
    }

    public void setPushToken(String pushToken) {
        if(preferences != null && !CommonUtils.isNullOrEmpty(pushToken)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("pushToken", pushToken);
            // The same token is also kept under pushTokenBackup, which clearPushToken does not
            // remove, so the backup outlives a clear.
            editor.putString("pushTokenBackup", pushToken);
            editor.apply();
        }
    }

    public void setGiveUs5StarsMessage(boolean check) {
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("giveUs5StarsMessageBool", check);
            editor.apply();
        }
    }

    public void setProfilePicAsked(boolean value){
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("profilePicAskedBoolean", value);
            editor.apply();
        }
    }

    public void setRatingAsked(boolean value) {
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("ratingAskedBoolean", value);
            editor.apply();
        }
    }
}
