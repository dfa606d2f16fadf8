/*
 * Produces the file to send for a picked image: either the source file unchanged, or a JPEG
 * re-encoded from a bitmap decoded with 1280 as both bounds and written to temp storage.
 * SendImageTask does the work on a new thread. It then posts the result, together with the source
 * path, to the callback on the main looper.
 */
package com.netease.nim.uikit.business.session.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares a picture for sending: the original file, or a copy scaled down to at most 1280 px.
 */
public class SendImageHelper {

    private static final int MAX_EDGE = 1280;

    public interface Callback {
        void sendImage(File file, String localPath);
    }

    /** Scales (unless original) off the main thread; the callback runs on the main thread. */
    public static class SendImageTask {
        private final Context context;
        private final boolean isOriginal;
        private final String filePath;
        private final Callback callback;

        public SendImageTask(Context context, boolean isOriginal, String filePath, Callback callback) {
            this.context = context;
            this.isOriginal = isOriginal;
            this.filePath = filePath;
            this.callback = callback;
        }

        public void execute() {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                // A null decode or a write error in scaled falls back to the source file, so the
                // callback still gets a file to send.
                final File result = isOriginal ? new File(filePath) : scaled();
                main.post(() -> callback.sendImage(result, filePath));
            }).start();
        }

        private File scaled() {
            // A null bitmap means the original file is sent unchanged.
            Bitmap bitmap = BitmapDecoder.decodeSampled(filePath, MAX_EDGE, MAX_EDGE);
            if (bitmap == null) {
                return new File(filePath);
            }
            File out = new File(StorageUtil.getWritePath("send_" + System.currentTimeMillis() + ".jpg", StorageType.TYPE_TEMP));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // Re-encoded as JPEG at quality 85 whatever the source format was, which is why
                // the temp name ends in .jpg.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                return out;
            } catch (IOException e) {
                return new File(filePath);
            }
        }
    }
}
