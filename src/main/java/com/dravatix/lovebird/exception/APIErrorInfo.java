/*
 * Immutable pair of a response code and a message built once in the constructor. description maps
 * store codes 0 to 8 and helper codes from -1000 down to -1010 through two tables split on "/".
 */
package com.dravatix.lovebird.exception;

/**
 * The outcome of a billing operation: the store's response code (0 is success; negative codes are
 * the helper's own) and a message that names the code, as in
 * "Unable to buy item (response: 7:Item Already Owned)".
 */
public class APIErrorInfo {
    private static final String[] STORE_DESCRIPTIONS = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/"
            + "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
    private static final String[] HELPER_DESCRIPTIONS = ("0:OK/-1001:Remote exception during initialization/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/"
            + "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
            + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");

    private final int response;
    private final String message;

    public APIErrorInfo(int response, String message) {
        this.response = response;
        // A null or blank message uses the description alone: (-1005, null) gives "-1005:User
        // cancelled".
        this.message = message == null || message.trim().isEmpty()
                ? description(response)
                : message + " (response: " + description(response) + ")";
    }

    static String description(int code) {
        if (code <= -1000) {
            // The index counts down from -1000: -1003 gives index 3, "-1003:Purchase signature
            // verification failed". Codes below -1010 fall back to the unknown-helper text, and
            // codes from -999 to -1 or above 8 get "code:Unknown".
            int index = -1000 - code;
            return index < HELPER_DESCRIPTIONS.length ? HELPER_DESCRIPTIONS[index] : code + ":Unknown IAB Helper Error";
        }
        return code >= 0 && code < STORE_DESCRIPTIONS.length ? STORE_DESCRIPTIONS[code] : code + ":Unknown";
    }

    public int getResponseCode() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "APIErrorInfo: " + message;
    }
}
