/*
 * Holds the result listener and UI components for a no-offers activity in two public final fields,
 * each set once in the constructor.
 */
package app.activity;

import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity;

import app.callbacks.PageEventListener;
import app.model.UiComponents;

/**
 * Class that encapsulates {@link HyprMXNoOffersActivity} dependencies.
 */
public final class NoOffersDependencies {
    public final PageEventListener activityResultListener;
    public final UiComponents uiComponents;

    /**
     * The activity argument is accepted but not kept; only the listener and the UI components are
     * stored.
     */
    public NoOffersDependencies(HyprMXNoOffersActivity activity, PageEventListener activityResultListener,
            UiComponents uiComponents) {
        this.activityResultListener = activityResultListener;
        this.uiComponents = uiComponents;
    }
}
