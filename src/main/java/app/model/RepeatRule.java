/*
 * Parses a calendar repeat rule from JSON into an immutable RepeatRule. The rule holds a
 * frequency, an interval, expiry and exception-date strings, and five arrays of short values.
 * Companion.parse reads the single values directly, turns each optional number array into a
 * short[] through parseShortArray, and returns a Result instead of throwing.
 */
package app.model;

import app.activity.json.JsonFieldReader;
import app.cache.store.Result;

import com.hyprmx.android.sdk.utility.HyprMXLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RepeatRule {
    public static final Companion COMPANION = new Companion();

    private static final String EXCEPTION_PARSING_REPEAT_RULE_JSON = "Exception parsing calendar repeat rule.";

    public final String frequency;
    public final short interval;
    public final String expires;
    public final String exceptionDates;
    /**
     * Never null after parsing, because absent or unreadable arrays become empty arrays.
     */
    public final short[] daysInWeek;
    public final short[] daysInMonth;
    public final short[] daysInYear;
    public final short[] weeksInMonth;
    public final short[] monthsInYear;

    public RepeatRule(String frequency, short interval, String expires, String exceptionDates, short[] daysInWeek,
            short[] daysInMonth, short[] daysInYear, short[] weeksInMonth, short[] monthsInYear) {
        this.frequency = frequency;
        this.interval = interval;
        this.expires = expires;
        this.exceptionDates = exceptionDates;
        this.daysInWeek = daysInWeek;
        this.daysInMonth = daysInMonth;
        this.daysInYear = daysInYear;
        this.weeksInMonth = weeksInMonth;
        this.monthsInYear = monthsInYear;
    }

    public static final class Companion {
        public Companion() {}

        public final Result<RepeatRule> parse(String jsonString) {
            // A null input yields an error result rather than reaching the JSONObject constructor.
            if (jsonString == null) {
                return new Result.Error("Calendar repeat rule JSON is null", 0, null);
            }
            try {
                JSONObject json = new JSONObject(jsonString);
                String frequency = JsonFieldReader.INSTANCE.readString(json, "frequency");
                // optDouble gives NaN when "interval" is missing or not numeric, and NaN cast to
                // int is 0, so the interval becomes 0; 2.7 becomes 2, and 70000 wraps to 4464 when
                // narrowed to short.
                short interval = (short) (int) json.optDouble("interval");
                String expires = JsonFieldReader.INSTANCE.readString(json, "expires");
                String exceptionDates = JsonFieldReader.INSTANCE.readString(json, "exceptionDates");
                // optJSONArray returns null when the key is absent or not an array, and
                // parseShortArray maps that to an empty array.
                short[] daysInWeek = parseShortArray(json.optJSONArray("daysInWeek"));
                short[] daysInMonth = parseShortArray(json.optJSONArray("daysInMonth"));
                short[] daysInYear = parseShortArray(json.optJSONArray("daysInYear"));
                short[] weeksInMonth = parseShortArray(json.optJSONArray("weeksInMonth"));
                short[] monthsInYear = parseShortArray(json.optJSONArray("monthsInYear"));
                return new Result.Success<>(new RepeatRule(frequency, interval, expires, exceptionDates, daysInWeek,
                        daysInMonth, daysInYear, weeksInMonth, monthsInYear));
            } catch (JSONException exception) {
                return new Result.Error(EXCEPTION_PARSING_REPEAT_RULE_JSON, 0, exception);
            }
        }

        /**
         * Truncates every element to a short, and returns an empty array for null input or when
         * any element is not numeric.
         */
        public final short[] parseShortArray(JSONArray jsonArray) {
            if (jsonArray == null) {
                return new short[0];
            }
            short[] values;
            try {
                int length = jsonArray.length();
                values = new short[length];
                for (int i = 0; i < length; i++) {
                    // getDouble throws for a non-numeric element, so [1, "x"] discards the already
                    // converted 1 and yields an empty array.
                    values[i] = (short) (int) jsonArray.getDouble(i);
                }
            } catch (JSONException exception) {
                HyprMXLog.e("Exception parsing JSON array");
                values = new short[0];
            }
            return values;
        }
    }
}
