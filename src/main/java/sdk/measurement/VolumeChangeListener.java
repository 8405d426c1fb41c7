/*
 * Callback that receives the new volume as a float.
 */
package sdk.measurement;

public interface VolumeChangeListener {
    void onVolumeChanged(float volume);
}
