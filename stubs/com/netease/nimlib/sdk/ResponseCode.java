// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.sdk;

public class ResponseCode {
    public static final short RES_SUCCESS = 200;
    public static final short RES_ENONEXIST = 404;
    public static final short RES_EPARAM = 414;
    public static final short RES_EXCEPTION = 1000;
}
