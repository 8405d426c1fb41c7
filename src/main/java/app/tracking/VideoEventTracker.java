package app.tracking;

/**
 * Hears the events of a video ad as VideoProgressTracker works them out from the player's
 * progress and the user's actions.
 */
public interface VideoEventTracker {
    void onStart();

    /**
     * The quartile events follow VAST: they mark 25%, 50% and 75% of the video's duration.
     */
    void onFirstQuartile();

    void onMidpoint();

    void onThirdQuartile();

    void onProgressSeconds(long seconds);

    void onComplete();

    void onVolumeChange(float volume);

    void onMute();

    void onUnmute();

    void onFullscreen();

    void onDismiss();

    void onEnd();

    void onResume();

    void onPause();

    void onRewind();

    void onClick();
}
