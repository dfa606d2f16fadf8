package com.baijiahulian.common.networkv2;

import j.b0;
import j.h0;

import java.io.IOException;
import java.nio.ByteBuffer;

import k.t;
import k.u;

/**
 * Request body 的包装器，用来实现上传的进度回调
 */
public class ProgressRequestBody extends h0 {

    //这个是真正的请求体
    private final h0 delegate;
    //进度回调
    private final ProgressListener2 listener;

    /**
     * The listener must not be null, because every counted write calls it unconditionally.
     */
    public ProgressRequestBody(h0 delegate, ProgressListener2 listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public b0 contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(k.d_2 sink) throws IOException {
        // A fresh ProgressSink is created on each call, so a repeated writeTo counts again from 0.
        delegate.writeTo(new ProgressSink(sink));
    }

    /**
     * Forwards every call unchanged to the wrapped sink. Only A(source, l) updates bytesWritten
     * and reports progress.
     */
    private class ProgressSink implements k.d_2 {

        k.d_2 sink;
        long bytesWritten = 0;
        long totalLength = 0;

        private ProgressSink(k.d_2 sink) {
            this.sink = sink;
        }

        @Override
        public k.d_2 x(String s) throws IOException {
            return sink.x(s);
        }

        @Override
        public k.d_2 B(String s, int i, int i1) throws IOException {
            return sink.B(s, i, i1);
        }

        @Override
        public long D(t t) throws IOException {
            return sink.D(t);
        }

        @Override
        public k.d_2 J(byte[] bytes) throws IOException {
            return sink.J(bytes);
        }

        @Override
        public k.d_2 d(byte[] bytes, int i, int i1) throws IOException {
            return sink.d(bytes, i, i1);
        }

        @Override
        public k.d_2 w0(k.f_2 byteString) throws IOException {
            return sink.w0(byteString);
        }

        @Override
        public k.d_2 p0(long l) throws IOException {
            return sink.p0(l);
        }

        @Override
        public k.c_2 buffer() {
            return sink.buffer();
        }

        @Override
        public void A(k.c_2 source, long l) throws IOException {
            sink.A(source, l);
            // The count accumulates across calls. Three writes of 8192 bytes report 8192, 16384
            // and 24576.
            bytesWritten += l;
            listener.onProgress(bytesWritten, totalLength);
        }

        @Override
        public void flush() throws IOException {
            sink.flush();
        }

        @Override
        public u l() {
            return sink.l();
        }

        @Override
        public void close() throws IOException {
            sink.close();
        }

        @Override
        public k.d_2 v() throws IOException {
            return sink.v();
        }

        @Override
        public k.d_2 n() throws IOException {
            return sink.n();
        }

        @Override
        public k.d_2 c0(int i) throws IOException {
            return sink.c0(i);
        }

        @Override
        public k.d_2 o(int i) throws IOException {
            return sink.o(i);
        }

        @Override
        public k.d_2 h0(int i) throws IOException {
            return sink.h0(i);
        }

        @Override
        public k.d_2 p(long l) throws IOException {
            return sink.p(l);
        }

        @Override
        public k.d_2 P(long l) throws IOException {
            return sink.P(l);
        }

        @Override
        public k.d_2 f0(int i) throws IOException {
            return sink.f0(i);
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            return sink.write(src);
        }

        @Override
        public boolean isOpen() {
            return sink.isOpen();
        }
    }
}
