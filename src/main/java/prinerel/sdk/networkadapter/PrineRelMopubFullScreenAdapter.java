/*
 * Adapts MoPub interstitial and rewarded video ads to the PrineRel full-screen interface by
 * turning MoPub callbacks into onAmrReady, onAmrFail, onAmrClick, onAmrDismiss and onAmrComplete.
 * Both load paths first check whether the MOPUB init adapter has finished. If it has not, they
 * register an init listener that reruns the same load on success and reports failure on error. A
 * ready interstitial is kept in mAd1 for showInterstitial and destroyInterstitial. Rewarded video
 * is loaded and shown by ad unit id through MoPub's static rewarded API, and the user id from
 * PrineRelMopubInitAdapter goes with the request when present.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelAdNetworkManager;
import prinerel.sdk.interfaces.PrineRelFullScreenInterface;
import prinerel.sdk.listener.PrineRelInitializationListener;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.Networking;

import java.util.Set;

public class PrineRelMopubFullScreenAdapter extends PrineRelFullScreenInterface {

    /**
     * HTTPS is switched on in MoPub networking only when the PrineRel configuration asks for it;
     * otherwise that setting is left as it is.
     */
    public PrineRelMopubFullScreenAdapter() {
        if (PrineRel.getInstance().getConfiguration().useHttps()) {
            Networking.useHttps(true);
        }

        isSingleton = true;
        isSingletonForIntAndRewardedBoth = false;
    }

    /**
     * Destroys the ad, then clears its listener. Null is ignored, and any exception is printed and
     * swallowed, so callers such as the load-failure paths still go on to report.
     */
    private void destroyInterstitialInternal(MoPubInterstitial interstitial) {
        if (interstitial != null) {
            try {
                interstitial.destroy();
                interstitial.setInterstitialAdListener(null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void destroyInterstitial() {
        // When mAd1 holds nothing, the null check in destroyInterstitialInternal makes this a
        // no-op.
        destroyInterstitialInternal((MoPubInterstitial) mAd1);
    }

    /**
     * Builds the keyword string from age and gender, so age 25 with gender 1 gives
     * "m_age:25,m_gender:f". An age of 0 or below leaves out the age part, and gender values other
     * than 0 and 1 add nothing.
     */
    private String getMopubKeywords() {
        String result = "";
        int age = PrineRel.getInstance().getAge();
        if (age > 0)
            result += "m_age:" + PrineRel.getInstance().getAge();

        switch (PrineRel.getInstance().getGender()) {
            case 0:
                result += ",m_gender:m";
                break;
            case 1:
                result += ",m_gender:f";
                break;
        }

        return result;
    }

    @Override
    protected void loadInterstitial() {

        // Until MoPub init succeeds nothing is loaded; the listener reruns this method after
        // success or reports failure for this response item.
        if (!PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB").isInitAdNetworkCompletedSuccessfully) {
            PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB").setInitListener(new PrineRelInitializationListener() {
                @Override
                public void onInitialized() {
                    loadInterstitial();
                }

                @Override
                public void onError(String message) {
                    onAmrFail(mBannerResponseItem, "onError() " + message);
                }
            });
            return;
        }

        final MoPubInterstitial ad = new MoPubInterstitial(PrineRel.getInstance().getActivity(), mBannerResponseItem.AdSpaceId);

        ad.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial mopubInterstitial) {
                // Only an interstitial that reports ready is stored in mAd1 and announced.
                // Otherwise it is destroyed and treated as a load failure, so mAd1 receives only
                // ads that were ready at load time.
                if (ad.isReady()) {
                    mAd1 = ad;
                    onAmrReady();
                } else {
                    destroyInterstitialInternal(ad);
                    onAmrFail(mBannerResponseItem, "onInterstitialLoaded() isReady false");
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial mopubInterstitial, MoPubErrorCode moPubErrorCode) {
                destroyInterstitialInternal(ad);
                // A null error code gives an empty suffix instead of a NullPointerException.
                onAmrFail(mBannerResponseItem, "onInterstitialFailed: " + (moPubErrorCode == null ? "" : moPubErrorCode.getIntCode()));
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial mopubInterstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial mopubInterstitial) {
                onAmrClick();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial mopubInterstitial) {
                onAmrDismiss();
            }
        });
        String key = getMopubKeywords();
        if (key.length() > 0)
            ad.setKeywords(key);
        ad.load();
    }

    @Override
    protected void loadVideo() {
        if (!PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB").isInitAdNetworkCompletedSuccessfully) {
            PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB").setInitListener(new PrineRelInitializationListener() {
                @Override
                public void onInitialized() {
                    loadVideo();
                }

                @Override
                public void onError(String message) {
                    onAmrFail(mBannerResponseItem, "init listener error: " + message);
                }
            });
            return;
        }

        // MoPub gets the activity's onCreate before the rewarded listener is set and a video is
        // requested.
        MoPub.onCreate(PrineRel.getInstance().getActivity());

        // The listener is set through a static call and never reads adUnitId, so every callback
        // reports to this adapter whatever ad unit it concerns.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoStarted(String adUnitId) {

            }

            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                onAmrReady();
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode moPubErrorCode) {
                onAmrFail(mBannerResponseItem, "onRewardedVideoLoadFailure: " + (moPubErrorCode == null ? "" : moPubErrorCode.getIntCode()));
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode moPubErrorCode) {
                onAmrFail(mBannerResponseItem, "onRewardedVideoPlaybackError: " + (moPubErrorCode == null ? "" : moPubErrorCode.getIntCode()));
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                onAmrClick();
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                onAmrDismiss();
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward moPubReward) {
                // A completed video maps to onAmrComplete; the reward itself is not read.
                onAmrComplete();
            }
        });


        String userId = PrineRelMopubInitAdapter.getUserId();
        // A non-empty user id is passed as the last RequestParameters argument, with the other
        // three null. A null or empty id falls back to the plain load call.
        if(userId != null && !userId.equals("")) {
            MoPubRewardedVideoManager.RequestParameters rewardedAdParameters = new MoPubRewardedVideoManager.RequestParameters(
                    null,
                    null,
                    null, userId);

            MoPubRewardedVideos.loadRewardedVideo(mBannerResponseItem.AdSpaceId, rewardedAdParameters);
        }
        else{
            MoPubRewardedVideos.loadRewardedVideo(mBannerResponseItem.AdSpaceId);
        }
    }

    /**
     * Casts mAd1 to MoPubInterstitial, so this must follow a loadInterstitial that stored a ready
     * ad.
     */
    @Override
    protected void showInterstitial() {
        ((MoPubInterstitial) mAd1).show();
    }

    @Override
    protected void destroyVideo() {
        // no destroyer for video
    }

    /**
     * Shown by ad unit id because loadVideo keeps no ad object.
     */
    @Override
    protected void showVideo() {
        MoPubRewardedVideos.showRewardedVideo(mBannerResponseItem.AdSpaceId);
    }

    @Override
    public boolean isSafeForCache() {
        return false;
    }
}
