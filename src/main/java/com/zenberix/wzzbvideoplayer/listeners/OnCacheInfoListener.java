/*
 * Callback receiving cache information as an integer code and text.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnCacheInfoListener {
    void onCacheInfo(int what, String extra);
}
