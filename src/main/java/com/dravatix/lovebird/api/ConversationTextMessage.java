/*
 * Extends ConversationMessage with the text body of a message. It is built either from explicit
 * values or from a decoded map, whose common fields the superclass reads first.
 */
package com.dravatix.lovebird.api;

import java.util.Date;
import java.util.HashMap;

public class ConversationTextMessage extends ConversationMessage {

    private final static String TAG = "APIConvTextMsg";

    private String message_text;

    public ConversationTextMessage(String id, String devPayload, Date timestamp, int type, int status, ConversationData owner, String message_text) {
        super(id, devPayload, timestamp, type, status, owner);
        this.message_text = message_text;
    }

    public String getMessage_text() {
        return message_text;
    }

    @Override
    public String toString() {
        return "APIConversationTextMessage "+"{"+" id: " + (id == null ? "missing" : id)+
                " message_text: " + (message_text == null ? "missing" : message_text)+" devPayload: " + (devPayload == null ? "missing" : devPayload)+
                " owner: " + (owner) + " "+"}";
    }

    @SuppressWarnings("unchecked")
    ConversationTextMessage(HashMap<String, Object> incoming) {
        super(incoming);
        HashMap<String, String> data = (HashMap<String, String>)incoming.get("data");
        message_text = data.get("text");
    }
}
