package sdk.webview.bridge;

/**
 * The states of an MRAID ad's view, with the names the ad's JavaScript knows them by.
 */
public enum ViewState {
    LOADING("loading"),
    DEFAULT("default"),
    EXPANDED("expanded"),
    RESIZED("resized"),
    HIDDEN("hidden");

    /**
     * The lower-case name the ad's JavaScript uses; the enum constant names are for Java only.
     */
    public final String value;

    ViewState(String value) {
        this.value = value;
    }
}
