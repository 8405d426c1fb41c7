/*
 * Declares no members; implementing it adds a type but no behavior.
 */
package app.callbacks;

public interface MraidViewMarker { /* empty */ }
