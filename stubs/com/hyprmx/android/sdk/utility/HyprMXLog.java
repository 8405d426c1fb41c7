// Stand-in for the HyprMX SDK core's log (the core is not part of this project): the calls the
// ad SDK parts make, written to the Android log.
package com.hyprmx.android.sdk.utility;

import android.util.Log;

public final class HyprMXLog {
    private static final String TAG = "HyprMX";

    private HyprMXLog() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
