package app.model;

import app.footer.Footer;
import app.webtraffic.WebTrafficHeader;

/**
 * An ad that walks the user through web pages, with a header and a footer.
 */
public final class WebTrafficAd extends DelegatingAd {
    public final boolean skipProscenium;
    public final boolean skipThankYouScreen;
    public final WebTrafficHeader webTrafficHeader;
    public final Footer footer;

    public WebTrafficAd(BasicAd ad, boolean skipProscenium, boolean skipThankYouScreen,
            WebTrafficHeader webTrafficHeader, Footer footer) {
        // The common fields come from the basic ad. The header and footer are kept as given, with
        // no null check.
        super(ad);
        this.skipProscenium = skipProscenium;
        this.skipThankYouScreen = skipThankYouScreen;
        this.webTrafficHeader = webTrafficHeader;
        this.footer = footer;
    }
}
