package app.preload;

import java.io.Closeable;

/**
 * Closeable handle to a preload resource.
 */
public interface ResourceHandle extends Closeable {}
