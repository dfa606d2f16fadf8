package com.valravia.android.zenberix_download.download;

/**
 * One run of a task on the dispatcher.
 */
public class DLRunnable implements Runnable {
    private final IDLTask task;

    public DLRunnable(IDLTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
