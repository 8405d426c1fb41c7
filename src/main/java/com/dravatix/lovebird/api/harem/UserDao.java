package com.dravatix.lovebird.api.harem;

import androidx.room.Dao;
import androidx.room.Ignore;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

/**
 * The simulated users. `order` is each user's place in the feed; process_state 1 marks a user that
 * no simulated action has been planned for yet, 2 one that has been handed over for processing.
 */
@Dao
public abstract class UserDao {

    @Ignore
    private static final String TAG = "APIHaremUserDAO";

    public interface UserProcessCallback {
        /**
         * Gets the users that are up for processing and returns the ids of those it processed.
         */
        String[] processUsers(ApiHaremUser[] users);
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertUsers(ApiHaremUser... users);

    @Query("DELETE FROM `users`;")
    public abstract void deleteAllUsers();

    /**
     * Returns the number of rows changed; ids with no user are skipped.
     */
    @Query("UPDATE users SET `process_state` = 2 WHERE `id` in (:listOfUserIds)")
    public abstract int markUsersProcessed(String[] listOfUserIds);

    @Query("SELECT * FROM users WHERE `id` = :userID;")
    public abstract ApiHaremUser getUserFromID(String userID);

    /**
     * The highest positive order, taken from the first row of the descending list.
     */
    @Query("SELECT `order` FROM users WHERE `order` > 0 ORDER BY `order` DESC;")
    public abstract int lastOrder();

    /**
     * Users with order 0 or less are never loaded, whatever afterOrder is. Ascending order gives
     * the next count users after afterOrder.
     */
    @Query("SELECT * FROM users WHERE `process_state` = 1 and `order` > :afterOrder and `order` > 0 ORDER BY `order` ASC LIMIT :count;")
    public abstract ApiHaremUser[] loadXNonProcessedUsers(int count, int afterOrder);

    @Query("SELECT * FROM users WHERE `order` > :afterOrder and `order` > 0 ORDER BY `order` ASC LIMIT :count;")
    public abstract ApiHaremUser[] loadXUsers(int count, int afterOrder);

    /**
     * COUNT yields a single row, so LIMIT :count does not cap the number; this counts every
     * unprocessed user after afterOrder.
     */
    @Query("SELECT COUNT(`id`) FROM users WHERE `process_state` = 1 and `order` > :afterOrder and `order` > 0 ORDER BY `order` ASC LIMIT :count;")
    public abstract int numberOfNonProcessedUsersAhead(int count, int afterOrder);

    @Query("UPDATE users SET `extra_data` = :extraData WHERE `id` = :userID")
    public abstract void updateUserProfile(String userID, String extraData);

    @Query("SELECT `order` FROM users WHERE `id` = :userID;")
    public abstract int getUserOrder(String userID);

    @Query("SELECT * FROM users WHERE `process_state` = 1 and `flow_code` in (:flowCodes) and `order` > :after and `order` > 0 ORDER BY `order` ASC LIMIT :count;")
    public abstract ApiHaremUser[] loadXNonProcessedUsers(int count, int after, String[] flowCodes);

    /**
     * Rows come in the database's order, not the order of ids.
     */
    @Query("SELECT * FROM users WHERE `id` in (:ids);")
    public abstract ApiHaremUser[] getUsersWithRandomOrderByID(String[] ids);

    @Query("SELECT COUNT(`id`) FROM users WHERE `process_state` = 1 and `flow_code` in (:flowCodes) and `order` > :afterOrder and `order` > 0 ORDER BY `order` ASC LIMIT :count;")
    public abstract int numberOfNonProcessedUsersAhead(int count, int afterOrder, String[] flowCodes);

    /**
     * Hands the next unprocessed users after afterOrder to the callback and marks the ones it
     * returns as processed, in one transaction.
     */
    @Transaction
    public void userProcessHelper(int count, int afterOrder, UserProcessCallback processCallback) {
        // The callback sees the users inside the transaction. Only the ids it returns move to
        // state 2; the rest stay at 1 and are offered again on the next call.
        String[] processed = processCallback.processUsers(loadXNonProcessedUsers(count, afterOrder));
        // Null or empty means nothing was processed, and no UPDATE with an empty id list is run.
        if (processed != null && processed.length > 0)
            markUsersProcessed(processed);
    }

    /**
     * The same as userProcessHelper, for users with one of the given flow codes only.
     */
    @Transaction
    public void userProcessHelper(int count, int afterOrder, String[] flowCodes, UserProcessCallback processCallback) {
        String[] processed = processCallback.processUsers(loadXNonProcessedUsers(count, afterOrder, flowCodes));
        if (processed != null && processed.length > 0)
            markUsersProcessed(processed);
    }
}
