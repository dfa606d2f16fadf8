// Stand-in for the file download library the file viewer calls (downloader.core, not served by any registry).
package downloader.core;

public class DownloadProgress {
    private final long downloaded;
    private final long total;

    public DownloadProgress(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public long getTotal() {
        return total;
    }
}
