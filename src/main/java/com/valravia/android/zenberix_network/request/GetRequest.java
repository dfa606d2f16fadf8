package com.valravia.android.zenberix_network.request;

import com.valravia.android.zenberix_network.call.ICall;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.model.OkMethod;
import com.valravia.android.zenberix_network.request.base.NoBodyRequest;
import com.valravia.android.zenberix_network.subscriber.OkObservableOnSubscribe;

import g.c.i_2;
import g.c.u.b.a_2;
import g.c.v.c_2;

import j.g0;
import j.h0;

import java.io.Serializable;

public class GetRequest<T> extends NoBodyRequest<T, GetRequest<T>> implements Serializable {

    public GetRequest(String url) {
        super(url);
    }

    /**
     * Both execute paths use the ICall cached by adpt(), so repeated runs of one request share
     * that call object.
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
     * The body argument is ignored. generateRequestBuilder() rebuilds _url first, and only then is
     * _url read for the chained call.
     */
    @Override
    protected g0 generateRequest(h0 requestBody) {

        return generateRequestBuilder()
                .d()
                .m(_url)
                .l(tag)
                .b();
    }

    @Override
    public OkMethod getMethod() {
        return OkMethod.GET;
    }


}
