/*
 * Parses a calendar event from a JSON string into an immutable CalendarEvent that may carry a
 * nested repeat rule. Companion.parse reads each text field through the field reader, hands the
 * "recurrence" value to RepeatRule's parser and returns every failure as a Result.Error instead of
 * throwing.
 */
package app.model;

import app.activity.json.JsonFieldReader;
import app.cache.store.Result;

import org.json.JSONException;
import org.json.JSONObject;

public final class CalendarEvent {
    public static final Companion COMPANION = new Companion();

    /**
     * The key is checked with has() before delegating, so an absent rule and a broken rule lead to
     * different outcomes.
     */
    private static final String FIELD_RECURRENCE = "recurrence";
    private static final String EXCEPTION_PARSING_EVENT = "Exception parsing calendar event.";

    public final String description;
    public final String location;
    public final String summary;
    public final String start;
    public final String end;
    public final String transparency;
    /**
     * Null when the JSON has no "recurrence" key.
     */
    public final RepeatRule recurrence;

    /**
     * id and status are read during parsing and passed in, but the constructor drops them and
     * stores only the other seven values.
     */
    public CalendarEvent(String id, String description, String location, String summary, String start, String end,
            String status, String transparency, RepeatRule recurrence) {
        this.description = description;
        this.location = location;
        this.summary = summary;
        this.start = start;
        this.end = end;
        this.transparency = transparency;
        this.recurrence = recurrence;
    }

    public static final class Companion {
        public Companion() {}

        /**
         * Returns Result.Success with the event, or Result.Error when the text is not a JSON
         * object or the repeat rule fails to parse.
         */
        public final Result<CalendarEvent> parse(String jsonString) {
            Result result;
            try {
                JSONObject json = new JSONObject(jsonString);
                String id = JsonFieldReader.INSTANCE.readString(json, "id");
                String description = JsonFieldReader.INSTANCE.readString(json, "description");
                String location = JsonFieldReader.INSTANCE.readString(json, "location");
                String summary = JsonFieldReader.INSTANCE.readString(json, "summary");
                String start = JsonFieldReader.INSTANCE.readString(json, "start");
                String end = JsonFieldReader.INSTANCE.readString(json, "end");
                String status = JsonFieldReader.INSTANCE.readString(json, "status");
                String transparency = JsonFieldReader.INSTANCE.readString(json, "transparency");

                RepeatRule recurrence;
                if (json.has(FIELD_RECURRENCE)) {
                    Result<RepeatRule> ruleResult =
                            RepeatRule.COMPANION.parse(JsonFieldReader.INSTANCE.readString(json, FIELD_RECURRENCE));
                    // A bad repeat rule fails the whole event, and the rule's own error is
                    // dropped: the returned error has no cause attached.
                    if (ruleResult instanceof Result.Error) {
                        return new Result.Error("Exception parsing repeat rule.", 0, null);
                    }
                    recurrence = (RepeatRule) ((Result.Success) ruleResult).value;
                } else {
                    recurrence = null;
                }
                result = new Result.Success<>(new CalendarEvent(id, description, location, summary, start, end,
                        status, transparency, recurrence));
            } catch (JSONException exception) {
                // Invalid JSON produces an error that carries the exception.
                result = new Result.Error(EXCEPTION_PARSING_EVENT, 0, exception);
            }
            return result;
        }
    }
}
