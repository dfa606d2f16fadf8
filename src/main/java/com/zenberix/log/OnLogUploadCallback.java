package com.zenberix.log;

/**
 * Result of a log upload; onProgress reports the bytes sent so far.
 */
public interface OnLogUploadCallback {
    void onSuccess();

    void onFailure();

    void onProgress(long mCurrentBytes);
}
