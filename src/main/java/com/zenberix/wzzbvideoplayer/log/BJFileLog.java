/*
 * Captured lines are kept in memory, capped at the most recent 2000 and formatted as time, level
 * and tag. Every access to them is synchronized on the class, and lines() hands back a copy, so
 * callers can read it while logging goes on.
 */
package com.zenberix.wzzbvideoplayer.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The player's session log: lines are kept between start() and stop(), tagged with the class that
 * wrote them, and also go to the console.
 */
public class BJFileLog {
    private static final int MAX_LINES = 2000;
    private static final List<String> LINES = new ArrayList<>();
    private static boolean started;

    public static synchronized void start() {
        started = true;
    }

    /**
     * Stopping only ends capture; lines already kept stay readable through lines() and are not
     * cleared.
     */
    public static synchronized void stop() {
        started = false;
    }

    public static void d(Class<?> cls, String msg) {
        write("D", cls, msg);
    }

    public static void e(Class<?> cls, String msg) {
        write("E", cls, msg);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    /**
     * Console output happens before the started check, so messages reach Log even when capture is
     * off. A null class is tagged BJFileLog.
     */
    private static synchronized void write(String level, Class<?> cls, String msg) {
        String tag = cls == null ? "BJFileLog" : cls.getSimpleName();
        if ("E".equals(level)) {
            Log.e(tag, String.valueOf(msg));
        } else {
            Log.d(tag, String.valueOf(msg));
        }
        if (!started) {
            return;
        }
        // Dropping the oldest line first keeps the list at 2000 entries; for example, the 2001st
        // captured line evicts the first.
        if (LINES.size() >= MAX_LINES) {
            LINES.remove(0);
        }
        // The timestamp is the time of day to the millisecond, for example 14:03:07.215, from a
        // formatter made anew on each call.
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
        LINES.add(time + " " + level + "/" + tag + ": " + msg);
    }
}
