// Stand-in for the Smaato ad SDK (not served by any registry reachable here; an ad network is not
// rebuilt): only the members that the PrineRel Smaato adapters call. A load for an ad space fills
// with a plain ad, whose show plays through: it opens, makes its impression and is closed. A load
// without an ad space id is an invalid request. Answers are posted to the main thread, as the SDK's
// are.
package com.smaato.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Interstitial {
    public static void loadAd(final String adSpaceId, final EventListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (adSpaceId == null || adSpaceId.isEmpty()) {
                    listener.onAdFailedToLoad(new InterstitialRequestError(InterstitialError.INVALID_REQUEST));
                    return;
                }
                listener.onAdLoaded(new InterstitialAd() {
                    @Override
                    public void showAd(Activity activity) {
                        final InterstitialAd ad = this;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdOpened(ad);
                                listener.onAdImpression(ad);
                                listener.onAdClosed(ad);
                            }
                        });
                    }
                });
            }
        });
    }
}
