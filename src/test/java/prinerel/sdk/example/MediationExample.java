/*
 * Drives every adapter through one scripted session on a single Robolectric activity, printing
 * each outcome rather than asserting it. PrineRel's singleton gets the activity, user data and
 * consent flags first, then the network manager's init adapters run, then each ad adapter loads
 * with a printer listener. Callbacks are delivered on the main looper, so the test idles it after
 * the loads and again after the shows, before any view is read. The final loop moves the looper
 * clock in steps while sleeping in real time, so delayed and background MoPub work can report
 * before the completion flag is printed.
 */
package prinerel.sdk.example;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravatix.lovebird.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import prinerel.sdk.PrineRelViewBinder;
import prinerel.sdk.base.BannerResponseItem;
import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelAdNetworkManager;
import prinerel.sdk.interfaces.PrineRelBannerInterface;
import prinerel.sdk.interfaces.PrineRelFullScreenInterface;
import prinerel.sdk.listener.PrineRelAdListener;
import prinerel.sdk.networkadapter.PrineRelMopubFullScreenAdapter;
import prinerel.sdk.networkadapter.PrineRelSmaatoBannerAdapter;
import prinerel.sdk.networkadapter.PrineRelSmaatoFullScreenAdapter;

/**
 * Plays the mediation host under Robolectric: sets PrineRel's settings, initializes MoPub and
 * Smaato through their init adapters, loads a full-screen ad, a rewarded ad, a banner and a native
 * ad through the network adapters, shows the Smaato ads (the native one in the app's own layout,
 * with a tap on its call to action) and prints every callback and view. Run:
 * mvn -B test -Dtest=MediationExample
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {

    /**
     * Builds a listener that prefixes each callback with the given label, so interleaved output
     * from several adapters can be told apart; every callback only prints.
     */
    private static PrineRelAdListener printer(final String what) {
        return new PrineRelAdListener() {
            public void onReady() { System.out.println(what + ": onAmrReady"); }
            public void onFail(String message) { System.out.println(what + ": onAmrFail " + message); }
            public void onClick() { System.out.println(what + ": onAmrClick"); }
            public void onDismiss() { System.out.println(what + ": onAmrDismiss"); }
            public void onComplete() { System.out.println(what + ": onAmrComplete"); }
        };
    }

    @Test
    public void run() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the adapters receive a
        // live activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrineRel prineRel = PrineRel.getInstance();
        prineRel.setActivity(activity);
        prineRel.setUserId("example-user");
        prineRel.setAge(29);
        prineRel.setGender(1);
        // The consent flags are set before any init adapter runs; MopubAdaptersTest shows the
        // MoPub init adapter reading them when it initializes.
        prineRel.getConfiguration().setPersonalizedAdForGDPR(true);
        prineRel.getConfiguration().setPersonalizedAdForCCPA(false);

        PrineRelAdNetworkManager networks = PrineRelAdNetworkManager.getInstance();
        networks.getInitAdapter("MOPUB").initialize(activity, new String[]{"b195f8dd8ded45fe847ad89ed1d016da"});
        networks.getInitAdapter("SMAATO").initialize(activity, new String[]{"1100042525"});
        // isInitialized() is already true once initialize returns, while MoPub's real completion
        // is only known later through isInitAdNetworkCompletedSuccessfully, which is printed at
        // the end.
        System.out.println("MoPub init adapter initialized: " + networks.getInitAdapter("MOPUB").isInitialized());
        System.out.println("Smaato init adapter initialized: " + networks.getInitAdapter("SMAATO").isInitialized());

        PrineRelFullScreenInterface mopub = new PrineRelMopubFullScreenAdapter();
        // The boolean picks the ad kind: false loads an interstitial and true a rewarded ad,
        // matching the labels.
        mopub.load(new BannerResponseItem("24534e1901884e398f1253216226017e", 0), false, printer("MoPub interstitial"));
        // This adapter is not kept in a variable, so the rewarded ad only loads and reports; it is
        // never shown.
        new PrineRelMopubFullScreenAdapter().load(new BannerResponseItem("920b6145fb1546cf8b5cf2ac34638bb7", 0), true, printer("MoPub rewarded"));
        PrineRelFullScreenInterface smaatoInterstitial = new PrineRelSmaatoFullScreenAdapter();
        smaatoInterstitial.load(new BannerResponseItem("130626426", 0), false, printer("Smaato interstitial"));
        PrineRelFullScreenInterface smaatoRewarded = new PrineRelSmaatoFullScreenAdapter();
        smaatoRewarded.load(new BannerResponseItem("130626428", 0), true, printer("Smaato rewarded"));
        // A load with no ad space id; going by SmaatoAdaptersTest, it ends in onFail with
        // INVALID_REQUEST, printed as onAmrFail.
        new PrineRelSmaatoFullScreenAdapter().load(new BannerResponseItem("", 0), false, printer("Smaato interstitial without an ad space"));
        PrineRelBannerInterface banner = new PrineRelSmaatoBannerAdapter();
        banner.load(new BannerResponseItem("130626424", 50), false, new WeakReference<>(activity), printer("Smaato banner"));
        PrineRelBannerInterface nativeAd = new PrineRelSmaatoBannerAdapter();
        // The same banner adapter class loads a native ad when its boolean is true.
        nativeAd.load(new BannerResponseItem("130626427", 250), true, new WeakReference<>(activity), printer("Smaato native"));
        // Runs the tasks queued on the main looper, so the load callbacks fire before any ad is
        // shown or asked for its view.
        ShadowLooper.idleMainLooper();

        // show takes the same boolean as load; SmaatoAdaptersTest expects dismiss for the
        // interstitial, and complete then dismiss for the rewarded ad.
        smaatoInterstitial.show(false);
        smaatoRewarded.show(true);
        ShadowLooper.idleMainLooper();
        View bannerView = banner.getView(false, null, null, new WeakReference<>(activity), null);
        // The casts assume the banner view is a ViewGroup whose first child is a TextView; any
        // other view shape throws ClassCastException here.
        System.out.println("Smaato banner view: " + bannerView.getClass().getSimpleName() + " showing \"" + ((TextView) ((ViewGroup) bannerView).getChildAt(0)).getText() + "\"");
        // The native ad is rendered into the app's own native-ad layout, bound as its match screen binds it.
        PrineRelViewBinder binder = new PrineRelViewBinder.Builder(R.layout.include_prinerel_custom_ad_unit)
                .titleId(R.id.nativeAdTitle).textId(R.id.nativeAdBody).callToActionId(R.id.nativeAdCallToAction)
                .iconImageId(R.id.nativeAdIconImage).mainImageId(R.id.nativeAdBackImage).privacyIconId(R.id.privacy_icon_container).build();
        // Native rendering needs the inflater, the binder and a parent, all of which the banner
        // call above passes as null.
        View nativeView = nativeAd.getView(true, LayoutInflater.from(activity), binder, new WeakReference<>(activity), new FrameLayout(activity));
        System.out.println("Smaato native ad rendered: title \"" + ((TextView) nativeView.findViewById(R.id.nativeAdTitle)).getText()
                + "\", text \"" + ((TextView) nativeView.findViewById(R.id.nativeAdBody)).getText()
                + "\", call to action \"" + ((TextView) nativeView.findViewById(R.id.nativeAdCallToAction)).getText() + "\"");
        // Tapping the call to action should print "Smaato native: onAmrClick".
        nativeView.findViewById(R.id.nativeAdCallToAction).performClick();

        // MoPub reports its init after a delay and its loads after a network attempt.
        for (int i = 0; i < 100; i++) {
            // Each round moves the looper clock 100 ms and sleeps 20 ms of real time, so 100
            // rounds give 10 s of looper time and about 2 s of wall time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        System.out.println("MoPub init completed: " + networks.getInitAdapter("MOPUB").isInitAdNetworkCompletedSuccessfully);
    }
}
