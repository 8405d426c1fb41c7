/*
 * Room access to the likes table. In userLikeTransaction, one transaction reads both directions of
 * a pair, writes the new like, then tells the caller through LikeCallback whether the pair matches
 * and whether the like is new. The other queries count and page likes a user received, newest
 * first.
 */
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
public abstract class LikeDao {

    @Ignore
    private static final String TAG = "APIHaremLikeDAO";

    public interface LikeCallback {
        /**
         * Like already existed.
         */
        void alreadyExisted();

        /**
         * A like was successfully sent.
         *
         * @param isMatch true if resulted in a match, false if not.
         */
        void sentLike(boolean isMatch);

        /**
         * Like was successfully matched.
         */
        void addMatchRecord();
    }

    /**
     * REPLACE overwrites the row for an existing pair, so liking again updates its at time.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertLikes(Like... likes);

    @Delete
    public abstract void Delete(Like[] likesToDelete);

    @Query("SELECT * FROM likes WHERE liker_id = :likerID and liked_id = :likedID;")
    public abstract Like getLike(String likerID, String likedID);

    @Transaction
    public void userLikeTransaction(final String likerID, final String likedID, final LikeCallback callback) {
        // Both reads happen before the insert, so like1 shows whether this like existed before
        // this call.
        Like like1 = getLike(likerID, likedID);
        Like like2 = getLike(likedID, likerID);
        Like newLike = new Like(likerID, likedID);

        boolean isMatch = false;
        insertLikes(newLike);
        // A like in the other direction makes a match. If B already liked A and A now likes B,
        // addMatchRecord runs and then sentLike(true). addMatchRecord fires on every call while
        // that reverse like exists, even on a repeat.
        if (like2 != null) {
            isMatch = true;
            CommonUtils.logVerbose(TAG,"userLikeTransaction is a match");
            callback.addMatchRecord();
        }

        // A repeat like reports alreadyExisted instead of sentLike, although the row was still
        // replaced above with a new time.
        if (like1 != null) {
            callback.alreadyExisted();
            CommonUtils.logVerbose(TAG,"userLikeTransaction already exists");
        } else {
            callback.sentLike(isMatch);
        }


    }

    @Query("SELECT COUNT(*) FROM likes WHERE liked_id = :liked")
    public abstract int totalLikerCount(String liked);


    @Query("SELECT COUNT(*) FROM likes WHERE liked_id = :liked and `at` > :dateLastSeen")
    public abstract int likerAfterDateCount(String liked, Date dateLastSeen);

    @Query("SELECT * FROM likes WHERE liked_id = :liked ORDER BY `at` DESC LIMIT :limit")
    public abstract Like[] getLikesOfUser(String liked, int limit);

    /**
     * For paging, pass the at of the oldest like shown to get the next older page. Likes with
     * exactly that time are excluded by the strict less-than.
     */
    @Query("SELECT * FROM likes WHERE liked_id = :liked and `at` < :date ORDER BY `at` DESC LIMIT :limit")
    public abstract Like[] getLikesOfUserBefore(String liked, int limit, Date date);

    /**
     * The pair is the primary key, so at most two rows come back, one per direction, newest first.
     */
    @Query("SELECT * FROM likes WHERE(liked_id = :uid1 AND liker_id = :uid2) OR (liked_id = :uid2 AND liker_id = :uid1)" +
            "ORDER BY `at` DESC;")
    public abstract Like[] getLikesBetweenUsers(String uid1, String uid2);

}
