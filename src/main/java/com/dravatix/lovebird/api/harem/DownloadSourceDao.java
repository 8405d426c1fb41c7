/*
 * Room queries to pick the oldest undownloaded source of a type, insert sources, and flag URLs as
 * downloaded.
 */
package com.dravatix.lovebird.api.harem;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public abstract class DownloadSourceDao {

    /**
     * Many rows may match, but only one source is returned: the first, oldest by timestamp. If
     * nothing matches, the result is null.
     */
    @Query("SELECT * FROM download_sources WHERE `type` = :type AND `is_down` = 0 ORDER BY `timestamp` ASC;")
    abstract DownloadSource getAvailableDownloadSourcesWithType(String type);

    /**
     * IGNORE keeps an existing row, including its is_down flag, when the same URL is inserted
     * again.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void insertSources(DownloadSource... downloadSources);

    @Query("UPDATE download_sources SET `is_down` = 1 WHERE url = :url")
    abstract void markSourceDown(String url);

    @Query("UPDATE download_sources SET `is_down` = 1 WHERE url in (:URLs)")
    abstract void markSourcesDown(String[] URLs);
}
