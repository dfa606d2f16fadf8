/*
 * An upload job for a single log file. sendLog posts the file through LogAPI with the preset
 * headers and turns the response into a RemoteLog.Callback result. It then calls finish() and
 * deletes .copy files. Headers and the callback must be set before sendLog runs.
 */
package com.ixtavan.lib.log;

import com.ixtavan.lib.log.model.BaseStringModel;
import com.dianping.logan.j;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ac;

public class SendLogTask extends j {

    /**
     * Cleared on each setRequestHeader, so a second call replaces the headers rather than merging
     * them.
     */
    private final Map<String, String> mRequestHeaders = new HashMap<>();
    private RemoteLog.Callback sendLogCallback;
    private LogAPI logAPI;
    private Gson gson = new Gson();

    public SendLogTask(LogAPI logAPI) {
        this.logAPI = logAPI;
    }

    public void setSendLogCallback(RemoteLog.Callback callback) {
        this.sendLogCallback = callback;
    }

    @Override
    public void sendLog(File file) {
        doSendFileByAction(file, mRequestHeaders);
        // Reached whether the upload succeeded or failed, because doSendFileByAction catches its
        // own exceptions.
        finish();
        // Only files whose name contains .copy are deleted after the upload; other files are kept.
        if (file.getName().contains(".copy")) {
            file.delete();
        }
    }

    public void setRequestHeader(Map<String, String> map) {
        mRequestHeaders.clear();
        if (map != null) {
            mRequestHeaders.putAll(map);
        }
    }

    private void doSendFileByAction(File logFile, Map<String, String> headers) {
        try {
            ac response = logAPI.upload(logFile, headers);

            // Without a callback the response body is never read.
            if (sendLogCallback == null)
                return;

            // When response.d() is true, the body's JSON code and data become the result, with
            // null data sent as an empty message. Otherwise response.c() is reported with a
            // gateway error message.
            if (response.d()) {
                String jsonStr = response.h().string();
                BaseStringModel baseModel = gson.a(jsonStr, BaseStringModel.class);
                String msg = baseModel.data == null ? "" : baseModel.data;
                sendLogCallback.onResult(baseModel.code, msg);
            } else {
                sendLogCallback.onResult(response.c(), "api gate way error");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions report -1 with the exception's message, which may be null.
            if (sendLogCallback != null)
                sendLogCallback.onResult(-1, e.getMessage());
        }
    }

}
