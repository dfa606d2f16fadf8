/*
 * Streams a file into an OkHttp request body in chunks of up to 2048 bytes. It reports the running
 * byte count to an optional listener after each chunk is flushed.
 */
package com.valravia.android.zenberix_network.model.body;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UploadingFileRequestBody extends RequestBody {

    private final static int SEGMENT_SIZE = 2048;

    private final File file;

    private final ProgressListener listener;

    private final MediaType mediaType;

    public UploadingFileRequestBody(File file,MediaType extension, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
        mediaType = extension;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long total = 0;
            long read;
            // Each read appends straight into the sink's buffer and returns -1 at end of file, and
            // the flush pushes that chunk onward before progress is reported. For example, a
            // 5000-byte file reports the totals 2048, 4096 and 5000.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                sink.flush();
                if (listener != null) listener.transferred(total);
            }
        } finally {
            // Closing in finally releases the file even if a read or write throws, and
            // closeQuietly accepts the null source left when opening the file fails.
            Util.closeQuietly(source);
        }
    }

    public interface ProgressListener {
        public void transferred(long num);
    }
}
