package com.ixtavan.ei.library.task.queue;

/**
 * One unit of work of a TaskQueue (an upload, a compression...), keyed by its message uuid. run()
 * does the work and reports through the callback; execute() runs it alone, outside any queue.
 */
public abstract class Task {

    public interface TaskCallback {
        void onProgress(int progress, int total);

        void onTaskFinish(boolean success);

        void onTaskCancel();
    }

    public final String key;
    public volatile TaskQueue.TaskState taskState = TaskQueue.TaskState.WAITING;
    public volatile int progress;
    public TaskQueue queue;

    public Task(String key) {
        this.key = key;
    }

    /** Stops the task's work (a task that can be stopped overrides it). */
    public void cancel() {
    }

    public abstract void run(TaskCallback callback);

    /** Runs the task by itself (no queue); its state follows the callback. */
    public void execute() {
        taskState = TaskQueue.TaskState.RUNNING;
        run(new TaskCallback() {
            @Override
            public void onProgress(int p, int total) {
                progress = total > 0 ? (int) (p * 100L / total) : p;
            }

            @Override
            public void onTaskFinish(boolean success) {
                taskState = success ? TaskQueue.TaskState.SUCCESS : TaskQueue.TaskState.FAIL;
            }

            @Override
            public void onTaskCancel() {
                taskState = TaskQueue.TaskState.CANCEL;
            }
        });
    }
}
