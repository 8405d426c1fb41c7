package sdk.measurement;

import android.view.View;

import com.iab.omid.library.mopub.adsession.FriendlyObstructionPurpose;

import sdk.vast.model.VastAdInfo;

/**
 * Manages the OM session of the ad on screen; returned from createSession.
 */
public interface OmSessionManager {
    boolean startSession(View adView, VastAdInfo omVast, String sessionData);

    void registerObstruction(View friendlyObstruction, FriendlyObstructionPurpose purpose, String reason);

    void endSession();
}
