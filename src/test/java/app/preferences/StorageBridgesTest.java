/*
 * Tests two objects that expose device storage to scripts: LocalStorageBridge under
 * "hyprMXLocalStorage" and PreferencesController under "HYPRSharedDataController". A fake Engine
 * records the exposed objects and every evaluated script. Each test fetches its object from the
 * engine, as a script would reach it, rather than using the constructor's result.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import app.js.JsEngine;
import app.js.JsEngineBridge;

import com.hyprmx.android.sdk.assert_.ThreadAssert;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StorageBridgesTest {

    /** The engine the SDK core would hand in: it keeps the objects exposed to its scripts. */
    static class Engine implements JsEngine, JsEngineBridge {
        /**
         * exposed maps each interface name to its object, and scripts keeps evaluated scripts in
         * order.
         */
        final Map<String, Object> exposed = new HashMap<>();
        final List<String> scripts = new ArrayList<>();

        public void evaluate(String script) {
            scripts.add(script);
        }

        public void addJavascriptInterface(Object object, String name) {
            exposed.put(name, object);
        }
    }

    @Test
    public void scriptsKeepValuesAndSeeTheOptOutDefault() {
        Engine engine = new Engine();
        new LocalStorageBridge(ApplicationProvider.getApplicationContext(), engine);
        LocalStorageBridge storage = (LocalStorageBridge) engine.exposed.get("hyprMXLocalStorage");

        // Before any write, "ad_id_opted_out" reads "false" while other unknown keys read null; a
        // later setItem replaces that default.
        assertEquals("false", storage.getItem("ad_id_opted_out"));
        assertNull(storage.getItem("user_segment"));
        storage.setItem("user_segment", "b");
        storage.setItem("ad_id_opted_out", "true");
        assertEquals("b", storage.getItem("user_segment"));
        assertEquals("true", storage.getItem("ad_id_opted_out"));
    }

    @Test
    public void scriptsReadAndMonitorSharedValuesUntilTheControllerIsDone() throws InterruptedException {
        Context context = ApplicationProvider.getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the values exist before the controller starts.
        preferences.edit().putInt("volume", 3).putString("name", "Ann").commit();
        Engine engine = new Engine();
        // A supervisor parent lets the test find the coroutines the controller launches as its
        // children.
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        new PreferencesController(context, engine,
                CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getUnconfined())), new ThreadAssert());
        // Joining each child makes sure the controller's startup work is done before its values
        // are read.
        for (Job started : SequencesKt.toList(job.getChildren())) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> started.join(continuation));
        }
        PreferencesController shared = (PreferencesController) engine.exposed.get("HYPRSharedDataController");

        // Values come back wrapped as {"value":...} with their type kept (3 as a number, "Ann" as
        // a string), and a missing key gives {}.
        assertEquals("{\"value\":3}", shared.getSharedValue("volume"));
        assertEquals("{\"value\":\"Ann\"}", shared.getSharedValue("name"));
        assertEquals("{}", shared.getSharedValue("missing"));

        // Watching only "volume": the change to 4 gives one script, the "name" change gives none,
        // and removal gives a script without "value".
        shared.monitorSharedValue("volumeListener", "volume");
        preferences.edit().putInt("volume", 4).putString("name", "Bo").commit();
        preferences.edit().remove("volume").commit();
        // After onAction, setting volume to 5 produces no script, so monitoring has stopped; the
        // exact list also shows that the reads evaluated nothing.
        shared.onAction();
        preferences.edit().putInt("volume", 5).commit();
        assertEquals(List.of("volumeListener.onValueChanged({\"key\":\"volume\",\"value\":4});",
                "volumeListener.onValueChanged({\"key\":\"volume\"});"), engine.scripts);
    }
}
