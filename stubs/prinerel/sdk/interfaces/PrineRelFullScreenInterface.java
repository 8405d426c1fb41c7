// Stand-in for the PrineRel mediation SDK (see prinerel.sdk.base.PrineRel): the base of a network's
// full-screen adapter. The host loads an interstitial or a rewarded video for one ad space and
// hears the adapter's callbacks through its PrineRelAdListener.
package prinerel.sdk.interfaces;

import prinerel.sdk.base.BannerResponseItem;
import prinerel.sdk.listener.PrineRelAdListener;

public abstract class PrineRelFullScreenInterface extends PrineRelAdInterface {
    public boolean isSingleton;
    public boolean isSingletonForIntAndRewardedBoth;

    public void load(BannerResponseItem item, boolean video, PrineRelAdListener listener) {
        mBannerResponseItem = item;
        this.listener = listener;
        if (video)
            loadVideo();
        else
            loadInterstitial();
    }

    public void show(boolean video) {
        if (video)
            showVideo();
        else
            showInterstitial();
    }

    public void destroy(boolean video) {
        if (video)
            destroyVideo();
        else
            destroyInterstitial();
    }

    protected void loadInterstitial() {
    }

    protected void showInterstitial() {
    }

    protected void destroyInterstitial() {
    }

    protected void loadVideo() {
    }

    protected void showVideo() {
    }

    protected void destroyVideo() {
    }

    public boolean isSafeForCache() {
        return true;
    }
}
