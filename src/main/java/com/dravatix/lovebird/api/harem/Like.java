/*
 * Records that one user liked another as a row of likes, keyed by the pair liker then liked, so
 * each direction of a pair can exist once. The constructor stamps the current time as the send
 * time.
 */
package com.dravatix.lovebird.api.harem;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * Indices lead with each id, so rows can be found by who liked or by who was liked, optionally
 * ordered by time.
 */
@Entity(tableName = "likes",
        primaryKeys = {"liker_id", "liked_id"},
        indices = {@Index(value = {"liker_id", "liked_id"}),
                @Index(value = {"liker_id", "at"}),
                @Index(value = {"liked_id", "liker_id"}),
                @Index(value = {"liked_id", "at"})})
public class Like {

    @SerializedName("liker_id")
    @NonNull
    @ColumnInfo(name = "liker_id", index = true)
    public String likerID;

    @SerializedName("liked_id")
    @NonNull
    @ColumnInfo(name = "liked_id", index = true)
    public String likedID;

    @SerializedName("extra_data")
    @ColumnInfo(name = "extra_data")
    public String extraData = null;

    @SerializedName("at")
    @ColumnInfo(name = "at", index = true)
    public Date sentAt;

    // Every new instance takes the current time, so re-inserting a like for an existing pair
    // carries a fresh time.
    public Like(String _likerID, String _likedID) {
        this.likerID = _likerID;
        this.likedID = _likedID;
        this.sentAt = new Date();
    }

}
