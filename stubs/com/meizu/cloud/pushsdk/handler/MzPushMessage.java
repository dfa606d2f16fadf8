// Stand-in for Meizu's push SDK (not served): plain push stand-in, written from this app's callers.
package com.meizu.cloud.pushsdk.handler;

/** A notification message; the stand-in never delivers one. */
public class MzPushMessage {
    private String title = "";
    private String content = "";

    public String getTitle() { return title; }
    public String getContent() { return content; }

    @Override public String toString() {
        return "MzPushMessage{title=" + title + ", content=" + content + "}";
    }
}
