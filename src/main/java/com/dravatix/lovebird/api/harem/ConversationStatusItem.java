/*
 * Stores a conversation status as a Room row in conv_statuses. A few fields are kept as columns
 * for querying, and the whole status object is kept as JSON in rawData. The converting constructor
 * copies id, update time, seen flag and last message id out of a ConversationStatus, then
 * serializes the full object. getAPIConversationStatus parses that JSON back.
 */
package com.dravatix.lovebird.api.harem;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

import com.dravatix.lovebird.api.ConversationStatus;
import com.dravatix.lovebird.utilities.CommonUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

/**
 * The composite index on is_seen then timestamp serves lookups that filter on seen state and then
 * order or range on time.
 */
@Entity(tableName = "conv_statuses",
        indices = {@Index(value = {"is_seen", "timestamp"})})
public class ConversationStatusItem {

    @Ignore
    private static final String TAG = "APIConvStatusItem";

    @SerializedName("id")
    @NonNull
    @ColumnInfo(name = "id", index = true)
    @PrimaryKey
    public String id;

    @SerializedName("timestamp")
    @ColumnInfo(name = "timestamp", index = true)
    public Date timestamp;

    @SerializedName("is_seen")
    @ColumnInfo(name = "is_seen")
    public boolean isSeen;

    @SerializedName("from_server")
    @ColumnInfo(name = "from_server")
    public boolean isFromServer = false;

    @SerializedName("rawData")
    @ColumnInfo(name = "rawData")
    public String rawData;

    @SerializedName("last_message_id")
    @ColumnInfo(name = "last_message_id")
    public String lastMessageID = null;

    // The status is built unseen and wrapped with fromServer false, so the row is marked as made
    // locally.
    public static ConversationStatusItem generateLocalConversationStatus(String convID, String lastMessageID, String lastMessageText, Date timestamp) {
        ConversationStatus conversationStatus = new ConversationStatus(
                convID, timestamp, false, lastMessageText, lastMessageID
        );
        return new ConversationStatusItem(conversationStatus, false);
    }

    // Leaves every field at its default, so id, the non-null primary key, is null until it is set.
    public ConversationStatusItem() {

    }

    // Only these four values become columns. The rest of the status lives only inside rawData, so
    // queries cannot filter on it.
    public ConversationStatusItem(final ConversationStatus cst, final boolean fromServer) {
        this.id = cst.getId();
        this.timestamp = cst.getUpdatedAt();
        this.isSeen = cst.isSeen();
        this.isFromServer = fromServer;
        this.lastMessageID = cst.getLastMessageID();

        this.rawData = CommonUtils.toJson(cst);
    }

    // Returns null when rawData is null, as on a row made with the empty constructor and never
    // filled.
    public ConversationStatus getAPIConversationStatus() {
        if (this.rawData == null) return null;

        // Get rich data
        return CommonUtils.fromJson(this.rawData, new TypeToken<ConversationStatus>() {}.getType());
    }
}
