/*
 * Builds and runs an HTTP GET whose parameters travel in the query string. Both execution methods
 * take the request's single cached call and run it on the RxJava IO scheduler. They deliver
 * results on the Android main thread, either into a given subscriber or through a returned
 * Observable.
 */
package com.valravia.android.zenberix_network.request;

import com.valravia.android.zenberix_network.call.ICall;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.model.OkMethod;
import com.valravia.android.zenberix_network.request.base.NoBodyRequest;
import com.valravia.android.zenberix_network.subscriber.OkObservableOnSubscribe;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.Serializable;

public class GetRequest<T> extends NoBodyRequest<T, GetRequest<T>> implements Serializable {

    public GetRequest(String url) {
        super(url);
    }

    /**
     * subscribeWith returns the callback itself, so the Disposable handed back is that same
     * subscriber.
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
        // Nothing runs until the returned Observable is subscribed.
        ICall<T> call = adpt();
        return Observable.create(
                new OkObservableOnSubscribe<T>(call))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected Request generateRequest(RequestBody requestBody) {

        // generateRequestBuilder must be evaluated before url(_url) reads the field, because it
        // rewrites _url from baseUrl plus the parameters. The requestBody argument is not used for
        // GET.
        return generateRequestBuilder()
                .get()
                .url(_url)
                .tag(tag)
                .build();
    }

    @Override
    public OkMethod getMethod() {
        return OkMethod.GET;
    }


}
