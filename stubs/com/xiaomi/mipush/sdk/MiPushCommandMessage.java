// Stand-in for Xiaomi's push SDK (not served): plain push stand-in, written from this app's callers.
package com.xiaomi.mipush.sdk;

/** A command result; the stand-in never delivers one. */
public class MiPushCommandMessage implements java.io.Serializable {
    private String command = "";
    private long resultCode;

    public String getCommand() { return command; }
    public long getResultCode() { return resultCode; }

    @Override public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + "}";
    }
}
