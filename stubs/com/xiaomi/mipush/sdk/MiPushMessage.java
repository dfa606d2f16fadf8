// Stand-in for Xiaomi's push SDK (not served): plain push stand-in, written from this app's callers.
package com.xiaomi.mipush.sdk;

/** A pushed message; the stand-in never delivers one. */
public class MiPushMessage implements java.io.Serializable {
    private String messageId = "";
    private String content = "";

    public String getMessageId() { return messageId; }
    public String getContent() { return content; }

    @Override public String toString() {
        return "MiPushMessage{messageId=" + messageId + ", content=" + content + "}";
    }
}
