/*
 * Reports video signal setup: two files on success, else a code and a message.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnVideoSignalInitListener {
    void onVideoSignalInitSuccess(java.io.File videoSignalFile, java.io.File pptFile);
    void onVideoSignalInitFailed(long code, String message);
}
