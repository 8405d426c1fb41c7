package com.dravatix.lovebird.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's coin balance and the coin products on sale, as the server sends them under
 * "coin_info". coins is boxed, so it is null when the server leaves it out.
 */
public class CoinInfo {

    @SerializedName("coins")
    private Integer coins;

    @SerializedName("products")
    private ArrayList<CoinProduct> products;

    public Integer getCoins() {
        return coins;
    }

    public ArrayList<CoinProduct> getProducts() {
        return products;
    }

    /**
     * One coin pack: the store sku it is sold under and how many coins it holds.
     */
    public static class CoinProduct {
        @SerializedName("sku")
        private String sku;

        @SerializedName("coins")
        private int coins;

        public String getSku() {
            return sku;
        }

        public int getCoins() {
            return coins;
        }
    }
}
