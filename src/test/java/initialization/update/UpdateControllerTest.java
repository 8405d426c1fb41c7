/*
 * Exercises the update controller that swaps the script bundle an initialization state runs. It
 * covers a missing file, a server that accepts the connection but never answers, a real update,
 * and a rollback that the storage stub first refuses and then allows. Each suspending call is run
 * to completion with runBlocking. The storage stub reads the test's rollbackAllowed flag, so
 * flipping that flag mid-test changes what the next rollback does. Errors reported by the
 * controller are collected as "type: message" strings so that the refused rollback can be checked.
 */
package initialization.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import app.testing.HttpNetworkController;
import app.testing.LoopbackServer;

import com.hyprmx.android.sdk.consent.ConsentStatus;
import com.hyprmx.android.sdk.placement.Placement;

import initialization.state.InitializationState;
import initialization.state.SuspendableStorageHelper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {
    /**
     * Read by the storage stub on each rollback; false until the test sets it.
     */
    private boolean rollbackAllowed;

    /** The bundle storage the SDK core would hand in. */
    private final SuspendableStorageHelper storage = new SuspendableStorageHelper() {
        // Returning the value directly means the suspend call completes at once without
        // suspending.
        public Object isRollbackAllowed(Continuation<? super Boolean> continuation) {
            return rollbackAllowed;
        }
    };

    @Test
    public void anUpdateReplacesTheBundleUnlessItCannotBeFetchedInTime() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        List<String> errors = new ArrayList<>();
        UpdateController updates = new UpdateController(new HttpNetworkController(), storage,
                (type, message, severity) -> errors.add(type + ": " + message));
        InitializationState state = new InitializationState(context, "distributor", "user-1", ConsentStatus.GIVEN);
        // The state starts with the base script, which the rollback later returns to.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> state.initialize("var core = 1;", continuation));
        Placement placement = state.findPlacement("rewarded");

        // The silent socket has a backlog of one and never accepts, so a request to it connects
        // but gets no reply.
        try (LoopbackServer server = new LoopbackServer(); ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.bodies.put("/core.js", "var core = 2;".getBytes());
            UpdateResult missing = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                    updates.updateJavascript(server.url("/none.js"), state, ConsentStatus.GIVEN, 5L, continuation));
            // A path the server has no body for yields no update rather than an error.
            assertSame(UpdateResult.NoUpdate.INSTANCE, missing);
            String silentUrl = "http://" + silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort() + "/core.js";
            UpdateResult late = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                    updates.updateJavascript(silentUrl, state, ConsentStatus.GIVEN, 1L, continuation));
            // With the smaller limit and no reply, the fetch runs out of time and yields an error
            // result.
            assertSame(UpdateResult.ErrorResult.INSTANCE, late);

            UpdateResult updated = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                    updates.updateJavascript(server.url("/core.js"), state, ConsentStatus.GIVEN, 5L, continuation));
            InitializationState newState = ((UpdateResult.Updated) updated).getState();
            assertEquals("var core = 2;", newState.getJavascript());
            // The updated state keeps the same placement object, so holders of the placement stay
            // valid across updates.
            assertSame(placement, newState.findPlacement("rewarded"));

            UpdateResult refused = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                    updates.sharedJSRollback(newState, ConsentStatus.GIVEN, continuation));
            assertSame(UpdateResult.NoUpdate.INSTANCE, refused);
            // The refused rollback reports one internal error and changes nothing.
            assertEquals(List.of("HYPRErrorTypeSDKInternalError: Rollback requested against base SDK"), errors);
            rollbackAllowed = true;
            UpdateResult rolledBack = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                    updates.sharedJSRollback(newState, ConsentStatus.DECLINED, continuation));
            assertTrue(rolledBack instanceof UpdateResult.Updated);
            // Once allowed, the rollback restores the base script even with consent declined.
            assertEquals("var core = 1;", ((UpdateResult.Updated) rolledBack).getState().getJavascript());
            UpdateResult again = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                    updates.sharedJSRollback(((UpdateResult.Updated) rolledBack).getState(), ConsentStatus.GIVEN, continuation));
            // A second rollback from the already rolled-back state yields no update.
            assertSame(UpdateResult.NoUpdate.INSTANCE, again);
        }
    }
}
