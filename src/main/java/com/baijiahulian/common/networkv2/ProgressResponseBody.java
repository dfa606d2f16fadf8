package com.baijiahulian.common.networkv2;

import j.b0;
import j.j0;
import j.y;

import java.io.FileNotFoundException;
import java.io.IOException;

import k.t;

/**
 * Response body 包装器，用来实现下载的进度回调
 */
public class ProgressResponseBody extends j0 {

    private long bytesRead = 0;
    private long totalLength = 0;

    private j0 delegate;
    private ProgressListener2 listener;

    private k.e_2 bufferedSource;

    /**
     * totalLength is read from the delegate once, here, and contentLength() returns that value
     * thereafter.
     */
    public ProgressResponseBody(j0 delegate, y header, ProgressListener2 listener) throws FileNotFoundException {
        this.delegate = delegate;
        this.listener = listener;

        totalLength = delegate.contentLength();
    }

    private t wrapSource(t source) {
        return new k.h_2(source) {
            @Override
            public long z0(k.c_2 sink, long byteCount) throws IOException {
                long bytesReadInLoop = super.z0(sink, byteCount);
                bytesRead += bytesReadInLoop;
                // A -1 result marks end of stream, and no callback is made for it.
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
    public b0 contentType() {
        return delegate.contentType();
    }

    @Override
    public k.e_2 source() {
        // The wrapped source is created once and cached, so repeated source() calls share one byte
        // counter.
        if (bufferedSource == null) {
            bufferedSource = k.l_2.d(wrapSource(delegate.source()));
        }
        return bufferedSource;
    }
}
