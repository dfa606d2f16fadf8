/*
 * Wraps a RequestBody so uploads report progress. writeTo routes the delegate's bytes through a
 * buffer over a counting sink, and each chunk the buffer emits adds to a running total. That total
 * is passed to ProgressListener2.onProgress along with the delegate's content length. Length and
 * media type come straight from the delegate, so the request headers match the unwrapped body.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.nio.ByteBuffer;

import okio.Source;
import okio.Timeout;

/**
 * Request body 的包装器，用来实现上传的进度回调
 */
public class ProgressRequestBody extends RequestBody {

    //这个是真正的请求体
    private final RequestBody delegate;
    //进度回调
    private final ProgressListener2 listener;

    /**
     * The listener must be non-null. It is called synchronously on the thread writing the body,
     * once per emitted chunk.
     */
    public ProgressRequestBody(RequestBody delegate, ProgressListener2 listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(okio.BufferedSink sink) throws IOException {
        // A fresh ProgressSink is created on each call, so a repeated writeTo counts again from 0.
        // The body is written through a buffer over it, so every segment reaches its counted write.
        okio.BufferedSink counted = okio.Okio.buffer(new ProgressSink(sink));
        delegate.writeTo(counted);
        // This flush pushes the last partial chunk through ProgressSink.write, so the final
        // callback reports the full length. Without it, those bytes would still sit in the buffer,
        // neither counted nor passed on, when writeTo returns.
        counted.flush();
    }

    /**
     * Forwards every call unchanged to the wrapped sink. Only write(source, l) updates bytesWritten
     * and reports progress.
     */
    private class ProgressSink implements okio.BufferedSink {

        okio.BufferedSink sink;
        long bytesWritten = 0;
        /**
         * Read once per ProgressSink. It stays 0 if contentLength throws, and it is -1 when the
         * delegate does not know its length, as RequestBody's default returns.
         */
        long totalLength = 0;

        private ProgressSink(okio.BufferedSink sink) {
            this.sink = sink;
            try {
                this.totalLength = delegate.contentLength();
            } catch (IOException ignored) {
            }
        }

        /**
         * Methods that write straight to the wrapped sink bypass the counter. In writeTo they are
         * not reached, because the delegate writes into the buffer, and the buffer only calls
         * write(Buffer, long), flush, close and timeout here.
         */
        @Override
        public okio.BufferedSink writeUtf8(String s) throws IOException {
            return sink.writeUtf8(s);
        }

        @Override
        public okio.BufferedSink writeUtf8(String s, int i, int i1) throws IOException {
            return sink.writeUtf8(s, i, i1);
        }

        @Override
        public long writeAll(Source t) throws IOException {
            return sink.writeAll(t);
        }

        @Override
        public okio.BufferedSink write(byte[] bytes) throws IOException {
            return sink.write(bytes);
        }

        @Override
        public okio.BufferedSink write(byte[] bytes, int i, int i1) throws IOException {
            return sink.write(bytes, i, i1);
        }

        @Override
        public okio.BufferedSink write(okio.ByteString byteString) throws IOException {
            return sink.write(byteString);
        }

        @Override
        public okio.BufferedSink writeHexadecimalUnsignedLong(long l) throws IOException {
            return sink.writeHexadecimalUnsignedLong(l);
        }

        @Override
        public okio.Buffer buffer() {
            // Hands out the wrapped sink's own buffer, so bytes added to it directly are never
            // counted.
            return sink.buffer();
        }

        @Override
        public void write(okio.Buffer source, long l) throws IOException {
            // The bytes are forwarded before they are counted, so a write that throws reports
            // nothing.
            sink.write(source, l);
            // Example: a 20,000-byte body emitted as 8,192, 8,192 and 3,616 bytes gives the
            // callbacks (8192, 20000), (16384, 20000) and (20000, 20000).
            bytesWritten += l;
            listener.onProgress(bytesWritten, totalLength);
        }

        @Override
        public void flush() throws IOException {
            sink.flush();
        }

        @Override
        public Timeout timeout() {
            return sink.timeout();
        }

        @Override
        public void close() throws IOException {
            sink.close();
        }

        @Override
        public okio.BufferedSink emit() throws IOException {
            return sink.emit();
        }

        @Override
        public okio.BufferedSink emitCompleteSegments() throws IOException {
            return sink.emitCompleteSegments();
        }

        @Override
        public okio.BufferedSink writeByte(int i) throws IOException {
            return sink.writeByte(i);
        }

        @Override
        public okio.BufferedSink writeShort(int i) throws IOException {
            return sink.writeShort(i);
        }

        @Override
        public okio.BufferedSink writeInt(int i) throws IOException {
            return sink.writeInt(i);
        }

        @Override
        public okio.BufferedSink writeLong(long l) throws IOException {
            return sink.writeLong(l);
        }

        @Override
        public okio.BufferedSink writeDecimalLong(long l) throws IOException {
            return sink.writeDecimalLong(l);
        }

        @Override
        public okio.BufferedSink writeIntLe(int i) throws IOException {
            return sink.writeIntLe(i);
        }

        @Override
        public int write(ByteBuffer src) throws IOException {
            return sink.write(src);
        }

        @Override
        public boolean isOpen() {
            return sink.isOpen();
        }

        @Override
        public okio.BufferedSink write(Source source, long l) throws IOException {
            return sink.write(source, l);
        }

        @Override
        public okio.BufferedSink writeUtf8CodePoint(int i) throws IOException {
            return sink.writeUtf8CodePoint(i);
        }

        @Override
        public okio.BufferedSink writeString(String s, java.nio.charset.Charset charset) throws IOException {
            return sink.writeString(s, charset);
        }

        @Override
        public okio.BufferedSink writeString(String s, int i, int i1, java.nio.charset.Charset charset) throws IOException {
            return sink.writeString(s, i, i1, charset);
        }

        @Override
        public okio.BufferedSink writeShortLe(int i) throws IOException {
            return sink.writeShortLe(i);
        }

        @Override
        public okio.BufferedSink writeLongLe(long l) throws IOException {
            return sink.writeLongLe(l);
        }

        @Override
        public java.io.OutputStream outputStream() {
            return sink.outputStream();
        }
    }
}
