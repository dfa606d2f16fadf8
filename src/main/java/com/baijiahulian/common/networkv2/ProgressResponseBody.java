/*
 * Wraps a ResponseBody so downloads report progress. source() wraps the delegate's source once in
 * a counting ForwardingSource, and each read adds its byte count to bytesRead. The running total
 * and the length captured at construction are then passed to the listener.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.Headers;

import java.io.FileNotFoundException;
import java.io.IOException;

import okio.Source;

/**
 * Response body 包装器，用来实现下载的进度回调
 */
public class ProgressResponseBody extends ResponseBody {

    private long bytesRead = 0;
    private long totalLength = 0;

    private ResponseBody delegate;
    private ProgressListener2 listener;

    private okio.BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody delegate, Headers header, ProgressListener2 listener) throws FileNotFoundException {
        this.delegate = delegate;
        this.listener = listener;

        // Captured once. It is -1 when the length is unknown, and the listener then receives -1 as
        // the total.
        totalLength = delegate.contentLength();
    }

    private Source wrapSource(Source source) {
        return new okio.ForwardingSource(source) {
            @Override
            public long read(okio.Buffer sink, long byteCount) throws IOException {
                long bytesReadInLoop = super.read(sink, byteCount);
                bytesRead += bytesReadInLoop;
                // The end of the stream returns -1 and is not reported; a read of zero bytes still
                // triggers a callback.
                if (bytesReadInLoop >= 0) {
                    listener.onProgress(bytesRead, totalLength);
                }
                return bytesReadInLoop;
            }
        };
    }

    @Override
    public long contentLength() {
        return totalLength;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public okio.BufferedSource source() {
        // Created lazily and cached, so repeated source() calls share one stream and one running
        // count.
        if (bufferedSource == null) {
            bufferedSource = okio.Okio.buffer(wrapSource(delegate.source()));
        }
        return bufferedSource;
    }
}
