/*
 * Three small checks under Robolectric: how required-info JSON is parsed into a Result, what
 * JavaScript the MRAID bridge evaluates on a state change, and when the volume observer reports a
 * level.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import app.cache.store.Result;
import app.model.RequiredInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import sdk.measurement.VolumeObserver;
import sdk.webview.bridge.ViewState;
import sdk.webview.bridge.WebViewJsBridge;

@RunWith(RobolectricTestRunner.class)
public class BridgesTest {

    @Test
    public void requiredInfoEntriesNeedTitleAndName() {
        Result<List<RequiredInfo>> result = RequiredInfo.parseList("[{\"Title\":\"Your age\",\"Name\":\"age\"},{\"Title\":\"Your town\",\"Name\":\"town\"}]");
        // The unchecked cast assumes parsing succeeded; an Error result would throw
        // ClassCastException here.
        List<RequiredInfo> entries = ((Result.Success<List<RequiredInfo>>) result).value;
        assertEquals(2, entries.size());
        assertEquals("Your town", entries.get(1).getTitle());
        assertEquals("age", entries.get(0).getName());
        // A single entry without Name turns the whole list into an Error, and null input does the
        // same.
        assertTrue(RequiredInfo.parseList("[{\"Title\":\"Your age\"}]") instanceof Result.Error);
        assertTrue(RequiredInfo.parseList(null) instanceof Result.Error);
    }

    @Test
    public void theMraidBridgeTellsThePageOnlyWhenItDefinesHyprmx() {
        WebView webView = new WebView(ApplicationProvider.getApplicationContext());
        WebViewJsBridge bridge = new WebViewJsBridge(webView);
        bridge.notifyStateChanged(ViewState.EXPANDED);
        // Robolectric's WebView shadow keeps the last script passed for evaluation, so the test
        // reads exactly what the bridge sent.
        String js = Shadows.shadowOf(webView).getLastEvaluatedJavascript();
        // The script is guarded, so the state event only fires on pages that define a hyprmx
        // object.
        assertTrue(js, js.contains("if (typeof hyprmx !== 'undefined')"));
        assertTrue(js, js.contains("hyprmx.fireStateChangeEvent('expanded');"));
    }

    @Test
    public void theVolumeObserverReportsOnlyRealChanges() {
        Context context = ApplicationProvider.getApplicationContext();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        List<Float> levels = new ArrayList<>();
        VolumeObserver observer = new VolumeObserver(new Handler(Looper.getMainLooper()), audio, levels::add, 0, 0, 8 | 16);
        // The volume is still 5, as when the observer was built, so this call adds no level.
        observer.onChange(false);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        observer.onChange(false);
        assertEquals(1, levels.size());
        // The reported level is the new volume over the stream maximum; with a maximum of 15 that
        // is 10/15 ≈ 0.667.
        assertEquals(10f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), levels.get(0), 0.0001f);
    }
}
