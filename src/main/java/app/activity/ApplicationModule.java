/*
 * Declares what the SDK core supplies for the ad screens. Each create method returns an untyped
 * object built from a page listener, UI styling and its own inputs, and the getters supply
 * session, required-info and offer settings.
 */
package app.activity;

import app.callbacks.PageEventListener;
import app.model.Ad;
import app.model.RequiredInfo;
import app.model.UiComponents;
import app.platform.PlatformData;
import app.trampoline.TrampolineEvent;

import java.util.List;

import kotlinx.coroutines.channels.ReceiveChannel;

import org.json.JSONObject;

/**
 * Builds what the ad screens need; the SDK core hands it in.
 */
public interface ApplicationModule {
    Object createNoOffersData(PageEventListener listener, UiComponents uiComponents);

    /**
     * sessionInfo and requiredInfoConfig are Object, like the return types of getSessionInfo and
     * getRequiredInfoConfig, so those values can be passed straight in.
     */
    Object createRequiredInfoData(PageEventListener listener, Object sessionInfo, PlatformData platformData,
            Object requiredInfoConfig, UiComponents uiComponents, List<RequiredInfo> requiredInfo);

    Object getSessionInfo();

    Object getRequiredInfoConfig();

    Object createOfferViewerData(ApplicationModule applicationModule, Ad ad, PageEventListener listener,
            String omCustomData, long timestamp, String params, ReceiveChannel<TrampolineEvent> trampolineEvents,
            JSONObject config);

    JSONObject getOfferConfig();
}
