/*
 * Declares the chainable body-setting operations offered by requests that carry a body. Each
 * returns R, the concrete request type, so calls can be chained without casts.
 */
package com.valravia.android.zenberix_network.request.base;

import com.valravia.android.zenberix_network.model.OkRequestBody;

import okhttp3.MediaType;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IRequest <R> {

    /**
     * In BodyRequest, a body given here takes precedence over JSON content and form parameters.
     */
    public R upRequestBody(OkRequestBody requestBody);

    public R upString(String content);

    public R upJson(String json);

    public R upJson(JSONArray jsonArray);

    public R upJson(JSONObject jsonObject);

    public R upJson(HashMap<String,String> json);

    public R isMultipart(boolean isMultipart);

    public R isSpliceUrl(boolean isSpliceUrl);

    public R upBytes(byte[] content);

    public R upBytes(byte[] content, MediaType mediaType);

}
