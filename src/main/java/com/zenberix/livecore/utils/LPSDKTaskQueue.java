/*
 * Runs a chain of asynchronous steps one at a time, kept as a doubly linked list behind a sentinel
 * item that does nothing. start moves the pointer from the sentinel to the first real item and
 * calls its run. The item later reports back through setResult, setError or setCancel, which
 * advance the pointer unless the queue is paused or the queue listener asks to pause. When the
 * pointer walks off the tail, the queue becomes Completed and notifies its listener; stop unlinks
 * and cancels every item and returns to Initial.
 */
package com.zenberix.livecore.utils;

import com.zenberix.livecore.context.LPError;

public class LPSDKTaskQueue {
    private LPTaskQueueListener listener;
    /**
     * Initial until start, Started while items run, Paused when a finished item is held, Completed
     * once the pointer passes the last item; start ignores Started and Completed.
     */
    private TaskQueueState state = TaskQueueState.Initial;
    /**
     * Sentinel head of the list; start steps past it to its next, so a fresh queue begins with the
     * first added item.
     */
    private TaskItem<Object> taskQueue;

    /**
     * Current position: the sentinel before start, the running or held item while the queue is
     * active, and null once the queue has completed.
     */
    private TaskItem pointTaskItem;
    /**
     * Counts added items, excluding the sentinel; restart keeps it and stop resets it to zero.
     */
    private int mTaskCount = 0;

    public LPSDKTaskQueue(LPTaskQueueListener listener) {
        this.listener = listener;
        taskQueue = new TaskItem<Object>(null) {
            @Override
            public void run() {

            }
        };
        taskQueue.msg = "正在进入教室";
        this.pointTaskItem = this.taskQueue;
    }

    /**
     * A null item means the pointer has moved past the tail, which completes the queue. Exceptions
     * from onItemStart or run are logged and swallowed, so such an item never reports back and the
     * queue stays on it until retry or stop.
     */
    private void runTaskItem(TaskItem item) {
        if (item == null) {
            //结算
            this.state = TaskQueueState.Completed;
            if (this.listener != null) {
                this.listener.onTaskQueueFinished(this);
            }
            return;
        }
        if (item.listener != null) {
            item.listener.onTaskShouldRun(item);
        }
        try {
            if (this.listener != null) {
                this.listener.onItemStart(this, item);
            }
            item.run();
        } catch (Exception e) {
            LPLogger.e(e);
        }
    }

    private void setItemCancelled(TaskItem item) {
        setItemFinish(item);
    }

    private void setItemFinish(TaskItem item) {
        // Only the item at the pointer may advance the queue; a late or duplicate report from any
        // other item is ignored.
        if (this.pointTaskItem != item) return;
        if (item.listener != null) {
            item.listener.onTaskCompleted(item);
        }
        // The queue listener, or an earlier pause, may hold the queue after this item. The pointer
        // stays on the item, so resume continues with its next.
        boolean pause = this.state == TaskQueueState.Paused;
        if (this.listener != null) {
            pause = this.listener.areYouNeedPauseTheTaskQueue(this, item) || pause;
        }
        if (!pause) {
            // Advances and runs the next item synchronously, so items that finish inside their own
            // run nest these calls on the stack.
            TaskItem nextTaskItem = this.pointTaskItem.next;
            this.pointTaskItem = nextTaskItem;
            runTaskItem(nextTaskItem);
        } else {
            this.state = TaskQueueState.Paused;
        }
    }

    /**
     * 添加Task
     *
     * @param item TaskItem
     * @param <T>  泛型
     */
    public <T> void addTaskItem(TaskItem<T> item) {
        // Adding is refused while Started or Completed.
        if (this.state != TaskQueueState.Initial && this.state != TaskQueueState.Paused) {
            throw new IllegalStateException("Cannot add task item while state is not initial");
        }
        // An item attached to another queue is rejected; one already in this queue passes this
        // check.
        if (item.parent != null && item.parent != this) {
            throw new IllegalArgumentException("item has parent.");
        }
        // Appends after the last item. Before start, pointTaskItem is the tail and moves onto the
        // new item.
        TaskItem tail = this.pointTaskItem;
        while (tail.next != null) {
            tail = tail.next;
        }
        tail.next = item;
        item.previous = tail;
        item.next = null;
        item.parent = this;
        // In Initial the pointer follows the tail, though start resets it to the sentinel anyway;
        // in Paused it stays on the held item.
        if (this.state == TaskQueueState.Initial) {
            this.pointTaskItem = item;
        }
        mTaskCount++;
    }

    /**
     * 在运行过程中添加到任务队列的末尾
     *
     * @param item TaskItem
     */
    public <T> void addTaskItemAtEndOfQueueDuringProcessing(TaskItem<T> item) {
        if (this.state != TaskQueueState.Initial && this.state != TaskQueueState.Paused) {
            throw new IllegalStateException("Cannot add task item while state is not initial");
        }
        if (item.parent != null && item.parent != this) {
            throw new IllegalArgumentException("item has parent.");
        }
        // Appends at the tail like addTaskItem but never moves the pointer, so a paused queue
        // resumes with the item after the held one and reaches this one last.
        TaskItem taskItem = this.pointTaskItem;
        while (taskItem.next != null) {
            taskItem = taskItem.next;
        }
        taskItem.next = item;
        item.previous = taskItem;
        item.parent = this;
        mTaskCount++;
    }

    /**
     * 返回当前中位置
     *
     * @return index
     */
    public int getIndexOfTask(TaskItem item) {
        // Counts previous links back to the head, so the sentinel is 0 and the first added item is
        // 1; e.g. the third added item gives 3. The item must be non-null.
        int index = 0;
        TaskItem found = item;
        while (true) {
            if (found.previous == null) {
                break;
            }
            found = found.previous;
            index++;
        }
        return index;
    }

    public TaskItem getPointTaskItem() {
        return pointTaskItem;
    }

    /**
     * 返回当前状态
     *
     * @return state
     */
    public TaskQueueState getState() {
        return state;
    }

    public int getTaskCount() {
        return mTaskCount;
    }

    /**
     * 运行时的插入
     *
     * @param item TaskItem
     * @param <T>  泛型
     */
    public <T> void insertTaskItemDuringProcessing(TaskItem<T> item) {
        if (this.state != TaskQueueState.Initial && this.state != TaskQueueState.Paused) {
            throw new IllegalStateException("Cannot add task item while state is not initial");
        }
        if (item.parent != null && item.parent != this) {
            throw new IllegalArgumentException("item has parent.");
        }

        // Splices the item right after the pointer, so it runs next on resume: with A held and
        // A→B, inserting X gives A→X→B. In Initial the pointer is the tail, so this appends.
        item.next = this.pointTaskItem.next;
        this.pointTaskItem.next = item;
        item.previous = this.pointTaskItem;
        item.parent = this;
        mTaskCount++;
    }

    public void pause() {
        // A null pointer means the queue has completed, so there is nothing to pause. Pausing only
        // sets the state: the running item still finishes, and setItemFinish then keeps the
        // pointer on it instead of advancing.
        if (this.pointTaskItem == null) {
            return;
        }
        this.state = TaskQueueState.Paused;
    }

    /**
     * 重新开始整个任务队列
     */
    public void restart() {
        // Rewinds to the sentinel and runs from the first item again, calling
        // onTaskQueueShouldStart; items keep their earlier result and error values.
        this.pointTaskItem = this.taskQueue;
        this.state = TaskQueueState.Initial;
        start();
    }

    public void resume() {
        // From Paused, start advances past the held item to its successor; from Initial it begins
        // at the first item; Started or Completed make this a no-op.
        start();
    }

    /**
     * 重试
     */
    public void retry() {
        // Runs the current item again without advancing, so it needs a non-null pointer and is not
        // valid after completion. Setting Started lets this item's next finish advance the queue
        // instead of being held.
        this.pointTaskItem.error = null;
        if (this.state == TaskQueueState.Paused) {
            this.state = TaskQueueState.Started;
        }
        runTaskItem(this.pointTaskItem);
    }

    /**
     * 开始
     */
    public void start() {
        if (this.state == TaskQueueState.Started) return;
        if (this.state == TaskQueueState.Completed) return;
        // Only a fresh start rewinds to the sentinel and tells the listener; a resume from Paused
        // keeps the pointer on the held item.
        if (this.state == TaskQueueState.Initial) {
            this.pointTaskItem = this.taskQueue;
            if (this.listener != null) {
                this.listener.onTaskQueueShouldStart(this);
            }
        }
        this.state = TaskQueueState.Started;
        // Both cases step forward one item, from the sentinel to the first item or from a held
        // item to its successor; an empty queue goes straight to Completed.
        TaskItem nextTaskItem = this.pointTaskItem.next;
        this.pointTaskItem = nextTaskItem;
        runTaskItem(nextTaskItem);
    }

    /**
     * Walks the real items and unlinks each before cancelling it. Parent is cleared first, so
     * setCancel runs only the item's onCancel and does not try to finish the queue.
     */
    public void stop() {
        this.pointTaskItem = this.taskQueue.next;
        while (this.pointTaskItem != null) {
            TaskItem preTaskItem = this.pointTaskItem;
            this.pointTaskItem = this.pointTaskItem.next;

            preTaskItem.previous = null;
            preTaskItem.next = null;
            preTaskItem.parent = null;
            preTaskItem.result = null;
            preTaskItem.listener = null;
            preTaskItem.error = null;
            preTaskItem.setCancel();
        }
        this.taskQueue.next = null;
        mTaskCount = 0;
        this.pointTaskItem = this.taskQueue;
        this.state = TaskQueueState.Initial;
    }

    /**
     * Per-item hooks: onTaskShouldRun before the item runs, and onTaskCompleted when it finishes
     * while at the pointer.
     */
    public interface LPTaskItemListener {
        void onTaskCompleted(TaskItem item);

        void onTaskShouldRun(TaskItem item);
    }

    /**
     * After an item finishes, returning true from areYouNeedPauseTheTaskQueue holds the queue in
     * Paused until resume.
     */
    public interface LPTaskQueueListener {
        boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue queue, TaskItem item);

        void onItemStart(LPSDKTaskQueue queue, TaskItem item);

        void onTaskQueueFinished(LPSDKTaskQueue queue);

        void onTaskQueueShouldStart(LPSDKTaskQueue queue);
    }
    /**
     * A step of the queue: subclasses start work in run and must later call setResult, setError or
     * setCancel, which is what advances the queue. An error does not stop the queue unless the
     * listener asks to pause, which leaves the failed item in place for retry.
     */
    public static abstract class TaskItem<T> {
        public String msg;
        public String tag;
        private LPError error;
        private TaskItem next;
        private LPSDKTaskQueue parent;
        private TaskItem previous;
        private T result;
        private LPTaskItemListener listener;

        public TaskItem(LPTaskItemListener listener) {
            this.listener = listener;
        }

        public LPError getError() {
            return this.error;
        }

        public TaskItem getNextTaskItem() {
            return this.next;
        }

        public TaskItem getPreviousTaskItem() {
            return this.previous;
        }

        public LPSDKTaskQueue getQueue() {
            return this.parent;
        }

        public T getResult() {
            return this.result;
        }

        /**
         * Calls onCancel, then finishes the item like a result, so the queue moves on if this item
         * is at the pointer.
         */
        public final void setCancel() {
            onCancel();
            if (this.parent != null) {
                this.parent.setItemCancelled(this);
            }
        }

        public final void setError(LPError error) {
            this.error = error;
            if (this.parent != null) {
                this.parent.setItemFinish(this);
            }
        }

        public final void setResult(T result) {
            this.result = result;
            // A result clears any earlier error, so getError reflects the latest outcome.
            this.error = null;
            if (this.parent != null) {
                this.parent.setItemFinish(this);
            }
        }

        public void onCancel() {

        }

        public abstract void run();
    }

    public enum TaskQueueState {
        Initial,
        Started,
        Paused,
        Completed
    }
}
