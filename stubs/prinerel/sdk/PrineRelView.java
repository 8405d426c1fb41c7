// Stand-in for the PrineRel mediation SDK's native-ad view (see prinerel.sdk.base.PrineRel). The
// real view asks PrineRel's server for the zone's waterfall of networks; that server is an ad
// service that is not here, so every load ends in onFail(NO_FILL), posted as a network answer would be.
package prinerel.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import prinerel.sdk.listener.PrineRelViewListener;

public class PrineRelView {
    public static final int NO_FILL = 204;

    private final PrineRelViewListener listener;
    private View view;

    public PrineRelView(Activity activity, String zoneId, int zoneSize, PrineRelViewListener listener, PrineRelViewBinder binder) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFail(NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return view != null;
    }

    public View getView() {
        return view;
    }
}
