/*
 * Adapts Smaato banner and native ads to the PrineRel banner interface. loadBanner and loadNative
 * start requests and return at once; their listeners store the result and call onAmrReady, or call
 * onAmrFail. A loaded BannerView is kept in mAd and handed out by getBannerAdView. For native ads,
 * loadNative leaves the NativeAd in mAd and its renderer in mAd1. getNativeAdView later takes that
 * renderer, binds it to views from the caller's layout and registers impression and click
 * tracking.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.PrineRelViewBinder;
import prinerel.sdk.base.PrineRel;
import prinerel.sdk.interfaces.PrineRelBannerInterface;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.nativead.NativeAd;
import com.smaato.sdk.nativead.NativeAdError;
import com.smaato.sdk.nativead.NativeAdRenderer;
import com.smaato.sdk.nativead.NativeAdRequest;
import com.smaato.sdk.nativead.NativeAdView;
import com.smaato.sdk.sys.Lifecycling;

import java.lang.ref.WeakReference;

public class PrineRelSmaatoBannerAdapter extends PrineRelBannerInterface {

    @Override
    protected void destroyBanner() {
        if (mAd != null)
            ((BannerView) mAd).destroy();
    }

    @Override
    protected View getBannerAdView(WeakReference<Activity> contextInstance) {
        return (View) mAd;
    }

    @Override
    protected View getNativeAdView(LayoutInflater inflater, final PrineRelViewBinder viewBinder, WeakReference<Activity> contextInstance, ViewGroup viewGroup) {
        // The layout is inflated against the parent for its layout parameters but is not attached,
        // so the caller decides where it goes.
        final View adView = inflater.inflate(viewBinder.layoutId, viewGroup, false);
        // Maps Smaato's view slots to views in the inflated layout by the binder's ids. The
        // sponsored and rating slots return null, so the renderer gets no view for them.
        NativeAdView nativeView = new NativeAdView() {
            @Nullable
            @Override
            public View mediaView() {
                return adView.findViewById(viewBinder.mainImageId);
            }

            @Nullable
            @Override
            public View iconView() {
                return adView.findViewById(viewBinder.iconImageId);
            }

            @Nullable
            @Override
            public TextView titleView() {
                return (TextView) adView.findViewById(viewBinder.titleId);
            }

            @Nullable
            @Override
            public TextView textView() {
                return (TextView) adView.findViewById(viewBinder.textId);
            }

            @Nullable
            @Override
            public TextView ctaView() {
                return (TextView) adView.findViewById(viewBinder.callToActionId);
            }

            @Nullable
            @Override
            public TextView sponsoredView() {
                return null;
            }

            @Nullable
            @Override
            public View ratingView() {
                return null;
            }

            @Nullable
            @Override
            public View privacyView() {
                return adView.findViewById(viewBinder.privacyIconId);
            }
        };

        // Reads the renderer that loadNative stored in mAd1, then replaces mAd1 with the view
        // mapping before rendering into it.
        NativeAdRenderer renderer = (NativeAdRenderer) mAd1;
        mAd1 = nativeView;

        renderer.renderInView(nativeView);
        // Impressions are tracked on the whole inflated view, while clicks are registered only on
        // the call-to-action view.
        renderer.registerForImpression(adView);
        renderer.registerForClicks(nativeView.ctaView());

        return adView;
    }

    @Override
    public boolean loadBanner(WeakReference<Activity> contextInstance) {
        BannerView bannerView = new BannerView(PrineRel.getInstance().getContext());
        // ZoneSize 50 selects the 320x50 banner; any other value, such as 250, selects the 300x250
        // medium rectangle.
        bannerView.loadAd(mBannerResponseItem.AdSpaceId, mBannerResponseItem.ZoneSize == 50 ? BannerAdSize.XX_LARGE_320x50 : BannerAdSize.MEDIUM_RECTANGLE_300x250);

        bannerView.setEventListener(new BannerView.EventListener() {
            @Override
            public void onAdLoaded(@NonNull BannerView bannerView) {
                // mAd is set only here, from the view the callback passes.
                mAd = bannerView;
                onAmrReady();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BannerView bannerView, @NonNull BannerError bannerError) {
                // A failed view is destroyed before the failure is reported, and mAd is not
                // touched.
                bannerView.destroy();
                onAmrFail(mBannerResponseItem, bannerError.toString());
            }

            @Override
            public void onAdTTLExpired(@NonNull BannerView bannerView) {
                // Expiry of a loaded banner goes through the same failure path as a load error.
                onAmrFail(mBannerResponseItem, "onAdTTLExpired");
            }

            @Override
            public void onAdImpression(@NonNull BannerView bannerView) {
            }

            @Override
            public void onAdClicked(@NonNull BannerView bannerView) {
                onAmrClick();
            }
        });
        // Returning true only means the request was started; the outcome arrives through the
        // listener.
        return true;
    }

    private NativeAdRequest request;

    @Override
    protected boolean loadNative(WeakReference<Activity> contextInstance) {
        request = new NativeAdRequest() {
            @NonNull
            @Override
            public String adSpaceId() {
                return mBannerResponseItem.AdSpaceId;
            }

            @Override
            public boolean shouldReturnUrlsForImageAssets() {
                return true;
            }
        };

        NativeAd.Listener nativeAdListener = new NativeAd.Listener() {

            @Override
            public void onAdLoaded(@NonNull NativeAd nativeAd, @NonNull NativeAdRenderer nativeAdRenderer) {
                // The ad and its renderer are stored for getNativeAdView, which expects the
                // renderer in mAd1.
                mAd = nativeAd;
                mAd1 = nativeAdRenderer;
                onAmrReady();
            }

            @Override
            public void onTtlExpired(@NonNull NativeAd nativeAd) {
                onAmrFail(mBannerResponseItem, "onTtlExpired");
            }

            @Override
            public void onAdFailedToLoad(@NonNull NativeAd nativeAd, @NonNull NativeAdError nativeAdError) {
                onAmrFail(mBannerResponseItem, nativeAdError.toString());
            }

            @Override
            public void onAdImpressed(@NonNull NativeAd nativeAd) {
            }

            @Override
            public void onAdClicked(@NonNull NativeAd nativeAd) {
                onAmrClick();
            }
        };

        // The load is tied to the current activity through Lifecycling.of.
        NativeAd.loadAd(Lifecycling.of(PrineRel.getInstance().getActivity()), request, nativeAdListener);
        return true;
    }
}
