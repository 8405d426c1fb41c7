/*
 * Holds a cached message template as both a Room row in `message_templates` and a Gson-mapped
 * object. Its id is the primary key, and isUsed marks templates already consumed. cachedAt
 * defaults to the creation time and orders the unused templates newest first in
 * MessageTemplateDao.
 */
package com.dravatix.lovebird.api.harem;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

@Entity(tableName = "message_templates", indices = {@Index(value = {"is_used","cached_at"})})
public class MessageTemplate {

    public static int TYPE_DEFAULT = 1;
    public static int TYPE_NO_PP = 2;
    public static int TYPE_AGGRESSIVE = 3;

    @SerializedName("id")
    @PrimaryKey
    @ColumnInfo(name = "id")
    @NonNull
    public String _id;

    @SerializedName("text")
    @ColumnInfo(name = "text")
    public String messageText;

    @SerializedName("_t")
    @ColumnInfo(name = "_t", index = true)
    public String _type;

    // Room stores this boolean as an integer, so the DAO's `is_used = 0` filter selects templates
    // not yet marked used.
    @SerializedName("is_used")
    @ColumnInfo(name = "is_used", index = true)
    public boolean isUsed = false;

    // The JSON key is cachedAt while the column is cached_at, so SQL queries must use the column
    // name.
    @SerializedName("cachedAt")
    @ColumnInfo(name = "cached_at", index = true)
    public Date cachedAt = new Date();

    @SerializedName("extra_data")
    @ColumnInfo(name = "extra_data")
    public String extraData;

    @Override
    public String toString() {
        return "APIHaremMessageTemplate { id:" + _id + " text:" + messageText + " type:" + _type + " isUsed:" + isUsed + " cachedAt" + cachedAt + "}";
    }
}
