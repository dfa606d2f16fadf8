/*
 * Extracts a zip archive into the folder that holds it and reports the outcome through a callback,
 * on the calling thread.
 */
package com.valravia.android.zenberix_download.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    public interface UnZipCallBack {
        void onFinish(String folder);

        void onError(String message);
    }

    /**
     * Unpacks the zip file into the folder it lies in.
     */
    public static void unZip(String zipPath, UnZipCallBack callBack) {
        File zipFile = new File(zipPath);
        File folder = zipFile.getParentFile();
        // Any IOException, from reading or from a rejected entry, stops the extraction and goes to
        // onError; files already written stay on disk.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(folder, entry.getName());
                // Each entry's canonical path must lie under the folder plus a separator, so a
                // name such as "../x" that resolves outside it is rejected and aborts the whole
                // unpack.
                if (!out.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) os.write(buffer, 0, n);
                }
            }
            // The folder passed to onFinish is the zip's parent folder.
            if (callBack != null) callBack.onFinish(folder.getAbsolutePath());
        } catch (IOException e) {
            if (callBack != null) callBack.onError(e.getMessage());
        }
    }
}
