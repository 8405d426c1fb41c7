/*
 * Maps a coin response from JSON: a boxed success flag that is null when absent, and the coin
 * details under "coin_info", with plain getters and setters.
 */
package com.dravatix.lovebird.api;

import com.google.gson.annotations.SerializedName;

public class CoinResponse {

    @SerializedName("success")
    public Boolean success;

    @SerializedName("coin_info")
    public CoinInfo coinInfo;

    public CoinInfo getCoinInfo() {
        return coinInfo;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setCoinInfo(CoinInfo coinInfo) {
        this.coinInfo = coinInfo;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
