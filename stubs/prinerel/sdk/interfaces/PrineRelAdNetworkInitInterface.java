// Stand-in for the PrineRel mediation SDK (see prinerel.sdk.base.PrineRel): the base of a network's
// init adapter. Loads that arrive before the network has finished initializing wait as listeners
// and are told once the adapter reports success.
package prinerel.sdk.interfaces;

import android.app.Activity;

import prinerel.sdk.listener.PrineRelInitializationListener;

import java.util.ArrayList;
import java.util.List;

public abstract class PrineRelAdNetworkInitInterface {
    public boolean isInitAdNetworkCompletedSuccessfully;

    private final List<PrineRelInitializationListener> initListeners = new ArrayList<>();
    private boolean initialized;

    public PrineRelAdNetworkInitInterface(boolean enabled, int minApi, int priority, boolean waitsForInit, String... adTypes) {
    }

    public abstract void initialize(Activity activity, String[] appIds);

    public abstract String getAdapterVersion();

    public abstract String getMinSdkVersion();

    public void setUserId(String id) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected void setAsInitialized() {
        initialized = true;
    }

    public synchronized void setInitListener(PrineRelInitializationListener listener) {
        initListeners.add(listener);
    }

    protected void sendSuccessToInitListeners() {
        List<PrineRelInitializationListener> waiting;
        synchronized (this) {
            waiting = new ArrayList<>(initListeners);
            initListeners.clear();
        }
        for (PrineRelInitializationListener listener : waiting)
            listener.onInitialized();
    }
}
