// Stand-in for the Smaato ad SDK (not served by any registry reachable here; an ad network is not
// rebuilt): only the members that the PrineRel Smaato adapters call.
package com.smaato.sdk.rewarded;

public enum RewardedError {
    INVALID_REQUEST
}
