package sdk.vast.model;

import java.util.List;

/**
 * What OM measurement needs of a VAST ad: its verification scripts, each a vendor (the entry's
 * type) and the script's address (its url).
 */
public final class VastAdInfo {
    /**
     * NativeOmAdSession fails to build if any entry's url is not a valid address.
     */
    public final List<VastAd> adVerifications;

    public VastAdInfo(List<VastAd> adVerifications) {
        this.adVerifications = adVerifications;
    }
}
