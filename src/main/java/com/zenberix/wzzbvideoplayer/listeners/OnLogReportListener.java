/*
 * Callback given a log message to report.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnLogReportListener {
    void onReport(String msg);
}
