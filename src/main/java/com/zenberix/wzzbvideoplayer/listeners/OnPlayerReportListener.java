/*
 * Callback interface that receives one report message string from player code.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnPlayerReportListener {
    void onReport(String message);
}
