/*
 * Lets callers register and unregister viewability listeners.
 */
package sdk.viewability;

public interface ViewabilityObserver {
    void addListener(ViewabilityListener viewabilityListener);

    void removeListener(ViewabilityListener viewabilityListener);
}
