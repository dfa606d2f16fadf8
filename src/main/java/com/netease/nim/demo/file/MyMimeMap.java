/*
 * Holds a fixed table from file extension to MIME type, filled once when the class loads and
 * handed out through getMimeMap. Keys keep their leading dot and are lower case, unlike FileIcons,
 * which strips the dot, so a lookup must pass ".pdf" and not "pdf" or ".PDF". Extensions missing
 * from the table give null from get.
 */
package com.netease.nim.demo.file;

import java.util.HashMap;
import java.util.Map;

/**
 * MIME types of file extensions (".pdf" -> "application/pdf"), to open a file with another app.
 */
public class MyMimeMap {

    /**
     * Filled only in the static block below; nothing in this class changes it afterwards.
     */
    private static final Map<String, String> MIME = new HashMap<>();

    static {
        MIME.put(".doc", "application/msword");
        MIME.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME.put(".xls", "application/vnd.ms-excel");
        MIME.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME.put(".ppt", "application/vnd.ms-powerpoint");
        MIME.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME.put(".pdf", "application/pdf");
        MIME.put(".txt", "text/plain");
        MIME.put(".htm", "text/html");
        MIME.put(".html", "text/html");
        MIME.put(".jpg", "image/jpeg");
        MIME.put(".jpeg", "image/jpeg");
        MIME.put(".png", "image/png");
        MIME.put(".gif", "image/gif");
        MIME.put(".bmp", "image/bmp");
        MIME.put(".mp3", "audio/mpeg");
        MIME.put(".wav", "audio/x-wav");
        MIME.put(".mp4", "video/mp4");
        MIME.put(".mov", "video/quicktime");
        MIME.put(".zip", "application/zip");
        MIME.put(".rar", "application/x-rar-compressed");
        MIME.put(".apk", "application/vnd.android.package-archive");
    }

    public static Map<String, String> getMimeMap() {
        // Returns the same map instance each time, not a copy.
        return MIME;
    }
}
