/*
 * Static entry point for remote logging. init passes the configuration to a_2 and flushes on every
 * activity pause. setLogInfo creates the uploader, and the write, send, check and push methods
 * delegate to it or to a_2. Call init before setLogInfo. Upload methods called before setLogInfo
 * throw when sDebug is set and otherwise only log an error. All state lives in static fields, so
 * one configuration serves the whole process.
 */
package com.ixtavan.lib.log;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.valravia.xg.push.model.BJPushMessage;
import com.dianping.logan.a_2;
import com.dianping.logan.h;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class RemoteLog {

    // action
    public static final int TYPE_ACTION = 2;
    // net
    public static final int TYPE_NET = 3;
    // error
    public static final int TYPE_ERROR = 4;
    // debug
    public static final int TYPE_DEBUG = 1;

    // net diagnose log
    public static final int TYPE_NET_DIAGNOSE = 5;

    public static final String TAG = "remote-log";

    /**
     * Decides whether misuse throws or only logs. Set it through setDebug so that a_2 receives the
     * same value.
     */
    public static boolean sDebug;
    private static boolean sTestEnv;

    /**
     * Copied from LogConfig in init; send and clearLogs look for files in this directory.
     */
    private static String sLogPath;
    private static LogUploader sLogUploader;
    private static LogStatusListener sLogStatusListener;

    public interface Callback {
        void onResult(int code, String msg);
    }

    public interface CheckCallback {
        void onResult(boolean needUpload);
    }

    public static void init(Application application, LogConfig logConfig) {

        // A null application returns before any configuration is stored, leaving sLogPath and
        // sTestEnv unset.
        if (application == null) {
            if (sDebug)
                throw new NullPointerException("application is null");
            else
                Log.e(TAG, "application is null");
            return;
        }

        a_2.a(logConfig.getLoganConfig());
        sLogPath = logConfig.getLogPath();
        sTestEnv = logConfig.isTestEnv();

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Flushes on each activity pause; errors are printed and swallowed so a failing
                // flush never propagates into the lifecycle callback.
                try {
                    RemoteLog.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Must follow init, because the environment is read from sTestEnv. Each call replaces the
     * uploader and saves the user again.
     */
    public static void setLogInfo(LogInfo info) {
        BackEndEnv env = new BackEndEnv(sTestEnv);
        sLogUploader = new LogUploader(info, env);
    }

    public static void w(String msg, int type) {
        // A null message is not written, but the listener still gets a write status with code 1.
        if (msg != null) {
            a_2.a(msg, type);
        }
        if (sLogStatusListener != null) {
            sLogStatusListener.loganProtocolStatus("write,type=" + type, 1);
        }
    }

    public static void flush() {
        a_2.a();
    }

    /**
     * 单个文件上传
     */
    public static void send(String fileDate, final Callback callback) {

        if (sLogUploader == null) {
            if (sDebug)
                throw new IllegalStateException("set log info before upload");
            else
                Log.e(TAG, "sLogInfo == null");
            return;
        }

        // Files are named by the epoch millis of the date at midnight in the default time zone,
        // the same naming clearLogs rebuilds; an unparseable date yields "0".
        String fileName = "" + Utils.getDateTime(fileDate);
        // A missing file is reported as -1 through the callback without contacting the server.
        if (!Utils.isFile(sLogPath, fileName)) {
            if (callback != null) callback.onResult(-1, "log file does not exist");
            return;
        }

        sLogUploader.send(fileDate, callback);
    }

    public static Map<String, Long> getAllFilesInfo() {
        return a_2.b();
    }

    public static void sendAll(final Callback callback) {

        if (sLogUploader == null) {
            if (sDebug)
                throw new IllegalStateException("set log info before upload");
            else
                Log.e(TAG, "sLogInfo == null");
            return;
        }

        sLogUploader.sendAll(callback);
    }

    public static void uploadLogIfNeeded() {
        uploadLogIfNeeded(null);
    }

    /**
     * The optional callback learns only whether the check request succeeded.
     */
    public static void uploadLogIfNeeded(final CheckCallback checkCallback) {
        if (sLogUploader == null) {
            if (sDebug)
                throw new IllegalStateException("set log info before upload");
            else
                Log.e(TAG, "sLogInfo == null");
            return;
        }

        sLogUploader.uploadLogIfNeeded(checkCallback);
    }

    public static boolean handlePushMessage(BJPushMessage pushMessage) {
        if (sLogUploader == null) {
            if (sDebug)
                throw new IllegalStateException("set log info before upload");
            else
                Log.e(TAG, "sLogInfo == null");
            return false;
        }

        return sLogUploader.handlePushMessage(pushMessage);
    }

    public static void clearLogs() {
        try {
            // Flushes first, then deletes the file for each known date by rebuilding its
            // millisecond name. Any exception, such as an unparseable key, stops the loop for the
            // remaining dates.
            a_2.a();
            Map<String, Long> logMap = a_2.b();
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
            for (Map.Entry<String, Long> entry : logMap.entrySet()) {
                Date date = dataFormat.parse(entry.getKey());
                if (date == null) {
                    continue;
                }
                File file = new File(sLogPath, "" + date.getTime());
                boolean res = file.delete();
                Log.d(TAG, "delete" + file.getName() + ",res=" + res);
                if (sLogStatusListener != null) {
                    sLogStatusListener.loganProtocolStatus("delete " + file.getName(), res ? 1 : 0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
        // Keeps this class's flag and a_2's flag in step.
        a_2.a(sDebug);
    }

    public static void setLogStatusListener(final LogStatusListener listener) {
        sLogStatusListener = listener;
        // The listener is kept here for this class's write and delete events and is also passed to
        // a_2 through an h adapter, so both report to the same listener.
        a_2.a(new h() {
            @Override
            public void loganProtocolStatus(String cmd, int code) {
                if (listener != null) listener.loganProtocolStatus(cmd, code);
            }
        });
    }
}
