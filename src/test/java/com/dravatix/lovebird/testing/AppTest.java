package com.dravatix.lovebird.testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.api.WelcomeSettings;
import com.dravatix.lovebird.api.harem.APIHaremDB;
import com.dravatix.lovebird.api.harem.HaremAction;
import com.dravatix.lovebird.api.harem.HaremApi;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.google.firebase.FirebaseApp;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that drive the whole app: starts it as a user does, follows the screens it
 * opens, waits for the backend's answers and the app's background work, and ends each test as if
 * the app's process had ended (its singletons are dropped), so the next test starts a new process.
 */
public abstract class AppTest {
    static {
        // On a device the system reports a crash of a background thread; the JVM would otherwise
        // leave it to Crashlytics, which ends the process when no system handler is there.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            // Prints the error and goes on, so one thread's crash does not end the whole test run.
            System.err.println("Uncaught in " + thread.getName());
            error.printStackTrace();
        });
    }

    /**
     * Each row is a class name followed by its static fields; maps are emptied and all other
     * fields are set to null. A name that no longer matches a declared field makes every test fail
     * in teardown.
     */
    private static final String[][] SINGLETONS = {
            {"com.dravatix.lovebird.utilities.PrefsManager", "instance"},
            {"com.dravatix.lovebird.utilities.AppTracker", "ourInstance"},
            {"com.dravatix.lovebird.utilities.ProfileTracker", "ourInstance"},
            {"com.dravatix.lovebird.utilities.AppBootstrapper", "ourInstance"},
            {"com.dravatix.lovebird.utilities.OfferTracker", "ourInstance"},
            {"com.dravatix.lovebird.utilities.CommonUtils", "userProfile", "progressDialog", "sessionData", "pendingTags", "pendingMessages", "lastConversationMessage", "sessionId"},
            {"com.dravatix.lovebird.notification.APINotificationHelper", "ourInstance"},
            {"com.dravatix.lovebird.api.WelcomeSettings", "ourInstance"},
            {"com.dravatix.lovebird.api.ApiManager", "ourInstance", "unseenCountsSaved", "unseenCountListeners"},
            {"com.dravatix.lovebird.api.harem.HaremApi", "ourInstance", "dispatcher", "contextWeakReference", "volleyQueue", "sharedPreferences"},
            {"com.dravatix.lovebird.api.harem.APIHaremDB", "instance"},
            {"com.google.firebase.auth.FirebaseAuth", "instance"},
            {"com.google.firebase.functions.FirebaseFunctions", "instance"},
            {"com.google.firebase.storage.FirebaseStorage", "instance"},
    };

    /** The screens that the app opened in this test's process. */
    private static final List<ActivityController<Activity>> screens = new ArrayList<>();

    protected Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Each test runs on a device of its own, so the backend replacement sees a new account. */
    @Before
    public void newDevice() {
        // A random 16-character id per test: the first 16 characters of a random UUID, dashes
        // included.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().substring(0, 16));
    }

    @After
    public void endProcess() throws Exception {
        // The screens end with the process, and so do their timers, players and animations: left
        // running, they would act in the next test, and each frame they draw moves its clock on.
        // The work their ending queues runs before the process is gone.
        for (int i = screens.size() - 1; i >= 0; i--)
            screens.get(i).pause().stop().destroy();
        screens.clear();
        // The serial executor runs its tasks one at a time in order, so once this marker has run,
        // everything queued before it has run too.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        assertTrue(waitFor(() -> queued.getCount() == 0, 20));
        for (String[] singleton : SINGLETONS) {
            Class<?> type = Class.forName(singleton[0]);
            for (int i = 1; i < singleton.length; i++) {
                Field field = type.getDeclaredField(singleton[i]);
                field.setAccessible(true);
                // Maps are emptied in place, not replaced by null.
                if (field.get(null) instanceof java.util.Map)
                    ((java.util.Map<?, ?>) field.get(null)).clear();
                else
                    field.set(null, null);
            }
        }
        // Butter Knife takes taps again once the looper has run; a new process starts taking them.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // Drops the Firebase apps, so the next test initializes them anew.
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper, letting background work go on, until the condition holds or time is up. */
    protected static boolean waitFor(BooleanSupplier condition, long seconds) {
        // The deadline is wall-clock time. A condition that already holds returns true at once,
        // without running the looper.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            // 50 ms of main-looper time, then 20 ms of real time for the background threads.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /** Moves the app's clock on, running what falls due, such as scheduled jobs. */
    protected static void advance(long seconds) {
        // One second at a time, so what each second makes due runs before the clock moves on.
        for (long i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A simulated user acts on the user, as her scheduled job does. The action reads what the app
     * downloads after its start, her profile from the feed and the message templates, so it waits
     * until both are stored: without them it would do nothing.
     */
    protected static void simulatedAction(Activity activity, String uid, String action) throws Exception {
        // Database reads and the action run on their own thread, not on the test's thread, which
        // keeps running the main looper.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        APIHaremDB db = HaremApi.getInstance(activity).haremDB;
        String[] greetings = WelcomeSettings.getInstance().getHaremSettings().allowedSampleMessageTypes;
        Callable<Boolean> stored = () -> db.userDAO().getUserFromID(uid) != null
                && db.messageDAO().getXUnusedMessagesOfType(1, greetings).length > 0;
        assertTrue(waitFor(() -> {
            try {
                return worker.submit(stored).get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20));
        // The action gets a random id, zero times and an empty JSON payload; applying it must
        // return true.
        assertTrue(worker.submit(() -> HaremApi.getInstance(activity).applyHaremAction(activity,
                new HaremAction(UUID.randomUUID().toString(), uid, action, 0L, 0L, "{}"))).get());
    }

    /** Starts the app as a user does: the launcher activity the manifest names. */
    protected Activity launch() {
        // The manifest's launcher activity, started as the launcher would.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(launch);
    }

    @SuppressWarnings("unchecked")
    protected static Activity start(Intent intent) {
        try {
            // setup takes the screen through its start to the resumed state; it is recorded so
            // teardown can end it.
            ActivityController<Activity> screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
            screens.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the activity to open another screen, starts that one and returns it. */
    protected static Activity next(Activity activity, long seconds) {
        Intent[] started = new Intent[1];
        // A timeout is reported below with the opening screen's name instead of a null screen.
        waitFor(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null, seconds);
        if (started[0] == null)
            throw new AssertionError(activity.getClass().getSimpleName() + " opened no screen");
        return start(started[0]);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null)
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        // Butter Knife's click listeners take the next tap only after the main looper has run.
        ShadowLooper.idleMainLooper();
    }

    /** Starts a fresh app and logs in: the sign-up screen, with the own profile loaded. */
    protected Activity signUpScreen() {
        // The launcher screen must open the login screen within 5 seconds.
        Activity login = next(launch(), 5);
        click(login, R.id.loginButton);
        Activity signUp = next(login, 20);
        // Returns only after the progress dialog for loading the own profile has closed.
        assertTrue(waitFor(() -> !CommonUtils.isProgressShowing(), 10));
        return signUp;
    }

    protected static void pickBirthday(Activity signUp) {
        click(signUp, R.id.textViewBirthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0 here, so this is 20 May 1995.
        picker.updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Starts a fresh app, logs in and signs up: the main screen. */
    protected Activity signedUpMainScreen() {
        Activity signUp = signUpScreen();
        ((EditText) signUp.findViewById(R.id.editTextName)).setText("Robin");
        click(signUp, R.id.linearLayoutFemale);
        pickBirthday(signUp);
        click(signUp, R.id.buttonContinue);
        // Continue must open the main screen within 20 seconds.
        return next(signUp, 20);
    }
}
