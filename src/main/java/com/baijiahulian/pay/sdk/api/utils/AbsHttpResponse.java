/*
 * A response base that ignores progress reports, leaving onSuccess and onFailed to subclasses.
 */
package com.baijiahulian.pay.sdk.api.utils;

public abstract class AbsHttpResponse<T> implements IHttpResponse<T> {

    @Override
    public void onProgress(int progress, int total) {
    }
}
