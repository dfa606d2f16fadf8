/*
 * Wraps an OkHttp RequestBody, built from JSON text or from form fields.
 */
package com.valravia.android.zenberix_network.model;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Holds the OkHttp body of a request (null for requests without one).
 */
public class OkRequestBody {
    private final RequestBody requestBody;

    public OkRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public static OkRequestBody createWithJson(String json) {
        // A null json becomes an empty body that still has the JSON media type.
        return new OkRequestBody(RequestBody.create(OkParams.MEDIA_TYPE_JSON, json == null ? "" : json));
    }

    public static OkRequestBody createWithFormEncode(HashMap<String, String> params) {
        // A null map gives an empty form; fields are added in the HashMap's iteration order, not
        // in insertion order.
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return new OkRequestBody(builder.build());
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }
}
