// Stand-in for Shutter-Android (a JitPack library no registry here serves): takes a photo with the
// camera app or picks one from the gallery, into the app's private storage, and hands back its path.
package com.levibostian.shutter_android.builder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShutterTakePhotoBuilder extends ShutterBuilder {
    public ShutterTakePhotoBuilder(Activity activity, Fragment fragment) {
        super(activity, fragment);
    }

    @Override
    Intent intent() {
        // The camera app writes into the file through the app's file provider.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", output))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** The camera app wrote the photo to the output file, or returned only a small bitmap. */
    @Override
    void deliver(Intent data) throws IOException {
        if (output.length() > 0)
            return;
        Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (bitmap == null)
            throw new FileNotFoundException("the camera returned no photo");
        try (FileOutputStream out = new FileOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
