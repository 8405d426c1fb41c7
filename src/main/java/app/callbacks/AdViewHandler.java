package app.callbacks;

import app.ads.AdInfo;

public interface AdViewHandler {

    /**
     * Ad view handler that attaches an ad and is disposed afterwards.
     */
    void attachAd(AdInfo ad);

    void dispose();
}
