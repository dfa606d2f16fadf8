/*
 * One shared instance walks the app's directories and reports the sizes through the listener set
 * before init. init works on the calling thread, and the result is lost if no listener is set.
 */
package com.valravia.hubble.sdk.utils;

import android.content.Context;

import java.io.File;

/**
 * Sizes of the app's cache, data and code, reported once to the listener.
 */
public class AppSizeUtils {

    public interface OnBackListener {
        void backData(long cacheSize, long dataSize, long codeSize);
    }

    private static final AppSizeUtils INSTANCE = new AppSizeUtils();
    private OnBackListener listener;

    public static AppSizeUtils getInstance() {
        return INSTANCE;
    }

    public AppSizeUtils setDataListener(OnBackListener listener) {
        this.listener = listener;
        return this;
    }

    public void init(Context context) {
        long cache = size(context.getCacheDir());
        // The files dir's parent is the app's data root, which also holds the cache dir, so cache
        // is taken out: a 50 MB root with 10 MB cache gives 40 MB.
        long data = size(context.getFilesDir().getParentFile()) - cache;
        long code = new File(context.getApplicationInfo().sourceDir == null ? "" : context.getApplicationInfo().sourceDir).length();
        if (listener != null) listener.backData(cache, Math.max(0, data), code);
    }

    private static long size(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long total = 0;
        File[] children = file.listFiles();
        // listFiles gives null for an unreadable directory, which counts as 0.
        if (children != null) for (File child : children) total += size(child);
        return total;
    }
}
