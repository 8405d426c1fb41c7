package sdk.measurement;

import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public final class VolumeObserver extends ContentObserver {
    public final AudioManager audioManager;
    public int currentVolume;
    public final int maxVolume;
    public final VolumeChangeListener volumeChangeListener;

    @Override
    public void onChange(boolean selfChange) {
        // Stream 3 is AudioManager.STREAM_MUSIC.
        int newVolume = this.audioManager.getStreamVolume(3);
        // Settings changes that leave the volume level the same are dropped, so listeners hear
        // only real changes.
        if (newVolume != this.currentVolume) {
            this.currentVolume = newVolume;
            // Example: level 5 of a maximum of 15 reports 0.333. A maximum of 0 would divide by
            // zero and give NaN or Infinity.
            this.volumeChangeListener.onVolumeChanged(((float) newVolume) / ((float) this.maxVolume));
        }
    }

    private VolumeObserver(Handler handler, AudioManager audioManager2, VolumeChangeListener volumeChangeListener2, int currentVolume2, int maxVolume2) {
        super(handler);
        this.audioManager = audioManager2;
        this.volumeChangeListener = volumeChangeListener2;
        this.currentVolume = currentVolume2;
        this.maxVolume = maxVolume2;
    }

    // Bits 8 and 16 of defaultsMask take the stream's current and maximum volume instead of the given values.
    public VolumeObserver(Handler handler, AudioManager audioManager2, VolumeChangeListener volumeChangeListener2, int currentVolume2, int maxVolume2, int defaultsMask) {
        this(handler, audioManager2, volumeChangeListener2, (defaultsMask & 8) != 0 ? audioManager2.getStreamVolume(3) : currentVolume2, (defaultsMask & 16) != 0 ? audioManager2.getStreamMaxVolume(3) : maxVolume2);
    }
}
