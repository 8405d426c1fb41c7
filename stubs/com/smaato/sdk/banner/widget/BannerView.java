// Stand-in for the Smaato ad SDK (not served by any registry reachable here; an ad network is not
// rebuilt): only the members that the PrineRel Smaato adapters call. There is no network here,
// so a load ends in a network error, posted to the main thread as the SDK's answers are.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.BannerAdSize;

public class BannerView extends FrameLayout {
    private EventListener eventListener;

    public BannerView(Context context) {
        super(context);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void loadAd(String adSpaceId, BannerAdSize size) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null)
                    eventListener.onAdFailedToLoad(BannerView.this, BannerError.NETWORK_ERROR);
            }
        });
    }

    public void destroy() {
        eventListener = null;
    }

    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError bannerError);

        void onAdTTLExpired(BannerView bannerView);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);
    }
}
