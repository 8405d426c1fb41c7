package app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.test.core.app.ApplicationProvider;

import app.js.JsEngine;
import app.js.JsEngineBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalStorageBridgeTest {

    /** The engine the SDK core would hand in: it keeps the objects exposed to its scripts. */
    static class Engine implements JsEngine, JsEngineBridge {
        final Map<String, Object> exposed = new HashMap<>();

        public void evaluate(String script) {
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

        assertEquals("false", storage.getItem("ad_id_opted_out"));
        assertNull(storage.getItem("user_segment"));
        storage.setItem("user_segment", "b");
        storage.setItem("ad_id_opted_out", "true");
        assertEquals("b", storage.getItem("user_segment"));
        assertEquals("true", storage.getItem("ad_id_opted_out"));
    }
}
