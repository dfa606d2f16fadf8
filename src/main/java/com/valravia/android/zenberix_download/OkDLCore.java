package com.valravia.android.zenberix_download;

import com.valravia.android.zenberix_download.db.DownloadManager;
import com.valravia.android.zenberix_download.download.DownloadTask;
import com.valravia.android.zenberix_download.download.Progress;
import com.valravia.android.zenberix_download.model.TaskItem;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download tasks of the app, by tag: new ones (request), the ones kept in the download table
 * (restoreAll), their local files.
 */
public class OkDLCore {
    private static final OkDLCore INSTANCE = new OkDLCore();
    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();

    public static OkDLCore getInstance() {
        return INSTANCE;
    }

    /**
     * The task of this tag, made (and kept) when there is none yet.
     */
    public synchronized DownloadTask request(String tag) {
        DownloadTask task = taskMap.get(tag);
        if (task == null) {
            task = new DownloadTask(tag);
            taskMap.put(tag, task);
        }
        return task;
    }

    public synchronized DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    public synchronized Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    /**
     * Brings back the tasks of the download table (not started).
     */
    public synchronized void restoreAll() {
        for (Progress progress : DownloadManager.getInstance().getAll()) {
            if (!taskMap.containsKey(progress.tag)) {
                taskMap.put(progress.tag, new DownloadTask(progress));
            }
        }
    }

    public synchronized void pauseAll() {
        for (DownloadTask task : taskMap.values()) {
            task.pause();
        }
    }

    /**
     * Bytes of the task's files on disk.
     */
    public synchronized long getCacheSize(String tag) {
        DownloadTask task = taskMap.get(tag);
        return task == null ? 0 : task.getCurrentSize();
    }

    /**
     * Deletes what is on disk of one file of a task (all its pages); returns the bytes freed.
     */
    public long deleteLocalFile(TaskItem taskItem) {
        if (taskItem == null || taskItem.absolutePath == null) return 0;
        long freed = 0;
        File path = new File(taskItem.absolutePath);
        if (taskItem.isChunk) {
            for (int i = 0; i < taskItem.dlPage.length; i++) {
                File page = new File(path, taskItem.fileName + i);
                long length = page.length();
                if (page.delete()) freed += length;
            }
        } else {
            long length = path.length();
            if (path.delete()) freed += length;
        }
        return freed;
    }
}
