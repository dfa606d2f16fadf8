/*
 * An Rx observer that forwards each item to onSuccess and turns any error into onFailed calls with
 * an error code and message read by OkError. Completion does nothing.
 */
package com.valravia.android.zenberix_network.callback;

import com.valravia.android.zenberix_network.exception.OkError;

import io.reactivex.observers.DisposableObserver;

/**
 * 此类用于回调给订阅者，遇到错误批量处理
 * @param <T>
 */
public abstract class OkResSubscribe<T> extends DisposableObserver<T> {

    /**
     * @param t 得到数据
     */
    protected abstract void onSuccess(T t);

    /**
     * 请求错误的信息
     * @param errorCode
     * @param errorMsg
     */
    protected abstract void onFailed(long errorCode,String errorMsg);

    /**
     * 网络是否正常
     * @param isConnectSuccessful
     * @param errorCode
     * @param errorMsg
     */
    protected void onFailed(boolean isConnectSuccessful,long errorCode,String errorMsg){
    }


    public OkResSubscribe() {
        super();
    }

    @Override protected void onStart() {
        super.onStart();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        // Both overloads run on every error, the abstract one first; subclasses override the
        // second only if they need the connectivity flag.
        onFailed(OkError.getErrorCode(e),OkError.getErrorMsg(e));
        onFailed(OkError.isConnectSuccessful(e),OkError.getErrorCode(e),OkError.getErrorMsg(e));
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }


}
