/*
 * Builds a native OM ad session for a video ad and passes the session's lifecycle to shared
 * helpers. The constructor reads custom reference data from the session JSON and turns each
 * verification entry's url into a script resource. It combines these with the OM script into a
 * native context and a video configuration, then creates the MediaEvents that all video trackers
 * share. registerAdView, addFriendlyObstruction, endSession and finishSession pass this object to
 * the helpers in Extensions.JsonHelpers.Functions. The held AdSession can be read and replaced
 * through getAdSession and setAdSession.
 */
package sdk.measurement;

import android.view.View;

import app.activity.Extensions;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.iab.omid.library.mopub.adsession.AdSession;
import com.iab.omid.library.mopub.adsession.AdSessionConfiguration;
import com.iab.omid.library.mopub.adsession.AdSessionContext;
import com.iab.omid.library.mopub.adsession.CreativeType;
import com.iab.omid.library.mopub.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.mopub.adsession.ImpressionType;
import com.iab.omid.library.mopub.adsession.Owner;
import com.iab.omid.library.mopub.adsession.Partner;
import com.iab.omid.library.mopub.adsession.VerificationScriptResource;
import com.iab.omid.library.mopub.adsession.media.MediaEvents;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.tracking.VideoTracker;
import sdk.vast.model.VastAd;
import sdk.vast.model.VastAdInfo;

/**
 * An OM session for a natively played video ad: the OM SDK script and the ad's verification
 * scripts measure it, and its video events are reported natively.
 */
public final class NativeOmAdSession implements OmAdSession {
    /**
     * Not final because setAdSession can replace it, but mediaEvents stays bound to the session
     * created in the constructor.
     */
    private AdSession adSession;
    private final MediaEvents mediaEvents;
    private final ThreadAssert threadAssert;

    /**
     * The session data is JSON, with an optional "customReferenceData"; bad JSON throws.
     */
    public NativeOmAdSession(Partner partner, String omJs, VastAdInfo vastAdInfo, String sessionData,
            ThreadAssert threadAssert) throws JSONException {
        this.threadAssert = threadAssert;
        JSONObject data = new JSONObject(sessionData);
        // isNull is true both for a missing key and for an explicit JSON null, so both give null;
        // a present non-string value is returned by optString as text (5 becomes "5").
        String customReferenceData = data.isNull("customReferenceData") ? null : data.optString("customReferenceData");
        List<VerificationScriptResource> verifications = new ArrayList<>();
        // An empty verification list is accepted and gives a session with no verification scripts.
        for (VastAd verification : vastAdInfo.adVerifications) {
            try {
                verifications.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(new URL(verification.url)));
            } catch (MalformedURLException exception) {
                // One bad address aborts the whole constructor with a JSONException, so callers
                // handle it like malformed session JSON rather than skipping the entry.
                throw new JSONException("Bad verification script address " + verification.url);
            }
        }
        // No content URL is given (the null argument).
        AdSessionContext context = AdSessionContext.createNativeAdSessionContext(partner, omJs, verifications, null,
                customReferenceData);
        // The impression counts when rendering begins, and native code owns both impressions and
        // media events, so playback must be reported through MediaEvents by the app.
        AdSessionConfiguration configuration = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.VIDEO,
                ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false);
        adSession = AdSession.createAdSession(configuration, context);
        // OM takes media events only from sessions that have not started yet.
        mediaEvents = MediaEvents.createMediaEvents(adSession);
    }

    @Override
    public void registerAdView(View view) {
        // The view is registered before the helper starts the session, so the started session
        // measures this view.
        adSession.registerAdView(view);
        Extensions.JsonHelpers.Functions.startSession(this);
    }

    @Override
    public VideoTracker createVideoEvents(float duration, float volume) {
        // Each call builds a new tracker over the same MediaEvents, passing duration and volume
        // through unchanged.
        return new VideoEventTracker(mediaEvents, duration, volume, threadAssert);
    }

    @Override
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
        Extensions.JsonHelpers.Functions.addFriendlyObstruction(this, view, purpose);
    }

    @Override
    public void endSession() {
        Extensions.JsonHelpers.Functions.endSession(this);
    }

    @Override
    public void finishSession() {
        Extensions.JsonHelpers.Functions.finishSession(this);
    }

    @Override
    public AdSession getAdSession() {
        return adSession;
    }

    @Override
    public void setAdSession(AdSession adSession) {
        this.adSession = adSession;
    }
}
