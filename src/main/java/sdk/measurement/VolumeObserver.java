/*
 * Watches content changes and reports the music stream's volume as a fraction of its maximum.
 * onChange rereads STREAM_MUSIC. Only when the level differs from currentVolume does it store the
 * level and call the listener, so repeated notifications at the same level are filtered out.
 */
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
        int newVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (newVolume != this.currentVolume) {
            this.currentVolume = newVolume;
            // Level 7 of maximum 15 gives 7/15, about 0.467. A maxVolume of 0 gives Infinity, or
            // NaN at level 0, because this is float division and does not throw.
            this.volumeChangeListener.onVolumeChanged(((float) newVolume) / ((float) this.maxVolume));
        }
    }

    private VolumeObserver(Handler handler, AudioManager audioManager, VolumeChangeListener volumeChangeListener, int currentVolume, int maxVolume) {
        super(handler);
        this.audioManager = audioManager;
        this.volumeChangeListener = volumeChangeListener;
        this.currentVolume = currentVolume;
        this.maxVolume = maxVolume;
    }

    // Bits 8 and 16 of defaultsMask take the stream's current and maximum volume instead of the given values.
    public VolumeObserver(Handler handler, AudioManager audioManager, VolumeChangeListener volumeChangeListener, int currentVolume, int maxVolume, int defaultsMask) {
        // A mask of 24 sets both bits and reads both values from the stream; a mask of 0 keeps
        // both given values.
        this(handler, audioManager, volumeChangeListener, (defaultsMask & 8) != 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : currentVolume, (defaultsMask & 16) != 0 ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : maxVolume);
    }
}
