package app.platform;

/**
 * What the SDK core knows of the device and the app; it hands this in and the ad screens read it.
 */
public class PlatformData {
}
