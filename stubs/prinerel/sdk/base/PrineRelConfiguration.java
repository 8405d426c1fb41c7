// Stand-in for the PrineRel mediation SDK's configuration (see PrineRel): the consent flags and the
// network-specific flags that the adapters read.
package prinerel.sdk.base;

import java.util.HashSet;
import java.util.Set;

public class PrineRelConfiguration {
    private boolean useHttps;
    private boolean personalizedAdForGDPR;
    private boolean personalizedAdForCCPA;
    private final Set<String> consentWindowNetworks = new HashSet<>();

    public boolean useHttps() {
        return useHttps;
    }

    /** Whether the network itself (for example "MOPUB") shows its consent window. */
    public boolean isShowConsentWindow(String network) {
        return consentWindowNetworks.contains(network);
    }

    public void setShowConsentWindow(String network, boolean show) {
        if (show)
            consentWindowNetworks.add(network);
        else
            consentWindowNetworks.remove(network);
    }

    public boolean showPersonalizedAdForGDPR() {
        return personalizedAdForGDPR;
    }

    public void setPersonalizedAdForGDPR(boolean allowed) {
        personalizedAdForGDPR = allowed;
    }

    public boolean showPersonalizedAdForCCPA() {
        return personalizedAdForCCPA;
    }

    public void setPersonalizedAdForCCPA(boolean allowed) {
        personalizedAdForCCPA = allowed;
    }
}
