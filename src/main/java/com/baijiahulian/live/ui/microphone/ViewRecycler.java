/*
 * Keeps a container's child views in step with data items and reuses removed children. Each child
 * carries a string key from getKey in a dedicated tag slot, and removeItem and refreshItem match
 * rows by that key. Removed views go onto a small pool that addItem and addItems pop from, passing
 * the popped view to getView as convertView. Subclasses supply getView, which must accept a null
 * or recycled view and bind data to it, and getKey.
 */
package com.baijiahulian.live.ui.microphone;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baijiahulian.live.ui.IdRes;

import java.util.List;

public abstract class ViewRecycler<T> {

    /**
     * Keys use a resource-id tag slot, leaving the plain view tag free for subclasses.
     */
    private static final int TAG_KEY = IdRes.recycler_item_key;
    private ViewGroup container;
    /**
     * Guards only the pool's head and size, not the container.
     */
    private final Object lock = new Object();

    public ViewRecycler(ViewGroup container) {
        this.container = container;
    }

    private int childCount() {
        if (container == null)
            return 0;
        return container.getChildCount();
    }

    /**
     * The pool is a singly linked stack, so the most recently recycled view is reused first.
     */
    private RecycledNode head;//头结点
    private int poolSize;//缓存数量

    /**
     * Returns null when the pool is empty, which makes getView create a new row.
     */
    private View obtainView() {
        synchronized (lock) {
            View view = null;
            RecycledNode node = head;
            if (node != null) {
                view = node.view;
                head = node.next;//头节点后移
                node.next = null;//清空头节点
                poolSize--;
            }
            return view;
        }
    }

    private void recycleView(View view) {
        synchronized (lock) {
            // At most 10 views are pooled; any further removed views are dropped.
            int maxPoolSize = 10;
            if (poolSize < maxPoolSize) {
                RecycledNode node = new RecycledNode(view);
                if (head == null) {
                    head = node;//将进来的node作为头节点
                } else {
                    node.next = head;//互相联通
                    head = node;//新的头节点
                }
                poolSize++;
            }
        }
    }

    private void setViewKey(String key, View view) {
        view.setTag(TAG_KEY, key);
    }

    protected abstract View getView(View convertView, ViewGroup parent, T data);

    protected abstract String getKey(T data);

    public void addItem(final T data) {
        if (data == null)
            return;
        View view = getView(obtainView(), container, data);
        setViewKey(getKey(data), view);
        container.addView(view);
    }

    public void addItems(final List<T> datas) {
        if (datas == null || datas.size() <= 0)
            return;
        for (T data : datas) {
            View view = getView(obtainView(), container, data);
            setViewKey(getKey(data), view);
            container.addView(view);
        }
    }

    /**
     * Drops the container and the pooled views; nothing here can touch the container after this.
     */
    public void release() {
        container = null;
        head = null;
    }

    public void removeAll() {
        int childCount = childCount();
        if (childCount <= 0)
            return;
        // Going from the last index down keeps the indices still to be visited valid while
        // children are removed.
        for (int i = childCount - 1; i >= 0; i--) {//从最后开始移除
            View childAt = container.getChildAt(i);
            container.removeView(childAt);
            recycleView(childAt);
        }
    }

    /**
     * Only the first child whose key matches is removed, and rows with an empty key are never
     * matched.
     */
    public void removeItem(final T data) {
        if (data == null)
            return;
        for (int pos = 0; pos < childCount(); pos++) {
            View childView = container.getChildAt(pos);
            if (childView == null)
                continue;
            if (!TextUtils.isEmpty((String) childView.getTag(TAG_KEY)) && childView.getTag(TAG_KEY).equals(getKey(data))) {
                container.removeView(childView);
                recycleView(childView);
                break;
            }
        }

    }

    /**
     * Rebinds the child at position in place and rewrites its key, so the row may switch to
     * another item; a position past the end is ignored.
     */
    public void updateItem(int position, T data) {
        if (position < childCount()) {
            View childView = container.getChildAt(position);
            if (childView == null)
                return;
            getView(childView, container, data);
            setViewKey(getKey(data), childView);
        }
    }

    /**
     * Unlike removeItem, this rebinds every child whose key matches, not just the first.
     */
    public void refreshItem(T data) {
        if (childCount() <= 0)
            return;
        for (int pos = 0; pos < childCount(); pos++) {
            View childView = container.getChildAt(pos);
            if (childView == null)
                continue;
            if (!TextUtils.isEmpty((String) childView.getTag(TAG_KEY)) && childView.getTag(TAG_KEY).equals(getKey(data)))
                getView(childView, container, data);
        }
    }

    private static class RecycledNode {
        RecycledNode next;
        View view;

        RecycledNode(View view) {
            this.view = view;
        }
    }
}
