/*
 * Carries a client-facing error made of an integer code and a message. The constructor swaps the
 * message for a localized text when it matches a known key. Three static maps hold the Turkish,
 * English and Arabic texts, and ApiManager.clientLang, read once per construction, picks among
 * them. Subclasses such as SubscriptionFailedError and SubscriptionPaymentError reuse this
 * constructor, so they get the same translation and add their own payload. Code and message stay
 * settable afterwards, but the setters skip translation.
 */
package com.dravatix.lovebird.api;

import java.util.HashMap;
import java.util.Map;

public class ApiError {
    private static final String TAG = "APIError";
    /**
     * Error codes are plain ints compared by value. The declared values are not contiguous: 14 is
     * followed by 24 and 25, the in-app block holds 15 to 20, and 23 and 29 stand apart. A new
     * code must be checked against every constant here so that it does not reuse a number.
     */
    public  static int SUBSCRIPTION_FAILED   = 0;
    public  static int USER_BANNED           = 1;
    public  static int LOGIN_FAILED          = 2;
    public  static int CONNECTION_FAILED     = 3;
    public  static int WARNING               = 4;
    public  static int UNKNOWN               = 5;
    public  static int SERVER                = 6;
    public  static int NO_RECEIPT            = 7;
    public  static int EXPIRED_RECEIPT       = 8;
    public  static int INVALID_RECEIPT       = 9;
    public  static int TIMEOUT               = 10;
    public  static int MISSING_LANG          = 11;
    public  static int RESTRICTION           = 12;
    public  static int BLOCK                 = 13;
    public  static int INVALID_CONVERSATION       = 14;
    public  static int NO_PRIOR_MESSAGE           = 24;
    public  static int SUBSCRIPTION_PAYMENT       = 25;

    public  static int INAPP_PURCHASE_INVALID_PRODUCT            = 15;
    public  static int INAPP_PURCHASE_INVALID_TOKEN              = 16;
    public  static int INAPP_PURCHASE_GOOGLE_ERROR               = 17;
    public  static int INAPP_PURCHASE_CANCELLED                  = 18;
    public  static int INAPP_PURCHASE_INVALID_DEVELOPER_PAYLOAD  = 19;
    public  static int INAPP_PURCHASE_NOT_CONSUMED               = 20;
    public  static int INSUFFICIENT_COINS                        = 23;
    public  static int LIMITING_ERROR                            = 29;

    /**
     * Normally one of the constants above, stored as given with no range check.
     */
    private int errorCode;
    /**
     * Holds either the localized text for a known key or the caller's raw string, and may be null.
     */
    private String message;


    // localized texts for known message keys, chosen by client language
    protected static Map<String, String> error_messages_tr = new HashMap<String, String>(){{
        put("connection_failed", "Internet bağlantınızı kontrol ediniz.");
        put("unknown", "Bilinmeyen hata");
        put("fb_login_cancel", "Facebook ile giriş iptal edildi.");
        put("login_failed", "Giriş sırasında bir hata oluştu.");
        put("logout_failed", "Çıkış sırasında bir hata oluştu.");
        put("banned", "Hesabınız yasaklandı.");
        put("self_update_failed", "Profiliniz güncellenemedi.");
        put("failed_to_delete_user", "Hesabınız kapatılamadı.\n Lütfen tekrar deneyiniz.");
        put("failed_support_message", "Destek mesajınız gönderilemedi.");
        put("failed_purchased_coins", "İşleminizi şu an gerçekleştiremiyoruz.");
        put("limiting_error", "İşleminiz şu anda gerçekleştirilemiyor!");
        put("insufficient_coin_error", "Yeterli altınınız bulunmamaktadır.");
    }};

    /**
     * Holds the same twelve keys as the Turkish map. A key added to only one map passes through
     * untranslated, as its raw key, in the other languages.
     */
    protected static Map<String, String> error_messages_en = new HashMap<String, String>(){{
        put("connection_failed", "Connection Failed.");
        put("unknown", "Unkown Error");
        put("fb_login_cancel", "Facebook Login Cancelled");
        put("login_failed", "Error During Login");
        put("logout_failed", "Error During Logout");
        put("banned", "Your Account Has Been Banned.");
        put("self_update_failed", "Failed to Update Profile.");
        put("failed_to_delete_user", "Account Deletation Failed. Please Try again.");
        put("failed_support_message", "Failed to Send Support Message");
        put("failed_purchased_coins", "Unable transaction at this time.");
        put("limiting_error", "Your operation can not be completed at this moment!");
        put("insufficient_coin_error", "You do not have enough gold.");
    }};

    /**
     * Same key set again, used only when clientLang is exactly "ar".
     */
    protected static Map<String, String> error_messages_ar = new HashMap<String, String>(){{
        put("connection_failed", "\u0641\u0634\u0644 \u0627\u0644\u0625\u062a\u0635\u0627\u0644");
        put("unknown", "\u062e\u0637\u0623 \u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641");
        put("fb_login_cancel", "\u0625\u0644\u063a\u0627\u0621 \u0627\u0644\u062f\u062e\u0648\u0644 \u0625\u0644\u0649 \u0627\u0644\u0641\u064a\u0633\u0628\u0648\u0643");
        put("login_failed", "\u062e\u0637\u0623 \u062e\u0644\u0627\u0644 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062f\u062e\u0648\u0644");
        put("logout_failed", "\u062e\u0637\u0623 \u062e\u0644\u0627\u0644 \u062a\u0633\u062c\u064a\u0644 \u0627\u0644\u062e\u0631\u0648\u062c");
        put("banned", "\u0644\u0642\u062f \u062a\u0645 \u062d\u0638\u0631 \u062d\u0633\u0627\u0628\u0643");
        put("self_update_failed", "\u0641\u0634\u0644 \u0641\u064a \u062a\u062c\u062f\u064a\u062f \u0627\u0644\u062d\u0633\u0627\u0628 \u0627\u0644\u0634\u062e\u0635\u064a");
        put("failed_to_delete_user", "\u0641\u0634\u0644 \u0641\u064a \u062d\u0630\u0641 \u0627\u0644\u062d\u0633\u0627\u0628\u060c \u0623\u0639\u062f \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629");
        put("failed_support_message", "\u0641\u0634\u0644 \u0641\u064a \u0625\u0631\u0633\u0627\u0644 \u0631\u0633\u0627\u0644\u0629 \u0627\u0644\u062f\u0639\u0645");
        put("failed_purchased_coins", "Unable transaction at this time.");
        put("limiting_error", "\u0644\u0627 \u064a\u0645\u0643\u0646\u0643 \u0627\u0644\u0642\u064a\u0627\u0645 \u0628\u0647\u0630\u0647 \u0627\u0644\u0639\u0645\u0644\u064a\u0629 \u0627\u0644\u0622\u0646!");
        put("insufficient_coin_error", "\u0644\u0627 \u064a\u0648\u062c\u062f \u0644\u062f\u064a\u0643 \u0645\u0627 \u064a\u0643\u0641\u064a \u0645\u0646 \u0642\u0637\u0639 \u0630\u0647\u0628 !");
    }};

    /**
     * Picks the map first, then translates. Turkish is the default, so null, "tr" or any unlisted
     * language gets Turkish text; only an exact, case-sensitive "en" or "ar" switches. Example:
     * with clientLang "en", new ApiError("banned", USER_BANNED) stores "Your Account Has Been
     * Banned.", while new ApiError("Quota reached", WARNING) keeps "Quota reached" unchanged.
     */
    public ApiError(String message, int errorCode) {
        Map<String, String> error_messages = error_messages_tr;
        if (ApiManager.clientLang != null && ApiManager.clientLang.equals("en")) {
            error_messages = error_messages_en;
        }
        if (ApiManager.clientLang != null && ApiManager.clientLang.equals("ar")) {
            error_messages = error_messages_ar;
        }
        // A null or unknown message fails containsKey and is kept as is, so a null message gives a
        // null getMessage().
        if (error_messages.containsKey(message)) {
            this.message = error_messages.get(message);
        } else {
            this.message = message;
        }
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Stores the text verbatim; unlike the constructor it does no key lookup.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // A null message prints as the word null instead of throwing, and the code prints as its
        // raw int.
        return "APIError\u00a0"+"{"+" message:" + (message == null ? "null" : message)+", errorCode:"+errorCode+" "+"}";

    }

}
