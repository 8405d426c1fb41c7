// Stand-in for the Smaato ad SDK (not served by any registry reachable here; an ad network is not
// rebuilt): only the members that the PrineRel Smaato adapters call. There is no network here,
// so a load ends in a network error, posted to the main thread as the SDK's answers are.
package com.smaato.sdk.nativead;

import android.os.Handler;
import android.os.Looper;

import com.smaato.sdk.sys.Lifecycling;

public class NativeAd {
    private NativeAd() {
    }

    public static void loadAd(Lifecycling lifecycle, NativeAdRequest request, final Listener listener) {
        final NativeAd ad = new NativeAd();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ad, NativeAdError.NETWORK_ERROR);
            }
        });
    }

    public interface Listener {
        void onAdLoaded(NativeAd nativeAd, NativeAdRenderer renderer);

        void onTtlExpired(NativeAd nativeAd);

        void onAdFailedToLoad(NativeAd nativeAd, NativeAdError error);

        void onAdImpressed(NativeAd nativeAd);

        void onAdClicked(NativeAd nativeAd);
    }
}
