/*
 * Single no-argument callback whose onAction runs with no input and returns nothing.
 */
package app.preferences;

public interface ActionCallback {

    void onAction();
}
