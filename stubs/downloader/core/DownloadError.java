// Stand-in for the file download library the file viewer calls (downloader.core, not served by any registry).
package downloader.core;

public class DownloadError {
    private final String message;

    public DownloadError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
