package com.valravia.xg.push.model;

/**
 * A push delivered to the app: a shown notification, or a pass-through message whose text the app
 * reads itself.
 */
public class BJPushMessage {

    public enum MessageType {
        Notification, PassThroughMessage
    }

    private MessageType type;
    private String message;

    public BJPushMessage() {
    }

    public BJPushMessage(MessageType type, String message) {
        this.type = type;
        this.message = message;
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
