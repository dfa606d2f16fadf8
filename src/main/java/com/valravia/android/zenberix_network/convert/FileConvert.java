/*
 * Writes the whole body of a response into a fixed target file and returns that file wrapped in a
 * BaseResponse. Missing parent directories and the file itself are created first. The body's
 * source is then streamed into a buffered Okio sink, which is closed whether the copy succeeds or
 * fails.
 */
package com.valravia.android.zenberix_network.convert;

import com.valravia.android.zenberix_network.model.BaseResponse;
import com.valravia.android.zenberix_network.response.Response;

import okhttp3.internal.Util;

import java.io.File;
import java.io.InterruptedIOException;

import okio.BufferedSink;
import okio.Okio;

public class FileConvert implements IConvert<File> {
    private File targetFile;

    public FileConvert(File file) {
        this.targetFile = file;
    }

    @Override public BaseResponse<File> convert(Response<File> response) throws Throwable {
        BufferedSink bufferedSink = null;
        try {
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            // Opening a file sink overwrites any existing content, so an earlier file at this path
            // is replaced, not appended to.
            bufferedSink = Okio.buffer(Okio.sink(targetFile));
            bufferedSink.writeAll(response.getRealResponse().body().source());
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            Util.closeQuietly(bufferedSink);
        }
        // The file is returned only after the copy has completed.
        BaseResponse<File> data = new BaseResponse<>();
        data.data = targetFile;
        return data;
    }

    @Override public Class<File> getClazz() {
        return null;
    }
}
