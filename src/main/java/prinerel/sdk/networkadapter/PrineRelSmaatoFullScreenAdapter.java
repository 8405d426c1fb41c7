/*
 * Adapts Smaato interstitial and rewarded interstitial ads to the PrineRel full-screen interface.
 * Each load uses Smaato's static loadAd with the response item's AdSpaceId. On success the ad
 * object goes into mAd1, and the matching show method casts mAd1 back, so a show must follow a
 * successful load of the same kind. Load errors, TTL expiry and errors after loading all end in
 * onAmrFail. Clicks, closes and rewards map to onAmrClick, onAmrDismiss and onAmrComplete.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.interfaces.PrineRelFullScreenInterface;

import androidx.annotation.NonNull;

import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

public class PrineRelSmaatoFullScreenAdapter extends PrineRelFullScreenInterface {

    @Override
    protected void loadInterstitial() {
        Interstitial.loadAd(mBannerResponseItem.AdSpaceId, new EventListener() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mAd1 = interstitialAd;
                onAmrReady();
            }

            @Override
            public void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError) {
                // The request error wraps an InterstitialError, whose text becomes the failure
                // message.
                onAmrFail(mBannerResponseItem, interstitialRequestError.getInterstitialError().toString());
            }

            @Override
            public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
                onAmrFail(mBannerResponseItem, "onAdTTLExpired");
            }

            @Override
            public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
            }

            @Override
            public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
                onAmrClick();
            }

            @Override
            public void onAdOpened(@NonNull InterstitialAd interstitialAd) {

            }

            @Override
            public void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError) {
                // An error on an ad that has already loaded is reported like a load failure.
                onAmrFail(mBannerResponseItem, interstitialError.toString());
            }

            @Override
            public void onAdClosed(@NonNull InterstitialAd interstitialAd) {
                onAmrDismiss();
            }
        });
    }

    @Override
    public void loadVideo() {
        RewardedInterstitial.loadAd(mBannerResponseItem.AdSpaceId, new com.smaato.sdk.rewarded.EventListener() {
            @Override
            public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                // Shares mAd1 with the interstitial path, so the last successful load decides
                // which show method can cast it.
                mAd1 = rewardedInterstitialAd;
                onAmrReady();
            }

            @Override
            public void onAdFailedToLoad(@NonNull RewardedRequestError rewardedRequestError) {
                // Unwrapped the same way as on the interstitial path: the inner rewarded error's
                // text is the message.
                onAmrFail(mBannerResponseItem, rewardedRequestError.getRewardedError().toString());
            }

            @Override
            public void onAdTTLExpired(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                onAmrFail(mBannerResponseItem, "onAdTTLExpired");
            }

            @Override
            public void onAdClicked(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                onAmrClick();
            }

            @Override
            public void onAdStarted(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {

            }

            @Override
            public void onAdReward(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                // The reward event, not the close, marks the video as completed.
                onAmrComplete();
            }

            @Override
            public void onAdError(@NonNull RewardedInterstitialAd rewardedInterstitialAd, @NonNull RewardedError rewardedError) {
                onAmrFail(mBannerResponseItem, rewardedError.toString());
            }

            @Override
            public void onAdClosed(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
                onAmrDismiss();
            }
        });
    }

    /**
     * The interstitial needs an activity to present in, and PrineRel's current activity is used.
     */
    @Override
    protected void showInterstitial() {
        ((InterstitialAd) mAd1).showAd(PrineRel.getInstance().getActivity());
    }

    /**
     * Unlike the interstitial, the rewarded ad is shown without an activity argument.
     */
    @Override
    public void showVideo() {
        ((RewardedInterstitialAd) mAd1).showAd();
    }
}
