package com.dravatix.lovebird.api.harem;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Ignore;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.Date;

import com.dravatix.lovebird.utilities.CommonUtils;

@Dao
public abstract class HaremActionDao {

    @Ignore
    private final String TAG = "APIHaremActionDAO";

    /**
     * The tag is the primary key, so this yields at most one action.
     */
    @Query("SELECT * FROM actions WHERE `tag` = :tag;")
    public abstract HaremAction getWTag(String tag);

    /**
     * State 1 means scheduled. Only the first row is returned, the one that starts latest.
     */
    @Query("SELECT * FROM actions WHERE `type` = :actionType and `state` = 1 ORDER BY `schedule_start` DESC, `schedule_end` DESC;")
    public abstract HaremAction getLatestActionOfType(String actionType);

    /**
     * In SQLite, NULLs sort lowest, so with DESC, actions that were never given a done time come
     * last.
     */
    @Query("SELECT * FROM actions ORDER BY `done_at` DESC LIMIT 1;")
    public abstract HaremAction lastActionDone();

    @Query("SELECT * FROM actions ORDER BY `schedule_end` DESC LIMIT 1;")
    public abstract HaremAction lastActionScheduled();

    @Query("SELECT * FROM actions WHERE `type` = :type ORDER BY `done_at` DESC LIMIT 1;")
    public abstract HaremAction lastActionDoneOfType(String type);

    @Query("SELECT * FROM actions WHERE `harem_user_id` = :uid ORDER BY `done_at` DESC;")
    public abstract HaremAction[] getActionsRelatingToUser(String uid);

    @Query("SELECT Count(`tag`) FROM actions WHERE `type` = :type and `state` = 2;")
    public abstract int getHowManyActionsDoneOfType(String type);

    @Query("SELECT Count(`tag`) FROM actions WHERE `type` = :type and `state` = 1;")
    public abstract int getHowManyActionsScheduledOfType(String type);

    @Query("SELECT Count(`tag`) FROM actions WHERE `harem_user_id` = :haremUserID and `type` = :type and `state` = 2;")
    public abstract int getHowManyActionsDoneByHaremUserOfType(String haremUserID, String type);

    @Query("SELECT Count(`tag`) FROM actions WHERE `harem_user_id` = :haremUserID and `type` = :type and (`state` = 1 or `state` = 2 );")
    public abstract int getHowManyActionsScheduledOrDoneByHaremUserOfType(String haremUserID, String type);

    /**
     * These deletes return the number of rows removed.
     */
    @Query("DELETE FROM actions WHERE `harem_user_id` = :haremUserID and `type` = :givenType")
    public abstract int deleteAllActionsOfHaremUserWithType(String haremUserID, String givenType);

    @Query("DELETE FROM actions WHERE `harem_user_id` = :haremUserID and `type` != :givenType")
    public abstract int deleteAllActionsOfHaremUserExceptOfType(String haremUserID, String givenType);

    @Query("DELETE FROM actions WHERE `harem_user_id` = :haremUserID;")
    public abstract int deleteAllActionsOfHaremUser(String haremUserID);

    /**
     * This overload leaves done_at unchanged, so such rows keep their previous value, which may be
     * null.
     */
    @Query("UPDATE actions SET `state` = 2 WHERE `tag` = :tag")
    public abstract void markActionDone(String tag);

    @Query("UPDATE actions SET `state` = 2, `done_at` = :doneAt WHERE `tag` = :tag")
    public abstract void markActionDone(String tag, Date doneAt);

    /**
     * Inserting an existing tag replaces the whole row, including its state.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract public void insertActions(HaremAction... actions);

    @Delete
    abstract public void deleteAction(HaremAction action);

    public interface ActionProcessor {
        /**
         * @param action Perform the given Harem Action
         * @return True if successfully processed, False if not
         */
        boolean processAction(HaremAction action);

        /**
         * Called when there is no such action to perform
         */
        void actionWithTagDoesNotExist();
    }

    /**
     * In a transaction, get an action, then perform a func on it,
     * and then if the result is true then mark it as done.
     * If action with the tag not found, the func will not be performed.
     *
     * @param tag              Tag of the action to process
     * @param actionProcessor Processor that handles the action
     * @return true if no action with the tag exists, else the result of processAction
     */
    @Transaction
    public boolean getThenMarkDone(String tag, final ActionProcessor actionProcessor) {
        boolean success = false;

        // Get action
        HaremAction action = this.getWTag(tag);

        if (action == null) {
            actionProcessor.actionWithTagDoesNotExist();
            // A missing tag counts as success, so callers do not retry it.
            return true;
        }

        // Process action
        try {
            success = actionProcessor.processAction(action);
        } catch (Exception e) {
            CommonUtils.logException(TAG, "failed to processAction", e);
        }

        // If success, mark done
        if (success) {
            this.markActionDone(tag, new Date());
        }

        return success;
    }
}
