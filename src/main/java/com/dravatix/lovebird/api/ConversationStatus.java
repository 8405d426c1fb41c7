/*
 * Holds the summary of one conversation: an id, whether its latest message was seen, and that
 * message's id, text and timestamp. Instances come from the field constructor or from a loosely
 * typed map, usually through fromObjectArray. That method turns a list of decoded maps into an
 * array and drops any entry it cannot read. The @SerializedName fields use camel-case keys, while
 * the map constructor reads different, snake-case keys.
 */
package com.dravatix.lovebird.api;

import com.google.gson.annotations.SerializedName;
import com.dravatix.lovebird.utilities.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ConversationStatus {
    private final static String TAG = "APIConversationStatus";


    @SerializedName("conversation_id")
    private String conversation_id = null;
    @SerializedName("id")
    private String id = null;
    @SerializedName("updatedAt")
    private Date updatedAt = null;
    /**
     * Defaults to true, so a map without "is_seen" reads as already seen.
     */
    @SerializedName("isSeen")
    private boolean isSeen = true;
    @SerializedName("lastMessageText")
    private String lastMessageText = null;
    @SerializedName("lastMessageID")
    private String lastMessageID = null;

    /**
     * Leaves conversation_id null; it can be set afterwards through setConversation_id.
     */
    public ConversationStatus(String id, Date updatedAt, boolean isSeen, String lastMessageText, String lastMessageID) {
        this.id = id;
        this.updatedAt = updatedAt;
        this.isSeen = isSeen;
        this.lastMessageText = lastMessageText;
        this.lastMessageID = lastMessageID;
    }

    public String getId() {
        return id;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public void setId(String tmp_id) {
        id = tmp_id;
    }

    public void setLastMessageID(String lastMessageID) {
        this.lastMessageID = lastMessageID;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    public void setSeen(boolean seen) {
        isSeen = seen;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getLastMessageID() {
        return lastMessageID;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    @Override
    public String toString() {
        // Omits lastMessageID and conversation_id, and prints null fields as null.
        return "APIConversationStatus "+"{"+" id:" + (id == null ? "null" : id)+", isSeen:"+isSeen+
                ", updatedAt:" + (updatedAt == null ? "null" : updatedAt)+
                ", lastMessageText:" + (lastMessageText == null ? "null" : lastMessageText)+" "+"}";

    }

    @SuppressWarnings("unchecked")
    public static ConversationStatus[] fromObjectArray(ArrayList<Object> conversationStatuses) {
        ArrayList<ConversationStatus> newConversationStatuses = new ArrayList<>();
        for (Object in : conversationStatuses) {
            try {
                HashMap<String, Object> item = (HashMap<String, Object>)in;
                ConversationStatus conversationStatus = new ConversationStatus(item);
                newConversationStatuses.add(conversationStatus);
            } catch (Exception e) {
                CommonUtils.logVerbose(TAG, "failed to cast conversationStatus json to hasmap or failed to init APILiker" + e);
            }
        }
        return newConversationStatuses.toArray(new ConversationStatus[0]);
    }

    @SuppressWarnings("unchecked")
    public ConversationStatus(HashMap<String, Object> incoming) {
        if (incoming.containsKey("uid"))
            id = (String)incoming.get("uid");
        if (incoming.containsKey("is_seen"))
            isSeen = (Boolean)incoming.get("is_seen");
        if (incoming.containsKey("last_message_text"))
            lastMessageText = (String)incoming.get("last_message_text");
        if (incoming.containsKey("last_message_id"))
            lastMessageID = (String)incoming.get("last_message_id");
        // Unlike the other fields, updatedAt is overwritten by the helper's result for "timestamp"
        // even when that key is absent.
        updatedAt = ApiUtils.getDateFromMS(incoming, "timestamp");
        if (incoming.containsKey("conversation_id"))
            conversation_id = (String)incoming.get("conversation_id");
    }
}
