/*
 * Compresses text into a string form that can be sent; a null input gives a null output.
 */
package com.valravia.hubble.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class FileUtil {

    /**
     * GZIP of the text, Base64 without line breaks.
     */
    public static String GzipCompress(String text) throws Exception {
        if (text == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream must close before the bytes are read, because close writes the GZIP trailer.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
