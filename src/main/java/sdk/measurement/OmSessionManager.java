package sdk.measurement;

/**
 * Marker type for managers that are returned from createSession.
 */
public interface OmSessionManager {
}
