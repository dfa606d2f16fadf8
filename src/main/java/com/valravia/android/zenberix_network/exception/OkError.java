package com.valravia.android.zenberix_network.exception;

import java.io.IOException;

/**
 * Reads code, message and connect state from any error an OkCore request ends with.
 */
public class OkError {
    public static final long CODE_UNKNOWN = -1L;
    public static final long CODE_CONNECT = -2L;
    public static final long CODE_PARSE = -3L;

    public static long getErrorCode(Throwable e) {
        if (e instanceof OkErrorException) return ((OkErrorException) e).getErrorCode();
        if (e instanceof IOException) return CODE_CONNECT;
        if (e instanceof com.google.gson.JsonParseException || e instanceof IllegalStateException) return CODE_PARSE;
        return CODE_UNKNOWN;
    }

    public static String getErrorMsg(Throwable e) {
        if (e == null) return "";
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }

    /**
     * False when the request never reached the server.
     */
    public static boolean isConnectSuccessful(Throwable e) {
        return getErrorCode(e) != CODE_CONNECT;
    }
}
