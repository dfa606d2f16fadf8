package com.netease.nim.uikit.common.media.picker.util;

import java.util.Locale;

/**
 * Sizes of picked files as people read them.
 */
public class PickerUtil {

    /** "512B", "1.5K", "2.3M", "1.1G". */
    public static String getFileSizeString(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1fK", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fG", size / 1024f / 1024f / 1024f);
    }
}
