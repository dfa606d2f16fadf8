/*
 * Builds OkHttp request bodies from JSON text, each tagged with one shared UTF-8 JSON media type.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodies {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A JSON text body.
     */
    public static RequestBody create(String json) {
        return RequestBody.create(JSON, json);
    }
}
