package app.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.cache.store.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdModelsTest {

    @Test
    public void aCancellationDialogNeedsItsThreeTexts() {
        Result<CancellationDialog> good = CancellationDialog.COMPANION.parse("{\"message\":\"Leave?\",\"exit\":\"Yes\",\"continue\":\"No\"}");
        CancellationDialog dialog = ((Result.Success<CancellationDialog>) good).value;
        assertEquals("Leave?", dialog.messageText);
        assertEquals("Yes", dialog.exitText);
        assertEquals("No", dialog.continueText);

        assertTrue(CancellationDialog.COMPANION.parse("{\"message\":\"Leave?\",\"exit\":\"Yes\"}") instanceof Result.Error);
        assertTrue(CancellationDialog.COMPANION.parse("") instanceof Result.Error);
        assertTrue(CancellationDialog.COMPANION.parse("not json") instanceof Result.Error);
    }

    @Test
    public void aCalendarEventCarriesItsRepeatRule() {
        String json = "{\"id\":\"e1\",\"description\":\"Sale\",\"location\":\"Online\",\"summary\":\"Big sale\","
                + "\"start\":\"2027-01-01T10:00\",\"end\":\"2027-01-01T11:00\",\"status\":\"confirmed\",\"transparency\":\"opaque\","
                + "\"recurrence\":{\"frequency\":\"weekly\",\"interval\":2.7,\"daysInWeek\":[1,3,5],\"monthsInYear\":[12]}}";
        Result<CalendarEvent> result = CalendarEvent.COMPANION.parse(json);
        CalendarEvent event = ((Result.Success<CalendarEvent>) result).value;
        assertEquals("Big sale", event.summary);
        RepeatRule rule = event.recurrence;
        assertEquals("weekly", rule.frequency);
        assertEquals(2, rule.interval);
        assertNull(rule.expires);
        assertArrayEquals(new short[]{1, 3, 5}, rule.daysInWeek);
        assertArrayEquals(new short[]{12}, rule.monthsInYear);

        assertTrue(CalendarEvent.COMPANION.parse("{\"id\":") instanceof Result.Error);
        assertTrue(RepeatRule.COMPANION.parse(null) instanceof Result.Error);
    }
}
