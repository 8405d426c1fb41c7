/*
 * Declares the Room operations on the `matches` table that MatchDaoImpl carries out. These are an
 * insert-or-replace of a MatchEntity, listings newest first (all matches, or only those strictly
 * after or strictly before a date) and a count of matches strictly after a date.
 */
package com.dravatix.lovebird.api.harem;

import androidx.room.Dao;
import androidx.room.Ignore;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.Date;

@Dao
public abstract class MatchDao {

    @Ignore
    private static final String TAG = "APIHaremLikeDAO";

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertMatch(MatchEntity match);

    @Query("SELECT * FROM matches WHERE `at` > :after ORDER BY `at` DESC;")
    public abstract MatchEntity[] getMatchesOfUserAfter(Date after);

    @Query("SELECT * FROM matches ORDER BY `at` DESC;")
    public abstract MatchEntity[] getMatchesOfUser();
    @Query("SELECT * FROM matches WHERE `at` < :date ORDER BY `at` DESC;")
    public abstract MatchEntity[] getMatchesOfUserBefore(Date date);

    @Query("SELECT COUNT(*) FROM matches WHERE `at` > :dateLastSeen;")
    public abstract int matchesAfterDateCount(Date dateLastSeen);
}
