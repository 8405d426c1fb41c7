/*
 * Defines the Room row for the `matches` table, which Gson also maps to JSON by the same names.
 * There is one row per other user, keyed by otherUserID, with the match time in the indexed `at`
 * column and optional extra data.
 */
package com.dravatix.lovebird.api.harem;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "matches", indices = {@Index(value = {"otherUserID","at"})})
public class MatchEntity {

    // New instances are stamped with the current time; when MatchDaoImpl loads a row, it replaces
    // matchAt with the stored date.
    public MatchEntity(@NonNull String otherUserID, String extraData){
        this.otherUserID = otherUserID;
        this.extraData = extraData;
        this.matchAt = new Date();
    }

    @SerializedName("otherUserID")
    @PrimaryKey
    @ColumnInfo(name = "otherUserID")
    @NonNull
    public String otherUserID;

    @SerializedName("at")
    @ColumnInfo(name = "at", index = true)
    @NonNull
    public Date matchAt;

    @SerializedName("extra_data")
    @ColumnInfo(name = "extra_data")
    public String extraData = null;
}
