package com.baijiahulian.pay.sdk.api.utils;

/**
 * Why a pay API request failed: 800 network, 900 unknown, 501 unreadable answer, an HTTP status, or
 * the code of the answer.
 */
public class HttpResponseError {
    private final int code;
    private final String reason;

    public HttpResponseError(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return code + ": " + reason;
    }
}
