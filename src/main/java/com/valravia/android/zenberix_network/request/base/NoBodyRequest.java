/*
 * Base for requests without a body. It supplies an empty body wrapper and puts the parameters into
 * the URL's query string instead.
 */
package com.valravia.android.zenberix_network.request.base;

import com.valravia.android.zenberix_network.model.OkRequestBody;
import com.valravia.android.zenberix_network.utils.OkUtils;


import java.io.Serializable;

public abstract class NoBodyRequest<T, R extends NoBodyRequest> extends Request<T, R> implements Serializable {

    public NoBodyRequest(String url) {
        super(url);
    }

    @Override
    protected OkRequestBody generateRequestBody() {
        return new OkRequestBody(null);
    }

    protected okhttp3.Request.Builder generateRequestBuilder() {
        // Rebuilds _url from baseUrl on each call, so building the request again does not append
        // the parameters twice.
        _url = OkUtils.appendParams(baseUrl, getOkParams().getParams());
        return OkUtils
                .appendHeaders(new okhttp3.Request.Builder(), headers);
    }

}
