package com.dravatix.lovebird.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravatix.lovebird.R;
import com.dravatix.lovebird.activity.MatchUsersLikedActivity;
import com.dravatix.lovebird.activity.MessageActivity;
import com.dravatix.lovebird.activity.PurchaseCoinActivity;
import com.dravatix.lovebird.activity.SubscriptionOptionsActivity;
import com.dravatix.lovebird.adapter.MatchListAdapter;
import com.dravatix.lovebird.adapter.MessageAdapter;
import com.dravatix.lovebird.api.ApiError;
import com.dravatix.lovebird.api.ApiManager;
import com.dravatix.lovebird.api.CoinInfo;
import com.dravatix.lovebird.api.ConversationMessage;
import com.dravatix.lovebird.api.ConversationTextMessage;
import com.dravatix.lovebird.api.UserProfile;
import com.dravatix.lovebird.api.harem.ConvMessageItem;
import com.dravatix.lovebird.api.harem.HaremApi;
import com.dravatix.lovebird.testing.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ChatTabTest extends AppTest {

    /**
     * Null while the inbox is not laid out or holds no row with the name, so it works inside
     * waitFor.
     */
    private static View inboxRow(Activity main, String name) {
        RecyclerView inbox = main.findViewById(R.id.recycler_view_inbox);
        if (inbox == null)
            return null;
        for (int i = 0; i < inbox.getChildCount(); i++) {
            View row = inbox.getChildAt(i);
            TextView rowName = row.findViewById(R.id.text_view_name);
            if (rowName != null && rowName.getText().toString().equals(name))
                return row;
        }
        return null;
    }

    private Activity conversationWith(String uid, String name) throws Exception {
        Activity main = signedUpMainScreen();
        // The simulated message puts a conversation from that user into the inbox, marked unread.
        simulatedAction(main, uid, HaremApi.MESSAGE_ACTION);
        click(main, R.id.tabChat);
        assertTrue(waitFor(() -> inboxRow(main, name) != null, 20));
        View row = inboxRow(main, name);
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_unread_indicator).getVisibility());
        row.performClick();
        Activity chat = next(main, 20);
        assertTrue(chat instanceof MessageActivity);
        assertEquals(uid, ((MessageActivity) chat).getConversationId());
        return chat;
    }

    private static int bubbles(Activity chat) {
        RecyclerView messages = chat.findViewById(R.id.messageRecyclerView);
        // Counts adapter items, not child views, so bubbles scrolled off screen count too.
        return messages.getAdapter() == null ? 0 : messages.getAdapter().getItemCount();
    }

    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
        click(chat, R.id.buttonSend);
    }

    private static List<ConversationMessage> shown(Activity chat) {
        MessageAdapter adapter = (MessageAdapter) ((RecyclerView) chat.findViewById(R.id.messageRecyclerView)).getAdapter();
        List<ConversationMessage> messages = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++)
            messages.add(adapter.getItem(i));
        return messages;
    }

    @Test
    public void aSentMessageShowsOnceAndTheSimulatedReplyArrives() throws Exception {
        Activity chat = conversationWith("sim003", "Carla");
        // Her first message is the only bubble at first.
        assertTrue(waitFor(() -> bubbles(chat) == 1, 10));
        type(chat, "Hi Carla!");
        // The pending bubble is replaced by the server's echo, which carries the server's id.
        assertTrue(waitFor(() -> shown(chat).size() >= 2 && shown(chat).get(1).getId() != null, 10));
        int mine = 0;
        for (ConversationMessage message : shown(chat))
            if ("Hi Carla!".equals(((ConversationTextMessage) message).getMessage_text()))
                mine++;
        assertEquals(1, mine);

        // Her reply follows; once it is seen she may follow up at random.
        advance(100);
        assertTrue(waitFor(() -> shown(chat).size() >= 3, 20));
        assertEquals(ConversationMessage.OWNER_CONVERSATION_USER, shown(chat).get(2).getOwnerType());
    }

    @Test
    public void pastTheFreeMessagesTheOfferScreenOpens() throws Exception {
        Activity chat = conversationWith("sim003", "Carla");
        for (int i = 1; i <= 3; i++) {
            // Her message plus the i messages sent so far.
            int expected = 1 + i;
            type(chat, "Message " + i);
            assertTrue(waitFor(() -> bubbles(chat) == expected, 10));
        }
        // The three free messages are used up, so this fourth one opens the offer screen.
        type(chat, "One more");
        assertTrue(next(chat, 10) instanceof SubscriptionOptionsActivity);
    }

    @Test
    public void aRefusalForLackOfCoinsOpensTheCoinScreen() throws Exception {
        Activity chat = conversationWith("sim003", "Carla");
        // The free messages and the coins are used up elsewhere (five messages to another user).
        ApiManager api = ApiManager.getInstance(chat);
        // Five messages to sim002 use 3 free messages and 2 × 10 coins, the whole 20.
        for (int i = 0; i < 5; i++) {
            AtomicBoolean sent = new AtomicBoolean();
            api.sendMessage("elsewhere " + i, "sim002", null, UUID.randomUUID().toString(), new ApiManager.MessageSendListener() {
                public void onError(ApiError error) { }
                public void onSuccess(String id, String uid, String message, CoinInfo coinInfo) { sent.set(true); }
            });
            assertTrue(waitFor(sent::get, 10));
        }
        type(chat, "Hi again");
        assertTrue(next(chat, 10) instanceof PurchaseCoinActivity);
        // The refused message leaves no bubble; only her message remains.
        assertEquals(1, bubbles(chat));
    }

    @Test
    public void theLikersScreenListsASimulatedLike() throws Exception {
        Activity main = signedUpMainScreen();
        simulatedAction(main, "sim001", HaremApi.LIKE_ACTION);
        Activity likers = start(new Intent(main, MatchUsersLikedActivity.class));
        RecyclerView list = likers.findViewById(R.id.recycler_view_likers);
        assertTrue(waitFor(() -> list.getChildCount() == 1, 10));
        assertEquals("Anna", ((TextView) list.getChildAt(0).findViewById(R.id.text_liker_name)).getText().toString());
    }

    @Test
    public void aMatchShowsInTheMatchesStrip() throws Exception {
        Activity main = signedUpMainScreen();
        // The simulated user likes the user, and the user likes back.
        simulatedAction(main, "sim001", HaremApi.LIKE_ACTION);
        AtomicBoolean matched = new AtomicBoolean();
        ApiManager.getInstance(main).likeUser("sim001", new ApiManager.LikeActionListener() {
            public void onError(ApiError error) { }
            public void onSuccess(boolean isMatch) { matched.set(isMatch); }
        });
        assertTrue(waitFor(matched::get, 10));
        click(main, R.id.tabChat);
        RecyclerView strip = main.findViewById(R.id.recycler_view_user_matches);
        assertTrue(waitFor(() -> {
            for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
                TextView name = strip.getChildAt(i).findViewById(R.id.txt_name);
                if (name != null && name.getText().toString().startsWith("Anna"))
                    return true;
            }
            return false;
        }, 20));
    }

    @Test
    public void theInboxShowsItsAdRowAboveTheConversations() throws Exception {
        Activity main = signedUpMainScreen();
        simulatedAction(main, "sim003", HaremApi.MESSAGE_ACTION);
        click(main, R.id.tabChat);
        RecyclerView inbox = main.findViewById(R.id.recycler_view_inbox);
        assertTrue(waitFor(() -> inbox.getChildCount() > 0 && inbox.getChildAt(0).findViewById(R.id.ad_text_headline) != null, 20));
        assertEquals("Sample ad", ((TextView) inbox.getChildAt(0).findViewById(R.id.ad_text_headline)).getText().toString());
        assertTrue(waitFor(() -> inboxRow(main, "Carla") != null, 10));
        // A tap while a refresh waits for the next layout opens nothing.
        inbox.getAdapter().notifyDataSetChanged();
        inboxRow(main, "Carla").performClick();
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void olderMessagesPageInWhenScrollingUp() throws Exception {
        Activity main = signedUpMainScreen();
        long start = System.currentTimeMillis() - 3_600_000;
        // Room forbids the main thread, so the inserts run on a worker; get() waits until they are
        // done.
        Executors.newSingleThreadExecutor().submit(() -> {
            for (int i = 0; i < 24; i++)
                HaremApi.getInstance(main).haremDB.conversationDAO().insertMessages(
                        ConvMessageItem.generateLocalTextMessage("sim003", "old " + i, null, new java.util.Date(start + i * 1000)));
        }).get();
        simulatedAction(main, "sim003", HaremApi.MESSAGE_ACTION);
        click(main, R.id.tabChat);
        assertTrue(waitFor(() -> inboxRow(main, "Carla") != null, 20));
        inboxRow(main, "Carla").performClick();
        Activity chat = next(main, 20);
        // The first page holds 20 bubbles.
        assertTrue(waitFor(() -> bubbles(chat) == 20, 10));
        // A fixed pause so the first page settles before scrolling.
        waitFor(() -> false, 1);
        RecyclerView list = chat.findViewById(R.id.messageRecyclerView);
        list.smoothScrollToPosition(0);
        // The 24 older messages page in above hers, in order and once each; she may have followed up.
        assertTrue(waitFor(() -> bubbles(chat) >= 25, 10));
        // The 24 take positions 0 to 23, oldest first.
        for (int i = 0; i < 24; i++)
            assertEquals("old " + i, ((ConversationTextMessage) shown(chat).get(i)).getMessage_text());
    }

    @Test
    public void theMatchesStripNotifiesItsRowsBelowTheLikesHeader() {
        ApiManager api = ApiManager.getInstance(context());
        UserProfile anna = new UserProfile();
        anna.setUid("sim001");
        UserProfile bella = new UserProfile();
        bella.setUid("sim002");
        // A held match whose user is missing stays in the list.
        MatchListAdapter adapter = new MatchListAdapter(new ArrayList<>(List.of(api.new MatchItem(anna, true, new java.util.Date(1000)),
                api.new MatchItem(null, true, null))), context());
        // With no unseen likes, only the header sits above the matches.
        adapter.setUnseenLikeCount(0);
        List<String> notified = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { notified.add("inserted " + start); }
        });
        adapter.mergeMatches(new ArrayList<>(List.of(api.new MatchItem(bella, false, new java.util.Date(2000)))), false);
        // Bella's later date puts her first among the matches, below the header at position 0, so
        // the insert is reported at 1.
        assertEquals(List.of("inserted 1"), notified);
    }
}
