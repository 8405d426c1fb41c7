// Stand-in for Shutter-Android (a JitPack library no registry here serves): takes a photo with the
// camera app or picks one from the gallery, into the app's private storage, and hands back its path.
package com.levibostian.shutter_android.builder;

import com.levibostian.shutter_android.vo.ShutterResult;

public interface ShutterResultCallback {
    void onError(String humanReadableErrorMessage, Throwable error);

    void onComplete(ShutterResult result);
}
