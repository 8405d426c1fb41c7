/*
 * Tests the MoPub init and full-screen adapters against the MoPub SDK under Robolectric with no
 * network access. Because initialize returns before MoPub finishes, runUntil pumps the main looper
 * until the adapter's completion flag is set and enough listener events have arrived. The PrineRel
 * singleton and the manager's init adapter outlive a single test, so each test sets the
 * configuration it relies on, and setUp hands PrineRel a fresh activity.
 */
package prinerel.sdk.networkadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import prinerel.sdk.base.BannerResponseItem;
import prinerel.sdk.base.PrineRel;
import prinerel.sdk.base.PrineRelAdNetworkManager;
import prinerel.sdk.base.PrineRelConfiguration;

@RunWith(RobolectricTestRunner.class)
public class MopubAdaptersTest {
    private static final String APP_ID = "b195f8dd8ded45fe847ad89ed1d016da";

    private final RecordingAdListener listener = new RecordingAdListener();
    /**
     * Aliases the listener's list so assertions can read the recorded callbacks directly.
     */
    private final List<String> events = listener.events;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrineRel.getInstance().setActivity(activity);
    }

    /** Runs the main looper (MoPub's callbacks and its network answers) for up to the given time. */
    private void runUntil(PrineRelMopubInitAdapter init, int expectedEvents) throws InterruptedException {
        // Stops once MoPub has completed and at least expectedEvents callbacks are in, or after
        // 150 rounds, which is at most 15 s of looper time and 3 s of real sleep; it never fails
        // on its own, so the assertions that follow report a timeout.
        for (int i = 0; i < 150 && (!init.isInitAdNetworkCompletedSuccessfully || events.size() < expectedEvents); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /**
     * Sets the consent window and both personalized-ad flags, initializes a new init adapter,
     * waits for completion alone (zero events), and returns the consent status MoPub ended with.
     */
    private ConsentStatus initializeWith(boolean dialog, boolean gdpr, boolean ccpa) throws InterruptedException {
        PrineRelConfiguration configuration = PrineRel.getInstance().getConfiguration();
        configuration.setShowConsentWindow("MOPUB", dialog);
        configuration.setPersonalizedAdForGDPR(gdpr);
        configuration.setPersonalizedAdForCCPA(ccpa);
        PrineRelMopubInitAdapter init = new PrineRelMopubInitAdapter();
        init.initialize(activity, new String[]{APP_ID});
        runUntil(init, 0);
        return MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus();
    }

    @Test
    public void initializationAppliesConsentAndReleasesWaitingLoads() throws Exception {
        PrineRel.getInstance().getConfiguration().setShowConsentWindow("MOPUB", true);
        // Takes the init adapter the manager holds; the load below is released once this instance
        // completes.
        PrineRelMopubInitAdapter init = (PrineRelMopubInitAdapter) PrineRelAdNetworkManager.getInstance().getInitAdapter("MOPUB");

        // A load made before MoPub has finished initializing waits for it.
        new PrineRelMopubFullScreenAdapter().load(new BannerResponseItem("24534e1901884e398f1253216226017e", 0), false, listener);
        init.initialize(activity, new String[]{APP_ID});
        assertTrue(init.isInitialized());
        assertFalse(init.isInitAdNetworkCompletedSuccessfully);
        assertTrue(events.isEmpty());

        runUntil(init, 1);
        assertTrue(init.isInitAdNetworkCompletedSuccessfully);
        // With MoPub's own consent window, the adapter neither grants nor revokes.
        assertEquals(ConsentStatus.UNKNOWN, MoPub.getPersonalInformationManager().getPersonalInfoConsentStatus());
        // The waiting load ran and, with no network here, failed with MoPub's error code.
        assertEquals(1, events.size());
        // The event text doubles as the assertion message, so a mismatch shows what actually
        // arrived.
        assertTrue(events.get(0), events.get(0).matches("onInterstitialFailed: \\d+"));

        // Personalized ads allowed under both GDPR and CCPA grant consent (pending MoPub's approval
        // of this publisher); any other answer revokes it.
        assertEquals(ConsentStatus.POTENTIAL_WHITELIST, initializeWith(false, true, true));
        // Trace: with the window off, GDPR true and CCPA true gave POTENTIAL_WHITELIST above;
        // switching CCPA to false here gives EXPLICIT_NO.
        assertEquals(ConsentStatus.EXPLICIT_NO, initializeWith(false, true, false));
    }

    @Test
    public void keywordsCarryAgeAndGender() throws Exception {
        PrineRelMopubFullScreenAdapter adapter = new PrineRelMopubFullScreenAdapter();
        // The keyword builder is looked up by reflection and made accessible so the test can call
        // it directly.
        Method keywords = PrineRelMopubFullScreenAdapter.class.getDeclaredMethod("getMopubKeywords");
        keywords.setAccessible(true);

        PrineRel.getInstance().setAge(25);
        PrineRel.getInstance().setGender(1);
        // Gender 1 maps to f and 0 to m; age 0 drops the age entry, and gender -1 drops the gender
        // entry, leaving just m_age:30.
        assertEquals("m_age:25,m_gender:f", keywords.invoke(adapter));
        PrineRel.getInstance().setAge(0);
        PrineRel.getInstance().setGender(0);
        assertEquals(",m_gender:m", keywords.invoke(adapter));
        PrineRel.getInstance().setAge(30);
        PrineRel.getInstance().setGender(-1);
        assertEquals("m_age:30", keywords.invoke(adapter));
    }
}
