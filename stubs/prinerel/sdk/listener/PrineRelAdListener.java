// Stand-in for the PrineRel mediation SDK (see prinerel.sdk.base.PrineRel): what the mediation
// host hears from a network adapter's ad.
package prinerel.sdk.listener;

public interface PrineRelAdListener {
    void onReady();

    void onFail(String message);

    void onClick();

    void onDismiss();

    void onComplete();
}
