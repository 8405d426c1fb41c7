package app.model;

import app.footer.Footer;
import app.webtraffic.WebTrafficHeader;

/**
 * An ad that walks the user through web pages, with a header and a footer.
 */
public final class WebTrafficAd implements Ad {
    private final BasicAd ad;
    public final boolean skipProscenium;
    public final boolean skipThankYouScreen;
    public final WebTrafficHeader webTrafficHeader;
    public final Footer footer;

    public WebTrafficAd(BasicAd ad, boolean skipProscenium, boolean skipThankYouScreen,
            WebTrafficHeader webTrafficHeader, Footer footer) {
        this.ad = ad;
        this.skipProscenium = skipProscenium;
        this.skipThankYouScreen = skipThankYouScreen;
        this.webTrafficHeader = webTrafficHeader;
        this.footer = footer;
    }

    @Override
    public String getUserAgent() {
        return ad.getUserAgent();
    }

    @Override
    public int getOfferInitiationTimeout() {
        return ad.getOfferInitiationTimeout();
    }

    @Override
    public String getCatalogFrameUrl() {
        return ad.getCatalogFrameUrl();
    }

    @Override
    public AllowedOrientation getAllowedOrientation() {
        return ad.getAllowedOrientation();
    }

    @Override
    public int getWebviewTimeout() {
        return ad.getWebviewTimeout();
    }

    @Override
    public String getRewardToken() {
        return ad.getRewardToken();
    }

    @Override
    public boolean isShowCloseButton() {
        return ad.isShowCloseButton();
    }

    @Override
    public String getId() {
        return ad.getId();
    }

    @Override
    public String getType() {
        return ad.getType();
    }

    @Override
    public CancellationDialog getCancellationDialog() {
        return ad.getCancellationDialog();
    }
}
