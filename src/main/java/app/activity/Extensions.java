package app.activity;

import android.view.View;

import com.iab.omid.library.mopub.adsession.AdSession;
import com.iab.omid.library.mopub.adsession.FriendlyObstructionPurpose;

import sdk.measurement.OmAdSession;

/**
 * Helpers shared by the OM measurement sessions.
 */
public final class Extensions {
    private Extensions() {
    }

    public static final class JsonHelpers {
        private JsonHelpers() {
        }

        public static final class Functions {
            private Functions() {
            }

            /** Starts the session's OM ad session, if one was created. */
            public static void startSession(OmAdSession session) {
                // With no OM ad session, for example after endSession, this does nothing.
                AdSession adSession = session.getAdSession();
                if (adSession != null) {
                    adSession.start();
                }
            }

            /** Finishes the session's OM ad session, if one was created. */
            public static void finishSession(OmAdSession session) {
                AdSession adSession = session.getAdSession();
                if (adSession != null) {
                    adSession.finish();
                }
            }

            /** Finishes the OM ad session and lets it go. */
            public static void endSession(OmAdSession session) {
                // Finish must come first because it reads the ad session, so clearing it first
                // would skip finish. After this, every helper here does nothing for this session.
                finishSession(session);
                session.setAdSession(null);
            }

            /** Tells OM that the view covers the ad on purpose, so it does not count against viewability. */
            public static void addFriendlyObstruction(OmAdSession session, View view, FriendlyObstructionPurpose purpose) {
                AdSession adSession = session.getAdSession();
                if (adSession != null) {
                    // A null reason is passed, so only the purpose is given.
                    adSession.addFriendlyObstruction(view, purpose, null);
                }
            }
        }
    }
}
