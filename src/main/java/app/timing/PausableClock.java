/*
 * Declares an empty interface with no methods to implement.
 */
package app.timing;

public interface PausableClock {
}
