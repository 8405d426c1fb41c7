package com.dravatix.lovebird.utilities;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Device diagnostics for the API: the Wi-Fi MAC address as a fallback device id, and the error
 * events and error lines the app leaves in its crash reports.
 */
public class AppBootstrapper {
    private static AppBootstrapper ourInstance;

    private final Context context;

    private AppBootstrapper(Context context) {
        // The singleton keeps only the application context, never an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppBootstrapper getInstance(Context context) {
        // When there is no instance yet and context is null, this returns null, and callers must
        // allow for that.
        if (ourInstance == null && context != null)
            ourInstance = new AppBootstrapper(context);
        return ourInstance;
    }

    /**
     * Returns the same single instance as getInstance.
     */
    public static AppBootstrapper getLogger(Context context) {
        return getInstance(context);
    }

    /**
     * Null when Wi-Fi is unavailable or the system hides the address (it reports 02:00:00:00:00:00
     * to apps since Android 6).
     */
    public String getMacAddress() {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null || mac.equals("02:00:00:00:00:00") ? null : mac;
        } catch (Exception e) {
            // Any failure, such as a missing permission, is treated like a hidden address.
            return null;
        }
    }

    /**
     * Adds a line to the Crashlytics log. It is sent only along with the next crash or non-fatal
     * report.
     */
    public void logErrorEvent(String place) {
        FirebaseCrashlytics.getInstance().log("error event: " + place);
    }

    public void logError(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }
}
