/*
 * Forwards each common getter shown here to one wrapped BasicAd. A subclass such as MraidAd or
 * WebTrafficAd then declares only its own fields, while the shared ones are read from a single
 * parsed object.
 */
package app.model;

/**
 * An ad of a particular type: what every ad has comes from the basic ad it was parsed into.
 */
public abstract class DelegatingAd implements Ad {
    /**
     * Protected so that subclasses can reach it directly, as MraidAd's RewardedCampaign does for
     * the reward token and the hold time.
     */
    protected final BasicAd ad;

    protected DelegatingAd(BasicAd ad) {
        this.ad = ad;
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
