/*
 * Holds one subscription's state: product id, purchase and expiry dates, active flag, payment
 * state code, and renewal and trial flags. Unlike the annotated classes beside it, it has no
 * @SerializedName fields and no no-arg constructor, so it is filled only through the full
 * constructor and the setters. Every field is mutable, and toString prints each one, showing nulls
 * as null.
 */
package com.dravatix.lovebird.api;

import java.util.Date;

public class Subscription {

    /**
     * A boxed Integer, so unlike the boolean flags it may be null; unboxing a null value throws.
     */
    private Integer paymentState;
    private String productId = null;
    private Date purchaseDate = null;
    private Date expiresDate = null;
    /**
     * The false default never survives, because the only constructor overwrites it.
     */
    private boolean isSubActive = false;
    private boolean willRenew;
    private boolean isTrial;

    public Subscription(String productId, Date purchaseDate, Date expiresDate,  boolean isSubActive, Integer paymentState, boolean willRenew, boolean isTrial) {
        this.productId = productId;
        this.purchaseDate = purchaseDate;
        this.expiresDate = expiresDate;
        this.isSubActive = isSubActive;
        this.paymentState = paymentState;
        this.willRenew = willRenew;
        this.isTrial = isTrial;
    }

    public Date getExpiresDate() {
        return expiresDate;
    }

    public Integer getPaymentState() {
        return paymentState;
    }

    public String getProductId() {
        return productId;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public void setExpiresDate(Date expiresDate) {
        this.expiresDate = expiresDate;
    }

    public void setPaymentState(Integer paymentState) {
        this.paymentState = paymentState;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public boolean isSubActive() {
        return isSubActive;
    }

    public void setSubActive(boolean subActive) {
        isSubActive = subActive;
    }

    public boolean isWillRenew() {
        return willRenew;
    }

    public void setWillRenew(boolean willRenew) {
        this.willRenew = willRenew;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public void setTrial(boolean trial) {
        isTrial = trial;
    }

    @Override
    public String toString() {
        return "APISubscription "+"{"+" productId:" + (productId == null ? "null" : productId)+", purchaseDate:" +
                (purchaseDate == null ? "null" : purchaseDate)+", expiresDate:" +
                (expiresDate == null ? "null" : expiresDate)+", isSubActive:"+isSubActive+", paymentState:" +
                (paymentState == null ? "null" : paymentState)+", willRenew:"+willRenew+", isTrial:"+isTrial+" "+"}";
    }
}
