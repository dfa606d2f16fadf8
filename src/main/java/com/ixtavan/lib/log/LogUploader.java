/*
 * Uploads daily log files to the log backend, either all at once or for the date range of a
 * salvage task. A task comes from a backend check (uploadLogIfNeeded) or from a pass-through push
 * message. handleTask turns its begin and end times into dates that have files, then uploads each
 * one through send. It waits on a CountDownLatch until every callback arrives and reports the
 * outcome with updateStatus. send packs LogInfo and device fields into request headers and hands a
 * SendLogTask, with the date, to a_2.a.
 */
package com.ixtavan.lib.log;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.ixtavan.lib.log.model.PushMessageModel;
import com.ixtavan.lib.log.model.SalvageTaskModel;
import com.valravia.xg.push.model.BJPushMessage;
import com.dianping.logan.a_2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

class LogUploader {

    private static final String TAG = LogUploader.class.getSimpleName();

    private final LogAPI logAPI;
    private final LogInfo logInfo;

    LogUploader(LogInfo logInfo, BackEndEnv backEndEnv) {
        // Fails fast, because headers and push matching later read logInfo fields.
        if (logInfo == null)
            throw new NullPointerException("logInfo cannot be null");

        this.logInfo = logInfo;
        this.logAPI = new LogAPI(backEndEnv);

        // Saves the user with the backend as soon as the uploader is built, so each
        // RemoteLog.setLogInfo call triggers this request.
        logAPI.saveUserInfo(logInfo);
    }

    void sendAll(final RemoteLog.Callback callback) {

        final Map<String, Long> allFilesInfo = a_2.b();
        // With no files there is no thread and no callback, so the caller hears nothing in this
        // case.
        if (allFilesInfo == null || allFilesInfo.isEmpty())
            return;

        // A worker thread is used because await() below blocks until every per-file callback has
        // counted down.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // A one-element array lets the anonymous callbacks clear the flag; a single
                // non-200 result marks the whole batch failed.
                final boolean[] isTaskSuccess = {true};
                final CountDownLatch countDownLatch = new CountDownLatch(allFilesInfo.size());

                for (final Map.Entry<String, Long> entry : allFilesInfo.entrySet()) {
                    send(entry.getKey(), new RemoteLog.Callback() {
                        @Override
                        public void onResult(int code, String msg) {
                            if (code != 200) {
                                isTaskSuccess[0] = false;
                            }
                            countDownLatch.countDown();
                        }
                    });
                }

                try {
                    // If the thread is interrupted, the wait ends early and the result reflects
                    // only the callbacks that have arrived.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (isTaskSuccess[0]) {
                    if (callback != null)
                        callback.onResult(200, "success");
                } else {
                    if (callback != null)
                        callback.onResult(-1, "failed");
                }
            }
        }).start();

    }

    void uploadLogIfNeeded(final RemoteLog.CheckCallback checkCallback) {
        logAPI.uploadLogIfNeeded(logInfo, new INetResponse<SalvageTaskModel>() {
            @Override
            public void onSuccess(SalvageTaskModel salvageTaskModel) {
                // needUpload is reported true as soon as the check request succeeds, before the
                // task is processed.
                if (checkCallback != null) checkCallback.onResult(true);
                // Runs on the thread that delivers onSuccess and blocks it until all uploads of
                // the task finish.
                handleTask(salvageTaskModel.data, SalvageChannel.HTTP);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.i(TAG, "onFailed: code: " + code + ", message: " + msg);
                if (checkCallback != null) checkCallback.onResult(false);
            }
        });
    }

    /**
     * Returns true once a pass-through message's scheme has a=uploadLog, even if no task matches
     * this device. Other messages, and exceptions raised before that point, return false.
     */
    boolean handlePushMessage(BJPushMessage pushMessage) {
        boolean isMatched = false;
        if (pushMessage.type == BJPushMessage.MessageType.PassThroughMessage) {
            try {
                final Gson gson = new Gson();
                final PushMessageModel pushMessageModel = gson.a(pushMessage.message, PushMessageModel.class);
                Uri u = Uri.parse(pushMessageModel.scheme);
                String target = u.getQueryParameter("a");

                if ("uploadLog".equals(target)) {
                    // The models query parameter holds a JSON list of tasks; only the first task
                    // whose deviceId equals this device's is processed.
                    final List<SalvageTaskModel.SalvageTask> tasks = gson.a(u.getQueryParameter("models"), new com.google.gson.b.a_2<List<SalvageTaskModel.SalvageTask>>() {
                    }.getType());
                    if (tasks != null && tasks.size() > 0) {
                        int index = -1;
                        for (int i = 0; i < tasks.size(); i++) {
                            if (this.logInfo.deviceId.equals(tasks.get(i).deviceId)) {
                                index = i;
                                break;
                            }
                        }
                        if (index >= 0) {
                            final int finalIndex = index;
                            // Runs on a new thread because handleTask blocks until the uploads
                            // finish, so this method returns without waiting.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    handleTask(tasks.get(finalIndex), SalvageChannel.PUSH);
                                }
                            }).start();
                        }
                    }
                    isMatched = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isMatched;
    }

    /**
     * Collects the dates in the task range that have a file and uploads them. It reports status -1
     * when no file exists. When every upload returns 200, it reports 1 for push tasks or 2 for
     * HTTP tasks; after any failure, no status is sent.
     */
    private void handleTask(SalvageTaskModel.SalvageTask task, final int channel) {

        Map<String, Long> allFilesInfo = a_2.b();
        final List<String> fileDates = new ArrayList<>();

        if (allFilesInfo != null && !allFilesInfo.isEmpty()) {
            long beginTime = task.beginTime;
            // Steps one day at a time: begin on day 3 at 15:00 and end on day 5 at 09:00 checks
            // days 3 and 4, and the block below adds day 5. The do-while checks the begin date
            // even when begin is not before end.
            do {
                String date = Utils.getDataToString(beginTime);
                if (allFilesInfo.containsKey(date)) {
                    fileDates.add(date);
                }
                beginTime += Utils.ONE_DAY_MILLS;
            } while (beginTime < task.endTime);

            // The end date is handled separately because the loop can step past it; the contains
            // check prevents adding it twice.
            if (allFilesInfo.containsKey(Utils.getDataToString(task.endTime)) &&
                    !fileDates.contains(Utils.getDataToString(task.endTime))) {
                fileDates.add(Utils.getDataToString(task.endTime));
            }
        }

        if (fileDates.size() == 0) {

            logAPI.updateStatus(task.id, -1);

        } else {

            final boolean[] isTaskSuccess = {true};
            // One count per date, so await() returns only after every send callback has fired.
            final CountDownLatch countDownLatch = new CountDownLatch(fileDates.size());

            for (String fileDate : fileDates) {
                send(fileDate, new RemoteLog.Callback() {
                    @Override
                    public void onResult(int code, String msg) {
                        if (code != 200) {
                            isTaskSuccess[0] = false;
                        }
                        countDownLatch.countDown();
                    }
                });
            }

            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (isTaskSuccess[0]) {
                switch (channel) {
                    case SalvageChannel.PUSH:
                        logAPI.updateStatus(task.id, 1);
                        break;
                    case SalvageChannel.HTTP:
                        logAPI.updateStatus(task.id, 2);
                        break;
                }

            }
        }
    }

    /**
     * The header values come from LogInfo and the device build; platform is fixed at "1". The
     * callback is invoked from SendLogTask once the upload response is handled.
     */
    void send(String fileDate, RemoteLog.Callback callback) {

        Map<String, String> headers = new HashMap<>();
        headers.put("fileDate", fileDate);
        headers.put("appId", logInfo.appId);
        headers.put("unionId", logInfo.unionId);
        headers.put("deviceId", logInfo.deviceId);
        headers.put("buildVersion", logInfo.buildVersion);
        headers.put("appVersion", logInfo.appVersion);
        headers.put("platform", "1");
        headers.put("model", Build.BRAND + "#" + Build.MODEL);
        headers.put("osVersion", Build.VERSION.RELEASE);

        SendLogTask sendLogTask = new SendLogTask(logAPI);
        sendLogTask.setRequestHeader(headers);
        sendLogTask.setSendLogCallback(callback);

        a_2.a(new String[]{fileDate}, sendLogTask);
    }

    /**
     * The channel also selects the status sent on success: PUSH reports 1, HTTP reports 2.
     */
    static class SalvageChannel {
        static final int PUSH = 1;
        static final int HTTP = 2;
    }
}
