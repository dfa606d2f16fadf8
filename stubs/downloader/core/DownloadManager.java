// Stand-in for the file download library the file viewer calls (downloader.core, not served by any
// registry): downloads a URL (http(s) or file) into dir/name on a worker thread, reporting on the main thread.
package downloader.core;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {

    private static final AtomicInteger ids = new AtomicInteger();
    private static final Map<Integer, Request> requests = new ConcurrentHashMap<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public interface OnStartListener {
        void onStart();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnProgressListener {
        void onProgress(DownloadProgress progress);
    }

    public static Builder create(String url, String dir, String fileName) {
        return new Builder(url, dir, fileName);
    }

    public static DownloadStatus getStatus(int id) {
        Request request = requests.get(id);
        return request == null ? DownloadStatus.UNKNOWN : request.status;
    }

    public static void cancel(int id) {
        Request request = requests.get(id);
        if (request != null && (request.status == DownloadStatus.QUEUED || request.status == DownloadStatus.RUNNING)) {
            request.status = DownloadStatus.CANCELLED;
        }
    }

    public static class Builder {
        private final String url;
        private final String dir;
        private final String fileName;

        Builder(String url, String dir, String fileName) {
            this.url = url;
            this.dir = dir;
            this.fileName = fileName;
        }

        public Request build() {
            return new Request(url, dir, fileName);
        }
    }

    public static class Request {
        private final String url;
        private final String dir;
        private final String fileName;
        private OnStartListener onStart;
        private OnCancelListener onCancel;
        private OnProgressListener onProgress;
        volatile DownloadStatus status = DownloadStatus.QUEUED;

        Request(String url, String dir, String fileName) {
            this.url = url;
            this.dir = dir;
            this.fileName = fileName;
        }

        public Request setOnStartListener(OnStartListener listener) {
            onStart = listener;
            return this;
        }

        public Request setOnCancelListener(OnCancelListener listener) {
            onCancel = listener;
            return this;
        }

        public Request setOnProgressListener(OnProgressListener listener) {
            onProgress = listener;
            return this;
        }

        /** Starts the download; returns its id. */
        public int setDownloadListener(DownloadListener listener) {
            int id = ids.incrementAndGet();
            requests.put(id, this);
            new Thread(() -> run(listener), "download-" + id).start();
            return id;
        }

        private void run(DownloadListener listener) {
            status = DownloadStatus.RUNNING;
            if (onStart != null) {
                main.post(onStart::onStart);
            }
            File target = new File(dir, fileName);
            File temp = new File(dir, fileName + ".part");
            try {
                new File(dir).mkdirs();
                URLConnection connection = new URL(url).openConnection();
                long total = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (status == DownloadStatus.CANCELLED) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        if (onProgress != null) {
                            DownloadProgress progress = new DownloadProgress(done, total);
                            main.post(() -> onProgress.onProgress(progress));
                        }
                    }
                }
                if (status == DownloadStatus.CANCELLED) {
                    temp.delete();
                    if (onCancel != null) {
                        main.post(onCancel::onCancel);
                    }
                    return;
                }
                if (!temp.renameTo(target)) {
                    throw new IOException("cannot write " + target);
                }
                status = DownloadStatus.COMPLETED;
                main.post(listener::onDownloadComplete);
            } catch (IOException | RuntimeException e) {
                temp.delete();
                status = DownloadStatus.FAILED;
                DownloadError error = new DownloadError(e.getMessage());
                main.post(() -> listener.onError(error));
            }
        }
    }
}
