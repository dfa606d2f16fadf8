// Stand-in for the file download library the file viewer calls (downloader.core, not served by any registry).
package downloader.core;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(DownloadError error);
}
