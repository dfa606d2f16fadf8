/*
 * Callback told that the token is no longer valid.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnTokenInvalidListener {
    void onTokenInvalid();
}
