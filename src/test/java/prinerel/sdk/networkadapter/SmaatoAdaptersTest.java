package prinerel.sdk.networkadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.smaato.sdk.core.Gender;
import com.smaato.sdk.core.SmaatoSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prinerel.sdk.base.BannerResponseItem;
import prinerel.sdk.base.PrineRel;
import prinerel.sdk.listener.PrineRelAdListener;

@RunWith(RobolectricTestRunner.class)
public class SmaatoAdaptersTest {
    private final List<String> events = new ArrayList<>();
    private final PrineRelAdListener listener = new PrineRelAdListener() {
        public void onReady() { events.add("ready"); }
        public void onFail(String message) { events.add(message); }
        public void onClick() { events.add("click"); }
        public void onDismiss() { events.add("dismiss"); }
        public void onComplete() { events.add("complete"); }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrineRel.getInstance().setActivity(activity);
    }

    @Test
    public void initializationPassesGenderAndAge() {
        PrineRel.getInstance().setGender(0);
        PrineRel.getInstance().setAge(31);
        PrineRelSmaatoInitAdapter init = new PrineRelSmaatoInitAdapter();
        init.initialize(activity, new String[]{"1100042525"});
        assertTrue(init.isInitialized());
        assertEquals(Gender.MALE, SmaatoSdk.getGender());
        assertEquals(Integer.valueOf(31), SmaatoSdk.getAge());

        PrineRel.getInstance().setGender(1);
        init.initialize(activity, new String[]{"1100042525"});
        assertEquals(Gender.FEMALE, SmaatoSdk.getGender());
    }

    @Test
    public void failedLoadsReachOnAmrFailWithTheNetworksError() {
        BannerResponseItem space = new BannerResponseItem("130626424", 50);
        new PrineRelSmaatoFullScreenAdapter().load(space, false, listener);
        new PrineRelSmaatoFullScreenAdapter().load(space, true, listener);
        new PrineRelSmaatoBannerAdapter().load(space, false, new WeakReference<>(activity), listener);
        new PrineRelSmaatoBannerAdapter().load(space, true, new WeakReference<>(activity), listener);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("NETWORK_ERROR", "NETWORK_ERROR", "NETWORK_ERROR", "NETWORK_ERROR"), events);
    }
}
