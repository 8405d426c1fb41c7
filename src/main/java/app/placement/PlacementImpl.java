package app.placement;

import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.PlacementListener;

/**
 * A place in the app where ads are shown, with the listener that hears about them.
 */
public final class PlacementImpl implements Placement {
    public final String placementName;
    /**
     * Null until something sets it. placementName never changes after construction.
     */
    public PlacementListener listener;

    public PlacementImpl(String placementName) {
        this.placementName = placementName;
    }
}
