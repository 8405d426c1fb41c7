// Stand-in for the HyprMX SDK core's cached-asset record (the core is not part of this project):
// the asset's address, the ads that need it and whether it is fully on disk, written to and read
// from the asset cache journal.
package com.hyprmx.android.sdk.api.data;

import app.preload.CacheController;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AssetCacheEntity {
    public final String assetUrl;
    public final Set<String> adsToPreloadIdSet = ConcurrentHashMap.newKeySet();
    public volatile boolean cacheComplete;

    public AssetCacheEntity(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public static AssetCacheEntity deserialize(String json, CacheController cacheController) throws JSONException {
        JSONObject object = new JSONObject(json);
        AssetCacheEntity entity = new AssetCacheEntity(object.getString("assetUrl"));
        JSONArray ads = object.getJSONArray("adsToPreload");
        for (int i = 0; i < ads.length(); i++) {
            entity.adsToPreloadIdSet.add(ads.getString(i));
        }
        entity.cacheComplete = object.getBoolean("cacheComplete");
        return entity;
    }

    public static String serialize(AssetCacheEntity entity) {
        try {
            return new JSONObject().put("assetUrl", entity.assetUrl)
                    .put("adsToPreload", new JSONArray(entity.adsToPreloadIdSet))
                    .put("cacheComplete", entity.cacheComplete).toString();
        } catch (JSONException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
