// Stand-in for the Smaato ad SDK (not served by any registry reachable here; an ad network is not
// rebuilt): only the members that the PrineRel Smaato adapters call. A load for an ad space fills
// with a plain native ad, whose renderer puts a title, a text and a call-to-action word into the
// app's views; the ad makes its impression once its view is shown, and a tap on a view registered
// for clicks is the ad's click. A load without an ad space id is an invalid request. Answers are
// posted to the main thread, as the SDK's are.
package com.smaato.sdk.nativead;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.smaato.sdk.sys.Lifecycling;

public class NativeAd {
    private NativeAd() {
    }

    public static void loadAd(Lifecycling lifecycle, final NativeAdRequest request, final Listener listener) {
        final NativeAd ad = new NativeAd();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (request.adSpaceId() == null || request.adSpaceId().isEmpty()) {
                    listener.onAdFailedToLoad(ad, NativeAdError.INVALID_REQUEST);
                    return;
                }
                listener.onAdLoaded(ad, new NativeAdRenderer() {
                    @Override
                    public void renderInView(NativeAdView view) {
                        if (view.titleView() != null)
                            view.titleView().setText("Sample ad");
                        if (view.textView() != null)
                            view.textView().setText("A plain ad in place of the ad network's.");
                        if (view.ctaView() != null)
                            view.ctaView().setText("Open");
                    }

                    @Override
                    public void registerForImpression(View view) {
                        // A posted action runs once the view is attached to a shown window.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdImpressed(ad);
                            }
                        });
                    }

                    @Override
                    public void registerForClicks(View... views) {
                        for (View view : views) {
                            if (view != null) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        listener.onAdClicked(ad);
                                    }
                                });
                            }
                        }
                    }
                });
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
