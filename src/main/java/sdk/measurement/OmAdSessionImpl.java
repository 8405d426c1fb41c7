package sdk.measurement;

import android.view.View;
import android.webkit.WebView;

import app.activity.Extensions;

import com.hyprmx.android.sdk.utility.HyprMXLog;

import sdk.tracking.VideoTracker;

/**
 * The reason argument is ignored, and createVideoEvents returns a tracker that does nothing.
 */
public final class OmAdSessionImpl implements OmAdSession {
    public b.c.a.a.a.d.b_2 adSession;
    public final b.c.a.a.a.d.j omPartner;
    public final String sessionData;

    @Override
    public void endSession() {
        Extensions.JsonHelpers.Functions.endSession(this);
    }

    @Override
    public void addFriendlyObstruction(View friendlyObstruction, b.c.a.a.a.d.g_2 purpose, String reason) {
        Extensions.JsonHelpers.Functions.addFriendlyObstruction(this, friendlyObstruction, purpose);
    }

    @Override
    public VideoTracker createVideoEvents(float videoDurationSec, float volumeLevel) {
        return new NoOpVideoTracker();
    }

    /**
     * The view must be a WebView, or the cast throws ClassCastException. Media events use the
     * JavaScript owner only when the session data asks for it; otherwise they have no owner.
     */
    @Override
    public void registerAdView(View adView) {
        OmSessionData sessionInfo = OmSessionData.Companion.parse(this.sessionData);
        b.c.a.a.a.d.i mediaEventsOwner = b.c.a.a.a.d.i.NONE;
        if (sessionInfo.useJavascriptOwner) {
            mediaEventsOwner = b.c.a.a.a.d.i.JAVASCRIPT;
        }
        WebView webView = (WebView) adView;
        String customReferenceData = sessionInfo.customReferenceData;
        try {
            b.c.a.a.a.d.j partner = this.omPartner;
            Extensions.JsonHelpers.Functions.checkNotNull(partner, "Partner is null");
            Extensions.JsonHelpers.Functions.checkNotNull(webView, "WebView is null");
            if (customReferenceData != null) {
                // Custom reference data longer than 256 characters throws, and no session is
                // created.
                Extensions.JsonHelpers.Functions.checkLength(customReferenceData, 256, "CustomReferenceData is greater than 256 characters");
            }
            b.c.a.a.a.d.d_2 adSessionContext = new b.c.a.a.a.d.d_2(partner, webView, null, null, null, customReferenceData, b.c.a.a.a.d.e_2.HTML);
            // Impressions are always reported by JavaScript in the page.
            b.c.a.a.a.d.i impressionOwner = b.c.a.a.a.d.i.JAVASCRIPT;
            Extensions.JsonHelpers.Functions.checkNotNull(impressionOwner, "Impression owner is null");
            Extensions.JsonHelpers.Functions.checkOwners(impressionOwner, null, null);
            b.c.a.a.a.d.c_2 adSessionConfiguration = new b.c.a.a.a.d.c_2(null, null, impressionOwner, mediaEventsOwner, false);
            setAdSession(b.c.a.a.a.d.b_2.a(adSessionConfiguration, adSessionContext));
            if (this.adSession == null) {
                HyprMXLog.e("OM AdSession is null.");
            }
        } catch (IllegalArgumentException e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error creating or configuring open measurement ad session: ");
            sb.append(e.getLocalizedMessage());
            HyprMXLog.e(sb.toString());
        }
        // This runs even after a configuration failure, when adSession may be null.
        Extensions.JsonHelpers.Functions.startSession(this);
    }

    public OmAdSessionImpl(b.c.a.a.a.d.j omPartner2, String sessionData2) {
        this.omPartner = omPartner2;
        this.sessionData = sessionData2;
    }

    @Override
    public b.c.a.a.a.d.b_2 getAdSession() {
        return this.adSession;
    }

    @Override
    public void setAdSession(b.c.a.a.a.d.b_2 adSession2) {
        this.adSession = adSession2;
    }

    @Override
    public void finishSession() {
        Extensions.JsonHelpers.Functions.finishSession(this);
    }
}
