// Stand-in for the HyprMX SDK core's thread check (the core is not part of this project): logs a
// warning when a call runs on the wrong thread.
package com.hyprmx.android.sdk.assert_;

import android.os.Looper;

import com.hyprmx.android.sdk.utility.HyprMXLog;

public class ThreadAssert {
    public void runningOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            HyprMXLog.w("Expected to run on the main thread: " + Thread.currentThread().getName());
        }
    }

    public void runningOnBackgroundThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            HyprMXLog.w("Expected to run on a background thread");
        }
    }
}
