/*
 * Callbacks a download task uses to report its lifecycle, its progress, each finished file, info
 * codes and the outcome of fetching its data.
 */
package com.valravia.android.zenberix_download.listener;

import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.model.SessionInfo;

import java.util.List;

/**
 * What a download task tells, on the main thread.
 */
public interface ProgressListener {
    void onDLStart(Progress progress);

    void onDLWaiting(Progress progress);

    void onDLProgress(Progress progress);

    void onDLPause(Progress progress);

    void onDLFinish(Progress progress);

    void onDLError(Progress progress);

    /**
     * Called with the task's tag and the path of one file that is done.
     */
    void onDLItemFinish(String tag, String path);

    /** 1001 reconnecting, 1002 reconnected, -10000 switching CDN. */
    void onInfo(int what, String msg);

    void onFetchDataSuccess(List<SessionInfo> sessionInfos, String defSession, String tag);

    void onFetchDataFailed(String message);
}
