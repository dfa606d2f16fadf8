/*
 * Decides the body for requests that send one. A body given through upRequestBody wins, then a
 * JSON string stored by any upJson overload, and otherwise the collected parameters are
 * form-encoded.
 */
package com.valravia.android.zenberix_network.request.base;

import com.valravia.android.zenberix_network.model.OkParams;
import com.valravia.android.zenberix_network.model.OkRequestBody;
import com.valravia.android.zenberix_network.utils.Convert;
import com.valravia.android.zenberix_network.utils.OkUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> implements Serializable, IRequest<R> {

    private String content;

    /**
     * Set only together with content by the private upJson, and compared by reference in
     * generateRequestBody.
     */
    private transient MediaType mediaType;

    private OkRequestBody requestBody;

    protected BodyRequest(String url) {
        super(url);
    }

    @Override
    protected OkRequestBody generateRequestBody() {
        if (requestBody != null)
            return requestBody;

        // Reference comparison holds because every upJson overload passes the shared
        // MEDIA_TYPE_JSON constant.
        if (mediaType == OkParams.MEDIA_TYPE_JSON) {
            return OkRequestBody.createWithJson(content);
        }

        // This form fallback includes the common parameters merged from OkCore in the constructor
        // plus any added with param.
        return OkRequestBody.createWithFormEncode(getOkParams().getParams());
    }

    protected okhttp3.Request.Builder generateRequestBuilder(RequestBody requestBody) {
        try {
            // The header is added to headers before appendHeaders copies them, which is what
            // places it on the request. If contentLength throws, the error is only printed and the
            // request goes out without the header.
            headers("Content-Length", String.valueOf(requestBody.contentLength()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return OkUtils.appendHeaders(new okhttp3.Request.Builder(), headers);
    }

    @SuppressWarnings("unchecked")
    @Override
    public R upRequestBody(OkRequestBody requestBody) {
        this.requestBody = requestBody;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R upJson(HashMap<String, String> json) {
        // Convert.toJson turns the map into a JSON string. Only one JSON string is kept, so a
        // later upJson call replaces this one.
        String content = Convert.toJson(json);
        upJson(content, OkParams.MEDIA_TYPE_JSON);
        return (R) this;
    }

    @Override
    public R upJson(JSONArray json) {
        upJson(json.toString(), OkParams.MEDIA_TYPE_JSON);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R upJson(JSONObject json) {
        upJson(json.toString(), OkParams.MEDIA_TYPE_JSON);
        return (R) this;
    }

    @Override
    public R upString(String json) {
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public R upJson(String json) {
        upJson(json, OkParams.MEDIA_TYPE_JSON);
        return (R) this;
    }

    private void upJson(String json, MediaType mediaType) {
        // These are the only writes to content and mediaType, and each call overwrites both.
        this.content = json;
        this.mediaType = mediaType;
    }

    @Override
    public R isMultipart(boolean isMultipart) {
        return (R) this;
    }

    @Override
    public R isSpliceUrl(boolean isSpliceUrl) {
        return (R) this;
    }

    @Override
    public R upBytes(byte[] content) {
        return (R) this;
    }

    @Override
    public R upBytes(byte[] content, MediaType mediaType) {
        return (R) this;
    }

}
