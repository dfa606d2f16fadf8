package com.valravia.android.zenberix_download.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class StorageUtil {

    /**
     * The folder downloads are saved in: the app's external files (or, without one, internal files).
     */
    public static String getSaveDirector(Context context) {
        File dir = context.getExternalFilesDir("download");
        if (dir == null) dir = new File(context.getFilesDir(), "download");
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A size for people: "512B", "1.5KB", "20.3MB", "1.2GB".
     */
    public static String formatFileSizeUnit(long size) {
        if (size < 1024) return size + "B";
        if (size < 1024L * 1024) return String.format(Locale.US, "%.1fKB", size / 1024f);
        if (size < 1024L * 1024 * 1024) return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
        return String.format(Locale.US, "%.1fGB", size / 1024f / 1024f / 1024f);
    }
}
