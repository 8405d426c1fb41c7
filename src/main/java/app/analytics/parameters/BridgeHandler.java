/*
 * Declares an empty interface with no methods to implement.
 */
package app.analytics.parameters;

public interface BridgeHandler {
}
