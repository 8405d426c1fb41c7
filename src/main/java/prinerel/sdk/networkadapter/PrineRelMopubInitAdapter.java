/*
 * Starts the MoPub SDK for PrineRel and records when it is ready. The static block decides at
 * class load which ad types are offered, based on which MoPub classes are on the classpath.
 * initialize marks the adapter initialized, stores the user id, builds the SDK configuration and
 * starts MoPub. When MoPub finishes, consent is handled, and 1500 ms later on the main thread
 * isInitAdNetworkCompletedSuccessfully is set and the init listeners are notified. The full-screen
 * adapter waits for that flag before it loads.
 */
package prinerel.sdk.networkadapter;

import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelLog;
import prinerel.sdk.base.PrineRelUtil;
import prinerel.sdk.interfaces.PrineRelAdNetworkInitInterface;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.network.Networking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrineRelMopubInitAdapter extends PrineRelAdNetworkInitInterface {

    /**
     * Shared by all instances and read by the full-screen adapter for rewarded requests. It starts
     * empty and keeps its last non-empty value, because setUserId ignores null and empty ids.
     */
    private static String userId = "";

    public static String getUserId() {
        return userId;
    }

    SdkConfiguration sdkConfiguration;

    public PrineRelMopubInitAdapter() {
        // supportedAdTypes is filled by the static initializer, which runs before any constructor,
        // so the array passed here is already built.
        super(true, 1, 16, true, supportedAdTypes);
    }

    static String[] supportedAdTypes;

    static {

        List<String> supportedAdTypesList = new ArrayList<>();
        // banner_banner is always offered; the other types are added only when their MoPub class
        // can be found.
        supportedAdTypesList.add("banner_banner");
        if (PrineRelUtil.isClassAvailable("com.mopub.mobileads.MoPubInterstitial"))
            supportedAdTypesList.add("fullscreen_banner");

        if (PrineRelUtil.isClassAvailable("com.mopub.mobileads.MoPubRewardedVideos"))
            supportedAdTypesList.add("fullscreen_video");

        if (PrineRelUtil.isClassAvailable("com.mopub.nativeads.MoPubNative")) {
            supportedAdTypesList.add("fullscreen_native");
            supportedAdTypesList.add("banner_native");
        }

        supportedAdTypesList.removeAll(Arrays.asList("", null));
        supportedAdTypes = supportedAdTypesList.toArray(new String[supportedAdTypesList.size()]);
    }

    @Override
    public String getAdapterVersion() {
        return ".a21";
    }

    @Override
    public String getMinSdkVersion() {
        return "2.2.0";
    }

    @Override
    public void initialize(Activity activity, String[] MediaKeys) {
        setAsInitialized();
        setUserId(PrineRel.getInstance().getUserId());
        // MediaKeys must hold at least one entry, since its first element is the ad unit id given
        // to the SDK configuration. The log level follows PrineRel's ad network log setting: DEBUG
        // when enabled, NONE otherwise.
        if (PrineRelLog.isAdNetworkLogsEnabled())
            sdkConfiguration = new SdkConfiguration.Builder(MediaKeys[0]).withLogLevel(MoPubLog.LogLevel.DEBUG).build();
        else
            sdkConfiguration = new SdkConfiguration.Builder(MediaKeys[0]).withLogLevel(MoPubLog.LogLevel.NONE).build();

        Networking.getRequestQueue(PrineRel.getInstance().getContext());
        MoPub.initializeSdk(activity, sdkConfiguration, initSdkListener());
    }

    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Consent is handled before success is reported, but the delayed report does not
                // wait for a consent dialog to load or close.
                checkMopubConsent();

                // report success to the init listeners after a short delay
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isInitAdNetworkCompletedSuccessfully = true;
                        sendSuccessToInitListeners();
                    }
                }, 1500);
            }
        };
    }

    PersonalInfoManager mPersonalInfoManager;

    private void checkMopubConsent() {
        mPersonalInfoManager = MoPub.getPersonalInformationManager();
        if (mPersonalInfoManager != null) {
            // When PrineRel is set to show the MOPUB consent window, the dialog is loaded only if
            // MoPub says one is needed. Otherwise consent is granted only when both the GDPR and
            // CCPA personalized flags are true, so any false flag revokes it.
            if (PrineRel.getInstance().getConfiguration().isShowConsentWindow("MOPUB")) {
                if (mPersonalInfoManager.shouldShowConsentDialog()) {
                    mPersonalInfoManager.loadConsentDialog(initDialogLoadListener());
                }
            } else {
                if (PrineRel.getInstance().getConfiguration().showPersonalizedAdForGDPR() && PrineRel.getInstance().getConfiguration().showPersonalizedAdForCCPA()) {
                    mPersonalInfoManager.grantConsent();
                } else {
                    mPersonalInfoManager.revokeConsent();
                }
            }
        }
    }

    private ConsentDialogListener initDialogLoadListener() {
        return new ConsentDialogListener() {
            public void onConsentDialogLoaded() {
                if (mPersonalInfoManager != null) {
                    mPersonalInfoManager.showConsentDialog();
                }
            }

            // A dialog load failure is ignored, and consent is left unchanged here.
            public void onConsentDialogLoadFailed(@NonNull MoPubErrorCode moPubErrorCode) {

            }
        };
    }

    @Override
    public void setUserId(String id) {
        try {
            if (id != null && !id.equals(""))
                userId = id;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
