/*
 * Holds the shared state of one HTTP request (URL, parameters, headers, tag, client and converter)
 * and exposes chainable setters that return the concrete subclass type R. The constructor seeds
 * headers from OkHeaders and headers and parameters from the OkCore singleton. Subclasses choose
 * the body and build the OkHttp request. getRealCall joins the steps in order:
 * generateRequestBody, then generateRequest, then a new call on the current client. One ICall per
 * request is created lazily by adpt and reused by every execution path.
 */
package com.valravia.android.zenberix_network.request.base;

import com.valravia.android.zenberix_network.OkCore;
import com.valravia.android.zenberix_network.call.Call;
import com.valravia.android.zenberix_network.call.ICall;
import com.valravia.android.zenberix_network.callback.OkResSubscribe;
import com.valravia.android.zenberix_network.convert.IConvert;
import com.valravia.android.zenberix_network.model.OkHeaders;
import com.valravia.android.zenberix_network.model.OkMethod;
import com.valravia.android.zenberix_network.model.OkParams;
import com.valravia.android.zenberix_network.model.OkRequestBody;
import com.valravia.android.zenberix_network.response.Response;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import java.io.Serializable;
import java.util.HashMap;

public abstract class Request<T, R extends Request> implements Serializable {

    /**
     * _url is the URL actually sent, while baseUrl keeps the constructor URL so subclasses can
     * rebuild _url from it.
     */
    protected String _url;

    protected transient OkParams requestParms;
    protected transient OkHeaders headers;

    protected transient Object tag;

    private OkHttpClient okHttpClient;

    protected String baseUrl;

    /**
     * Holds the most recently built OkHttp request and is replaced by each getRealCall.
     */
    protected transient okhttp3.Request request;

    protected IConvert<T> convert;

    private ICall<T> call;

    Request(String url) {
        this._url = url;
        this.baseUrl = url;
        headers = new OkHeaders();
        requestParms = new OkParams();
        OkCore okcore = OkCore.getInstance();

        String acceptLanguage = OkHeaders.getAcceptLanguage();
        // Empty values are skipped so that no blank header is added.
        if (!acceptLanguage.isEmpty()) headers("Accept-Language", acceptLanguage);


        String userAgent = OkHeaders.getUserAgent();
        if (!userAgent.isEmpty()) headers("User-Agent", userAgent);

        // putAll copies OkCore's common parameters into this request at construction, and values
        // given later through param are added on top, overwriting equal keys.
        if (okcore.getCommonParams() != null) param(okcore.getCommonParams());

        if (okcore.getCommonHeaders() != null) headers(okcore.getCommonHeaders());

        // client() can replace this default afterwards, and getRealCall uses whichever client was
        // set last.
        okHttpClient = okcore.getClient();
    }

    public ICall<T> adpt() {
        // Created once and cached, so execute, executeNoSubscribe and the blocking execute of one
        // request all share the same call object.
        if (call == null) {
            call = new Call<>(this);
        }
        return call;
    }

    public abstract Disposable execute(OkResSubscribe<T> callback);

    public abstract Observable<T> executeNoSubscribe();

    public abstract OkMethod getMethod();

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }


    @SuppressWarnings("unchecked")
    public R headers(OkHeaders headers) {
        this.headers.put(headers);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R param(String key, String value) {
        requestParms.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R param(HashMap<String, String> _param) {
        requestParms.put(_param);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R client(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R converter(IConvert<T> converter) {
        convert = converter;
        return (R) this;
    }

    /**
     * Blocking variant that returns the wrapped Response on the caller's thread. It runs
     * prepareCall on the shared call before executing it.
     */
    public Response<T> execute(){
        ICall<T> call = adpt();
        call.prepareCall();
        return call.execute();
    }

    public IConvert<T> getConvert(){
        return convert;
    }

    protected OkHeaders getHeaders() {
        return headers;
    }

    protected OkParams getOkParams() {
        return requestParms;
    }

    protected abstract OkRequestBody generateRequestBody();

    protected abstract okhttp3.Request generateRequest(RequestBody requestBody);

    public okhttp3.Call getRealCall() {
        // Regenerates the body and request on every call, so parameter or header changes made
        // since the last build are picked up.
        request = generateRequest(generateRequestBody().getRequestBody());
        return okHttpClient.newCall(request);
    }

}
