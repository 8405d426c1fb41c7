// Stand-in for the PrineRel mediation SDK (see prinerel.sdk.base.PrineRel): the base of a network's
// banner and native adapter. The host loads a banner or a native ad for one ad space, hears the
// adapter's callbacks through its PrineRelAdListener, then asks for the ad's view.
package prinerel.sdk.interfaces;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import prinerel.sdk.PrineRelViewBinder;
import prinerel.sdk.base.BannerResponseItem;
import prinerel.sdk.listener.PrineRelAdListener;

import java.lang.ref.WeakReference;

public abstract class PrineRelBannerInterface extends PrineRelAdInterface {
    public Object mAd;

    public boolean load(BannerResponseItem item, boolean nativeAd, WeakReference<Activity> activity, PrineRelAdListener listener) {
        mBannerResponseItem = item;
        this.listener = listener;
        return nativeAd ? loadNative(activity) : loadBanner(activity);
    }

    public View getView(boolean nativeAd, LayoutInflater inflater, PrineRelViewBinder binder, WeakReference<Activity> activity, ViewGroup parent) {
        return nativeAd ? getNativeAdView(inflater, binder, activity, parent) : getBannerAdView(activity);
    }

    public boolean loadBanner(WeakReference<Activity> activity) {
        return false;
    }

    protected boolean loadNative(WeakReference<Activity> activity) {
        return false;
    }

    protected View getBannerAdView(WeakReference<Activity> activity) {
        return null;
    }

    protected View getNativeAdView(LayoutInflater inflater, PrineRelViewBinder binder, WeakReference<Activity> activity, ViewGroup parent) {
        return null;
    }

    protected void destroyBanner() {
    }

    public void destroy() {
        destroyBanner();
    }
}
