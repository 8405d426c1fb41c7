/*
 * Plain immutable Ad that holds the fields common to every ad type, and each getter returns its
 * stored value. Ad.Companion.parse builds one for every parsed ad and then either returns it or
 * wraps it in a more specific ad.
 */
package app.model;

public final class BasicAd implements Ad {
    public final String id;
    public final String type;
    public final String catalogFrameUrl;
    public final String rewardToken;
    public final boolean isShowCloseButton;
    /**
     * In seconds; parsing sets it to 8 when the JSON omits it.
     */
    public final int offerInitiationTimeout;
    public final AllowedOrientation allowedOrientation;
    /**
     * Parsing sets it to 1200 when the JSON has no "webview_timeout".
     */
    public final int webviewTimeout;
    /**
     * Null when the ad JSON had no cancellation dialog or the dialog failed to parse.
     */
    public final CancellationDialog cancellationDialog;
    public final String userAgent;

    /**
     * title and description are accepted but not stored, so no getter returns them.
     */
    public BasicAd(String id, String title, String description, String type, String catalogFrameUrl,
            String rewardToken, boolean isShowCloseButton, int offerInitiationTimeout,
            AllowedOrientation allowedOrientation, int webviewTimeout, CancellationDialog cancellationDialog,
            String userAgent) {
        this.id = id;
        this.type = type;
        this.catalogFrameUrl = catalogFrameUrl;
        this.rewardToken = rewardToken;
        this.isShowCloseButton = isShowCloseButton;
        this.offerInitiationTimeout = offerInitiationTimeout;
        this.allowedOrientation = allowedOrientation;
        this.webviewTimeout = webviewTimeout;
        this.cancellationDialog = cancellationDialog;
        this.userAgent = userAgent;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public int getOfferInitiationTimeout() {
        return offerInitiationTimeout;
    }

    @Override
    public String getCatalogFrameUrl() {
        return catalogFrameUrl;
    }

    @Override
    public AllowedOrientation getAllowedOrientation() {
        return allowedOrientation;
    }

    @Override
    public int getWebviewTimeout() {
        return webviewTimeout;
    }

    @Override
    public String getRewardToken() {
        return rewardToken;
    }

    @Override
    public boolean isShowCloseButton() {
        return isShowCloseButton;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public CancellationDialog getCancellationDialog() {
        return cancellationDialog;
    }
}
