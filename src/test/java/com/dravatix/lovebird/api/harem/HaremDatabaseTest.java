/*
 * Runs the simulated users' Room database, APIHaremDB, through its DAOs for users, likes,
 * conversations, profile views and scheduled actions. onWorker runs every call on a single-thread
 * executor and blocks until it finishes. setUp empties all tables on that same thread, so tests do
 * not see each other's rows. Many assertions pin down results that follow from a query's ordering,
 * limit or date cursor, traced with concrete timestamps.
 */
package com.dravatix.lovebird.api.harem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import com.dravatix.lovebird.api.ConversationMessage;
import com.dravatix.lovebird.api.ConversationStatus;
import com.dravatix.lovebird.api.ConversationTextMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The simulated users' database as the app uses it; Room forbids the main thread, so every call
 * runs on a worker thread, as the app's serial executor does.
 */
@RunWith(RobolectricTestRunner.class)
public class HaremDatabaseTest {
    /**
     * The local user's id, used as the liked user and the viewed user in likes and views.
     */
    private static final String ME = "me";
    /**
     * A single thread runs submitted calls one at a time, in submission order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private APIHaremDB db;

    /**
     * Blocks until the call finishes. An exception thrown inside comes back wrapped in
     * ExecutionException, so a DAO failure fails the test.
     */
    private <T> T onWorker(Callable<T> call) throws Exception {
        return worker.submit(call).get();
    }

    @Before
    public void setUp() throws Exception {
        db = APIHaremDB.getDatabase(ApplicationProvider.getApplicationContext());
        onWorker(() -> {
            db.clearAllTables();
            return null;
        });
    }

    @Test
    public void databaseOpensWithTheSchemaRoomExpects() throws Exception {
        // Schema version 1 is what the open database reports.
        int version = onWorker(() -> db.getOpenHelper().getWritableDatabase().getVersion());
        assertEquals(1, version);
        String name = onWorker(() -> {
            // The second constructor argument is the flow code, which is read back below. The
            // order field is set before the insert.
            ApiHaremUser user = new ApiHaremUser("sim1", "lo_li", "{\"id\":\"sim1\"}");
            user.order = 1;
            db.userDAO().insertUsers(user);
            return db.userDAO().getUserFromID("sim1").flowCode;
        });
        assertEquals("lo_li", name);
    }

    /**
     * Records the callbacks in the order the transaction calls them. This shows both which outcome
     * occurred and whether the match record came before the like.
     */
    private List<String> like(String liker, String liked) throws Exception {
        List<String> outcome = new ArrayList<>();
        onWorker(() -> {
            db.likeDAO().userLikeTransaction(liker, liked, new LikeDao.LikeCallback() {
                public void alreadyExisted() { outcome.add("existed"); }
                public void sentLike(boolean isMatch) { outcome.add(isMatch ? "match" : "like"); }
                public void addMatchRecord() { outcome.add("record"); }
            });
            return null;
        });
        return outcome;
    }

    @Test
    public void aLikeAnsweredByALikeBecomesAMatch() throws Exception {
        // sim1 likes ME first, so ME's answering like yields "record" then "match". The match
        // record is added before sentLike reports it.
        assertEquals(List.of("like"), like("sim1", ME));
        assertEquals(List.of("record", "match"), like(ME, "sim1"));
        like("sim2", ME);
        // A repeated like only reports that it already existed. totalLikerCount then counts sim1
        // and sim2 as likers of ME; ME's own like has ME as liker and is not counted.
        assertEquals(List.of("existed"), like("sim2", ME));
        assertEquals(2, (int) onWorker(() -> db.likeDAO().totalLikerCount(ME)));
    }

    @Test
    public void conversationStatusesKeepTheirSeenStateAndCount() throws Exception {
        Date now = new Date();
        ConversationStatus seenBefore = new ConversationStatus("sim1", now, false, "hi", "m1");
        ConversationStatus unseen = new ConversationStatus("sim2", now, false, "hello", "m2");
        onWorker(() -> {
            // The first argument maps another user's id to a message id. For sim1 it gives m1,
            // which matches that status's last message id, and the status is stored seen although
            // it was built unseen. For sim2 it gives null, so that status stays unseen and the
            // unseen count is 1.
            db.conversationDAO().insertStatusesTransaction(other -> other.equals("sim1") ? "m1" : null,
                    new ConversationStatusItem(seenBefore, true), new ConversationStatusItem(unseen, true));
            return null;
        });
        assertEquals(1, (int) onWorker(() -> db.conversationDAO().getUnseenStatusCount()));
        assertTrue(onWorker(() -> db.conversationDAO().getStatus("sim1").getAPIConversationStatus().isSeen()));

        // Returns true only when a status actually changed. The second call on sim2 and a call for
        // an unknown user both return false.
        assertTrue(onWorker(() -> db.conversationDAO().markConversationSeen("sim2")));
        assertFalse(onWorker(() -> db.conversationDAO().markConversationSeen("sim2")));
        assertFalse(onWorker(() -> db.conversationDAO().markConversationSeen("nobody")));
        assertEquals(0, (int) onWorker(() -> db.conversationDAO().getUnseenStatusCount()));
        assertTrue(onWorker(() -> db.conversationDAO().getStatus("sim2").getAPIConversationStatus().isSeen()));
    }

    @Test
    public void aSimulatedMessageIsStoredWithAnUnseenStatus() throws Exception {
        List<String> notified = new ArrayList<>();
        // Returns true. The callback receives the stored message and the updated status, whose
        // last message id equals the new message's id, as the check below shows.
        assertTrue(onWorker(() -> db.conversationDAO().addNewLocalMessage("sim1", "Hey you", "t01",
                (message, status) -> notified.add(message.messageID + "/" + status.lastMessageID))));
        ConvMessageItem[] stored = onWorker(() -> db.conversationDAO().getMessages("sim1", 10));
        assertEquals(1, stored.length);
        assertEquals(List.of(stored[0].messageID + "/" + stored[0].messageID), notified);
        // rawData is the message as JSON, parsed back into a text message owned by the
        // conversation's other user.
        ConversationMessage message = ConversationMessage.fromRawGsonString(stored[0].rawData);
        assertEquals("Hey you", ((ConversationTextMessage) message).getMessage_text());
        assertEquals(ConversationMessage.OWNER_CONVERSATION_USER, message.getOwnerType());
        ConversationStatus status = onWorker(() -> db.conversationDAO().getStatus("sim1")).getAPIConversationStatus();
        assertEquals("Hey you", status.getLastMessageText());
        assertEquals(stored[0].messageID, status.getLastMessageID());
        assertEquals(1, (int) onWorker(() -> db.conversationDAO().getUnseenStatusCount()));
    }

    @Test
    public void likesViewsAndMessagesArePagedByDate() throws Exception {
        // Five rows of each kind, one second apart, at start, start+1000 and so on up to
        // start+4000.
        long start = System.currentTimeMillis() - 100_000;
        onWorker(() -> {
            for (int i = 0; i < 5; i++) {
                Like like = new Like("sim" + i, ME);
                like.sentAt = new Date(start + i * 1000);
                db.likeDAO().insertLikes(like);
                ProfileView view = new ProfileView("sim" + i, ME, null);
                view.viewAt = new Date(start + i * 1000);
                db.profileViewDAO().insertViews(view);
                db.conversationDAO().insertMessages(ConvMessageItem.generateLocalTextMessage("sim1", "m" + i, null, new Date(start + i * 1000)));
            }
            return null;
        });
        // With the cursor at start+3000, only the rows for i = 0, 1 and 2 count. The row at
        // exactly start+3000 is left out, so "before" is strict.
        Date cursor = new Date(start + 3000);
        Like[] likes = onWorker(() -> db.likeDAO().getLikesOfUserBefore(ME, 2, cursor));
        // Newest first and capped at the limit of 2, so sim2 and sim1 come back and sim0 does not.
        assertArrayEquals(new String[]{"sim2", "sim1"}, new String[]{likes[0].likerID, likes[1].likerID});
        ProfileView[] views = onWorker(() -> db.profileViewDAO().getViewsOfUserBefore(ME, 10, cursor));
        assertEquals(3, views.length);
        assertEquals("sim2", views[0].viewerID);
        ConvMessageItem[] older = onWorker(() -> db.conversationDAO().getMessagesBefore("sim1", 10, cursor));
        assertEquals(3, older.length);
        // The oldest-excluded row, start+3000, is not returned, and the newest of the rest,
        // start+2000, comes first.
        assertEquals(new Date(start + 2000), older[0].timestamp);
    }

    @Test
    public void userProcessHelperHandsOverUsersAndMarksThemProcessed() throws Exception {
        onWorker(() -> {
            for (int i = 1; i <= 4; i++) {
                // Even i get flow code "lo" and odd i get "r2lo_lo"; order runs from 1 to 4.
                ApiHaremUser user = new ApiHaremUser("sim" + i, i % 2 == 0 ? "lo" : "r2lo_lo", null);
                user.order = i;
                db.userDAO().insertUsers(user);
            }
            return null;
        });
        List<String> handedOver = new ArrayList<>();
        onWorker(() -> {
            // As the assertions show, the arguments 2 and 1 hand over sim2 and sim3. The ids the
            // callback returns, here only sim2, are marked processed; sim3 stays not processed.
            db.userDAO().userProcessHelper(2, 1, users -> {
                for (ApiHaremUser user : users)
                    handedOver.add(user.uid);
                return new String[]{users[0].uid};
            });
            return null;
        });
        assertEquals(List.of("sim2", "sim3"), handedOver);
        assertEquals(ApiHaremUser.STATE_PROCESSED, (int) onWorker(() -> db.userDAO().getUserFromID("sim2").processState));
        assertEquals(ApiHaremUser.STATE_NOT_PROCESSED, (int) onWorker(() -> db.userDAO().getUserFromID("sim3").processState));

        List<String> byFlowCode = new ArrayList<>();
        onWorker(() -> {
            // sim2 also has flow code "lo" but was marked processed above, and only sim4 comes
            // back.
            db.userDAO().userProcessHelper(5, 0, new String[]{"lo"}, users -> {
                for (ApiHaremUser user : users)
                    byFlowCode.add(user.uid);
                return new String[0];
            });
            return null;
        });
        assertEquals(List.of("sim4"), byFlowCode);
        assertNull(onWorker(() -> db.userDAO().getUserFromID("nobody")));
    }

    @Test
    public void scheduledActionsKeepTheirWindowAndAreStampedWhenDone() throws Exception {
        // The two numbers are seconds, as the window check shows: (600 - 60) seconds is 540000 ms
        // between start and end.
        HaremAction soon = new HaremAction("t1", "sim1", HaremApi.LIKE_ACTION, 60L, 600L, "{}");
        HaremAction later = new HaremAction("t2", "sim2", HaremApi.LIKE_ACTION, 120L, 180L, "{}");
        assertEquals(540_000, soon.scheduleWindowEnd.getTime() - soon.scheduleWindowStart.getTime());
        onWorker(() -> {
            db.actionDAO().insertActions(soon, later);
            return null;
        });
        // t2 is returned although its window ends earlier than t1's (180 versus 600); its window
        // starts later (120 versus 60).
        assertEquals("t2", onWorker(() -> db.actionDAO().getLatestActionOfType(HaremApi.LIKE_ACTION)).tag);
        // Returns true when the processor accepts the action. The action is then stored as done,
        // with a doneAt stamp.
        assertTrue(onWorker(() -> db.actionDAO().getThenMarkDone("t1", new HaremActionDao.ActionProcessor() {
            public boolean processAction(HaremAction action) { return true; }
            public void actionWithTagDoesNotExist() { }
        })));
        HaremAction done = onWorker(() -> db.actionDAO().getWTag("t1"));
        assertEquals(HaremAction.STATE_DONE, done.state);
        assertNotNull(done.doneAt);
    }
}
