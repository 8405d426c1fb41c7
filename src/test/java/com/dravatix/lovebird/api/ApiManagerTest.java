/*
 * Runs ApiManager's public calls against the local backend under Robolectric, as the screens would
 * use them. Before each test, signIn signs in through custom auth and loads the welcome settings
 * and the user entry. The private helpers turn each listener-based call into a direct result. Each
 * one stores the callback's value in an AtomicReference, polls it with waitFor up to a limit of
 * 20, and returns it. Tests that expect a simulated user to answer call advance first, then poll
 * until the answer shows up. Failures come back as ApiError objects, which lets a test assert on
 * the error code.
 */
package com.dravatix.lovebird.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.dravatix.lovebird.testing.AppTest;
import com.google.android.gms.tasks.Task;

import localbackend.LocalBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's API as the screens call it, on the backend replacement and the simulated users.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest extends AppTest {
    /**
     * Set again in signIn before every test, so each test uses the instance ApiManager.getInstance
     * returns for the test context.
     */
    private ApiManager api;

    /**
     * Asserts completion before reading, so a task that never finishes fails the test here.
     * Without this, getResult would be called on an unfinished task, which the Tasks API refuses
     * with an exception.
     */
    private <T> T await(Task<T> task) {
        assertTrue(waitFor(task::isComplete, 20));
        return task.getResult();
    }

    @Before
    public void signIn() {
        api = ApiManager.getInstance(context());
        // Holds either the ApiError or true; null means no callback yet. After the wait,
        // assertEquals(true, ...) fails with the error visible when sign-in is refused.
        AtomicReference<Object> signedIn = new AtomicReference<>();
        api.customAuth(new ApiManager.CustomAuthListener() {
            public void onError(ApiError error) { signedIn.set(error); }
            public void onSuccess(boolean existed) { signedIn.set(true); }
        });
        assertTrue(waitFor(() -> signedIn.get() != null, 20));
        assertEquals(true, signedIn.get());
        // Both must report success before any test runs, because the feed and the settings checks
        // below depend on them.
        assertTrue(await(api.getWelcomeSettingsWTask()).isSuccess());
        assertTrue(await(api.userEntryWTask()).isSuccess());
    }

    /**
     * onError leaves the reference null, so a failed feed shows up as the 20-limit wait failing
     * rather than as an exception.
     */
    private UserProfile[] feed() {
        AtomicReference<UserProfile[]> feed = new AtomicReference<>();
        api.getFeed(new ApiManager.FeedListener() {
            public void onError(ApiError error) { }
            public void onSuccess(UserProfile[] profiles) { feed.set(profiles); }
        });
        assertTrue(waitFor(() -> feed.get() != null, 20));
        return feed.get();
    }

    private UserProfile ownProfile() {
        AtomicReference<UserProfile> own = new AtomicReference<>();
        api.getOwnProfile(own::set);
        assertTrue(waitFor(() -> own.get() != null, 20));
        return own.get();
    }

    /**
     * Returns the updated UserProfile on success, or the ApiError. Callers tell them apart with a
     * cast or instanceof. The target uid is always the signed-in user's.
     */
    private Object updateOwnProfile(UserProfile profile, Bitmap picture, String fileName) {
        AtomicReference<Object> result = new AtomicReference<>();
        api.updateOwnProfile(profile, picture, fileName, api.getUID(), new ApiManager.OwnProfileListener() {
            public void onError(ApiError error) { result.set(error); }
            public void updatedUserProfile(UserProfile updated) { result.set(updated); }
        });
        assertTrue(waitFor(() -> result.get() != null, 20));
        return result.get();
    }

    /**
     * Returns the CoinInfo from a successful send, or the ApiError. The dev payload is "client-"
     * plus the text, which lets a test recognise its own message when the conversation listener
     * echoes it back.
     */
    private Object send(String to, String text) {
        AtomicReference<Object> result = new AtomicReference<>();
        api.sendMessage(text, to, null, "client-" + text, new ApiManager.MessageSendListener() {
            public void onError(ApiError error) { result.set(error); }
            public void onSuccess(String messageId, String uid, String message, CoinInfo coinInfo) { result.set(coinInfo); }
        });
        assertTrue(waitFor(() -> result.get() != null, 20));
        return result.get();
    }

    @Test
    public void signInGivesTheSettingsAndTheFeedOfSimulatedUsers() {
        assertNotNull(api.getUID());
        WelcomeSettings settings = WelcomeSettings.getInstance();
        // The sample feed address points at the loopback host, which shows the settings were
        // served by the local backend.
        assertTrue(settings.getHaremSettings().sampleFeedUrls[0].startsWith("http://127.0.0.1:"));
        UserProfile[] profiles = feed();
        // A feed page holds 20 profiles, and every one is a simulated user whose uid starts with
        // "sim".
        assertEquals(20, profiles.length);
        for (UserProfile profile : profiles) {
            assertTrue(profile.getUid().startsWith("sim"));
            assertNotNull(profile.getName());
        }
        // Settings without the privacy address keep its fallback.
        assertEquals("https://company.example/privacy/",
                WelcomeSettings.assignSettings(context(), Map.of("URLs", Map.of("tos", "https://x.example/"))).getURLs().privacy);
    }

    /**
     * Sorts in natural String order; a null comparator means natural ordering for List.sort.
     * Callers only use the result for membership checks.
     */
    private static List<String> sortedIds(UserProfile[] profiles) {
        List<String> ids = new ArrayList<>();
        for (UserProfile profile : profiles)
            ids.add(profile.getUid());
        ids.sort(null);
        return ids;
    }

    @Test
    public void theOwnProfileIsReadAndUpdatedWithAndWithoutAPicture() throws Exception {
        UserProfile own = ownProfile();
        assertEquals(api.getUID(), own.getUid());
        own.setName("Robin");
        assertEquals("Robin", ((UserProfile) updateOwnProfile(own, null, null)).getName());

        // Any non-empty bitmap serves here; the check is only that bytes arrive at the storage
        // path.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        assertTrue(updateOwnProfile(own, picture, "pp.jpg") instanceof UserProfile);
        // The upload lands under /storage/pp/<uid>/<fileName> on the local server, so reading it
        // back proves the picture was stored.
        URL stored = new URL(localbackend.LocalBackend.getInstance(context()).getServerUrl() + "/storage/pp/" + api.getUID() + "/pp.jpg");
        try (InputStream in = stored.openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void aLikeAnsweredByASimulatedLikeBecomesAMatch() {
        feed();
        AtomicReference<Boolean> matched = new AtomicReference<>();
        // sim010 has not liked us yet, so the first answer is a like without a match.
        api.likeUser("sim010", new ApiManager.LikeActionListener() {
            public void onError(ApiError error) { }
            public void onSuccess(boolean isMatch) { matched.set(isMatch); }
        });
        assertTrue(waitFor(() -> matched.get() != null, 10));
        assertFalse(matched.get());

        // The simulated user's flow answers a like with a look and a like, a few minutes later.
        advance(600);
        // The indices are 0 conversations, 1 likes, 2 new matches and 3 views. An array is used
        // because the lambda can only capture effectively final locals, and it writes into the
        // array's slots.
        int[] counts = new int[4];
        api.attachUnseenCountListener("test", (conversations, likes, newMatches, views) -> {
            counts[0] = conversations;
            counts[1] = likes;
            counts[2] = newMatches;
            counts[3] = views;
        });
        // The simulated answer brings one look and one like, and the like completes the match, so
        // all three counts reach 1.
        assertTrue(waitFor(() -> counts[2] == 1, 10));
        assertEquals(1, counts[1]);
        assertEquals(1, counts[3]);

        // Only the initial batch is collected; the updates callback is ignored.
        List<ApiManager.MatchItem> matches = new ArrayList<>();
        api.attachMatchesListener(new ApiManager.MatchUpdateListener() {
            public void onError(ApiError error) { }
            public void gotInitialMatches(ApiManager.MatchItem[] items) { matches.addAll(Arrays.asList(items)); }
            public void gotMatchUpdates(ApiManager.MatchItem[] items) { }
        });
        assertTrue(waitFor(() -> !matches.isEmpty(), 10));
        assertEquals("sim010", matches.get(0).user.getUid());
    }

    @Test
    public void aDislikedUserLeavesTheFeedAndTheFeedEndsWhenItRunsOut() {
        UserProfile[] page = feed();
        int shown = page.length;
        // The loop runs while pages come back full. The first short page ends it: 159 users make
        // seven full pages (140) and a last page of 19.
        while (page.length == 20) {
            AtomicReference<Boolean> done = new AtomicReference<>();
            // The last of the page: the feed's cursor moves past the whole page.
            String last = page[page.length - 1].getUid();
            api.dislikeUser(last, new ApiManager.ResultListener() {
                public void onError(ApiError error) { done.set(false); }
                public void onSuccess() { done.set(true); }
            });
            assertTrue(waitFor(() -> done.get() != null, 10));
            assertTrue(done.get());
            page = feed();
            // The disliked user must not reappear on the next page.
            assertFalse(sortedIds(page).contains(last));
            shown += page.length;
        }
        // Pages of 20 go through the 159 simulated users once, and no more are downloaded.
        assertEquals(159, shown);
    }

    @Test
    public void aLookedAtSimulatedUserLooksBack() {
        feed();
        api.userProfileView("sim005");
        advance(600);
        AtomicReference<ApiManager.APIProfileViewItem[]> views = new AtomicReference<>();
        // Each poll asks the backend again, because the simulated look may not be recorded yet on
        // the first read. The inner wait gives each request up to 5 to answer, and the loop stops
        // once exactly one view comes back.
        assertTrue(waitFor(() -> {
            api.getProfileViews(new ApiManager.ProfileViewsListener() {
                public void onError(ApiError error) { }
                public void onSuccess(ApiManager.APIProfileViewItem[] items, Date lastDate) { views.set(items); }
            }, null);
            waitFor(() -> views.get() != null, 5);
            return views.get() != null && views.get().length == 1;
        }, 20));
        assertEquals("sim005", views.get()[0].user.getUid());
    }

    @Test
    public void aSentMessageIsAnsweredAfterTheScheduledReplyCheck() {
        feed();
        // A copy-on-write list is used because the listener may append from another thread while
        // the test thread reads the size and the elements.
        List<ConversationMessage> received = new CopyOnWriteArrayList<>();
        api.attachConversationMessageListener("sim013", new ApiManager.ConversationMessageListener() {
            public void gotInitialMessages(ConversationMessage[] messages, Date lastReturned) { }
            public void gotMessageUpdates(ConversationMessage[] messages, String update) { received.addAll(Arrays.asList(messages)); }
            public void onError(ApiError error) { }
        });
        assertTrue(send("sim013", "Hello there") instanceof CoinInfo);
        assertTrue(waitFor(() -> !received.isEmpty(), 10));
        // The first update is the test's own message echoed back, recognised by the payload that
        // send builds.
        assertEquals("client-Hello there", received.get(0).getDevPayload());

        advance(100);
        // Her reply is the next message, and none comes twice; once it is seen she may follow up.
        assertTrue(waitFor(() -> received.size() >= 2, 10));
        ConversationMessage reply = received.get(1);
        assertEquals(ConversationMessage.OWNER_CONVERSATION_USER, reply.getOwnerType());
        assertTrue(((ConversationTextMessage) reply).getMessage_text().length() > 0);
        // The count of distinct ids equals the list size only if no message arrived twice.
        assertEquals(received.size(), received.stream().map(ConversationMessage::getId).distinct().count());
    }

    @Test
    public void thePushTokenAndASupportMessageReachTheBackend() throws Exception {
        AtomicReference<Boolean> token = new AtomicReference<>();
        api.updatePushToken("push-token-1", new ApiManager.ResultListener() {
            public void onError(ApiError error) { token.set(false); }
            public void onSuccess() { token.set(true); }
        });
        AtomicReference<Boolean> support = new AtomicReference<>();
        api.sendSupportMessage("The app is lovely", new ApiManager.ResultListener() {
            public void onError(ApiError error) { support.set(false); }
            public void onSuccess() { support.set(true); }
        });
        assertTrue(waitFor(() -> token.get() != null && support.get() != null, 20));
        assertTrue(token.get());
        assertTrue(support.get());
        // The backend's private maps are read by reflection, so the check sees what the backend
        // actually recorded and not the client's view of it.
        assertEquals("push-token-1", ((Map<?, ?>) backendState("pushTokens")).get(api.getUID()));
        List<?> supportMessages = (List<?>) backendState("supportMessages");
        assertEquals("The app is lovely", ((Map<?, ?>) supportMessages.get(supportMessages.size() - 1)).get("message"));
    }

    /** What the backend replacement keeps, as its own server would have it stored. */
    private Object backendState(String name) throws ReflectiveOperationException {
        // The field name must match a declared field of LocalBackend. setAccessible lets a private
        // field be read.
        Field field = LocalBackend.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(LocalBackend.getInstance(context()));
    }

    @Test
    public void errorsReachTheCallerAsTheClientReadsThem() {
        feed();
        // Three messages are free; each one after costs 10 of the 20 starting coins.
        for (int i = 0; i < 5; i++)
            assertTrue(send("sim002", "m" + i) instanceof CoinInfo);
        Object refused = send("sim002", "one too many");
        assertTrue(refused instanceof InsufficientCoinsException);
        assertEquals(ApiError.INSUFFICIENT_COINS, ((ApiError) refused).getErrorCode());

        // A conversation with yourself is rejected with INVALID_CONVERSATION.
        Object invalid = send(api.getUID(), "to myself");
        assertEquals(ApiError.INVALID_CONVERSATION, ((ApiError) invalid).getErrorCode());

        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This step stays last because it leaves the device with no active network for the rest of
        // the test. The send below then reports CONNECTION_FAILED.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        Object offline = send("sim002", "offline");
        assertEquals(ApiError.CONNECTION_FAILED, ((ApiError) offline).getErrorCode());
    }
}
