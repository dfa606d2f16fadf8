/*
 * Callback given a message to report again.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnReReportListener {
    void onReReport(String msg);
}
