/*
 * Static front for the shared file logger. start and stop switch its singleton on and off, and
 * each level method passes the calling class's simple name as the tag.
 */
package com.zenberix.livecore.utils;

import com.zenberix.log.ZenbeRixFileLogger;

/**
 * The room's lines in the shared log file, tagged with the class that writes them.
 */
public class LPFileLog {

    public static void start() {
        ZenbeRixFileLogger.getInstance().start();
    }

    public static void stop() {
        ZenbeRixFileLogger.getInstance().stop();
    }

    public static void d(Class<?> clazz, String msg) {
        // getSimpleName gives the bare class name, for example "LPDocHandler"; a null clazz throws
        // a NullPointerException here.
        ZenbeRixFileLogger.d(clazz.getSimpleName(), msg);
    }

    public static void i(Class<?> clazz, String msg) {
        ZenbeRixFileLogger.i(clazz.getSimpleName(), msg);
    }

    public static void w(Class<?> clazz, String msg) {
        ZenbeRixFileLogger.w(clazz.getSimpleName(), msg);
    }

    public static void e(Class<?> clazz, String msg) {
        ZenbeRixFileLogger.e(clazz.getSimpleName(), msg);
    }
}
