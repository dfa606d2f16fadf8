/*
 * Asks for a detection of a URL and IP; the result comes back through DetectCallback.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnNetworkDetectListener {
    void getDetectResult(String url, String ip, DetectCallback callback);

    interface DetectCallback {
        void onResult(com.zenberix.pbvm.models.LPDetectResultModel detectResultModel);
    }
}
