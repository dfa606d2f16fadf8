/*
 * Collects the fields of a POST form and turns them into an OkHttp form body, dropping any pair
 * whose key or value is null.
 */
package com.baijiahulian.common.networkv2;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Form parameters of a POST, in the order they were put.
 */
public class RequestParams {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    public static RequestParams fromMap(Map<String, String> map) {
        RequestParams requestParams = new RequestParams();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                requestParams.put(entry.getKey(), entry.getValue());
            }
        }
        return requestParams;
    }

    public RequestParams put(String key, String value) {
        // A null key or value is skipped rather than stored, so toRequestBody never adds a null.
        // Putting an existing key again replaces its value but keeps the key's first position.
        if (key != null && value != null) params.put(key, value);
        return this;
    }

    /**
     * Returns the field itself, not a copy, so changes made through it show up in the next
     * toRequestBody.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public RequestBody toRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
