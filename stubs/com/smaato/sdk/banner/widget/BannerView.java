// Stand-in for the Smaato ad SDK (not served by any registry reachable here; an ad network is not
// rebuilt): only the members that the PrineRel Smaato adapters call. A load for an ad space fills
// the view with a plain ad, a line of text, and a tap on it is the ad's click. A load without an ad
// space id is an invalid request. Answers are posted to the main thread, as the SDK's are.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smaato.sdk.banner.ad.BannerAdSize;

public class BannerView extends FrameLayout {
    private EventListener eventListener;

    public BannerView(Context context) {
        super(context);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void loadAd(final String adSpaceId, BannerAdSize size) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (eventListener == null)
                    return;
                if (adSpaceId == null || adSpaceId.isEmpty()) {
                    eventListener.onAdFailedToLoad(BannerView.this, BannerError.INVALID_REQUEST);
                    return;
                }
                TextView ad = new TextView(getContext());
                ad.setText("Sample ad");
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.BLACK);
                ad.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (eventListener != null)
                            eventListener.onAdClicked(BannerView.this);
                    }
                });
                eventListener.onAdLoaded(BannerView.this);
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
