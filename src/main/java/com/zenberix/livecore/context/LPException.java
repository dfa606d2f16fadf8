package com.zenberix.livecore.context;

/**
 * A refusal of the live web API: the server's code and message.
 */
public class LPException extends RuntimeException {

    private final long code;

    public LPException(long code, String message) {
        super(message);
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
