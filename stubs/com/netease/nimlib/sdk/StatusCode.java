// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk;

public enum StatusCode {
    INVALID(0), UNLOGIN(1), NET_BROKEN(2), CONNECTING(3), LOGINING(4), SYNCING(5), LOGINED(6), KICKOUT(7), PWD_ERROR(9);

    private final int value;

    StatusCode(int value) { this.value = value; }

    public int getValue() { return value; }

    /** Whether the SDK gives up logging in by itself (the user was kicked out or the password is wrong). */
    public boolean wontAutoLogin() { return this == KICKOUT || this == PWD_ERROR; }

}
