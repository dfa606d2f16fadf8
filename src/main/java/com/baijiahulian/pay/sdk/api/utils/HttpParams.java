/*
 * Collects form fields in a HashMap. Every put returns this, so calls can be chained, and the
 * number overloads store String.valueOf of the value, so 2.5f is stored as "2.5".
 */
package com.baijiahulian.pay.sdk.api.utils;

import java.util.HashMap;
import java.util.Map;

public class HttpParams implements IHttpParams {
    private final HashMap<String, String> params = new HashMap<>();

    @Override
    public IHttpParams put(String key, String value) {
        // A null key is dropped, a null value is stored as "", and a repeated key replaces its
        // earlier value.
        if (key != null) params.put(key, value == null ? "" : value);
        return this;
    }

    @Override
    public IHttpParams put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    @Override
    public IHttpParams put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    @Override
    public IHttpParams put(String key, float value) {
        return put(key, String.valueOf(value));
    }

    @Override
    public Map<String, String> getParams() {
        // Returns the live map, not a copy.
        return params;
    }
}
