// Stand-in for the PrineRel mediation SDK's native-ad view (see prinerel.sdk.base.PrineRel). The
// real view asks PrineRel's server for the zone's waterfall of networks; that server is an ad
// service that is not here, so every load is filled with one plain ad: the binder's layout with a
// plain title, text and call-to-action word, answered a second later on the main thread, as after
// a network's round trip. A tap on the call to action is the ad's click.
package prinerel.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import prinerel.sdk.listener.PrineRelViewListener;

public class PrineRelView {
    private static final String NETWORK = "PrineRel";
    private static final long ANSWER_MILLIS = 1000;

    private final Activity activity;
    private final int zoneSize;
    private final PrineRelViewListener listener;
    private final PrineRelViewBinder binder;
    private View view;

    public PrineRelView(Activity activity, String zoneId, int zoneSize, PrineRelViewListener listener, PrineRelViewBinder binder) {
        this.activity = activity;
        this.zoneSize = zoneSize;
        this.listener = listener;
        this.binder = binder;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                View ad = LayoutInflater.from(activity).inflate(binder.layoutId, null);
                ((TextView) ad.findViewById(binder.titleId)).setText("Sample ad");
                ((TextView) ad.findViewById(binder.textId)).setText("A plain ad in place of the ad network's.");
                TextView callToAction = ad.findViewById(binder.callToActionId);
                callToAction.setText("Open");
                callToAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(NETWORK);
                    }
                });
                view = ad;
                listener.onReady(NETWORK, zoneSize, ad);
            }
        }, ANSWER_MILLIS);
    }

    public boolean isAdLoaded() {
        return view != null;
    }

    public View getView() {
        return view;
    }
}
