package com.zenberix.livecore.context;

/**
 * An error of the live room: a code (negative for the SDK's own errors, else the server's) and a
 * message for the user.
 */
public class LPError {

    private long code;
    private String message;

    public LPError(long code) {
        this(code, "");
    }

    public LPError(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static LPError getNewError(long code) {
        return new LPError(code);
    }

    public static LPError getNewError(long code, String message) {
        return new LPError(code, message);
    }

    /**
     * A refusal of the web API keeps the server's code and message; any other throwable becomes
     * -1 with its message.
     */
    public static LPError getNewError(Throwable throwable) {
        return new LPError(getErrorCode(throwable), getErrorMsg(throwable));
    }

    public static long getErrorCode(Throwable throwable) {
        if (throwable instanceof LPException) {
            return ((LPException) throwable).getCode();
        }
        return -1L;
    }

    public static String getErrorMsg(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        return throwable.getMessage() == null ? throwable.toString() : throwable.getMessage();
    }

    @Override
    public String toString() {
        return "LPError{code=" + code + ", message='" + message + "'}";
    }
}
