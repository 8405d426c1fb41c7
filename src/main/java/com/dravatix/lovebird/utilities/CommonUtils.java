/*
 * Shared static helpers for an Android app: logging gated by a debug flag, Play Store and Play
 * services checks, dialogs and toasts, JSON conversion, age and name formatting, image file
 * creation, system UI flags and a connectivity check. The user profile and session settings are
 * cached in static fields and backed by PrefsManager: setters write to both, and getters load from
 * preferences lazily on first use. A single static progress dialog is shared, so showing a new one
 * always dismisses the previous one first. Pending messages collect in a static list until
 * drainPendingMessages hands them over and resets it.
 */
package com.dravatix.lovebird.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dravatix.lovebird.api.ConversationMessage;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
    /**
     * Primary converter: Date fields are written and read with a fixed ISO-like pattern whose Z is
     * a literal character, not a parsed zone. The plain Gson below is used only when this one
     * fails to parse.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
    private static final Gson fallbackGson = new Gson();
    /**
     * Flipped at runtime by setDebugEnabled; logError and logException write only while this is
     * true, because isDebuggable always returns false.
     */
    private static boolean debugEnabled = false;
    /**
     * Birthday pattern used by both formatBirthday and calculateAge, so a date written by one is
     * always parseable by the other.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);



    private static UserProfile userProfile;
    private static ProgressDialog progressDialog;
    private static WelcomeSettings sessionData;
    /**
     * Both lists stay null until their first add, which lets drainPendingMessages tell "nothing
     * queued" (null) apart from an empty list.
     */
    private static ArrayList<String> pendingTags = null;
    private static ArrayList<String> pendingMessages = null;
    public static ConversationMessage lastConversationMessage;
    public static String sessionId;


    public static SecureRandom secureRandom = new SecureRandom();

    public static boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static boolean isNullOrEmpty(String o) {
        return o == null || o.isEmpty();
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's own dimension resource; an id of 0 means it is not defined on
        // this device.
        int idx = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (idx > 0)
            return resources.getDimensionPixelSize(idx);

        // Fallback status bar height in dp when the system dimension is unavailable
        int heightDp = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? 24 : 25;
        // Converts the dp fallback to pixels and rounds up, for example 25 dp at density 2.5 gives
        // 62.5, reported as 63.
        return (int) Math.ceil(heightDp * resources.getDisplayMetrics().density);
    }

    public static void logError(String TAG, String info) {
        try {
            // Null tag or message is silently dropped instead of reaching Log.e, and any failure
            // inside logging is swallowed so callers never see it.
            if ((debugEnabled || isDebuggable()) && TAG != null && info != null)
                Log.e(TAG, info);
        } catch (Exception ignored) { }
    }

    public static void logException(String TAG, String info, Exception exc) {
        try {
            if ((debugEnabled || isDebuggable()) && TAG != null && info != null && exc != null)
                Log.e(TAG, info, exc);
        } catch (Exception ignored) { }
    }

    // Verbose logging is disabled; nothing is written.
    public static void logVerbose(String TAG, String info) {
        try {
            if (!debugEnabled)
                isDebuggable();
        } catch (Exception ignored) { }
    }

    public static void openPlayStore(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            // The market scheme opens the store app; when no app handles it, the catch retries
            // with the web URL for the same package.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setUserProfile(Context context, UserProfile profile) {
        if (context != null && profile != null) {
            // Persists first and then updates the in-memory cache, so getUserProfile returns this
            // object without rereading preferences. Null context or profile changes neither.
            PrefsManager.getInstance(context).setUserProfile(profile);
            CommonUtils.userProfile = profile;
        }
    }

    public static void setSessionData(Context context, WelcomeSettings sessionData) {
        if (context != null && sessionData != null) {
            PrefsManager.getInstance(context).setWelcomeSettings(sessionData);
            CommonUtils.sessionData = sessionData;
            // Besides caching, pushes the session's offer data into the OfferTracker singleton so
            // it matches the stored settings.
            OfferTracker.getInstance().setOfferData(CommonUtils.sessionData.getOfferData());
        }
    }

    public static void showMessageDialog(final Activity activity, String message, final boolean finishOnClose) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        // Not cancelable, so the only way out is the OK button, which closes the activity when
        // finishOnClose is true.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnClose)
                    activity.finish();
            }
        });
        builder.create().show();
    }

    public static void showProgressDialog(Context context) {
        // Clears any dialog still held in the static field, so at most one progress dialog is
        // tracked at a time.
        dismissProgressDialog();
        if (context != null) {
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                // Creation or show failures are ignored; progressDialog may then hold a dialog
                // that never appeared, which dismissProgressDialog still handles.
                progressDialog.show();
            } catch (Exception ignored) { }
        }
    }

    public static void showToastRes(Context context, int message, int length) {
        if (context != null) {
            try {
                Toast.makeText(context, context.getString(message), length).show();
            } catch (Exception ignored) { }
        }
    }

    public static void showToast(Context context, String message, int length) {
        if (context != null) {
            try {
                Toast.makeText(context, message, length).show();
            } catch (Exception ignored) { }
        }
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }

    public static String toJsonWithType(Object o, Type type) {
        return gson.toJson(o, type);
    }

    public static JsonElement toJsonTree(Object o) {
        return gson.toJsonTree(o);
    }

    public static void addPendingTag(String tag) {
        if (pendingTags == null)
            pendingTags = new ArrayList<>();
        pendingTags.add(tag);
    }

    public static void addPendingMessage(String msg) {
        if (pendingMessages == null)
            pendingMessages = new ArrayList<>();
        pendingMessages.add(msg);
    }

    public static ArrayList<String> drainPendingMessages() {
        if (pendingMessages == null)
            return null;
        // Returns a copy and resets the field to null, so each message is handed out only once;
        // returns null when nothing was added since the last drain.
        ArrayList<String> list = new ArrayList<>(pendingMessages);
        pendingMessages = null;
        return list;
    }

    public static String capitalize(String str) {
        if (str == null || str.length() == 0)
            return "";
        char first = str.charAt(0);
        // Only the first character is touched; the rest keeps its case, so "eXAMPLE" becomes
        // "EXAMPLE".
        if (Character.isUpperCase(first))
            return str;
        else
            return Character.toUpperCase(first) + str.substring(1);
    }

    /**
     * Input must be non-null. Each space-separated word gets an upper-case first letter and a
     * lower-case rest, for example "hELLO wORLD" becomes "Hello World". All spaces are kept.
     */
    public static String toTitleCase(String input) {
        // A limit of -1 keeps trailing empty pieces, so trailing and repeated spaces survive the
        // split; an empty input yields one empty piece and an empty result.
        String[] titleCase = input.split(" ", -1);
        StringBuilder sb = new StringBuilder();
        if (titleCase[0].length() > 0) {
            char firstLetter = Character.toUpperCase(titleCase[0].charAt(0));
            sb.append(firstLetter + titleCase[0].subSequence(1, titleCase[0].length()).toString().toLowerCase());
        }
        for (int i = 1; i < titleCase.length; i++) {
            // The separator is added before the empty-word check so that each original space is
            // reproduced even between consecutive spaces.
            sb.append(" ");
            if (titleCase[i].length() == 0)
                continue;
            char firstLetter = Character.toUpperCase(titleCase[i].charAt(0));
            sb.append(firstLetter + titleCase[i].subSequence(1, titleCase[i].length()).toString().toLowerCase());
        }

        return sb.toString();
    }

    public static void showBlockingDialog(final Activity activity) {
        // When services are missing, isPlayServicesAvailable may already have shown its own
        // resolution dialog; this second, non-cancelable dialog finishes the activity on OK.
        if (!isPlayServicesAvailable(activity)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.play_services_required);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            builder.create().show();
        }
    }

    public static float dpToPixels(float dp, Context context){
        // densityDpi divided by the 160 dpi baseline gives the scale, for example 10 dp at 480 dpi
        // becomes 30 pixels; the float cast avoids integer division.
        return dp * ((float)context.getResources().getDisplayMetrics().densityDpi /DisplayMetrics.DENSITY_DEFAULT);
    }

    public static <T> T fromJsonTree(JsonElement json, Type type) throws JsonSyntaxException {
        try {
            return gson.fromJson(json, type);
        } catch (Exception ignored) {
            // Retries with default Gson settings, for example when a date string does not match
            // the custom pattern; if this attempt also fails, its exception reaches the caller.
            return fallbackGson.fromJson(json, type);
        }
    }

    public static <T> T fromJson(String json, Type type) throws JsonSyntaxException {
        try {
            return gson.fromJson(json, type);
        } catch (Exception ignored) {
            return fallbackGson.fromJson(json, type);
        }
    }

    public static String formatBirthday(UserProfile mUserProfile) {
        if (mUserProfile == null)
            return null;
        // Returns the age as text, not a formatted date: the birthday is formatted with dateFormat
        // and parsed back by calculateAge.
        return calculateAge(dateFormat.format(mUserProfile.birthday));
    }

    public static String calculateAge(String date) {
        int age = 0;
        try {
            Date userDate = dateFormat.parse(date);
            Calendar current = Calendar.getInstance();
            Calendar dob = Calendar.getInstance();
            dob.setTime(userDate);
            int year1 = current.get(Calendar.YEAR);
            int year2 = dob.get(Calendar.YEAR);
            // Starts from the plain year difference and subtracts one when this year's birthday is
            // still ahead: year difference 24, same month, birth day 15 against today's 10, gives
            // 23.
            age = year1 - year2;
            int month1 = current.get(Calendar.MONTH);
            int month2 = dob.get(Calendar.MONTH);
            if (month2 > month1)
                age--;
            else if (month1 == month2) {
                int day1 = current.get(Calendar.DAY_OF_MONTH);
                int day2 = dob.get(Calendar.DAY_OF_MONTH);
                if (day2 > day1)
                    age--;
            }
        } catch (ParseException e) {
            // On a parse failure age stays 0, so the method returns "0" instead of throwing.
            e.printStackTrace();
        }

        return String.valueOf(age);
    }

    public static String createImageFile(Context context) {
        if (context == null)
            return null;

        File mediaStorageDir = new File(getMediaDir(context, "image").getAbsolutePath());
        mediaStorageDir.mkdirs();
        // The name changes only once per second, so two calls within the same second target the
        // same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "cropped_image_" + timeStamp + ".jpg";
        File mediaFile = new File(mediaStorageDir, imageFileName);
        // Removes any file with that name so createNewFile can succeed and the caller gets an
        // empty file; a null result means creation failed or context was null.
        mediaFile.delete();

        String pictureFilePath = null;
        try {
            if (mediaFile.createNewFile()) {
                pictureFilePath = mediaFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return pictureFilePath;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already begins with it, for example maker
        // "acme" with model "acme Z1" gives "Acme Z1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static File getMediaDir(Context context, String type) {
        switch (type) {
            case "image":
                // Media lives under the app's private files directory; unknown types fall back to
                // that directory itself.
                return new File(context.getFilesDir().getAbsolutePath() + "/Pictures/");
            case "video":
                return new File(context.getFilesDir().getAbsolutePath() + "/Movies/");
            case "audio":
                return new File(context.getFilesDir().getAbsolutePath() + "/Audio/");
            default:
                return new File(context.getFilesDir().getAbsolutePath());
        }
    }

    public static UserProfile getUserProfile(Context context) {
        // Loads from preferences only while the cache is empty; if preferences also return null,
        // the lookup repeats on the next call.
        if (userProfile == null)
            userProfile = PrefsManager.getInstance(context).getUserProfile();

        return userProfile;
    }

    public static WelcomeSettings getSessionData(Context context) {
        if (sessionData == null)
            sessionData = PrefsManager.getInstance(context).getWelcomeSettings();
        return sessionData;
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The field is cleared even if dismiss throws, so a broken dialog is never reused by
            // isProgressShowing or a later dismiss.
            progressDialog = null;
        }
    }

    private static void setStandardUiFlags(View mContentView) {
        // Keeps the navigation bar visible while hiding the status bar; setImmersiveUi
        // additionally hides navigation.
        if (mContentView != null)
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setSystemUi(View mContentView, boolean isFullScreen) {
        // Chooses between full immersive mode, which hides both system bars, and the standard
        // flags, which hide only the status bar.
        if (isFullScreen)
            setImmersiveUi(mContentView);
        else
            setStandardUiFlags(mContentView);
    }

    private static void setImmersiveUi(View mContentView) {
        if (mContentView != null) {
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Builds a new array on every call, so a caller that changes the returned array affects
     * nothing else.
     */
    public static int[] getEncodedTable() {
        return new int[]{
                0 // ENCODED_KEY_PLACEHOLDER
        };
    }

    public static boolean isOffline(Context context){
        if (context == null)
            return true;

        boolean offline = true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // Any active network counts as online, even one not yet connected; null context, a
                // missing service or an exception all report offline.
                offline = info == null;
            }
        } catch (Exception ignored) { }
        return offline;
    }

    public static int getFullScreenMode(Context context) {
        if (context == null)
            return 0;
        try {
            // The value comes from the WelcomeSettings singleton, not from context, which is only
            // checked for null; any failure, such as missing UI settings, yields 0.
            return WelcomeSettings.getInstance().getUI().isFSEnabled;
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static boolean isPlayServicesAvailable(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(result))
                availability.getErrorDialog(activity, result, 2404).show();
            return false;
        }

        return true;
    }

    public static boolean isDebuggable() {
        return false;
    }
}
