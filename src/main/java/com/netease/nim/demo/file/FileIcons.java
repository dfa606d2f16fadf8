/*
 * Maps a file name to a drawable by its lower-cased extension, so extensions with no case fall
 * back to the unknown-file icon.
 */
package com.netease.nim.demo.file;

import com.ixtavan.ei.message.R;

import java.util.Locale;

/**
 * The icon of a file by its name's extension.
 */
public class FileIcons {

    public static int smallIcon(String fileName) {
        String ext = extension(fileName);
        // extension never returns null, so this string switch cannot throw for a null name; the ""
        // it returns for a null or dotless name lands in default.
        switch (ext) {
            case "doc":
            case "docx":
                return R.drawable.nim_file_word;
            case "xls":
            case "xlsx":
                return R.drawable.nim_file_excel;
            case "ppt":
            case "pptx":
                return R.drawable.nim_file_ppt;
            case "pdf":
                return R.drawable.nim_file_pdf;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
                return R.drawable.nim_file_image;
            case "mp4":
            case "mov":
            case "avi":
                return R.drawable.nim_file_video;
            case "zip":
            case "rar":
            case "7z":
                return R.drawable.nim_file_zip;
            case "txt":
                return R.drawable.nim_file_txt;
            default:
                return R.drawable.nim_file_unknown;
        }
    }

    private static String extension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // Uses the text after the last dot: "Report.PDF" gives "pdf", "a.tar.gz" gives "gz"
        // (unknown icon), and "name." gives "". Locale.ROOT keeps lower-casing independent of the
        // device language.
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
