package com.valravia.android.zenberix_download.listener;

import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.model.TaskItem;

import java.util.List;

/**
 * Where a task learns what to download: the files (TaskItems) of the video, and the sessions to
 * play, which it puts in progress.sessionInfos. Called on the download thread; may block.
 */
public interface IDLData {
    List<TaskItem> getDLData(Progress progress, boolean isCache, FetchDataListener listener);
}
