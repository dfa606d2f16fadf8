package com.valravia.android.zenberix_network.request;

import com.valravia.android.zenberix_network.call.ICall;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.model.OkMethod;
import com.valravia.android.zenberix_network.request.base.BodyRequest;
import com.valravia.android.zenberix_network.subscriber.OkObservableOnSubscribe;

import g.c.i_2;
import g.c.u.b.a_2;
import g.c.v.c_2;

import j.g0;
import j.h0;

public class PostRequest<T>  extends BodyRequest<T,PostRequest<T>>{

    public PostRequest(String url) {
        super(url);
    }

    /**
     * adpt() returns the same cached ICall on every run, as in GetRequest.
     */
    @Override
    public c_2 execute(final OkResSubscribe<T> callback) {
        ICall<T> call = adpt();
        return i_2.p(
                new OkObservableOnSubscribe<T>(call))
                .t0(g.c.c0.a_2.b())
                .a0(a_2.a())
                .u0(callback);
    }

    @Override
    public i_2<T> executeNoSubscribe() {
        ICall<T> call = adpt();
        return i_2.p(
                new OkObservableOnSubscribe<T>(call))
                .t0(g.c.c0.a_2.b())
                .a0(a_2.a());
    }

    /**
     * The same requestBody sizes the Content-Length header and is attached below, so both uses
     * must get the same body.
     */
    @Override
    protected g0 generateRequest(h0 requestBody) {
        return generateRequestBuilder(requestBody)
                .m(_url)
                .l(tag)
                .i(requestBody)
                .b();
    }

    @Override
    public OkMethod getMethod() {
        return OkMethod.POST;
    }
}
