/*
 * Callback told when the player has prepared.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnPrepareListener {
    void onPrepare();
}
