package com.zenberix.wzzbvideoplayer.player.error;

/**
 * A public player error: one of the codes 1030..1090 (or an event code) and its message.
 */
public class PlayerError {
    private final int code;
    private final String message;

    public PlayerError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PlayerError{code=" + code + ", message=" + message + "}";
    }
}
