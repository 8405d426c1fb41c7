/*
 * Builds an HTML, web-view-based open measurement session for an ad. registerAdView parses
 * sessionData to decide whether JavaScript owns media events. It builds the session context from
 * omPartner and the web view, and sets creative type, impression type and impression owner as
 * defined by JavaScript. It then creates the AdSession, registers the web view with it and starts
 * the session through the Extensions helpers. endSession, finishSession and addFriendlyObstruction
 * hand this object to those same helpers.
 */
package sdk.measurement;

import android.view.View;
import android.webkit.WebView;

import app.activity.Extensions;

import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.iab.omid.library.mopub.adsession.AdSession;
import com.iab.omid.library.mopub.adsession.AdSessionConfiguration;
import com.iab.omid.library.mopub.adsession.AdSessionContext;
import com.iab.omid.library.mopub.adsession.CreativeType;
import com.iab.omid.library.mopub.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.mopub.adsession.ImpressionType;
import com.iab.omid.library.mopub.adsession.Owner;
import com.iab.omid.library.mopub.adsession.Partner;

import sdk.tracking.VideoTracker;

public final class OmAdSessionImpl implements OmAdSession {
    /**
     * Null until registerAdView creates a session; setAdSession can also replace it.
     */
    public AdSession adSession;
    public final Partner omPartner;
    public final String sessionData;

    @Override
    public void endSession() {
        Extensions.JsonHelpers.Functions.endSession(this);
    }

    @Override
    public void addFriendlyObstruction(View friendlyObstruction, FriendlyObstructionPurpose purpose, String reason) {
        // The reason argument is not passed on; only the view and the purpose reach the helper.
        Extensions.JsonHelpers.Functions.addFriendlyObstruction(this, friendlyObstruction, purpose);
    }

    @Override
    public VideoTracker createVideoEvents(float videoDurationSec, float volumeLevel) {
        // Ignores the duration and volume and returns a new NoOpVideoTracker on each call.
        return new NoOpVideoTracker();
    }

    @Override
    public void registerAdView(View adView) {
        OmSessionData sessionInfo = OmSessionData.Companion.parse(this.sessionData);
        Owner mediaEventsOwner = Owner.NONE;
        // Media events are owned by JavaScript only when the parsed session data asks for it;
        // otherwise they stay Owner.NONE.
        if (sessionInfo.useJavascriptOwner) {
            mediaEventsOwner = Owner.JAVASCRIPT;
        }
        // adView must be a WebView, or this cast throws ClassCastException, which the catch below
        // does not handle.
        WebView webView = (WebView) adView;
        String customReferenceData = sessionInfo.customReferenceData;
        try {
            // A null partner or web view, or custom reference data longer than 256 characters,
            // throws, and no session is created.
            AdSessionContext adSessionContext = AdSessionContext.createHtmlAdSessionContext(this.omPartner, webView, null, customReferenceData);
            Owner impressionOwner = Owner.JAVASCRIPT;
            AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.DEFINED_BY_JAVASCRIPT, ImpressionType.DEFINED_BY_JAVASCRIPT, impressionOwner, mediaEventsOwner, false);
            setAdSession(AdSession.createAdSession(adSessionConfiguration, adSessionContext));
            if (this.adSession == null) {
                HyprMXLog.e("OM AdSession is null.");
            } else {
                // The web view is registered only when creation actually returned a session.
                this.adSession.registerAdView(webView);
            }
        } catch (IllegalArgumentException e) {
            HyprMXLog.e("Error creating or configuring open measurement ad session: " + e.getLocalizedMessage());
        }
        // Runs after the try block in every case, so it is reached even when creation threw or
        // left adSession null.
        Extensions.JsonHelpers.Functions.startSession(this);
    }

    public OmAdSessionImpl(Partner omPartner, String sessionData) {
        this.omPartner = omPartner;
        this.sessionData = sessionData;
    }

    @Override
    public AdSession getAdSession() {
        return this.adSession;
    }

    @Override
    public void setAdSession(AdSession adSession) {
        this.adSession = adSession;
    }

    @Override
    public void finishSession() {
        Extensions.JsonHelpers.Functions.finishSession(this);
    }
}
