package com.valravia.android.zenberix_download.download;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the download tasks, three at a time; the others wait in order (and can be taken out of the
 * queue while they wait).
 */
public class DLExecuteDispatcher {
    private static final DLExecuteDispatcher INSTANCE = new DLExecuteDispatcher();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "zenberix-download");
                t.setDaemon(true);
                return t;
            });

    public static DLExecuteDispatcher getInstance() {
        return INSTANCE;
    }

    public ThreadPoolExecutor executorService() {
        return executor;
    }
}
