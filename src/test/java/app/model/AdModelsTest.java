/*
 * Checks that ad model JSON parses into Result.Success or Result.Error rather than throwing. It
 * covers cancellation dialogs, calendar events with repeat rules, the ad class picked by "type",
 * default values, and bad fields reported through a ClientErrorControllerIf that records each
 * report.
 */
package app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.cache.store.ClientErrorType;
import app.cache.store.Result;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdModelsTest {

    @Test
    public void aCancellationDialogNeedsItsThreeTexts() {
        // The keys "message", "exit" and "continue" fill messageText, exitText and continueText.
        Result<CancellationDialog> good = CancellationDialog.COMPANION.parse("{\"message\":\"Leave?\",\"exit\":\"Yes\",\"continue\":\"No\"}");
        CancellationDialog dialog = ((Result.Success<CancellationDialog>) good).value;
        assertEquals("Leave?", dialog.messageText);
        assertEquals("Yes", dialog.exitText);
        assertEquals("No", dialog.continueText);

        // A missing "continue", an empty string and non-JSON text all give Error instead of an
        // exception.
        assertTrue(CancellationDialog.COMPANION.parse("{\"message\":\"Leave?\",\"exit\":\"Yes\"}") instanceof Result.Error);
        assertTrue(CancellationDialog.COMPANION.parse("") instanceof Result.Error);
        assertTrue(CancellationDialog.COMPANION.parse("not json") instanceof Result.Error);
    }

    @Test
    public void aCalendarEventCarriesItsRepeatRule() {
        String json = "{\"id\":\"e1\",\"description\":\"Sale\",\"location\":\"Online\",\"summary\":\"Big sale\","
                + "\"start\":\"2027-01-01T10:00\",\"end\":\"2027-01-01T11:00\",\"status\":\"confirmed\",\"transparency\":\"opaque\","
                + "\"recurrence\":{\"frequency\":\"weekly\",\"interval\":2.7,\"daysInWeek\":[1,3,5],\"monthsInYear\":[12],"
                + "\"exceptionDates\":\"2027-01-15\",\"weeksInMonth\":[2]}}";
        Result<CalendarEvent> result = CalendarEvent.COMPANION.parse(json);
        CalendarEvent event = ((Result.Success<CalendarEvent>) result).value;
        assertEquals("Big sale", event.summary);
        RepeatRule rule = event.recurrence;
        assertEquals("weekly", rule.frequency);
        // The 2.7 interval in the JSON reads back as 2, so the fraction is dropped, not rounded
        // (rounding would give 3).
        assertEquals(2, rule.interval);
        // No "expires" key was given, so it is null.
        assertNull(rule.expires);
        // Number arrays become short arrays in order, while exceptionDates stays the plain string
        // it was given.
        assertArrayEquals(new short[]{1, 3, 5}, rule.daysInWeek);
        assertArrayEquals(new short[]{12}, rule.monthsInYear);
        assertEquals("2027-01-15", rule.exceptionDates);
        assertArrayEquals(new short[]{2}, rule.weeksInMonth);

        // Truncated JSON gives Error, and so does a null input to RepeatRule.
        assertTrue(CalendarEvent.COMPANION.parse("{\"id\":") instanceof Result.Error);
        assertTrue(RepeatRule.COMPANION.parse(null) instanceof Result.Error);
    }

    @Test
    public void anAdIsParsedIntoTheTypeItNames() {
        List<String> errors = new ArrayList<>();
        ClientErrorControllerIf reporter = (type, message, severity) -> errors.add(type + ": " + message);
        // Fields shared by the three ads below; only "type" and the type-specific fields change
        // which class comes back.
        String common = "\"id\":\"a1\",\"reward_token\":\"tok\",\"allowed_orientation\":\"portrait\","
                + "\"cancellation_dialog\":{\"message\":\"Leave?\",\"exit\":\"Yes\",\"continue\":\"No\"},";

        // With no other fields, a "vast" ad becomes a BasicAd with the default catalog frame URL,
        // 8 and 1200, and "portrait" maps to PORTRAIT.
        Ad basic = ((Result.Success<Ad>) Ad.COMPANION.parse("{" + common + "\"type\":\"vast\"}", false, reporter)).value;
        assertTrue(basic instanceof BasicAd);
        assertEquals("https://localhost/embedded_offers/player", basic.getCatalogFrameUrl());
        assertEquals(8, basic.getOfferInitiationTimeout());
        assertEquals(1200, basic.getWebviewTimeout());
        assertEquals(AllowedOrientation.PORTRAIT, basic.getAllowedOrientation());
        assertEquals("Yes", basic.getCancellationDialog().exitText);

        // "web_traffic" gives a WebTrafficAd carrying skip_proscenium, the header and footer, and
        // the shared reward token.
        WebTrafficAd web = (WebTrafficAd) ((Result.Success<Ad>) Ad.COMPANION.parse("{" + common
                + "\"type\":\"web_traffic\",\"skip_proscenium\":true,\"web_traffic_header\":{\"text\":\"Visit\"},"
                + "\"footer\":{\"visible\":true,\"text\":\"own\"}}", false, reporter)).value;
        assertTrue(web.skipProscenium);
        assertEquals("Visit", web.footer.text);
        assertEquals("tok", web.getRewardToken());

        // For "mraid" the value of offer_initiation_timeout_in_seconds (5) comes back as
        // pageReadyTimeout.
        MraidAd mraid = (MraidAd) ((Result.Success<Ad>) Ad.COMPANION.parse("{" + common
                + "\"type\":\"mraid\",\"preload_player_url\":\"https://ads.test/p\",\"offer_initiation_timeout_in_seconds\":5}",
                false, reporter)).value;
        assertEquals("https://ads.test/p", mraid.preloadedPlayerUrl);
        assertEquals(5, mraid.pageReadyTimeout);
        // Valid ads report no client errors.
        assertTrue(errors.isEmpty());
    }

    @Test
    public void badAdFieldsAreReportedAsClientErrors() {
        List<String> errors = new ArrayList<>();
        // Records type and severity, so the assertions can check the severity number as well.
        ClientErrorControllerIf reporter = (type, message, severity) -> errors.add(type + "/" + severity);

        // An mraid ad with no id fails, while an object in place of skip_proscenium still parses;
        // together the two calls record exactly one JSON parsing failure at severity 2.
        assertTrue(Ad.COMPANION.parse("{\"type\":\"mraid\"}", false, reporter) instanceof Result.Error);
        assertTrue(Ad.COMPANION.parse("{\"id\":\"a1\",\"type\":\"web_traffic\",\"skip_proscenium\":{}}", false, reporter)
                instanceof Result.Success);
        assertEquals(List.of(ClientErrorType.HYPRErrorTypeJSONParsingFailure + "/2"), errors);

        String plainHttp = "{\"id\":\"a1\",\"type\":\"mraid\",\"preload_player_url\":\"http://ads.test/p\"}";
        assertNull(((MraidAd) ((Result.Success<Ad>) Ad.COMPANION.parse(plainHttp, false, reporter)).value).preloadedPlayerUrl);
        assertEquals(2, errors.size());
        assertEquals("http://ads.test/p",
                ((MraidAd) ((Result.Success<Ad>) Ad.COMPANION.parse(plainHttp, true, reporter)).value).preloadedPlayerUrl);
        // With the flag true, the same URL is kept and no further error is recorded, leaving the
        // count at 2.
        assertEquals(2, errors.size());
    }
}
