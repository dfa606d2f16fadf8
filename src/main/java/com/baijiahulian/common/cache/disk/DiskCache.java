/*
 * Keeps each entry as a single file named by the MD5 hex of its key. put copies a stream into that
 * file through an editor and commits it, get opens the committed file, and delete removes the
 * entry.
 */
package com.baijiahulian.common.cache.disk;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * A size-limited stream cache on disk (one file per key), over DiskLruCache. Keys are hashed, so any
 * text may be a key.
 */
public class DiskCache {
    private final DiskLruCache cache;

    private DiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    public static DiskCache open(File dir, int appVersion, long maxSize) throws IOException {
        // One value per entry, so each entry's file is index 0; maxSize is in bytes.
        return new DiskCache(DiskLruCache.open(dir, appVersion, 1, maxSize));
    }

    /**
     * The stored stream for the key, or null.
     */
    public InputStream get(String key) throws IOException {
        DiskLruCache.Value value = cache.get(hash(key));
        // The caller owns the returned stream and must close it.
        return value == null ? null : new FileInputStream(value.getFile(0));
    }

    public void put(String key, InputStream in) throws IOException {
        DiskLruCache.Editor editor = cache.edit(hash(key));
        // edit gives null while another edit of the same entry is open; the data is then dropped.
        if (editor == null) return;
        try (OutputStream out = new FileOutputStream(editor.getFile(0))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            // commit runs only after the whole stream is copied. If copying throws, the finally
            // aborts the edit so no partial file becomes readable. in is read to its end but not
            // closed.
            editor.commit();
        } finally {
            editor.abortUnlessCommitted();
        }
    }

    public boolean delete(String key) throws IOException {
        return cache.remove(hash(key));
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // Signum 1 keeps the number positive and %032x pads it to 32 hex digits. The hashCode
            // fallback is shorter; for key a it gives 61.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(key.hashCode());
        }
    }
}
