/*
 * A ConversationMessage with no extra content, used where the common fields are enough; both
 * constructors only delegate to the superclass.
 */
package com.dravatix.lovebird.api;

import java.util.Date;
import java.util.HashMap;

public class PlainConversationMessage extends ConversationMessage {
    PlainConversationMessage(HashMap<String, Object> incoming) {
        super(incoming);
    }

    public PlainConversationMessage(String id, String devPayload, Date timestamp, int type, int status, ConversationData owner) {
        super(id, devPayload, timestamp, type, status, owner);
    }
}
