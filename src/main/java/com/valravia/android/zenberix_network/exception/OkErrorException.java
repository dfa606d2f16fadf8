package com.valravia.android.zenberix_network.exception;

/**
 * An error with a code: an HTTP status, a body code, or one of the negative local codes of OkError.
 */
public class OkErrorException extends Exception {
    private long errorCode;

    public OkErrorException(long errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public OkErrorException(String message) {
        this(OkError.CODE_UNKNOWN, message);
    }

    public static OkErrorException createConnectException() {
        return new OkErrorException(OkError.CODE_CONNECT, "network connect failed");
    }

    public long getErrorCode() {
        return errorCode;
    }
}
