// Stand-in for the file download library the file viewer calls (downloader.core, not served by any registry).
package downloader.core;

public enum DownloadStatus {
    QUEUED, RUNNING, PAUSED, COMPLETED, CANCELLED, FAILED, UNKNOWN
}
