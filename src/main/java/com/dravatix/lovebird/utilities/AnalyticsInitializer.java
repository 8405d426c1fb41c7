package com.dravatix.lovebird.utilities;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Starts analytics once the user is signed in and keeps the identifiers the API sends: the Google
 * advertiser id (unless the user limited ad tracking) and the Adjust attribution, when Adjust has
 * one.
 */
public final class AnalyticsInitializer {
    private AnalyticsInitializer() {
    }

    public static void initialize(Context context) {
        // Both the background thread and the prefs singleton receive this context rather than the
        // caller's. That way no activity is kept alive.
        final Context appContext = context.getApplicationContext();
        FirebaseAnalytics.getInstance(appContext).setAnalyticsCollectionEnabled(true);

        AdjustAttribution attribution = Adjust.getAttribution();
        // Adjust.getAttribution is null until Adjust has an attribution, and then nothing is
        // stored on this call.
        if (attribution != null)
            PrefsManager.getInstance(appContext).setAdjustAttributionId(attribution.trackerToken);

        // The advertiser id may not be read on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    // When the user limited ad tracking, no id is written.
                    if (info != null && !info.isLimitAdTrackingEnabled())
                        PrefsManager.getInstance(appContext).setAdvertiserId(info.getId());
                } catch (Exception e) {
                    // Every failure here, including Play services being unavailable, is only
                    // logged.
                    CommonUtils.logException("AnalyticsInitializer", "no advertiser id", e);
                }
            }
        }).start();
    }
}
