package com.zenberix.wzzbvideoplayer.player.error;

/**
 * Thrown when the params given to the player are not usable.
 */
public class ParamsError extends Exception {
    public ParamsError(String message) {
        super(message);
    }
}
