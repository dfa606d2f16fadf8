package com.baijiahulian.common.networkv2;

/**
 * Base of the network callbacks. A callback may carry a tag; requests made with the same tag can be
 * cancelled together.
 */
public abstract class BaseCallback {
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
