// Stand-in for the HyprMX SDK's public rewarded placement listener (the SDK core is not part of
// this project).
package com.hyprmx.android.sdk.placement;

public interface RewardedPlacementListener extends PlacementListener {
    void onAdRewarded(Placement placement, String rewardName, int rewardValue);
}
