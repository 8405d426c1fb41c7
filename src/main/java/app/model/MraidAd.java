package app.model;

import java.io.Serializable;

/**
 * An MRAID ad, whose player page can be preloaded.
 */
public final class MraidAd extends DelegatingAd {
    /** Seconds to wait for the preloaded page to report that it is ready. */
    public final int pageReadyTimeout;
    public final String preloadedPlayerUrl;
    /**
     * An inner class, so each RewardedCampaign reads the wrapped ad of its own MraidAd when asked.
     */
    public final RewardedCampaign rewardedCampaign = new RewardedCampaign();

    public MraidAd(BasicAd ad, int pageReadyTimeout, String preloadedPlayerUrl) {
        super(ad);
        this.pageReadyTimeout = pageReadyTimeout;
        this.preloadedPlayerUrl = preloadedPlayerUrl;
    }

    /** What a preloaded copy of the ad is kept for: its reward, and how long it may be held. */
    public final class RewardedCampaign implements Serializable {
        public String getRewardToken() {
            return ad.getRewardToken();
        }

        /** A preloaded page is held as long as the ad's pages may stay open. */
        public int getHoldTimeSeconds() {
            // Read when asked, not stored. PreloadedMraidWebView turns it into milliseconds for
            // its hold timer.
            return ad.getWebviewTimeout();
        }
    }
}
