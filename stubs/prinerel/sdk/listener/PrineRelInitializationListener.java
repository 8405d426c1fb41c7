// Stand-in for the PrineRel mediation SDK (see prinerel.sdk.base.PrineRel): told when a network's
// initialization has finished.
package prinerel.sdk.listener;

public interface PrineRelInitializationListener {
    void onInitialized();

    void onError(String message);
}
