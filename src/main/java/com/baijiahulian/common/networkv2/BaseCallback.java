package com.baijiahulian.common.networkv2;

/**
 * Base of the network callbacks: how a request ended (onResponse for every HTTP answer, check
 * isSuccessful; onFailure when none came), on OkHttp's thread. A callback may carry the tag of its
 * request.
 */
public abstract class BaseCallback {
    private Object tag;

    public abstract void onFailure(okhttp3.Call call, NetworkException exception);

    public abstract void onResponse(okhttp3.Call call, NetworkResponse response);

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
