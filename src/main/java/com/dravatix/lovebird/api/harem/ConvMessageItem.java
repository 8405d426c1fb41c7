/*
 * Maps one conversation message to a row of the conv_messages table, keeping owner, type,
 * template, timestamp, the other user and the conversation id as columns and the whole message as
 * a JSON string in rawData. Rows come from an existing ConversationMessage through the
 * four-argument constructor, or from generateLocalTextMessage, which first builds a new text
 * message locally. In both of those paths the message is serialized with CommonUtils.toJson after
 * its column values are taken, so rawData matches the columns when the row is made.
 */
package com.dravatix.lovebird.api.harem;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.dravatix.lovebird.api.ConversationData;
import com.dravatix.lovebird.api.ConversationMessage;
import com.dravatix.lovebird.api.ConversationTextMessage;
import com.dravatix.lovebird.utilities.CommonUtils;

import java.util.Date;
import java.util.UUID;

import com.google.gson.annotations.SerializedName;

/**
 * The composite index on (user_id, timestamp) lets queries pick one other user's messages and
 * order or range them by time without scanning the table.
 */
@Entity(indices = @Index({"user_id", "timestamp"}), tableName = "conv_messages")
public class ConvMessageItem {
    @Ignore
    private static final String TAG = "APIConvMsgItem";

    // Each field carries the same name twice: @SerializedName gives the name used when the object is
    // serialized as a whole, and @ColumnInfo gives the database column. The two names differ for
    // conv_id and user_id.
    @SerializedName("from_server")
    @ColumnInfo(name = "from_server")
    public boolean isFromServer = false;

    @SerializedName("conversationID")
    @ColumnInfo(name = "conv_id")
    public String conversationID = null;

    // Primary key of the row, so it must be non-null before the row is stored.
    @SerializedName("id")
    @NonNull
    @ColumnInfo(name = "id")
    @PrimaryKey
    public String messageID;

    @SerializedName("timestamp")
    @ColumnInfo(name = "timestamp")
    public Date timestamp;

    @SerializedName("other_user_id")
    @ColumnInfo(name = "user_id")
    public String otherUserID;

    @SerializedName("owner")
    @ColumnInfo(name = "owner")
    public int ownerType;

    @SerializedName("type")
    @ColumnInfo(name = "type")
    public int messageType;

    @SerializedName("templateID")
    @ColumnInfo(name = "temp_id", index = true)
    public String templateID;

    @SerializedName("rawData")
    @ColumnInfo(name = "rawData")
    public String rawData;


    // Builds a message the local user is sending: a fresh random UUID becomes the id, the text and
    // template go into a ConversationData, and that data is wrapped in a ConversationTextMessage
    // with OWNER_CONVERSATION_USER and TYPE_TEXT_MESSAGE. The returned row has isFromServer false
    // and conversationID null.
    public static ConvMessageItem generateLocalTextMessage(String otherUserId,
                                                       String messageText,
                                                       String messageTemplate,
                                                       Date messageTimestamp) {
        String randomMessageId;
        ConversationTextMessage generalMessage;
        ConversationData textMessageData;
        String rawData;

        randomMessageId = UUID.randomUUID().toString();

        textMessageData = new ConversationData();

        textMessageData.setMsg_text(messageText);

        textMessageData.setTemplateID(messageTemplate);

        // The same random id is passed for both of the first two arguments, and the text is passed
        // again after the data object.
        generalMessage = new ConversationTextMessage(randomMessageId,
                randomMessageId, messageTimestamp, ConversationMessage.OWNER_CONVERSATION_USER,
                ConversationMessage.TYPE_TEXT_MESSAGE, textMessageData, messageText);

        // Serialized only after the data object holds the text and template, so both appear in
        // rawData.
        rawData = CommonUtils.toJson(generalMessage);

        return new ConvMessageItem(
                randomMessageId,
                false,
                messageTimestamp,
                otherUserId,
                null,
                ConversationMessage.OWNER_CONVERSATION_USER,
                ConversationMessage.TYPE_TEXT_MESSAGE,
                messageTemplate,
                rawData
        );
    }

    // No-argument constructor lets Room create the object and then assign the public fields.
    public ConvMessageItem() { }

    // Copies the arguments as given; messageDataJSON becomes rawData and is not checked against
    // the other values.
    public ConvMessageItem(@NonNull String messageID,
                           boolean isFromServer,
                           Date timestamp,
                           String otherUserID,
                           String conversationID,
                           int ownerType,
                           int messageType,
                           String templateID,
                           String messageDataJSON) {
        this.messageID = messageID;
        this.isFromServer = isFromServer;
        this.timestamp = timestamp;
        this.otherUserID = otherUserID;
        this.conversationID = conversationID;
        this.ownerType = ownerType;
        this.messageType = messageType;
        this.templateID = templateID;
        this.rawData = messageDataJSON;
    }

    // Wraps a message built elsewhere: id, timestamp, owner and type come from the message, while
    // the other user, conversation id and server flag come from the caller.
    public ConvMessageItem(ConversationMessage cMessage,
                           String otherUserID,
                           String conversationID,
                           boolean isFromServer) {
        this.messageID = cMessage.getId();
        this.isFromServer = isFromServer;
        this.timestamp = cMessage.getTimestamp();
        this.otherUserID = otherUserID;
        this.conversationID = conversationID;
        this.ownerType = cMessage.getOwnerType();
        this.messageType = cMessage.getType();


        // A message without a data object gets a null templateID instead of failing.
        ConversationData conversationData = cMessage.getApiConversationData();
        if(conversationData == null) {
            this.templateID = null;
        } else {
            this.templateID = conversationData.getTemplateID();
        }
        // The whole message is serialized, so fields that have no column of their own are still
        // kept in rawData.
        this.rawData = CommonUtils.toJson(cMessage);
    }
}
