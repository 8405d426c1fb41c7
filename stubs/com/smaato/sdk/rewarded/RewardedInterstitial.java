// Stand-in for the Smaato ad SDK (not served by any registry reachable here; an ad network is not
// rebuilt): only the members that the PrineRel Smaato adapters call. A load for an ad space fills
// with a plain rewarded ad, whose show plays through: it starts, earns its reward and is closed. A
// load without an ad space id is an invalid request. Answers are posted to the main thread, as the
// SDK's are.
package com.smaato.sdk.rewarded;

import android.os.Handler;
import android.os.Looper;

public class RewardedInterstitial {
    public static void loadAd(final String adSpaceId, final EventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (adSpaceId == null || adSpaceId.isEmpty()) {
                    listener.onAdFailedToLoad(new RewardedRequestError(RewardedError.INVALID_REQUEST));
                    return;
                }
                listener.onAdLoaded(new RewardedInterstitialAd() {
                    @Override
                    public void showAd() {
                        final RewardedInterstitialAd ad = this;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdStarted(ad);
                                listener.onAdReward(ad);
                                listener.onAdClosed(ad);
                            }
                        });
                    }
                });
            }
        });
    }
}
