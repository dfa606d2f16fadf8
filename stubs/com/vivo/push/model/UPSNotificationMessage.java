// Stand-in for vivo's push SDK (not served): plain push stand-in, written from this app's callers.
package com.vivo.push.model;

/** A notification message; the stand-in never delivers one. */
public class UPSNotificationMessage {
    private String title = "";
    private String content = "";

    public String getTitle() { return title; }
    public String getContent() { return content; }

    @Override public String toString() {
        return "UPSNotificationMessage{title=" + title + ", content=" + content + "}";
    }
}
