// Stand-in for Shutter-Android (a JitPack library no registry here serves): takes a photo with the
// camera app or picks one from the gallery, into the app's private storage, and hands back its path.
package com.levibostian.shutter_android;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public final class Shutter {
    private Shutter() {
    }

    public static ShutterCompanion with(Activity activity) {
        return new ShutterCompanion(activity, null);
    }

    public static ShutterCompanion with(Fragment fragment) {
        return new ShutterCompanion(fragment.requireActivity(), fragment);
    }
}
