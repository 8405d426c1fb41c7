package com.dravatix.lovebird.api;

import com.google.gson.annotations.SerializedName;

/**
 * The server's ad settings ("adSettings" in the welcome settings): whether a native ad shows
 * between the profiles on the match tab, after how many profiles, and in the inbox.
 */
public class PromoConfig {
    @SerializedName("showOnSwipe")
    public boolean showOnSwipe;

    @SerializedName("numberOfShownProfilePer")
    public int numberOfShownProfilePer;

    @SerializedName("showOnInbox")
    public boolean showOnInbox;
}
