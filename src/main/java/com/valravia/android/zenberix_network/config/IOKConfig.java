/*
 * Contract for a config exposing a success code and a ready OkHttpClient.
 */
package com.valravia.android.zenberix_network.config;

import okhttp3.OkHttpClient;

public interface IOKConfig {
    public int getSuccessCode();
    public OkHttpClient getClient();
}
