package app.callbacks;

/**
 * An interface that notifies the presentation script of what happened on the ad screens.
 */
public interface PageEventListener {
    /**
     * Listener for required-info results, dismissals and rewards.
     */
    void requiredInfoPresentationCompletedWithParams(String requiredInfoParams);

    void onAdDismissed(boolean visible);

    void requiredInfoPresentationCancelled();

    void onAdRewarded();
}
