/*
 * Callback pair marking when buffering starts and when it ends.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnBufferingListener {
    void onBufferingStart();
    void onBufferingEnd();
}
