/*
 * Room DAO over two tables, conv_messages and conv_statuses. Generated queries read, insert and
 * delete rows, while the hand-written @Transaction methods combine them. addNewLocalMessage stores
 * a message and its status together, then notifies. insertStatusesTransaction asks a StatusLookup
 * about each incoming status before one bulk replace. markConversationSeen and
 * markConversationUnseen share setSeen, which reads a status, rewrites its JSON and sets the flag
 * column through the two helper queries.
 */
package com.dravatix.lovebird.api.harem;

import androidx.room.Dao;
import androidx.room.Ignore;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.dravatix.lovebird.api.ConversationStatus;
import com.dravatix.lovebird.utilities.CommonUtils;

import java.util.Date;

/**
 * Conversation messages and the status of each conversation. A status is keyed by the other user's
 * id; its rawData holds the whole ConversationStatus, so the seen flag is kept in both places.
 */
@Dao
public abstract class ConversationDao {

    @Ignore
    private static final String TAG = "APIConversationDAO";

    /**
     * Called by addNewLocalMessage after both inserts but still inside the transaction, with the
     * message and status just stored.
     */
    public interface MessageNotifier {
        void sendNotificationsFor(ConvMessageItem convMessageItem, ConversationStatusItem conversationStatus);
    }

    /**
     * Given a status id, which is the other user's id, returns the id of the message last seen
     * there, or null when none is known; null leaves the status unchanged.
     */
    public interface StatusLookup {
        String lastSeenMessageIDFor(String other_uid);
    }

    /**
     * Writes is_seen and rawData in one statement so the column and the JSON cannot disagree;
     * setSeen passes JSON that already has the matching seen value.
     */
    @Query("UPDATE conv_statuses SET `is_seen` = 1, `rawData` = :newJSON WHERE `id` = :id")
    abstract void _markConversationSeenHelper(String id, String newJSON);

    @Query("UPDATE conv_statuses SET `is_seen` = 0, `rawData` = :newJSON WHERE `id` = :id")
    abstract void _markConversationUnseenHelper(String id, String newJSON);

    @Query("DELETE FROM `conv_messages`;")
    public abstract void deleteAllMessages();

    @Query("DELETE FROM `conv_statuses`;")
    public abstract void deleteAllStatuses();

    /**
     * The offset parameter acts as a row limit with newest first: 20 returns at most the 20 latest
     * messages of that user.
     */
    @Query("SELECT * FROM conv_messages WHERE `user_id` = :userID ORDER BY `timestamp` DESC LIMIT :offset;")
    public abstract ConvMessageItem[] getMessages(String userID, int offset);

    /**
     * For paging, pass the timestamp of the oldest message already loaded; the strict less-than
     * keeps that boundary row out of the next page.
     */
    @Query("SELECT * FROM conv_messages WHERE `user_id` = :userID and `timestamp` < :before ORDER BY `timestamp` DESC LIMIT :offset;")
    public abstract ConvMessageItem[] getMessagesBefore(String userID, int offset, Date before);

    /**
     * Oldest first and at most 20, only rows with from_server equal to 0.
     */
    @Query("SELECT * FROM conv_messages WHERE `user_id` = :userID and `from_server` = 0 ORDER BY `timestamp` LIMIT 20;")
    public abstract ConvMessageItem[] getNonServerMessages(String userID);

    @Query("SELECT * FROM conv_statuses WHERE `id` = :convID")
    public abstract ConversationStatusItem getStatus(String convID);

    /**
     * As with messages, offset caps the number of rows returned, newest first.
     */
    @Query("SELECT * FROM conv_statuses ORDER BY `timestamp` DESC LIMIT :offset;")
    public abstract ConversationStatusItem[] getStatuses(int offset);

    @Query("SELECT * FROM conv_statuses WHERE `timestamp` < :before ORDER BY `timestamp` DESC LIMIT :offset;")
    public abstract ConversationStatusItem[] getStatusesBefore(int offset, Date before);

    /**
     * Counts by the is_seen column, not by the seen value inside rawData.
     */
    @Query("SELECT COUNT(`id`) FROM conv_statuses WHERE `is_seen` = 0;")
    public abstract int getUnseenStatusCount();

    /**
     * REPLACE overwrites any row with the same primary key, so re-inserting a message replaces it
     * rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertMessages(ConvMessageItem... messages);

    /**
     * REPLACE also means a re-inserted status takes the seen flag of the new item, discarding
     * whatever the stored row had.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertStatuses(ConversationStatusItem... statuses);

    @Query("SELECT * FROM conv_statuses ORDER BY `timestamp` DESC;")
    public abstract ConversationStatusItem[] getStatuses();

    /**
     * Stores a message that a simulated user sends to the local user, with an unseen status of
     * that conversation, then lets the notifier tell the app.
     */
    @Transaction
    public boolean addNewLocalMessage(String toUserID, String messageText, String templateID, MessageNotifier notifier) {
        // One Date is shared so the message and its status carry the same timestamp.
        Date now = new Date();
        ConvMessageItem message = ConvMessageItem.generateLocalTextMessage(toUserID, messageText, templateID, now);
        // The status is built from the new message's id and text, linking it to the message
        // inserted just before.
        ConversationStatusItem status = ConversationStatusItem.generateLocalConversationStatus(toUserID, message.messageID, messageText, now);
        insertMessages(message);
        insertStatuses(status);
        // The notifier is optional; when given, it runs before the transaction commits.
        if (notifier != null)
            notifier.sendNotificationsFor(message, status);
        // Every path that reaches this point returns true.
        return true;
    }

    /**
     * Stores statuses from the server. A status whose last message is the one the user last saw
     * in that conversation is stored as seen.
     */
    @Transaction
    public void insertStatusesTransaction(StatusLookup statusLookup, ConversationStatusItem... statuses) {
        for (ConversationStatusItem status : statuses) {
            String lastSeen = statusLookup.lastSeenMessageIDFor(status.id);
            // Only statuses not already seen whose last message matches the last seen id are
            // changed; a null lookup result never matches.
            if (lastSeen != null && lastSeen.equals(status.lastMessageID) && !status.isSeen) {
                ConversationStatus conversationStatus = status.getAPIConversationStatus();
                status.isSeen = true;
                // When rawData cannot be turned into a ConversationStatus, only the isSeen flag is
                // set and rawData is stored as received.
                if (conversationStatus != null) {
                    conversationStatus.setSeen(true);
                    status.rawData = CommonUtils.toJson(conversationStatus);
                }
            }
        }
        // Every status is inserted, changed or not, in one call.
        insertStatuses(statuses);
    }

    /**
     * @return true only when an unseen conversation was marked seen.
     */
    @Transaction
    public boolean markConversationSeen(String convID) {
        return setSeen(convID, true);
    }

    /**
     * @return true only when a seen conversation was marked unseen.
     */
    @Transaction
    public boolean markConversationUnseen(String convID) {
        return setSeen(convID, false);
    }

    /**
     * Returns false when there is no such status, when it is already in the wanted state, or when
     * rawData yields no ConversationStatus. For example, an unseen row with seen=true is read, its
     * JSON is flipped, and the seen helper runs, returning true.
     */
    private boolean setSeen(String convID, boolean seen) {
        ConversationStatusItem item = getStatus(convID);
        // The state check makes repeated calls no-ops that return false.
        if (item == null || item.isSeen == seen)
            return false;
        ConversationStatus status = item.getAPIConversationStatus();
        // Returning here leaves the row untouched, so the flag and the JSON are never updated
        // apart.
        if (status == null)
            return false;
        status.setSeen(seen);
        if (seen)
            _markConversationSeenHelper(convID, CommonUtils.toJson(status));
        else
            _markConversationUnseenHelper(convID, CommonUtils.toJson(status));
        return true;
    }
}
