package app.tracking;

/**
 * Marker interface with no members.
 */
public interface TrackerFactory { /* empty */ }
