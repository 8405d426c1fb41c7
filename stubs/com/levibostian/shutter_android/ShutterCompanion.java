// Stand-in for Shutter-Android (a JitPack library no registry here serves): takes a photo with the
// camera app or picks one from the gallery, into the app's private storage, and hands back its path.
package com.levibostian.shutter_android;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.levibostian.shutter_android.builder.ShutterPickPhotoGalleryBuilder;
import com.levibostian.shutter_android.builder.ShutterTakePhotoBuilder;

public class ShutterCompanion {
    private final Activity activity;
    private final Fragment fragment;

    ShutterCompanion(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public ShutterTakePhotoBuilder takePhoto() {
        return new ShutterTakePhotoBuilder(activity, fragment);
    }

    public ShutterPickPhotoGalleryBuilder getPhotoFromGallery() {
        return new ShutterPickPhotoGalleryBuilder(activity, fragment);
    }
}
