package com.zenberix.playback.util;

import android.text.TextUtils;

/**
 * Thumbnail URLs of images on the cloud image service: its image-processing query resizes them.
 */
public class AliCloudImageUtil {
    private static final String RECT_PROCESS = "x-oss-process=image/resize,m_fill,w_320,h_180";

    /**
     * A 16:9 thumbnail (320x180) of the image at url.
     */
    public static String getRectUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("x-oss-process=")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + RECT_PROCESS;
    }
}
