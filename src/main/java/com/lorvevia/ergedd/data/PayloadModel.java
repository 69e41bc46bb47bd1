/*
 * Holds a payload's action string, integer type and message id through plain accessors. Unset
 * strings stay null and type stays 0.
 */
package com.lorvevia.ergedd.data;

public class PayloadModel {
    private String action;
    private int type;
    private String messageId;

    public String getAction() {
        return action;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getType() {
        return type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
