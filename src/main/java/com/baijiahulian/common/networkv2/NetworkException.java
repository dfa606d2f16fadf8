/*
 * Carries a failed request as an unchecked exception in one of three forms: an explicit code and
 * message, a wrapped exception with code -1, or a NetworkResponse whose HTTP code and status
 * message are copied.
 */
package com.baijiahulian.common.networkv2;

/**
 * Request 失败时所抛出的异常。
 */
public class NetworkException extends RuntimeException {

    /*
    Properties
     */
    protected int code;
    protected String message;
    protected NetworkResponse response;
    protected Exception exception;

    /*
    Methods
     */
    public NetworkException(int code, String message) {
        this.code = code;
        this.message = message;
        this.response = null;
        this.exception = null;
    }

    public NetworkException(Exception exception) {
        this.code = -1;
        // The exception must be non-null. If its message is null, getMessage returns null.
        this.message = exception.getMessage();
        this.response = null;
        this.exception = exception;
    }

    public NetworkException(NetworkResponse response) {
        this.code = response.getCode();
        this.message = response.getStatusMessage();
        this.response = response;
        this.exception = null;
    }

    public int getCode() {
        return code;
    }

    public NetworkResponse getResponse() {
        return response;
    }

    /**
     * Overridden because no message is passed to RuntimeException's constructor; the field holds
     * it instead.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
