// Stand-in for the PrineRel mediation SDK's network registry (see PrineRel): it creates each
// network's init adapter once, by the adapter naming rule, and hands the same one to every caller.
package prinerel.sdk.base;

import prinerel.sdk.interfaces.PrineRelAdNetworkInitInterface;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PrineRelAdNetworkManager {
    private static PrineRelAdNetworkManager instance;

    private final Map<String, PrineRelAdNetworkInitInterface> initAdapters = new HashMap<>();

    public static synchronized PrineRelAdNetworkManager getInstance() {
        if (instance == null)
            instance = new PrineRelAdNetworkManager();
        return instance;
    }

    /**
     * The init adapter of a network such as "MOPUB": prinerel.sdk.networkadapter.PrineRelMopubInitAdapter.
     * Null when no adapter of that network is present.
     */
    public synchronized PrineRelAdNetworkInitInterface getInitAdapter(String network) {
        PrineRelAdNetworkInitInterface adapter = initAdapters.get(network);
        if (adapter == null) {
            String name = network.substring(0, 1).toUpperCase(Locale.US) + network.substring(1).toLowerCase(Locale.US);
            try {
                adapter = (PrineRelAdNetworkInitInterface) Class.forName("prinerel.sdk.networkadapter.PrineRel" + name + "InitAdapter")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
            initAdapters.put(network, adapter);
        }
        return adapter;
    }
}
