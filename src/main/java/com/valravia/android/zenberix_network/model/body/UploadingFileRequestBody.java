package com.valravia.android.zenberix_network.model.body;

import j.b0;
import j.h0;
import j.o0.e_2;

import java.io.File;
import java.io.IOException;

import k.d_2;
import k.l_2;
import k.t;

public class UploadingFileRequestBody extends h0 {

    private final static int SEGMENT_SIZE = 2048;

    private final File file;

    private final ProgressListener listener;

    private final b0 mediaType;

    public UploadingFileRequestBody(File file,b0 extension, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
        mediaType = extension;
    }

    @Override
    public b0 contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(d_2 sink) throws IOException {
        // Stays null until the file opens, so the finally block also runs when opening fails.
        t source = null;
        try {
            source = l_2.j(file);
            long total = 0;
            long read;
            // Each pass moves at most SEGMENT_SIZE bytes into the sink's buffer and flushes it
            // before reporting.
            while ((read = source.z0(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                sink.flush();
                // The total is cumulative, so a 5000-byte file reports 2048, 4096, then 5000.
                if (listener != null) listener.transferred(total);
            }
        } finally {
            e_2.f(source);
        }
    }

    public interface ProgressListener {
        public void transferred(long num);
    }
}
