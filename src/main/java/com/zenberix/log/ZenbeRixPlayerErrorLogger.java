/*
 * Keeps player error reports in a persistent queue and uploads them one at a time. Each report is
 * serialized to JSON, saved in a private SharedPreferences file under a unique millisecond key,
 * and appended to an in-memory list whose head is sent next. A successful upload deletes the
 * stored key, drops the list head and sends the next item. A failure only clears the busy flag, so
 * the remaining items wait until the next postError or init. Reports stored by earlier runs are
 * reloaded and retried during init.
 */
package com.zenberix.log;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZenbeRixPlayerErrorLogger {

    private String TAG = ZenbeRixPlayerErrorLogger.class.getSimpleName();
    private static final String filePath = "ZENBERIX_PLAYER_ERROR_LOGS";
    private SharedPreferences sharedPreferences;
    private ZenbeRixFileUploader uploader;
    /**
     * One shared report model; fields set through getLogModel apply to every later report.
     */
    private PlayerErrorLog logModel;
    private List<PlayerErrorLogItem> listPlayerErrorLogs;
    private String userNumber;
    private String entityNumber;
    private boolean isInit;
    /**
     * Guards against overlapping uploads, so at most one request is in flight.
     */
    private boolean isUploading;
    /**
     * Last key handed out, used to keep keys strictly increasing.
     */
    private long lastSystemTime;


    ZenbeRixPlayerErrorLogger() {
        isInit = false;
        uploader = ZenbeRixFileUploader.getInstance();
        logModel = new PlayerErrorReportModel();
        listPlayerErrorLogs = new ArrayList<>();
        userNumber = "";
        entityNumber = "";
    }

    /**
     * Upload form fields: the two numbers, plus the report JSON as a string.
     */
    private HashMap<String, String> buildBody(JsonObject videoLogError) {
        HashMap<String, String> data = new HashMap<>();
        data.put("entity_number", entityNumber);
        data.put("user_number", userNumber);
        data.put("video_log", videoLogError.toString());
        return data;
    }

    private PlayerErrorLogItem createItem(String systemTime, JsonObject queueInfo) {
        PlayerErrorLogItem item = new PlayerErrorLogItem();
        item.setKey(systemTime);
        item.setValue(queueInfo);
        return item;
    }

    /**
     * Returns max(now, last + 1), so keys never repeat within one millisecond. If last was 5000
     * and the clock still reads 5000, the key is 5001, and a second report cannot overwrite the
     * first in preferences.
     */
    private String getCurrentSystemTime() {
        long now = Math.max(System.currentTimeMillis(), lastSystemTime + 1);
        lastSystemTime = now;
        return String.valueOf(now);
    }

    /**
     * Each stored value is expected to be a JSON string written by localRecord. Entries are queued
     * in the iteration order of the map from getAll, and then uploading starts.
     */
    private void initQuene() {
        if (sharedPreferences != null) {
            Gson gson = new Gson();
            Map<String, String> map = (Map<String, String>) sharedPreferences.getAll();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                listPlayerErrorLogs.add(createItem(entry.getKey(), gson.fromJson(entry.getValue(), JsonObject.class)));
            }
            uploadError();
        }
    }

    /**
     * Sets ust on the shared model to the key, replaces its play and net maps, and snapshots it
     * through Gson into a new JsonObject, so later model changes leave this record alone. apply
     * writes the entry asynchronously.
     */
    private JsonObject localRecord(
            HashMap<String, String> playerLog,
            HashMap<String, String> netLog,
            String systemTime) {
        logModel.setUst(systemTime);
        logModel.setPlayerLog(playerLog);
        logModel.setNetLog(netLog);
        Gson gson = new Gson();
        String string = gson.toJson(logModel);
        JsonObject json = (JsonObject) new JsonParser().parse(string);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(systemTime, json.toString());
            edit.apply();
        }
        return json;
    }

    private void uploadError() {
        // Sends only the head item. Its key and model are captured so the success callback removes
        // exactly that entry.
        if (!isUploading && listPlayerErrorLogs != null && listPlayerErrorLogs.size() > 0 && userNumber != null && entityNumber != null) {
            String key = listPlayerErrorLogs.get(0).getKey();
            JsonObject model = listPlayerErrorLogs.get(0).getValue();
            Log.d("player_report", model.toString());
            isUploading = true;
            uploader.uploadPlayerErrorLogs(buildBody(model), new OnLogUploadCallback() {
                @Override
                public void onSuccess() {
                    if (sharedPreferences != null && sharedPreferences.contains(key)) {
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.remove(key);
                        edit.apply();
                    }
                    if (listPlayerErrorLogs != null && listPlayerErrorLogs.size() > 0) {
                        listPlayerErrorLogs.remove(0);
                        Log.d("player_error_2", String.valueOf(listPlayerErrorLogs.size()));
                    }
                    isUploading = false;
                    // Recursing through the callback drains the queue one request at a time.
                    uploadError();
                }

                @Override
                public void onFailure() {
                    // The item stays at the head of the list and in preferences until the next
                    // trigger retries it.
                    isUploading = false;

                }

                @Override
                public void onProgress(long mCurrentBytes) {

                }
            });
        }
    }

    public PlayerErrorLog getLogModel() {
        return logModel;
    }

    /**
     * Must run before postError. sessionKey becomes the user number sent with every report, and
     * stored reports are loaded and sent before isInit is set.
     */
    public void init(Application application, String sessionKey) {
        userNumber = sessionKey;
        sharedPreferences = application.getSharedPreferences(filePath, Context.MODE_PRIVATE);
        initQuene();
        isInit = true;
        Log.d("player_error", "isInit");

    }

    /**
     * Ignored before init. Otherwise the report is stored, queued at the tail, and an upload
     * attempt is made.
     */
    public void postError(
            HashMap<String, String> playerLog,
            HashMap<String, String> netLog) {
        if (!isInit) {
            return;
        }
        String systemTime = getCurrentSystemTime();
        listPlayerErrorLogs.add(listPlayerErrorLogs.size(), createItem(systemTime, localRecord(playerLog, netLog, systemTime)));
        uploadError();
    }

    /**
     * Affects every body built after the call, including retries of queued reports, because the
     * body is built at send time.
     */
    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }


}
