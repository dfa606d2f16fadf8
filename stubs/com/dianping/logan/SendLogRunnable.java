// Stand-in for Meituan's Logan (not served): minimal working plain-text day-file logger, written from this app's callers.
package com.dianping.logan;

import java.io.File;

/** Uploads one day file; subclasses call {@link #finish()} when the upload is over. */
public abstract class SendLogRunnable implements Runnable {
    private File file;

    void setFile(File file) {
        this.file = file;
    }

    @Override public void run() {
        if (file != null) sendLog(file);
    }

    public abstract void sendLog(File logFile);

    public void finish() {}
}
