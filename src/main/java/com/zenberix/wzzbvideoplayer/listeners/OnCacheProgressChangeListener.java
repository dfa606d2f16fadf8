/*
 * Callback given the bytes cached so far against the total byte count.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnCacheProgressChangeListener {
    void onCacheProgressChange(long cachedBytes, long totalBytes);
}
