package com.baijiahulian.pay.sdk.api.utils;

import java.util.Map;

/**
 * Form fields of a pay API request; every value is kept as text (numbers as written by String.valueOf).
 */
public interface IHttpParams {

    IHttpParams put(String key, String value);

    IHttpParams put(String key, int value);

    IHttpParams put(String key, long value);

    IHttpParams put(String key, float value);

    Map<String, String> getParams();
}
