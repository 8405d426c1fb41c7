/*
 * Checks the callbacks each Smaato adapter passes to the host listener, in order, by comparing the
 * RecordingAdListener's list with an expected sequence. Loads and shows only report once the main
 * looper is idled, so every test idles it before asserting. One shared listener collects the
 * events of all adapters in a test, so the expected lists interleave them.
 */
package prinerel.sdk.networkadapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravatix.lovebird.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import prinerel.sdk.PrineRelViewBinder;
import prinerel.sdk.base.BannerResponseItem;
import prinerel.sdk.base.PrineRel;

@RunWith(RobolectricTestRunner.class)
public class SmaatoAdaptersTest {
    private final RecordingAdListener listener = new RecordingAdListener();
    private final List<String> events = listener.events;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrineRel.getInstance().setActivity(activity);
    }

    @Test
    public void fullScreenAdsShowTheLoadedTypeAndReportTheirEnd() {
        PrineRelSmaatoFullScreenAdapter interstitial = new PrineRelSmaatoFullScreenAdapter();
        interstitial.load(new BannerResponseItem("130626426", 0), false, listener);
        PrineRelSmaatoFullScreenAdapter rewarded = new PrineRelSmaatoFullScreenAdapter();
        rewarded.load(new BannerResponseItem("130626428", 0), true, listener);
        // Delivers both load callbacks, the two "ready" entries, before show is called.
        ShadowLooper.idleMainLooper();
        interstitial.show(false);
        rewarded.show(true);
        ShadowLooper.idleMainLooper();
        // Trace: the two loads give ready, ready; the interstitial show adds dismiss; the rewarded
        // show adds complete before its own dismiss.
        assertEquals(Arrays.asList("ready", "ready", "dismiss", "complete", "dismiss"), events);
    }

    @Test
    public void bannerAndNativeAdsGiveTheirViewsAndReportClicks() {
        PrineRelSmaatoBannerAdapter banner = new PrineRelSmaatoBannerAdapter();
        banner.load(new BannerResponseItem("130626424", 50), false, new WeakReference<>(activity), listener);
        PrineRelSmaatoBannerAdapter nativeAd = new PrineRelSmaatoBannerAdapter();
        nativeAd.load(new BannerResponseItem("130626427", 250), true, new WeakReference<>(activity), listener);
        ShadowLooper.idleMainLooper();
        // The native-only arguments are passed as null for a plain banner view, which is clicked
        // straight away.
        banner.getView(false, null, null, new WeakReference<>(activity), null).performClick();

        // The app's own native-ad layout, bound as its match screen binds it.
        PrineRelViewBinder binder = new PrineRelViewBinder.Builder(R.layout.include_prinerel_custom_ad_unit)
                .titleId(R.id.nativeAdTitle).textId(R.id.nativeAdBody).callToActionId(R.id.nativeAdCallToAction)
                .iconImageId(R.id.nativeAdIconImage).mainImageId(R.id.nativeAdBackImage).privacyIconId(R.id.privacy_icon_container).build();
        // The native view is built from the binder's layout with the FrameLayout as parent; its
        // title field then holds the ad's title.
        View ad = nativeAd.getView(true, LayoutInflater.from(activity), binder, new WeakReference<>(activity), new FrameLayout(activity));
        assertEquals("Sample ad", ((TextView) ad.findViewById(R.id.nativeAdTitle)).getText().toString());
        ad.findViewById(R.id.nativeAdBody).performClick();
        ad.findViewById(R.id.nativeAdCallToAction).performClick();
        // Expected order: one ready per load, then the click events produced by the taps above.
        assertEquals(Arrays.asList("ready", "ready", "click", "click"), events);
    }

    @Test
    public void failedLoadsReachOnAmrFailWithTheNetworksError() {
        // One item with an empty ad space id is reused for all four loads, covering both ad kinds
        // of both adapters.
        BannerResponseItem noSpace = new BannerResponseItem("", 50);
        new PrineRelSmaatoFullScreenAdapter().load(noSpace, false, listener);
        new PrineRelSmaatoFullScreenAdapter().load(noSpace, true, listener);
        new PrineRelSmaatoBannerAdapter().load(noSpace, false, new WeakReference<>(activity), listener);
        new PrineRelSmaatoBannerAdapter().load(noSpace, true, new WeakReference<>(activity), listener);
        ShadowLooper.idleMainLooper();
        // RecordingAdListener stores onFail's message as it is, so each entry is the network's
        // error name rather than a fixed text.
        assertEquals(Arrays.asList("INVALID_REQUEST", "INVALID_REQUEST", "INVALID_REQUEST", "INVALID_REQUEST"), events);
    }
}
