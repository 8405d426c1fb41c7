/*
 * A Closeable under its own name, declaring no further methods.
 */
package app.preload;

import java.io.Closeable;

public interface ResourceCloser extends Closeable {}
