// Stand-in for Shutter-Android (a JitPack library no registry here serves): takes a photo with the
// camera app or picks one from the gallery, into the app's private storage, and hands back its path.
package com.levibostian.shutter_android.vo;

public class ShutterResult {
    private final String absoluteFilePath;

    public ShutterResult(String absoluteFilePath) {
        this.absoluteFilePath = absoluteFilePath;
    }

    public String getAbsoluteFilePath() {
        return absoluteFilePath;
    }
}
