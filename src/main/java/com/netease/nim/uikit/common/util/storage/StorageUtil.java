package com.netease.nim.uikit.common.util.storage;

import android.os.Environment;

import com.netease.nim.uikit.api.NimUIKit;

import java.io.File;

/**
 * Where the chat keeps its files: a folder per StorageType under the app's files folder, and
 * saved pictures under the public pictures folder.
 */
public class StorageUtil {

    private static String root() {
        return NimUIKit.getContext().getFilesDir().getAbsolutePath() + "/nim/";
    }

    public static String getDirectoryByDirType(StorageType fileType) {
        File dir = new File(root() + fileType.getStoragePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    /** Where a file of this name and type is written. */
    public static String getWritePath(String fileName, StorageType fileType) {
        return getDirectoryByDirType(fileType) + fileName;
    }

    /** The file of this name and type if it exists, else "". */
    public static String getReadPath(String fileName, StorageType fileType) {
        if (fileName == null || fileName.isEmpty()) {
            return "";
        }
        String path = getDirectoryByDirType(fileType) + fileName;
        return new File(path).exists() ? path : "";
    }

    /** Folder that saved pictures and videos go to (ends with "/"). */
    public static String getSystemImagePath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(root() + "pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }
}
