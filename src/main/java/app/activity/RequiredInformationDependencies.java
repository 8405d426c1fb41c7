/*
 * Bundles the collaborators that a required-information activity needs into public final fields: a
 * result listener, an image cache, platform data, preloaded VAST data, UI components and the list
 * of required items. Each field is assigned once in the constructor and never reassigned.
 */
package app.activity;

import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity;

import java.util.List;

import app.callbacks.PageEventListener;
import app.cache.store.ImageCache;
import app.model.RequiredInfo;
import app.model.UiComponents;
import app.platform.PlatformData;
import app.cache.PreloadedVastCache;

/**
 * Class that encapsulates {@link HyprMXRequiredInformationActivity} dependencies.
 */
public final class RequiredInformationDependencies {
    public final PageEventListener activityResultListener;
    public final ImageCache imageCacheManager;
    public final PlatformData platformData;
    public final PreloadedVastCache preloadedVastData;
    public final UiComponents uiComponents;
    public final List<RequiredInfo> requiredInformation;

    /**
     * The activity argument is not stored; the other six arguments map one-to-one onto the fields.
     */
    public RequiredInformationDependencies(HyprMXRequiredInformationActivity activity,
            PageEventListener activityResultListener, ImageCache imageCacheManager, PlatformData platformData,
            PreloadedVastCache preloadedVastData, UiComponents uiComponents,
            List<? extends RequiredInfo> requiredInformation) {
        this.activityResultListener = activityResultListener;
        this.imageCacheManager = imageCacheManager;
        this.platformData = platformData;
        this.preloadedVastData = preloadedVastData;
        this.uiComponents = uiComponents;
        // Keeps the caller's list itself rather than a copy, so later changes the caller makes to
        // it show through this field; the unchecked cast only widens the declared element type.
        this.requiredInformation = (List<RequiredInfo>) requiredInformation;
    }
}
