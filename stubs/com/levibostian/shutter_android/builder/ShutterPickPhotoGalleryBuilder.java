// Stand-in for Shutter-Android (a JitPack library no registry here serves): takes a photo with the
// camera app or picks one from the gallery, into the app's private storage, and hands back its path.
package com.levibostian.shutter_android.builder;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShutterPickPhotoGalleryBuilder extends ShutterBuilder {
    public ShutterPickPhotoGalleryBuilder(Activity activity, Fragment fragment) {
        super(activity, fragment);
    }

    @Override
    Intent intent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    /** The picked picture is copied into the output file. */
    @Override
    void deliver(Intent data) throws IOException {
        if (data == null || data.getData() == null)
            throw new FileNotFoundException("no picture was picked");
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(output)) {
            if (in == null)
                throw new FileNotFoundException(data.getData().toString());
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
    }
}
