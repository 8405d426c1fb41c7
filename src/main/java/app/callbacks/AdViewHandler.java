package app.callbacks;

import app.placement.PlacementImpl;

public interface AdViewHandler {
    /**
     * Presents ads: starts the presentation script, then shows an ad for a placement on request.
     */
    void initialize();

    void showAd(PlacementImpl placement);
}
