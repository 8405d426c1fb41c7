// Stand-in for Shutter-Android (a JitPack library no registry here serves): takes a photo with the
// camera app or picks one from the gallery, into the app's private storage, and hands back its path.
package com.levibostian.shutter_android.builder;

import android.content.Intent;

public interface ShutterResultListener {
    /** Takes the result of the camera or gallery; false when it was not this request's. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
