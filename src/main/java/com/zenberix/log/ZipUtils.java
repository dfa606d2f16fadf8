/*
 * Writes a directory's files, recursively, into one zip file, naming each entry by its path below
 * and including the directory's own name.
 */
package com.zenberix.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ZipUtils {

    /**
     * Zips the directory srcDir (with its sub-directories) into the file zipPath.
     */
    static void compress(String srcDir, String zipPath) throws IOException {
        File src = new File(srcDir);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // Entry names start from the directory's own name: "/data/logs" gives entries such as
            // "logs/a.txt" and "logs/sub/b.txt". A plain file becomes a single entry.
            add(out, src, src.getName());
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the directory can't be read; that directory is then
            // skipped. Empty directories get no entry.
            if (children == null) {
                return;
            }
            for (File child : children) {
                add(out, child, name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the copy.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        // Each entry must be closed before the next putNextEntry.
        out.closeEntry();
    }
}
