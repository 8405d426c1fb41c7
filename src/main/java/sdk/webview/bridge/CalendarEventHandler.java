/*
 * One call that takes a string and an Android Context to create a calendar event.
 */
package sdk.webview.bridge;

import android.content.Context;

public interface CalendarEventHandler {
    void createCalendarEvent(String str, Context context);
}
