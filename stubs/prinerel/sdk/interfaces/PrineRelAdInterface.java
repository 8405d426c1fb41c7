// Stand-in for the PrineRel mediation SDK (see prinerel.sdk.base.PrineRel): what the full-screen and
// banner adapter bases share, the ad space being served and the host's listener the adapters'
// callbacks go to.
package prinerel.sdk.interfaces;

import prinerel.sdk.base.BannerResponseItem;
import prinerel.sdk.listener.PrineRelAdListener;

public abstract class PrineRelAdInterface {
    public Object mAd1;
    public BannerResponseItem mBannerResponseItem;

    PrineRelAdListener listener;

    public void onAmrReady() {
        if (listener != null)
            listener.onReady();
    }

    public void onAmrFail(BannerResponseItem item, String message) {
        if (listener != null)
            listener.onFail(message);
    }

    public void onAmrClick() {
        if (listener != null)
            listener.onClick();
    }

    public void onAmrDismiss() {
        if (listener != null)
            listener.onDismiss();
    }

    public void onAmrComplete() {
        if (listener != null)
            listener.onComplete();
    }
}
