package sdk.measurement;

import android.view.View;

import sdk.tracking.VideoTracker;

/**
 * One OM measurement session for a single ad view.
 */
public interface OmAdSession {
    void addFriendlyObstruction(View view, b.c.a.a.a.d.g_2 purpose, String reason);

    VideoTracker createVideoEvents(float duration, float volume);

    void endSession();

    void finishSession();

    b.c.a.a.a.d.b_2 getAdSession();

    void registerAdView(View view);

    void setAdSession(b.c.a.a.a.d.b_2 adSession);
}
