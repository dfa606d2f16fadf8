/*
 * Besides the daily text log, this code owns the upload path. init fixes the base directory and
 * zip path inside the app's private files directory and initializes the shared uploader and player
 * error logger. checkAndUpload or uploadLogs then zips the whole base directory on a background
 * task and hands the zip to the uploader. Paths are static and the instance is a singleton, so all
 * callers share one queue and writer. The writer field is shared by start, stop and the writer
 * thread, which reopens it when the file goes missing or grows too large.
 */
package com.zenberix.log;

import android.app.Application;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide file logger. d, i, w and e enqueue lines, and a single writer thread appends them
 * to a daily file under LOG_BASE_DIR/zenberix. init must run before start, and lines are queued only
 * after start.
 */
public class ZenbeRixFileLogger {

    private final static String TAG = "ZenbeRixFileLogger";
    private static String LOG_BASE_DIR;
    private static String LOG_ZENBERIX_DIR;
    private static String ZIP_LOG_PATH;
    /**
     * Size cap checked by the writer thread: 50 * 1024 * 1024 = 52,428,800 bytes. A larger file is
     * deleted and reopened empty.
     */
    private static final long MAX_LOG_FILE_LEN = 50 * 1024 * 1024;
    /**
     * SimpleDateFormat is not thread-safe, so produce formats under a lock on this object. S
     * prints milliseconds without zero padding.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.CHINA);
    private static final ZenbeRixFileLogger ourInstance = new ZenbeRixFileLogger();
    /**
     * Eager shared instance; init configures it, not this line.
     */
    private static final ZenbeRixPlayerErrorLogger playerErrorLogger = new ZenbeRixPlayerErrorLogger();
    private boolean isInit = false;
    private volatile boolean isRunning = false;
    private volatile BufferedWriter writer;
    private String filePath;
    private ZenbeRixFileUploader uploader = ZenbeRixFileUploader.getInstance();

    private LogWriterThread logWriterThread;

    /**
     * Created fresh by each successful start. It is unbounded, so offer never blocks a logging
     * caller.
     */
    private volatile LinkedBlockingQueue<String> msgQueue;
    private File file;

    /**
     * Static nested thread that works on ourInstance's queue, file and writer rather than on
     * fields of its own. It stops only after exit sets the flag.
     */
    private static class LogWriterThread extends Thread {
        private AtomicBoolean exitSignal = new AtomicBoolean(false);

        @Override
        public void run() {
            long lastTime = System.currentTimeMillis();
            String msg = null;
            while (!exitSignal.get()) {
                long nowTime = System.currentTimeMillis();
                // The check runs at most once per 30 seconds. Because poll can wait up to 5
                // seconds, the real gap can reach about 35 seconds.
                if (nowTime - lastTime > 30 * 1000)  {
                    // every 30s check log file
                    lastTime = nowTime;

                    // A missing file gets a fresh append-mode writer, which recreates it. An
                    // oversized file is deleted first, so logging restarts in an empty file with
                    // the same name.
                    if(ourInstance.file != null && !ourInstance.file.exists()) {
                        LogWrapper.i("BJFileLog", "found log file is not exists, will create it");
                        ourInstance.resetWriter();
                    } else if (ourInstance.file != null && ourInstance.file.exists() && (ourInstance.file.length() > MAX_LOG_FILE_LEN)){
                        ourInstance.file.delete();
                        ourInstance.resetWriter();
                    }

                }
                try {
                    if(ourInstance.msgQueue != null) {
                        // The 5-second timeout wakes the loop to see the exit flag and run the
                        // size check even when no lines arrive.
                        msg = ourInstance.msgQueue.poll(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (msg != null) {
                    // A null writer is reopened lazily before writing. Flushing after each line
                    // puts it on disk at once instead of when the buffer fills.
                    if (ourInstance.writer == null) {
                        ourInstance.resetWriter();
                    }
                    try {
                        ourInstance.writer.write(msg);
                        ourInstance.writer.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Only sets the flag. The loop notices it after its current poll returns, so the thread
         * may run up to 5 more seconds.
         */
        private void exit() {
            exitSignal.set(true);
        }
    }

    private ZenbeRixFileLogger() {
    }

    public static void d(String tag, String msg) {
        ourInstance.produce("D", tag, msg);
    }

    public static void e(String tag, String msg) {
        ourInstance.produce("E", tag, msg);
    }

    public static ZenbeRixFileLogger getInstance() {
        return ourInstance;
    }

    public static void i(String tag, String msg) {
        ourInstance.produce("I", tag, msg);
    }

    /**
     * Builds one line as time, level letter, slash, tag, colon, message and newline, such as
     * "D/Player: text" after the time. A formatting failure is printed and that line is dropped.
     * offer returns at once, so callers never wait on disk I/O.
     */
    private void produce(String level, String tag, String msg) {
        String result = null;
        try {
            String time;
            synchronized (dateFormat) {
                time = dateFormat.format(new Date());
            }
            result = String.format(Locale.CHINA, "%s %s/%s: %s\n", time,
                    level, tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msgQueue != null && result != null) {
            msgQueue.offer(result);
        }
    }

    /**
     * Closes the current writer, ignoring close errors, then opens filePath in append mode as
     * UTF-8 so existing content is kept. filePath must already have been set by start.
     */
    private void resetWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(filePath, true), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                writer.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public static void w(String tag, String msg) {
        ourInstance.produce("W", tag, msg);
    }

    /**
     * Compresses off the main thread with AsyncTask and reports on the main thread. Failure is
     * encoded as a string starting with "error:" plus the exception message, and onPostExecute
     * routes on that prefix. The zip sits next to LOG_BASE_DIR, outside the compressed directory.
     * callback must not be null.
     */
    private static void zipLogFile(OnZipCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    ZipUtils.compress(LOG_BASE_DIR, ZIP_LOG_PATH);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return "error:" + e.getMessage();
                }
                return ZIP_LOG_PATH;
            }

            @Override
            protected void onPostExecute(String zipPath) {
                super.onPostExecute(zipPath);
                if (zipPath.startsWith("error:")) {
                    callback.onZipFailed(zipPath);
                } else {
                    callback.onZipSuccess(zipPath);
                }
            }
        }.execute();
    }

    /**
     * Asks the uploader whether logs should be sent and starts a zip and upload only when the
     * answer is true. No outcome is reported back to the caller.
     */
    public void checkAndUpload() {
        if (!isInit) {
            LogWrapper.e(TAG, "not init");
            return;
        }
        uploader.checkLogState(upload -> {
            if (upload) {
                uploadLogs();
            }
        });
    }

    public String getLogBaseDir() {
        return LOG_BASE_DIR;
    }

    public ZenbeRixPlayerErrorLogger getPlayerErrorLogger() {
        return playerErrorLogger;
    }

    /**
     * The uploader takes sessionKey before signKey, the reverse of this method's parameter order.
     * sessionKey also becomes the player error logger's user number. A failed mkdirs is only
     * logged, and isInit is still set.
     */
    public synchronized void init(Application application, String signKey, String sessionKey) {
        uploader.init(application, sessionKey, signKey);
        playerErrorLogger.init(application, sessionKey);

        File logBaseDirFile = new File(application.getFilesDir().getAbsolutePath() + File.separator
                + "zenberix_logs");
        LOG_BASE_DIR = logBaseDirFile.getAbsolutePath();
        ZIP_LOG_PATH = application.getFilesDir().getAbsolutePath() + File.separator
                + "zenberix_logs.zip";
        if (!logBaseDirFile.exists()) {
            if (!logBaseDirFile.mkdirs()) {
                LogWrapper.e(TAG, "mkdir log files failed");
            }
        }
        isInit = true;
    }

    /**
     * Only forwards the deploy type to the uploader.
     */
    public void setEnvironment(DeployType deployType) {
        uploader.setDeployType(deployType);
    }

    /**
     * Returns at once while running. isRunning is set before setup and reset if any step throws,
     * including a null directory listing, which makes Arrays.sort throw.
     */
    public synchronized void start() {
        if (!isInit) {
            LogWrapper.e(TAG, "not init");
            return;
        }
        if (isRunning) {
            return;
        }
        isRunning = true;
        LOG_ZENBERIX_DIR = LOG_BASE_DIR + File.separator + "zenberix";

        File logDirFile = new File(LOG_ZENBERIX_DIR);
        if (!logDirFile.exists()) {
            if (!logDirFile.mkdirs()) {
                LogWrapper.e(TAG, "mkdir log files failed");
            }
        }
        LogWrapper.d(TAG, "start");
        try {
            LogWrapper.i("BJFileLog", "start");
            String[] logFileList = (new File(LOG_ZENBERIX_DIR)).list();
            Arrays.sort(logFileList);
            // File names are yyyyMMdd dates, so name order is day order and index 0 is the oldest.
            // Only one file is removed per start: with 16 files, one start leaves 15.
            if (logFileList.length > 14) {
                boolean isDeleted = new File(LOG_ZENBERIX_DIR + File.separator + logFileList[0]).delete();
                LogWrapper.d(TAG, logFileList[0] + " isDeleted=" + isDeleted);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            // The day is fixed at start, so a process running past midnight keeps writing to the
            // file named for the start day.
            filePath = LOG_ZENBERIX_DIR + File.separator + sdf.format(new Date()) + ".log";
            LogWrapper.d(TAG, "set log filePath=" + filePath);

            this.file = new File(filePath);

            // Append mode means a restart on the same day continues the existing file.
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(filePath, true), "UTF-8"));

            // The queue is created before the thread starts, because the thread polls only when
            // the queue is non-null.
            msgQueue = new LinkedBlockingQueue<>();
            logWriterThread = new LogWriterThread();
            logWriterThread.start();
        } catch (Exception e) {
            LogWrapper.e(TAG, "init error - " + e.toString());
            isRunning = false;
        }
    }

    /**
     * clear discards lines not yet written. The thread is only signaled, not joined, so it can
     * still be polling when stop returns.
     */
    public synchronized void stop() {
        if (!isRunning) {
            return;
        }
        LogWrapper.d(TAG, "stop");
        isRunning = false;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (msgQueue != null) {
            msgQueue.clear();
        }
        if (logWriterThread != null) {
            logWriterThread.exit();
        }
    }

    private void uploadLogs() {
        uploadLogs(null, null);
    }

    /**
     * Does nothing before init. zipCallback is optional and only informed. The upload starts after
     * any successful zip and receives uploadCallback as given, which is null when called from
     * checkAndUpload.
     */
    public void uploadLogs(OnZipCallback zipCallback, OnLogUploadCallback uploadCallback) {
        if (!isInit) {
            return;
        }
        zipLogFile(new OnZipCallback() {
            @Override
            public void onZipFailed(String error) {
                if (zipCallback != null) {
                    zipCallback.onZipFailed(error);
                }
            }

            @Override
            public void onZipSuccess(String filePath) {
                if (zipCallback != null) {
                    zipCallback.onZipSuccess(filePath);
                }

                uploader.upload(filePath, uploadCallback);

            }
        });
    }
}
