package app.model;

/**
 * An MRAID ad, whose player page can be preloaded.
 */
public final class MraidAd implements Ad {
    private final BasicAd ad;
    /** Seconds to wait for the preloaded page to report that it is ready. */
    public final int pageReadyTimeout;
    public final String preloadedPlayerUrl;
    public final RewardedCampaign rewardedCampaign = new RewardedCampaign();

    public MraidAd(BasicAd ad, int pageReadyTimeout, String preloadedPlayerUrl) {
        this.ad = ad;
        this.pageReadyTimeout = pageReadyTimeout;
        this.preloadedPlayerUrl = preloadedPlayerUrl;
    }

    /** What a preloaded copy of the ad is kept for: its reward, and how long it may be held. */
    public final class RewardedCampaign implements java.io.Serializable {
        public String getRewardToken() {
            return ad.getRewardToken();
        }

        /** A preloaded page is held as long as the ad's pages may stay open. */
        public int getHoldTimeSeconds() {
            return ad.getWebviewTimeout();
        }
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
