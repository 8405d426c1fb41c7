// Stand-in for Android-Image-Cropper 2.8.0 (not served by any registry reachable here): the crop
// screen crops the picture around its centre to the requested aspect ratio, scales it into the
// requested size bounds, writes it to the output uri and returns it as the library's result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri output = request.getParcelableExtra(CropImage.EXTRA_OUTPUT);
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_OUTPUT, output);
        try {
            Bitmap cropped = crop(load((Uri) request.getParcelableExtra(CropImage.EXTRA_SOURCE)),
                    request.getIntArrayExtra(CropImage.EXTRA_ASPECT),
                    request.getIntArrayExtra(CropImage.EXTRA_MIN_SIZE),
                    request.getIntArrayExtra(CropImage.EXTRA_MAX_SIZE));
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, String.valueOf(e.getMessage()));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Bitmap load(Uri source) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null)
                throw new IOException("cannot read the picture " + source);
            return bitmap;
        }
    }

    /** The largest centred area of the given aspect, scaled up to min or down to max if needed. */
    static Bitmap crop(Bitmap source, int[] aspect, int[] min, int[] max) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspect != null) {
            if ((long) width * aspect[1] > (long) height * aspect[0])
                width = height * aspect[0] / aspect[1];
            else
                height = width * aspect[1] / aspect[0];
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        float scale = 1f;
        if (min != null && (width < min[0] || height < min[1]))
            scale = Math.max((float) min[0] / width, (float) min[1] / height);
        if (max != null && (width > max[0] || height > max[1]))
            scale = Math.min((float) max[0] / width, (float) max[1] / height);
        if (scale == 1f)
            return cropped;
        return Bitmap.createScaledBitmap(cropped, Math.round(width * scale), Math.round(height * scale), true);
    }
}
