/*
 * Collects files for a file picker, either from fixed directories under external storage or from
 * one chosen directory, and wraps each as a FileBrowserAdapter.FileManagerItem sorted newest
 * first. getCommonFile passes three root paths through getAllFiles, which fills two parallel name
 * and path lists that are then zipped into items. getSystemFile lists a single directory without
 * recursion and with little filtering. getFormatName supplies the extension tests for both, and
 * getFilePathFromContentUri separately resolves a content Uri to a file path through a MediaStore
 * query.
 */
package com.netease.nim.demo.file;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.netease.nim.demo.file.browser.FileBrowserAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileUtils {
    public static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Resolved once when the class loads; every scan root below is built by appending to it.
     */
    public final static String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
    public final static String WEIXIN_PATH = ROOT_PATH + "/android/data/com.tencent.mm/micromsg/download";
    //微信企业版
    public final static String WEIXINWORK_PATH = ROOT_PATH + "/tencent/WeixinWork/filecache";
    public final static String EI_PATH = ROOT_PATH + "/exampleco/ei/fileCache/download/";

    /**
     * Roots are scanned in a fixed order, but that order is lost because the merged list is
     * re-sorted by modification time before it is returned; a missing root just contributes
     * nothing.
     */
    public static List<FileBrowserAdapter.FileManagerItem> getCommonFile() {
        List<String> listFileName = new ArrayList<>();
        List<String> listFilePath = new ArrayList<>();

        getWeixinCommonFile(WEIXIN_PATH, listFileName, listFilePath);
        getWeixinWorkCommonFile(WEIXINWORK_PATH, listFileName, listFilePath);
        getEICommonFile(EI_PATH, listFileName, listFilePath);

        List<FileBrowserAdapter.FileManagerItem> list = new ArrayList<>();
        // The two lists are always appended in pairs, so index i names and locates the same file.
        for (int i = 0; i < listFileName.size(); i++) {
            list.add(new FileBrowserAdapter.FileManagerItem(listFileName.get(i), listFilePath.get(i)));
        }
        // 排序数据
        sortData(list);
        return list;
    }

    /**
     * 排序数据
     *
     * @param data 要排序的数据
     */
    public static void sortData(List<FileBrowserAdapter.FileManagerItem> data) {
        // Newest first: d1 is compared to d0, so a file modified later sorts ahead, and a path
        // that no longer exists reports lastModified 0 and sinks to the end. Modification times
        // are re-read from disk on each comparison.
        Collections.sort(data, new Comparator<FileBrowserAdapter.FileManagerItem>() {
            @Override
            public int compare(FileBrowserAdapter.FileManagerItem file0, FileBrowserAdapter.FileManagerItem file1) {
                Date d0 = new Date(new File(file0.getPath()).lastModified());
                Date d1 = new Date(new File(file1.getPath()).lastModified());

                return d1.compareTo(d0);
            }
        });

    }

    /**
     * Appends to the caller's lists rather than returning new ones, so calls for several roots
     * accumulate into one result.
     */
    private static void getAllFiles(String root, List<String> listFileName, List<String> listFilePath) {
        File dir = new File(root);
        // 如果dir对应的文件不存在，则退出
        if (!dir.exists()) {
            return;
        }
        // 列出目录下的所有文件和目录
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory, for example when root
        // is a plain file.
        if (null == files) {
            return;
        }
        for (File fileitem : files) {
            if (fileitem.isFile()) {
                String filePath = fileitem.getAbsolutePath();
                String fileName = fileitem.getName();
                String ext = getFormatName(fileName);
                Log.d(TAG, "fileName: " + fileName);
                Log.d(TAG, "filePath: " + filePath);
                Log.d(TAG, "ext: " + ext.length());
                // 过滤无后缀、以.开头的隐藏文件、后缀为0以及大小为0的文件
                if (ext.length() == 0 || fileName.startsWith(".") || ext.equals("0") || fileitem.length() == 0) {
                    continue;
                }
                listFileName.add(fileName);
                listFilePath.add(filePath);
            } else if (fileitem.isDirectory()) {
                String absolutePath = fileitem.getAbsolutePath();
                // Subdirectories are entered only when their absolute path contains "1688";
                // because a child's path includes its parent's, once a matching directory is
                // entered all of its descendants qualify too.
                if (absolutePath.contains("1688")) {
                    getAllFiles(fileitem.getAbsolutePath(), listFileName, listFilePath);
                }
            }
        }
    }

    private static void getWeixinCommonFile(String root, List<String> listFileName, List<String> listFilePath) {
        getAllFiles(root, listFileName, listFilePath);
    }

    private static void getWeixinWorkCommonFile(String root, List<String> listFileName, List<String> listFilePath) {
        getAllFiles(root, listFileName, listFilePath);
    }

    private static void getEICommonFile(String root, List<String> listFileName, List<String> listFilePath) {
        getAllFiles(root, listFileName, listFilePath);
    }

    /**
     * 通过ContentResolver查询content Uri对应的实际文件路径
     */
    public static String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver) {
        String filePath;
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        // Only the DATA column is requested; a null cursor from the provider is passed straight
        // back as a null path.
        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        // The finally block closes the cursor on every path, including the early null returns
        // inside the try.
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex < 0) {
                return null;
            }
            // Only the first row is read, and the value stored there may itself be null.
            filePath = cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
        return filePath;
    }

    /**
     * 返回文件后缀名的方法
     *
     * @param fileName 文件名
     * @return 文件后缀名
     */
    public static String getFormatName(String fileName) {
        fileName = fileName.trim();
        String format = "";
        // split takes a regex, so the dot is escaped, and trailing empty pieces are dropped.
        // Examples: "a.tar.gz" gives "gz", "README" gives "", "file." splits to just "file" and
        // gives "", ".bashrc" gives "bashrc".
        String[] str = fileName.split("\\.");
        if (str.length >= 2) {
            format = str[str.length - 1];
        }
        return format;
    }

    public static List<FileBrowserAdapter.FileManagerItem> getSystemFile(String path) {
        List<String> listFileName = new ArrayList<String>();
        List<String> listFilePath = new ArrayList<String>();

        // Unlike getCommonFile, this lists only the direct children, keeps directories and hidden
        // entries, and skips only names whose extension is "0"; an unreadable path yields an empty
        // list.
        File fileSystemRoot = new File(path);
        File[] files = fileSystemRoot.listFiles();
        if (files == null) {
            files = new File[0];
        }
        for (File file : files) {
            if (getFormatName(file.getName()).equals("0")) {
                continue;
            }
            listFileName.add(file.getName());
            listFilePath.add(file.getPath());
        }
        List<FileBrowserAdapter.FileManagerItem> list = new ArrayList<FileBrowserAdapter.FileManagerItem>();
        for (int i = 0; i < listFileName.size(); i++) {
            list.add(new FileBrowserAdapter.FileManagerItem(listFileName.get(i), listFilePath.get(i)));
        }
        // 排序数据
        FileUtils.sortData(list);
        return list;
    }


}
