package app.activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the presentation controller leaves for the ad screen it starts; the screen reads it when it
 * is created.
 */
public final class PresentationState {
    /**
     * Volatile so a value set on the controller's thread is seen on the screen's thread.
     */
    public static volatile Object noOffersData;
    public static volatile Object requiredInfoData;
    public static volatile Object offerViewerData;
    /** Callbacks of the open offer viewer. */
    public static final List<Object> viewerCallbacks = new CopyOnWriteArrayList<>();

    private PresentationState() {
    }
}
