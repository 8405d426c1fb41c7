/*
 * An ApiError fixed to SUBSCRIPTION_PAYMENT whose payment status is built from the given data map
 * by PaymentStatus.fromData during construction.
 */
package com.dravatix.lovebird.api;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SubscriptionPaymentError extends ApiError {
    @SerializedName("status")
    private PaymentStatus status;

    public SubscriptionPaymentError(String message, Map<String, Object> data) {
        super(message, ApiError.SUBSCRIPTION_PAYMENT);
        this.status = PaymentStatus.fromData(data);
    }

    public PaymentStatus getStatus() {
        return status;
    }
}
