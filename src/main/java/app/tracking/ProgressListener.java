/*
 * Subtype of VideoEventTracker that declares nothing more.
 */
package app.tracking;

public interface ProgressListener extends VideoEventTracker { /* empty */ }
