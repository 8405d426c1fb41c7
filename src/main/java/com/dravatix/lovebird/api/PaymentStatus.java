/*
 * Builds a PaymentStatus from a raw data map by turning the map into a JSON tree and reading that
 * tree back with Gson, so the map keys must match free_days_left and status_enum. The
 * PAYMENT_STATUS_ constants name integer status codes.
 */
package com.dravatix.lovebird.api;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dravatix.lovebird.utilities.CommonUtils;

import java.util.Map;

public class PaymentStatus {
    private static final String TAG = "APIPaymentStatus";
    public static final int PAYMENT_STATUS_ON_GRACE = 0;
    public static final int PAYMENT_STATUS_ON_HOLD = 1;
    public static final int PAYMENT_STATUS_ON_PROCESSING = 2;
    public static final int PAYMENT_STATUS_ON_RESTOREABLE_CANCEL = 3;

    @SerializedName(value="free_days_left")
    public int freeDaysLeft;

    @SerializedName(value="status_enum")
    public int status;

    /**
     * Any exception during the conversion is logged and yields null, so callers must check the
     * result.
     */
    public static PaymentStatus fromData(Map<String, Object> drData) {
        try {
            TypeToken<PaymentStatus> token = new TypeToken<PaymentStatus>() {};
            return CommonUtils.fromJsonTree(CommonUtils.toJsonTree(drData), token.getType());
        } catch (Exception ex) {
            CommonUtils.logError(TAG,"failed to gson"+ex);
            return null;
        }
    }
}
