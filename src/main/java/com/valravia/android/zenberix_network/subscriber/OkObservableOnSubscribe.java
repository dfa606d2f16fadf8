/*
 * Bridges one ICall to an RxJava Observable. subscribe prepares the call, ties disposal to
 * cancelling it, runs it synchronously, then converts the response, checks the body code against
 * OkCore's success code and emits at most one data item before completing. An error from the call
 * or from any of these steps ends the stream with onError.
 */
package com.valravia.android.zenberix_network.subscriber;

import com.google.gson.JsonElement;
import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.call.ICall;
import com.valravia.android.zenberix_network.convert.IConvert;
import com.valravia.android.zenberix_network.exception.OkErrorException;
import com.valravia.android.zenberix_network.model.BaseResponse;
import com.valravia.android.zenberix_network.response.Response;
import com.valravia.android.zenberix_network.utils.Convert;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Runs the call, converts the body with the request's converter and emits data when the body code is
 * OkCore's success code; anything else ends in onError with an OkErrorException.
 */
public class OkObservableOnSubscribe<T> implements ObservableOnSubscribe<T> {
    private final ICall<T> call;

    public OkObservableOnSubscribe(ICall<T> call) {
        this.call = call;
    }

    @Override
    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
        call.prepareCall();
        // Set before execute blocks, so disposing the observable while the request runs cancels
        // the call.
        emitter.setCancellable(call::cancel);
        Response<T> response = call.execute();
        // Nothing is emitted once the subscriber has disposed.
        if (emitter.isDisposed()) return;
        if (response.getThrowable() != null) {
            // tryOnError does not throw when the emitter is already disposed.
            emitter.tryOnError(response.getThrowable());
            return;
        }
        try {
            IConvert<T> convert = call.getRequest().getConvert();
            if (convert == null) {
                throw new OkErrorException("no converter");
            }
            BaseResponse<T> body = convert.convert(response);
            if (body == null) {
                throw new OkErrorException("empty response");
            }
            // For example, with a success code of 0, a body code of 401 becomes an
            // OkErrorException carrying 401 and the body's msg.
            if (body.code != OkCore.getInstance().getSussCode()) {
                throw new OkErrorException(body.code, body.msg);
            }
            T data = readData(body.data, convert.getClazz());
            // A null data completes the stream without any onNext.
            if (data != null) emitter.onNext(data);
            emitter.onComplete();
        } catch (Throwable e) {
            emitter.tryOnError(e);
        }
    }

    /**
     * JsonConvert leaves data as a JSON element: it is read here as the converter's class.
     */
    @SuppressWarnings("unchecked")
    private T readData(Object data, Class<T> clazz) {
        if (data == null && clazz == String.class) return (T) "";
        if (data instanceof JsonElement && clazz != null && !JsonElement.class.isAssignableFrom(clazz)) {
            JsonElement element = (JsonElement) data;
            if (clazz == String.class) {
                // For String: a primitive gives its text, JSON null gives "", and an object or
                // array gives its JSON text, so {"a":1} becomes that same string.
                return (T) (element.isJsonPrimitive() ? element.getAsString() : element.isJsonNull() ? "" : element.toString());
            }
            return Convert.fromJson(element.toString(), clazz);
        }
        // Any other data is returned as it is, cast to T without checking it against the class.
        return (T) data;
    }
}
