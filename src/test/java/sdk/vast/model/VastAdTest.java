/*
 * Checks VastAd.Companion.parseList, which turns a JSON array of name/value objects into VastAd
 * entries, with the name becoming type and the value becoming url.
 */
package sdk.vast.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastAdTest {

    @Test
    public void aNameValueListBecomesVastAds() throws Exception {
        List<VastAd> ads = VastAd.Companion.parseList(new JSONArray("[{\"name\":\"video\",\"value\":\"http://ads/1.xml\"},{\"value\":\"http://ads/2.xml\"}]"));
        assertEquals(2, ads.size());
        assertEquals("video", ads.get(0).type);
        assertEquals("http://ads/1.xml", ads.get(0).url);
        // A missing name gives an empty type, not null.
        assertEquals("", ads.get(1).type);

        // A null array yields an empty list, while an element that is not an object throws
        // JSONException.
        assertTrue(VastAd.Companion.parseList(null).isEmpty());
        try {
            VastAd.Companion.parseList(new JSONArray("[\"plain\"]"));
            throw new AssertionError("a non-object element must fail");
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }
}
