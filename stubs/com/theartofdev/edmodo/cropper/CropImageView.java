// Stand-in for Android-Image-Cropper 2.8.0 (not served by any registry reachable here): the crop
// screen crops the picture around its centre to the requested aspect ratio, scales it into the
// requested size bounds, writes it to the output uri and returns it as the library's result.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
