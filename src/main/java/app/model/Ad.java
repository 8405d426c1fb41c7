/*
 * Describes an ad read from server JSON and turns that JSON into one of three concrete shapes. The
 * nested Companion's parse reads the fields common to every ad into a BasicAd. It then uses the
 * "type" value to wrap that BasicAd as a WebTrafficAd for "web_traffic" or an MraidAd for "mraid",
 * or returns it unchanged for any other type. Parse failures are logged, reported through the
 * client error controller and returned as a Result.Error rather than thrown.
 */
package app.model;

import app.activity.json.JsonFieldReader;
import app.cache.store.ClientErrorType;
import app.cache.store.Result;
import app.cache.store.UrlReader;
import app.footer.Footer;
import app.webtraffic.WebTrafficHeader;

import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf;
import com.hyprmx.android.sdk.utility.HyprMXLog;
import com.hyprmx.android.sdk.utility.HyprMXProperties;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public interface Ad extends Serializable {
    /**
     * Shared stateless parser instance, reachable from any Ad as Ad.COMPANION.
     */
    Companion COMPANION = Companion.INSTANCE;

    /**
     * Web browser's user agent.
     *
     * JsonFieldName: "user_agent"
     */
    String getUserAgent();

    /**
     * Returns the timeout in seconds that the SDK waits for the ad
     * to finish initialization.
     *
     * JsonFieldName: "offer_initiation_timeout_in_seconds"
     */
    int getOfferInitiationTimeout();

    /**
     * Read from "catalog_frame_url"; when parsing, the URL reader gets the base URL from the SDK
     * properties followed by "/embedded_offers/player" as its fallback.
     */
    String getCatalogFrameUrl();

    /**
     * Returns preferred orientation for the ad activity.
     *
     * JsonFieldName: "allowed_orientation"
     */
    AllowedOrientation getAllowedOrientation();

    /**
     * Returns the timeout for the ad's webpages.
     *
     * JsonFieldName: "webview_timeout"
     */
    int getWebviewTimeout();

    /**
     * Returns the reward token.
     *
     * JsonFieldName: "reward_token"
     */
    String getRewardToken();

    /**
     * Returns {@code true} if the ad should display a close button, {@code false} if not.
     *
     * JsonFieldName: "show_close_button"
     */
    boolean isShowCloseButton();

    /**
     * Returns the id for this ad.
     *
     * JsonFieldName: "id"
     */
    String getId();

    /**
     * Type of ad.
     *
     * Ad should be cast to a subtype based on its type. See {@link Companion#parse}.
     *
     * JsonFieldName: "type"
     */
    String getType();

    /**
     * Returns the CancellationDialog for the ad, may be null.
     *
     * JsonFieldName: "cancellation_dialog"
     */
    CancellationDialog getCancellationDialog();

    /**
     * Stateless holder of the parse entry point; the single INSTANCE is all callers need.
     */
    final class Companion {
        public static final Companion INSTANCE = new Companion();

        /**
         * Returns Result.Success wrapping the most specific Ad for the JSON type, or Result.Error
         * when the text is not valid JSON or a required key is missing; forcePlacementTest and the
         * error controller are passed only to URL reading and error reporting.
         */
        public final Result<Ad> parse(String jsonString, boolean forcePlacementTest,
                ClientErrorControllerIf clientErrorController) {
            try {
                JSONObject json = new JSONObject(jsonString);

                // "id" and "type" are read with getString, which throws JSONException when the key
                // is missing, so an ad lacking either one fails as a whole.
                String id = json.getString("id");
                String title = JsonFieldReader.INSTANCE.readString(json, "title");
                String description = JsonFieldReader.INSTANCE.readString(json, "description");

                String type = json.getString("type");
                UrlReader urlReader = UrlReader.INSTANCE;
                String catalogFrameUrl = urlReader.readUrl(json, "catalog_frame_url",
                        HyprMXProperties.INSTANCE.getBaseUrl() + "/embedded_offers/player", forcePlacementTest,
                        clientErrorController);

                String rewardToken = JsonFieldReader.INSTANCE.readString(json, "reward_token");
                // Missing optional fields fall back to defaults: false for the close button, 8
                // seconds for initiation, an empty string for orientation and 1200 for the web
                // view timeout.
                boolean showCloseButton = json.optBoolean("show_close_button");
                int offerInitiationTimeout = json.optInt("offer_initiation_timeout_in_seconds", 8);
                AllowedOrientation allowedOrientation =
                        AllowedOrientation.COMPANION.parse(json.optString("allowed_orientation", ""));
                int webviewTimeout = json.optInt("webview_timeout", 1200);
                // A missing or malformed cancellation dialog does not fail the ad; any non-success
                // result leaves the dialog null.
                Result<CancellationDialog> dialogResult = CancellationDialog.COMPANION.parse(
                        JsonFieldReader.INSTANCE.readString(json, "cancellation_dialog"));
                CancellationDialog dialog = dialogResult instanceof Result.Success
                        ? (CancellationDialog) ((Result.Success) dialogResult).value
                        : null;

                String userAgent = JsonFieldReader.INSTANCE.readString(json, "user_agent");

                BasicAd parsedAdBundle = new BasicAd(id, title, description, type, catalogFrameUrl, rewardToken,
                        showCloseButton, offerInitiationTimeout, allowedOrientation, webviewTimeout, dialog,
                        userAgent);

                Ad updatedAd;
                // type came from getString, so it is never null here and the string switch cannot
                // throw on it.
                switch (type) {
                    case "web_traffic": {
                        boolean skipProscenium = json.optBoolean("skip_proscenium");
                        boolean skipThankYouScreen = json.optBoolean("skip_thank_you_screen");

                        WebTrafficHeader webTrafficHeader =
                                WebTrafficHeader.COMPANION.parse(json.optJSONObject("web_traffic_header"));
                        Footer webTrafficFooter = Footer.COMPANION.parse(json.optJSONObject("footer"));

                        // When the footer is visible, its text is replaced by the header's text so
                        // both show the same wording; a hidden footer keeps the text it parsed.
                        if (webTrafficFooter.visible) {
                            webTrafficFooter.text = webTrafficHeader.text;
                        }

                        updatedAd = new WebTrafficAd(parsedAdBundle, skipProscenium, skipThankYouScreen,
                                webTrafficHeader, webTrafficFooter);
                        break;
                    }
                    case "mraid": {
                        // Unlike the catalog frame URL, the preload player URL gets null as its
                        // fallback.
                        String preloadedPlayerUrl = urlReader.readUrl(json, "preload_player_url", null,
                                forcePlacementTest, clientErrorController);

                        // Defaults to the ad's initiation timeout; with neither
                        // "offer_initiation_timeout_in_seconds" nor
                        // "preloaded_mraid_page_ready_timeout" present, both end up as 8.
                        int preloadedMraidPageReadyTimeout =
                                json.optInt("preloaded_mraid_page_ready_timeout", offerInitiationTimeout);

                        updatedAd = new MraidAd(parsedAdBundle, preloadedMraidPageReadyTimeout, preloadedPlayerUrl);
                        break;
                    }
                    // Any other type, including unknown ones, is returned as the plain BasicAd.
                    default:
                        updatedAd = parsedAdBundle;
                        break;
                }

                return new Result.Success<>(updatedAd);
            } catch (RuntimeException exception) {
                HyprMXLog.e("Exception was thrown parsing Ad: ", exception);
                String message = exception.getMessage();
                // A runtime exception without a message is turned into a NullPointerException that
                // escapes parse instead of becoming a Result.Error.
                if (message == null) {
                    throw new NullPointerException();
                }
                // Reports the failure as a JSON parsing error, carrying the exception message,
                // before returning the error result.
                clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeJSONParsingFailure, message, 2);
                return new Result.Error("Runtime exception thrown while parsing ad", 0, exception);
            } catch (JSONException exception) {
                HyprMXLog.e("Exception was thrown parsing Ad: ", exception);
                String message = exception.getMessage();
                if (message == null) {
                    throw new NullPointerException();
                }
                clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeJSONParsingFailure, message, 2);
                return new Result.Error("JSON Exception thrown while parsing ad", 0, exception);
            }
        }
    }
}
