/*
 * Copies attachment files by path and reports the number of bytes copied, or -1. The target's
 * folders and file are created first through create. isFileExist is an existence check that
 * accepts null.
 */
package com.netease.nim.uikit.common.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies for attachments.
 */
public class AttachmentStore {

    /** Copies a file; returns the bytes copied, or -1 on failure. */
    public static long copy(String srcPath, String dstPath) {
        if (srcPath == null || dstPath == null || !new File(srcPath).exists()) {
            return -1;
        }
        // Opening an output stream on the same file would truncate it, so the existing length is
        // returned instead; the check compares the path strings only.
        if (srcPath.equals(dstPath)) {
            return new File(srcPath).length();
        }
        File dst = create(dstPath);
        if (dst == null) {
            return -1;
        }
        long total = 0;
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            // Streams in 8 KB chunks while total counts the bytes written, so a 20000-byte file
            // goes as 8192 + 8192 + 3616.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return total;
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Creates the file and its folders; returns it, or null. */
    public static File create(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // If the folders cannot be made, createNewFile below throws and the method returns null.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
