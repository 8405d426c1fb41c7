// Stand-in for the PrineRel mediation SDK (see prinerel.sdk.base.PrineRel): what the app hears from
// a PrineRelView.
package prinerel.sdk.listener;

import android.view.View;

public interface PrineRelViewListener {
    void onReady(String network, int zoneSize, View view);

    void onFail(int errorCode);

    void onClick(String network);
}
