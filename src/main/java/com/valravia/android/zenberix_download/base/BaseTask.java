package com.valravia.android.zenberix_download.base;

/**
 * Base of the download tasks: a task is ordered by the time it was made, so the oldest runs first.
 */
public abstract class BaseTask implements Comparable<BaseTask> {
    private final long createTime = System.nanoTime();

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public int compareTo(BaseTask other) {
        return Long.compare(createTime, other.createTime);
    }
}
