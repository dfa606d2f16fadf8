/*
 * Holds the state of one download task and moves it to and from its row in the download table.
 * buildUpdateContentValues copies tag, status and sizes into columns and serializes the whole
 * object with Gson into the data column; fromJson reads that JSON back. Fields marked transient
 * are left out of the JSON.
 */
package com.valravia.android.zenberix_download.download;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.valravia.android.zenberix_download.listener.IDLData;
import com.valravia.android.zenberix_download.model.SessionInfo;
import com.valravia.android.zenberix_download.model.TaskItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of one download task. status: 0 none, 1 waiting, 2 loading, 3 paused, 4 error, 5 finished.
 */
public class Progress implements Serializable {
    /**
     * Column names of the download table, shared with the CREATE TABLE and the queries of
     * DownloadManager.
     */
    public static final String TAG = "tag";
    public static final String STATUS = "status";
    public static final String TOTAL_SIZE = "total_size";
    public static final String CURRENT_SIZE = "current_size";
    public static final String DATA = "data";

    public String tag;
    public String title;
    public String userId;
    public String filePath;
    public String extra;
    public String defSession;
    public int cacheType;
    /**
     * status and totalCurrentSize are volatile so a write on one thread is seen by reads on other
     * threads.
     */
    public volatile int status;
    public long speed;
    public String errorMsg;
    public long totalSize;
    public volatile long totalCurrentSize;
    /**
     * Transient fields are left out of the JSON in the data column and do not survive a restart.
     */
    public transient long tempSize;
    public transient long lastRefreshTime;
    public transient List<Long> speedBuffer = new ArrayList<>();
    public boolean haveReq;
    public List<TaskItem> items;
    public List<SessionInfo> sessionInfos;
    public transient IDLData dlData;

    /**
     * The row of this task in the download table.
     */
    public static ContentValues buildUpdateContentValues(Progress progress) {
        ContentValues values = new ContentValues();
        values.put(TAG, progress.tag);
        values.put(STATUS, progress.status);
        values.put(TOTAL_SIZE, progress.totalSize);
        values.put(CURRENT_SIZE, progress.totalCurrentSize);
        values.put(DATA, new Gson().toJson(progress));
        return values;
    }

    /**
     * A task read back from its row; what only lives while it runs starts anew.
     */
    public static Progress fromJson(String json) {
        // Gson can return null here, hence the check before the fields are reset.
        Progress progress = new Gson().fromJson(json, Progress.class);
        if (progress != null) {
            // speedBuffer gets a new list and speed goes to zero, so a restored task starts with
            // no speed history.
            progress.speedBuffer = new ArrayList<>();
            progress.speed = 0;
        }
        return progress;
    }
}
