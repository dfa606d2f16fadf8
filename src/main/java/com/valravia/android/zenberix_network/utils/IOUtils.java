/*
 * Closes any Closeable without letting a close failure propagate; a null argument is simply
 * ignored.
 */
package com.valravia.android.zenberix_network.utils;

import java.io.Closeable;

public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
