/*
 * Declares a runnable download task: each fluent setter returns the task so setup can be chained
 * before start, and the getters expose its Progress, sizes, listener and tag.
 */
package com.valravia.android.zenberix_download.download;

import com.valravia.android.zenberix_download.listener.IDLData;
import com.valravia.android.zenberix_download.listener.ProgressListener;
import com.valravia.android.zenberix_download.model.TaskItem;

import java.io.Serializable;

/**
 * A download task: set up with the fluent setters, then start, pause, reconnect.
 */
public interface IDLTask extends Runnable {

    IDLTask userId(String userId);

    IDLTask title(String title);

    IDLTask filePath(String filePath);

    IDLTask extra(String extra);

    IDLTask defSession(String defSession);

    IDLTask isCache(boolean isCache);

    IDLTask playerErrorMsg(String errorMsg);

    /**
     * The listener that receives this task's progress events.
     */
    IDLTask register(ProgressListener progressListener);

    /**
     * The IDLData source the task asks for its TaskItems and sessions.
     */
    IDLTask setDataSource(IDLData dlData);

    void start();

    void pause();

    void reconnect();

    void ijkSeekPage(String tag, int page);

    int getCurrentItemPage(TaskItem taskItem);

    long getCurrentSize();

    long getTotalSize();

    Serializable getExtra();

    Progress getProgress();

    ProgressListener getProgressListener();

    String getTag();
}
