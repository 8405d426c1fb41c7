package com.dravatix.lovebird.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dravatix.lovebird.utilities.CommonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * One message of a conversation: who wrote it (the user or the other person), what kind it is and
 * its payload. Gson writes and reads it through the serialized names, and the map constructor
 * fills it from a server message, whose "data" map the subclasses read further.
 */
public class ConversationMessage {
    private final static String TAG = "APIConversationMessage";

    public static final int OWNER_SELF = 1;
    public static final int OWNER_CONVERSATION_USER = 2;

    public static final int TYPE_TEXT_MESSAGE = 1;

    @SerializedName("id")
    protected String id;
    @SerializedName("devPayload")
    protected String devPayload;
    @SerializedName("timestamp")
    protected Date timestamp;
    @SerializedName("owner")
    protected int owner;
    @SerializedName("type")
    protected int type;
    @SerializedName("data")
    protected ConversationData data;

    public ConversationMessage(String id, String devPayload, Date timestamp, int owner, int type, ConversationData data) {
        this.id = id;
        this.devPayload = devPayload;
        this.timestamp = timestamp;
        this.owner = owner;
        this.type = type;
        this.data = data;
    }

    /**
     * Reads "id", "dev_payload", "timestamp" (ms), "owner", "type" and the "data" map ("text",
     * "template_id") of a server message. A value of the wrong type throws ClassCastException.
     */
    @SuppressWarnings("unchecked")
    ConversationMessage(HashMap<String, Object> incoming) {
        id = (String) incoming.get("id");
        devPayload = (String) incoming.get("dev_payload");
        timestamp = ApiUtils.getDateFromMS(incoming, "timestamp");
        owner = ApiUtils.getInt(incoming, "owner", OWNER_CONVERSATION_USER);
        type = ApiUtils.getInt(incoming, "type", TYPE_TEXT_MESSAGE);
        HashMap<String, Object> incomingData = (HashMap<String, Object>) incoming.get("data");
        if (incomingData != null) {
            data = new ConversationData();
            data.setMsg_text((String) incomingData.get("text"));
            data.setTemplateID((String) incomingData.get("template_id"));
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevPayload() {
        return devPayload;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public int getOwnerType() {
        return owner;
    }

    public int getType() {
        return type;
    }

    public ConversationData getApiConversationData() {
        return data;
    }

    /**
     * Converts a raw list of server messages, text messages to ConversationTextMessage and the
     * rest to PlainConversationMessage. An entry that is not a map or fails to convert is skipped.
     */
    @SuppressWarnings("unchecked")
    public static ConversationMessage[] fromObjectArray(ArrayList<Object> messages) {
        ArrayList<ConversationMessage> newMessages = new ArrayList<>();
        for (Object in : messages) {
            try {
                HashMap<String, Object> item = (HashMap<String, Object>) in;
                if (ApiUtils.getInt(item, "type", TYPE_TEXT_MESSAGE) == TYPE_TEXT_MESSAGE)
                    newMessages.add(new ConversationTextMessage(item));
                else
                    newMessages.add(new PlainConversationMessage(item));
            } catch (Exception e) {
                CommonUtils.logVerbose(TAG, "failed to cast conversationMessage json to hashmap " + e);
            }
        }
        return newMessages.toArray(new ConversationMessage[0]);
    }

    /**
     * Reads a message back from the JSON that CommonUtils.toJson wrote, as the subclass its "type"
     * names.
     */
    public static ConversationMessage fromRawGsonString(String rawData) {
        JsonObject json = JsonParser.parseString(rawData).getAsJsonObject();
        Type type = json.has("type") && json.get("type").getAsInt() == TYPE_TEXT_MESSAGE
                ? new TypeToken<ConversationTextMessage>() {}.getType()
                : new TypeToken<PlainConversationMessage>() {}.getType();
        return CommonUtils.fromJson(rawData, type);
    }
}
