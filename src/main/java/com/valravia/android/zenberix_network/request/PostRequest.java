/*
 * Builds and runs an HTTP POST whose body is chosen by BodyRequest. Execution matches the GET
 * request: the cached call runs on the IO scheduler and results arrive on the Android main thread.
 */
package com.valravia.android.zenberix_network.request;

import com.valravia.android.zenberix_network.call.ICall;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.model.OkMethod;
import com.valravia.android.zenberix_network.request.base.BodyRequest;
import com.valravia.android.zenberix_network.subscriber.OkObservableOnSubscribe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T>  extends BodyRequest<T,PostRequest<T>>{

    public PostRequest(String url) {
        super(url);
    }

    /**
     * The callback is subscribed and returned as the Disposable.
     */
    @Override
    public Disposable execute(final OkResSubscribe<T> callback) {
        ICall<T> call = adpt();
        return Observable.create(
                new OkObservableOnSubscribe<T>(call))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(callback);
    }

    @Override
    public Observable<T> executeNoSubscribe() {
        // Returns a cold Observable, so the call starts only when something subscribes.
        ICall<T> call = adpt();
        return Observable.create(
                new OkObservableOnSubscribe<T>(call))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected Request generateRequest(RequestBody requestBody) {
        // The builder already carries a Content-Length header taken from the body. _url stays the
        // constructor URL because, unlike the GET path, parameters go into the body rather than
        // the query string.
        return generateRequestBuilder(requestBody)
                .url(_url)
                .tag(tag)
                .post(requestBody)
                .build();
    }

    @Override
    public OkMethod getMethod() {
        return OkMethod.POST;
    }
}
