/*
 * Callback that is handed the new viewable state as a boolean.
 */
package sdk.viewability;

public interface ViewabilityListener {
    void onViewableChanged(boolean viewable);
}
