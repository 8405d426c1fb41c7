// Stand-in for the HyprMX SDK core's cached-ad record (the core is not part of this project): the
// ad id, written to and read from the ad cache journal.
package com.hyprmx.android.sdk.api.data;

import app.preload.CacheController;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdCacheEntity {
    public final String adId;

    public AdCacheEntity(String adId, CacheController cacheController) {
        this.adId = adId;
    }

    public static AdCacheEntity deserialize(String json, CacheController cacheController) throws JSONException {
        return new AdCacheEntity(new JSONObject(json).getString("adId"), cacheController);
    }

    public String toJSONString() {
        return new JSONObject(Map.of("adId", adId)).toString();
    }
}
