// Stand-in for the SVGA player (not served): plain media stand-in, written from this app's callers.
package com.opensource.svgaplayer;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads the stream into an entity (no real decoding) and reports it on the calling thread. */
public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {}

    public void decodeFromInputStream(InputStream inputStream, String cacheKey,
                                      ParseCompletion callback, boolean closeInputStream) {
        SVGAVideoEntity entity;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = inputStream.read(buf)) > 0) out.write(buf, 0, n);
            entity = new SVGAVideoEntity(out.toByteArray());
        } catch (IOException e) {
            entity = null;
        } finally {
            if (closeInputStream) {
                try { inputStream.close(); } catch (IOException ignored) { }
            }
        }
        if (callback == null) return;
        if (entity == null) callback.onError(); else callback.onComplete(entity);
    }
}
