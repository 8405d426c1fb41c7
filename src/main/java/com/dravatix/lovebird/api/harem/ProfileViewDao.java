/*
 * Declares the profile_views queries that ProfileViewDaoImpl implements.
 */
package com.dravatix.lovebird.api.harem;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.Date;

@Dao
public interface ProfileViewDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertViews(ProfileView... users);

    /**
     * Returns the newest views first. Passing the oldest returned `at` to getViewsOfUserBefore
     * fetches the next page, because its comparison is strict.
     */
    @Query("SELECT * FROM profile_views WHERE viewed_id = :viewedID ORDER BY `at` DESC LIMIT :limit")
    ProfileView[] getViewsOfUser(String viewedID, int limit);

    /**
     * Counts views strictly newer than dateLastSeen; a view stored at exactly that time is not
     * counted.
     */
    @Query("SELECT COUNT(*) FROM profile_views WHERE viewed_id = :viewedID and `at` > :dateLastSeen;")
    int viewsOfUserAfterDateCount(String viewedID, Date dateLastSeen);

    @Query("SELECT * FROM profile_views WHERE viewed_id = :viewedID and `at` < :date ORDER BY `at` DESC LIMIT :limit")
    ProfileView[] getViewsOfUserBefore(String viewedID, int limit, Date date);

    /**
     * Matches views in both directions between the two users, newest first.
     */
    @Query("SELECT * FROM profile_views WHERE ((viewed_id = :normalUserID and viewer_id = :otherUserID) OR" +
            "(viewed_id = :otherUserID and viewer_id = :normalUserID)) " +
            "ORDER BY `at` DESC")
    ProfileView[] getViewsBetweenUsers(String normalUserID, String otherUserID);

}
