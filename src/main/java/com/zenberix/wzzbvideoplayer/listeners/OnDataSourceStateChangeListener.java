/*
 * Callbacks for a data source's readiness, its download info and its data load; failures carry a
 * mode flag, a sub-code and a message.
 */
package com.zenberix.wzzbvideoplayer.listeners;

public interface OnDataSourceStateChangeListener {
    void onDataSourceMakeReady();
    void onDataSourceMakeFailed(boolean isSingleMode, long subCode, String msg);
    void getDownloadInfoSuccess();
    void getDownloadInfoFailed(boolean isSingleMode, long subCode, String msg);
    void onDataLoadSuccess();
}
