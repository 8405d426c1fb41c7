package app.model;

import app.cache.store.Result;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data for a dialog shown when the ad is about to be exited, letting the user cancel their exit.
 * Only holds data parsed off of the ad; does not handle the display of the dialog.
 *
 * messageText is the message text displayed above the exit text,
 * exitText is displayed on the button that exits,
 * continueText is displayed on the button that continues.
 */
public final class CancellationDialog implements Serializable {
    public static final Companion COMPANION = new Companion();

    private static final String EXCEPTION_PARSING_CANCELLATION_DIALOG = "Exception parsing cancellation dialog";
    private static final String ANSWER_IS_NULL_OR_EMPTY = "String is null or empty";

    public final String messageText;
    public final String exitText;
    public final String continueText;

    public CancellationDialog(String messageText, String exitText, String continueText) {
        this.messageText = messageText;
        this.exitText = exitText;
        this.continueText = continueText;
    }

    public static final class Companion {
        public Companion() {}

        /**
         * A null or empty input is an error, not an exception. This lets Ad.parse treat an absent
         * dialog as null.
         */
        public final Result<CancellationDialog> parse(String jsonString) {
            if (jsonString == null || jsonString.length() == 0) {
                return new Result.Error(ANSWER_IS_NULL_OR_EMPTY, 0, null);
            }
            Result result;
            try {
                JSONObject json = new JSONObject(jsonString);

                // All three keys are required; missing any one of them makes the result an error.
                String messageText = json.getString("message");
                String exitText = json.getString("exit");
                String continueText = json.getString("continue");

                result = new Result.Success<>(new CancellationDialog(messageText, exitText, continueText));
            } catch (JSONException exception) {
                result = new Result.Error(EXCEPTION_PARSING_CANCELLATION_DIALOG, 0, exception);
            }
            return result;
        }
    }
}
