/*
 * Keeps the preloaded MRAID web views in a set and decides for each ad whether to create a new
 * view or reuse an existing one. preloadAd builds a view with its own PreloadTimerHandler and
 * registers this manager as its preload listener. removePreloaded cancels a view's page-ready
 * timer and drops it from the set. findByPlacementId looks a view up by id, and the page-load
 * timeout callback reports a client error.
 */
package app.preload;

import android.content.Context;

import app.cache.store.ClientErrorType;
import app.model.MraidAd;
import app.webview.lifecycle.WebViewLifecycleObserver;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;
import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.model.ParameterCollectorIf;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Manages how preloaded MRAIDs are stored in memory.
 */
public final class PreloadedMraidManager implements PreloadedMraidWebView.PreloadListener {

    public final Context applicationContext;
    /**
     * With the default LinkedHashSet, iteration follows insertion order, so findByPlacementId
     * returns the earliest added view with a matching id.
     */
    public final Set<PreloadedMraidWebView> mraidWebViews;
    public final ClientErrorControllerIf clientErrorController;
    public final ParameterCollectorIf queryParams;
    public final WebViewLifecycleObserver powerSaveModeListener;
    public final ThreadAssert threadAssert;

    public PreloadedMraidManager(final Context applicationContext,
                                 Set<PreloadedMraidWebView> mraidWebViews,
                                 final ParameterCollectorIf queryParams,
                                 final ClientErrorControllerIf clientErrorController,
                                 final WebViewLifecycleObserver powerSaveModeListener,
                                 final ThreadAssert threadAssert,
                                 final int defaultsMask) {
        // Bit 2 of the mask selects an empty set as the default for mraidWebViews.
        if ((defaultsMask & 2) != 0) {
            mraidWebViews = new LinkedHashSet<>();
        }
        this.applicationContext = applicationContext;
        this.mraidWebViews = mraidWebViews;
        this.queryParams = queryParams;
        this.clientErrorController = clientErrorController;
        this.powerSaveModeListener = powerSaveModeListener;
        this.threadAssert = threadAssert;
    }

    /**
     * Call preload for an MRAID ad.
     *
     * @param ad The preloaded ad response.
     * @param existingPlacement If the placement is already in memory, we do not want to
     * preload again.
     * @return The PreloadedMraidWebView instance that was preloaded, or null if the ad
     * was already preloaded.
     */
    public final PreloadedMraidWebView preloadAd(final MraidAd ad, final String placementName, final long
            placementId, final PreloadedMraidWebView existingPlacement) {
        PreloadedMraidWebView placementWebView;
        // A new view is built unless all of these hold: an existing view is given, the ad has a
        // reward token, and that token equals the existing view's token. E.g. tokens "a" and "a"
        // reuse the view; a null ad token always rebuilds.
        if (existingPlacement == null || ad.rewardedCampaign.getRewardToken() == null ||
                !Objects.equals(ad.rewardedCampaign.getRewardToken(),
                        existingPlacement.getRewardToken())) {
            if (existingPlacement != null) {
                // The replaced view is removed first, which cancels its page-ready timer so that
                // timeout cannot fire for a view no longer held.
                removePreloaded(existingPlacement);
            }
            placementWebView =
                    new PreloadedMraidWebView(this.applicationContext,
                            placementName,
                            new PreloadTimerHandler(this.threadAssert),
                            this,
                            null,
                            this.queryParams,
                            placementId,
                            this.powerSaveModeListener,
                            16);
            this.mraidWebViews.add(placementWebView);
        } else {
            HyprMXLog.d("Mraid ad is already preloaded or is being preloaded");
            // Reuse restarts the hold timer, converting seconds to milliseconds: a 30-second hold
            // becomes 30000.
            existingPlacement.getMraidPreloadHandler().startHoldTimer(ad.rewardedCampaign.getHoldTimeSeconds() * 1000);
            // The page-ready timer is restarted only while the page has not yet signalled ready.
            if (!existingPlacement.getPageReadyCalled()) {
                existingPlacement.getMraidPreloadHandler().startPageReadyTimer(ad.pageReadyTimeout * 1000);
            }

            // Null tells the caller that no new view was created.
            placementWebView = null;
        }

        return placementWebView;
    }

    public final PreloadedMraidWebView findByPlacementId(final long placementId) {
        Iterator<PreloadedMraidWebView> iterator = this.mraidWebViews.iterator();

        PreloadedMraidWebView result;
        search: {
            PreloadedMraidWebView webView;
            // Scans until an id matches; leaving the labeled block with null covers both an empty
            // set and no match.
            do {
                if (!iterator.hasNext()) {
                    result = null;
                    break search;
                }

                webView = iterator.next();
            } while (placementId != webView.getPlacementId());

            result = webView;
        }

        return result;
    }

    public final void forwardCatalogParams(MraidAd ad, String placementName, String catalogFrameParams, PreloadedMraidWebView placement) {
        // A null placement makes this a no-op; otherwise the web view applies the params to the
        // ad.
        if (placement != null) {
            placement.applyCatalogFrameParams(ad, catalogFrameParams);
        }
    }

    /**
     * Removes the preloaded MRAID instance from memory.
     */
    public void removePreloaded(PreloadedMraidWebView mraidPreloadedWebView) {
        HyprMXLog.d("removing preloaded MRAID ad from set for " + mraidPreloadedWebView.getPlacementName());
        // Cancelling before removal keeps a pending page-ready timeout from firing for a view no
        // longer in the set.
        mraidPreloadedWebView.getMraidPreloadHandler().cancelPageReadyTimer();
        this.mraidWebViews.remove(mraidPreloadedWebView);
    }

    /**
     * Called on page-ready timeout; the placement name goes into the error message.
     */
    public void onPageLoadTimeout(String placementName) {
        this.clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeUnspecified,
                "Page load timeout. pageReady was not called for placement name - " + placementName + ".", 3);
    }
}
