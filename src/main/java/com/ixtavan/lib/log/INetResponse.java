/*
 * Callback for network calls: a parsed result, or a failure code and message.
 */
package com.ixtavan.lib.log;

public interface INetResponse<Result> {

    void onSuccess(Result result);

    void onFailed(int code , String msg);

}
