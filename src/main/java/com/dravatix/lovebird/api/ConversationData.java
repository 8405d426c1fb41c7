package com.dravatix.lovebird.api;

import com.google.gson.annotations.SerializedName;

/**
 * The payload of a conversation message: its text and, for a message made from a template, the
 * template's id.
 */
public class ConversationData {

    @SerializedName("msg_text")
    private String msg_text;

    @SerializedName("templateID")
    private String templateID;

    public void setMsg_text(String msg_text) {
        this.msg_text = msg_text;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }

    public String getTemplateID() {
        return templateID;
    }
}
