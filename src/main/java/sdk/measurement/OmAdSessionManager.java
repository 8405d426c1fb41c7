/*
 * Owns at most one open measurement ad session at a time, along with the setup that session needs.
 * Companion.createSession activates the OM SDK and creates the partner. It then launches a
 * coroutine on the manager's own main-dispatcher scope to fetch the OM script from a URL.
 * startSession requires a partner, a non-empty omJs and no current session before it builds a
 * NativeOmAdSession and registers the ad view. endSession finishes and drops that session so the
 * next start can succeed. createSession and each session method assert they run on the main
 * thread.
 */
package sdk.measurement;

import android.content.Context;
import android.view.View;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.network.NetworkController;
import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.iab.omid.library.mopub.Omid;
import com.iab.omid.library.mopub.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.mopub.adsession.Partner;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

import org.json.JSONException;

import sdk.vast.model.VastAdInfo;

public final class OmAdSessionManager implements OmSessionManager, CoroutineScope {
    public static final Companion Companion = new Companion();
    /**
     * Null while no session is active; startSession refuses to replace a non-null value.
     */
    public OmAdSession adSession;
    public final NetworkController networkController;
    /**
     * Not assigned anywhere in this class; startSession returns false until it holds non-empty
     * script text.
     */
    public String omJs;
    public final ThreadAssert threadAssert;
    /**
     * Created with no parent, so cancelling it cancels only coroutines started on this manager's
     * scope, such as the script fetch.
     */
    public final CompletableJob job = JobKt.Job(null);
    public final Partner omPartner;

    public static final class Companion {
        private Companion() {
        }

        public final OmSessionManager createSession(Context appContext, final String omPartnerName, final String omApiVersion, final String omSdkUrl, NetworkController networkController, ThreadAssert threadAssert) {
            threadAssert.runningOnMainThread();
            boolean omStarted = true;
            try {
                // Activation is given the application context rather than the context that was
                // passed in.
                Omid.activate(appContext.getApplicationContext());
            } catch (IllegalArgumentException e) {
                HyprMXLog.e("Open Measurement SDK failed to activate with exception: " + e.getLocalizedMessage());
                omStarted = false;
            }
            // On activation failure the manager gets a null partner and no script fetch is
            // launched, so every later startSession returns false.
            if (!omStarted) {
                HyprMXLog.e("Open Measurement SDK failed to activate");
                return new OmAdSessionManager(null, networkController, threadAssert);
            }
            Partner omPartner = null;
            // A failed createPartner leaves omPartner null; the manager is still built and the
            // fetch still launched, but startSession will refuse.
            try {
                omPartner = Partner.createPartner(omPartnerName, omApiVersion);
            } catch (IllegalArgumentException e) {
                HyprMXLog.e("Error creating Open Measurement Partner with error: " + e.getLocalizedMessage());
            }
            OmAdSessionManager sessionManager = new OmAdSessionManager(omPartner, networkController, threadAssert);
            // Launches the coroutine that fetches the OM SDK script.
            BuildersKt.launch(sessionManager, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    FetchOmSdkJs.fetchOmSdkJs(sessionManager, omSdkUrl));
            return sessionManager;
        }
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // Combines the manager's job with the main dispatcher, so launched coroutines run on the
        // main thread and are cancelled with job.
        return this.job.plus(Dispatchers.getMain());
    }

    public void endSession() {
        this.threadAssert.runningOnMainThread();
        OmAdSession omAdSession = this.adSession;
        if (omAdSession != null) {
            omAdSession.finishSession();
        }
        // Cleared even when there was no session, so a following startSession is not blocked.
        this.adSession = null;
    }

    public boolean startSession(View adView, final VastAdInfo omVast, String sessionData) {
        this.threadAssert.runningOnMainThread();
        // Checks run in this order: an existing session, a missing partner, then missing or empty
        // script; the first one that fails decides the logged message and the false result.
        if (this.adSession != null) {
            HyprMXLog.d("Existing Ad Session already exists.");
            return false;
        } else if (this.omPartner == null) {
            HyprMXLog.d("OM Partner does not exist");
            return false;
        } else {
            if (this.omJs == null || this.omJs.length() == 0) {
                HyprMXLog.d("OM JS does not exist or is empty");
                return false;
            }
            try {
                // If this constructor throws JSONException, adSession keeps its earlier null
                // value. Otherwise it is assigned before registerAdView, so a later startSession
                // sees it even if registering fails.
                this.adSession = new NativeOmAdSession(this.omPartner, this.omJs, omVast, sessionData, this.threadAssert);
                OmAdSession omAdSession = this.adSession;
                if (omAdSession != null) {
                    omAdSession.registerAdView(adView);
                }
                return true;
            } catch (JSONException e) {
                HyprMXLog.d("Error starting native om ad session - " + e.getLocalizedMessage());
                return false;
            }
        }
    }

    public void registerObstruction(View friendlyObstruction, FriendlyObstructionPurpose purpose, String reason) {
        this.threadAssert.runningOnMainThread();
        try {
            OmAdSession omAdSession = this.adSession;
            // Without an active session the obstruction is dropped silently.
            if (omAdSession != null) {
                omAdSession.addFriendlyObstruction(friendlyObstruction, purpose, reason);
            }
        } catch (IllegalArgumentException e) {
            HyprMXLog.e("Error registering obstruction with error msg - " + e.getLocalizedMessage());
        }
    }

    public OmAdSessionManager(Partner omPartner, NetworkController networkController, ThreadAssert threadAssert) {
        this.omPartner = omPartner;
        this.networkController = networkController;
        this.threadAssert = threadAssert;
    }
}
