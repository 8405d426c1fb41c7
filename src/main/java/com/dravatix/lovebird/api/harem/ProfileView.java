/*
 * Room row recording that one user viewed another at a given time, plus an extra data string. The
 * key is (viewer_id, viewed_id, at) and viewAt is set at construction. Repeat views of the same
 * pair are therefore kept as separate rows, except when two views store the same timestamp. The
 * two composite indexes serve lookups that start from either user.
 */
package com.dravatix.lovebird.api.harem;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@Entity
(
        tableName = "profile_views",
        primaryKeys={"viewer_id", "viewed_id", "at"},
        indices = {@Index({"viewer_id", "viewed_id", "at"}), @Index({"viewed_id", "viewer_id", "at"})}
)
public class ProfileView {
    @ColumnInfo(name = "viewer_id", index = true)
    @SerializedName("viewer_id")
    public @NonNull String viewerID;

    @ColumnInfo(name = "viewed_id", index = true)
    @SerializedName("viewed_id")
    public @NonNull String viewedID;

    @ColumnInfo(name = "at", index = true)
    @SerializedName("at")
    public @NonNull Date viewAt;

    @ColumnInfo(name = "extra_data")
    @SerializedName("extra_data")
    public String extraData;

    public ProfileView(@NonNull String viewerID, @NonNull String viewedID, String extraData) {
        this.viewerID = viewerID;
        this.viewedID = viewedID;
        this.extraData = extraData;
        this.viewAt = new Date();
    }
}
