// Stand-in for Shutter-Android (a JitPack library no registry here serves): takes a photo with the
// camera app or picks one from the gallery, into the app's private storage, and hands back its path.
// The part both builders share: the output file in private storage, starting the picker for a
// result, and ending in the callback.
package com.levibostian.shutter_android.builder;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.levibostian.shutter_android.vo.ShutterResult;

import java.io.File;

abstract class ShutterBuilder implements ShutterResultListener {
    static final int REQUEST_CODE = 0;

    final Activity activity;
    private final Fragment fragment;
    ShutterResultCallback callback;
    File output;

    ShutterBuilder(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** The picture goes to the app's private internal storage. */
    public void usePrivateAppInternalStorage() {
        File directory = new File(activity.getFilesDir(), "Pictures");
        directory.mkdirs();
        output = new File(directory, "shutter_" + System.currentTimeMillis() + ".jpg");
    }

    abstract Intent intent();

    public ShutterResultListener snap(ShutterResultCallback callback) {
        this.callback = callback;
        if (output == null)
            usePrivateAppInternalStorage();
        Intent intent = intent();
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onError("No app on this device can do that.", new IllegalStateException("no activity for " + intent.getAction()));
            return this;
        }
        if (fragment != null)
            fragment.startActivityForResult(intent, REQUEST_CODE);
        else
            activity.startActivityForResult(intent, REQUEST_CODE);
        return this;
    }

    abstract void deliver(Intent data) throws Exception;

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null)
            return false;
        if (resultCode != Activity.RESULT_OK) {
            callback.onError("Cancelled.", new IllegalStateException("result " + resultCode));
            return true;
        }
        try {
            deliver(data);
            callback.onComplete(new ShutterResult(output.getAbsolutePath()));
        } catch (Exception e) {
            callback.onError("Could not get the picture. Try again.", e);
        }
        return true;
    }
}
