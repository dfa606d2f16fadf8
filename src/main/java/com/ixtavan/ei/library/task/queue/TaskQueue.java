/*
 * Runs tasks one at a time. offer() adds them to an insertion-ordered map, execute() starts the
 * loop, and next() picks the first task still WAITING and calls its run(). The task's callback
 * routes its end to finish(), which records the state, drops the task, tells the queue callback
 * and calls next() again. State changes happen under the queue's lock, while task and listener
 * callbacks are called outside it.
 */
package com.ixtavan.ei.library.task.queue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tasks run one after another in the order offered. Each finished task is reported to the callback
 * given to execute(), then the next one starts; the callback hears onQueueFinish when none is left.
 */
public class TaskQueue {

    public enum TaskState {WAITING, RUNNING, SUCCESS, FAIL, CANCEL}

    public interface Callback {
        void onTaskFinish(Task task);

        void onQueueFinish();
    }

    /** Progress of a running task, by its key. */
    public interface ProgressChanged {
        void onProgress(String key, long transferred, long total);
    }

    /**
     * Insertion order is the run order; offering a key already present replaces that task but
     * keeps its original place.
     */
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private ProgressChanged progressChanged;
    private Callback callback;
    private Task running;

    public static TaskQueue createQueue() {
        return new TaskQueue();
    }

    public synchronized void offer(Task task) {
        task.queue = this;
        task.taskState = TaskState.WAITING;
        tasks.put(task.key, task);
    }

    public synchronized Task get(String key) {
        return tasks.get(key);
    }

    public synchronized Task remove(String key) {
        Task task = tasks.remove(key);
        // Only a waiting task is marked CANCEL; removing the running task leaves it running, and
        // its later finish still reports it.
        if (task != null && task.taskState == TaskState.WAITING) task.taskState = TaskState.CANCEL;
        return task;
    }

    public synchronized void clear() {
        for (Task t : tasks.values()) if (t.taskState == TaskState.WAITING) t.taskState = TaskState.CANCEL;
        tasks.clear();
    }

    public synchronized void registerProgressChanged(ProgressChanged listener) {
        this.progressChanged = listener;
    }

    /** Starts the queue (if idle); callback may be null. */
    public void execute(Callback callback) {
        synchronized (this) {
            if (callback != null) this.callback = callback;
            // A running queue only picks up the new callback, and finish() moves on to the next
            // task.
            if (running != null) return;
        }
        next();
    }

    private void next() {
        Task task = null;
        synchronized (this) {
            if (running != null) return;
            for (Task t : tasks.values()) {
                if (t.taskState == TaskState.WAITING) {
                    task = t;
                    break;
                }
            }
            running = task;
            if (task != null) task.taskState = TaskState.RUNNING;
        }
        if (task == null) {
            Callback cb = callback;
            if (cb != null) cb.onQueueFinish();
            return;
        }
        final Task current = task;
        // If run() reports its end before returning, finish() and the next run() happen inside
        // this call, one level deeper per task.
        current.run(new Task.TaskCallback() {
            @Override
            public void onProgress(int progress, int total) {
                // Stored as a percentage, so 50 of 200 gives 25; with a total of 0 or less the raw
                // value is kept. The listener still gets the raw numbers.
                current.progress = total > 0 ? (int) ((long) progress * 100 / total) : progress;
                ProgressChanged listener = progressChanged;
                if (listener != null) listener.onProgress(current.key, progress, total);
            }

            @Override
            public void onTaskFinish(boolean success) {
                finish(current, success ? TaskState.SUCCESS : TaskState.FAIL);
            }

            @Override
            public void onTaskCancel() {
                finish(current, TaskState.CANCEL);
            }
        });
    }

    private void finish(Task task, TaskState state) {
        Callback cb;
        synchronized (this) {
            task.taskState = state;
            tasks.remove(task.key);
            running = null;
            cb = callback;
        }
        if (cb != null) cb.onTaskFinish(task);
        next();
    }

    synchronized List<Task> snapshot() {
        return new ArrayList<>(tasks.values());
    }
}
