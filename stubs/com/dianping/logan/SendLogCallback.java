// Stand-in for Meituan's Logan (not served): the upload answer of SendLogDefaultRunnable.
package com.dianping.logan;

public interface SendLogCallback {
    /** statusCode: the HTTP status (-1 when no answer came); data: the answer body. */
    void onLogSendCompleted(int statusCode, byte[] data);
}
