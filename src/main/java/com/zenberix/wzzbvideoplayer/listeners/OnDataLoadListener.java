/*
 * Callback told once data has loaded successfully.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnDataLoadListener {
    void onDataLoadSuccess();
}
