package app.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hyprmx.android.sdk.assert_.ThreadAssert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreloadTimerHandlerTest {

    @Test
    public void theHoldTimerCountsInSecondsAndTheCancelledPageTimerStaysQuiet() {
        List<String> fired = new ArrayList<>();
        PreloadTimerHandler handler = new PreloadTimerHandler(new ThreadAssert());
        handler.setListener(new PreloadTimerHandler.MraidTimerListener() {
            public void onHoldTimeout() { fired.add("hold"); }
            public void onPageReadyTimeout() { fired.add("page"); }
        });
        handler.startHoldTimer(30 * 1000);
        // The hold is counted on the wall clock.
        long remaining = handler.getRemainingHoldSeconds();
        assertTrue(remaining == 29 || remaining == 30);
        handler.startPageReadyTimer(5000);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        handler.cancelPageReadyTimer();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(List.of(), fired);

        handler.startPageReadyTimer(5000);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(List.of("page", "hold"), fired);
    }
}
