// Stand-in for Meituan's Logan (not served): minimal working plain-text day-file logger, written from this app's callers.
package com.dianping.logan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One file per local day in the configured path, named by the millisecond time of that day's
 * midnight; each line is "time, type, thread, message". Writes run on one worker thread. Files
 * older than the configured number of days are removed at init.
 */
public final class Logan {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "logan");
        t.setDaemon(true);
        return t;
    });
    private static volatile LoganConfig config;
    private static volatile boolean debug;
    private static volatile OnLoganProtocolStatus statusListener;

    private Logan() {}

    public static void init(LoganConfig loganConfig) {
        config = loganConfig;
        File dir = new File(loganConfig.path);
        if (!dir.isDirectory() && !dir.mkdirs()) status("init", -1);
        long oldest = midnight(System.currentTimeMillis()) - (loganConfig.day - 1) * 24L * 3600 * 1000;
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) {
            Long day = dayOf(f);
            if (day != null && day < oldest && !f.delete()) status("clean " + f.getName(), 0);
        }
        status("init", 1);
    }

    public static void w(final String log, final int type) {
        final LoganConfig c = config;
        if (c == null || log == null) return;
        final long now = System.currentTimeMillis();
        final String thread = Thread.currentThread().getName();
        WORKER.execute(() -> {
            File file = new File(c.path, String.valueOf(midnight(now)));
            File dir = file.getParentFile();
            if (file.length() >= c.maxFile || (dir != null && dir.getUsableSpace() < c.minSDCard)) {
                status("write", 0);
                return;
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                out.write(now + "\t" + type + "\t" + thread + "\t" + log.replace('\n', ' ') + "\n");
            } catch (IOException e) {
                status("write", -1);
            }
        });
    }

    /** Waits until every queued write is on disk. */
    public static void f() {
        try {
            WORKER.submit(() -> { }).get(5, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
    }

    /** Existing day files: "yyyy-MM-dd" to size in bytes. */
    public static Map<String, Long> getAllFilesInfo() {
        Map<String, Long> info = new HashMap<>();
        LoganConfig c = config;
        File[] files = c == null ? null : new File(c.path).listFiles();
        if (files == null) return info;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (File f : files) {
            Long day = dayOf(f);
            if (day != null) info.put(format.format(new Date(day)), f.length());
        }
        return info;
    }

    /** For each "yyyy-MM-dd" date with a day file, flushes and runs the runnable on that file. */
    public static void s(final String[] dates, final SendLogRunnable runnable) {
        final LoganConfig c = config;
        if (c == null || dates == null || runnable == null) return;
        f();
        new Thread(() -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            for (String date : dates) {
                try {
                    File file = new File(c.path, String.valueOf(format.parse(date).getTime()));
                    if (!file.isFile()) continue;
                    runnable.setFile(file);
                    runnable.run();
                } catch (Exception e) {
                    status("send " + date, -1);
                }
            }
        }, "logan-send").start();
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setOnLoganProtocolStatus(OnLoganProtocolStatus listener) {
        statusListener = listener;
    }

    private static void status(String cmd, int code) {
        OnLoganProtocolStatus l = statusListener;
        if (l != null) l.loganProtocolStatus(cmd, code);
        if (debug) System.out.println("Logan " + cmd + " -> " + code);
    }

    private static long midnight(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static Long dayOf(File f) {
        if (!f.isFile()) return null;
        try {
            return Long.parseLong(f.getName());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
