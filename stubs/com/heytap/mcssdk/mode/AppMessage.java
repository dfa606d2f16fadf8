// Stand-in for OPPO's HeyTap push SDK (not served): plain push stand-in, written from this app's callers.
package com.heytap.mcssdk.mode;

/** A pushed message; the stand-in never delivers one. */
public class AppMessage {
    private String content = "";

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }

    @Override public String toString() {
        return "AppMessage{content=" + content + "}";
    }
}
