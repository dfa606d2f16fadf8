package com.baijiahulian.common.networkv2;

/**
 * Answer of an enqueued NetworkCall, on OkHttp's thread: onResponse for every HTTP answer (check
 * isSuccessful), onFailure when none came.
 */
public abstract class NetworkCallback extends BaseCallback {

    public abstract void onFailure(okhttp3.Call call, NetworkException exception);

    public abstract void onResponse(okhttp3.Call call, NetworkResponse response);
}
