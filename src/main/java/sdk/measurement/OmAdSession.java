/*
 * Contract for one open measurement ad session: registering the ad view, adding friendly
 * obstructions, creating video event trackers, ending or finishing the session, and getting or
 * setting its AdSession.
 */
package sdk.measurement;

import android.view.View;

import com.iab.omid.library.mopub.adsession.AdSession;
import com.iab.omid.library.mopub.adsession.FriendlyObstructionPurpose;

import sdk.tracking.VideoTracker;

public interface OmAdSession {
    void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason);

    VideoTracker createVideoEvents(float duration, float volume);

    void endSession();

    void finishSession();

    AdSession getAdSession();

    void registerAdView(View view);

    void setAdSession(AdSession adSession);
}
