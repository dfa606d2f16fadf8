/*
 * Its Builder collects the timeout, success code, cache directory and size, and monitored hosts.
 * The private constructor turns these into an OkHttpClient.Builder and a client built from it. The
 * builder starts from 60 s timeouts, HTTP/1.1 only, retry on connection failure and a logging
 * interceptor, then applies the optional timeout and cache. OkCore takes getOkBuilder and builds
 * its own client from that same builder, while getClient returns the one built here.
 */
package com.valravia.android.zenberix_network.config;

import com.valravia.android.zenberix_network.interceptor.HttpLogInterceptor;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Cache;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class OkCoreConfig {
    /**
     * Overwritten in the constructor by the Builder's timeOut, which is 0 unless setTimeOut was
     * called.
     */
    private long         timeOut = 10000;
    private int          sussCode;
    private File cachePath;
    private int cacheSize;
    private OkHttpClient okHttpClient;
    private OkHttpClient.Builder okBuilder;
    private String[] monitorHosts;

    private Cache createCache() {
        return new Cache(cachePath, cacheSize);
    }

    public int getSuccessCode() {
        return sussCode;
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

    public String[] getMonitorHosts() {
        return monitorHosts;
    }

    public OkHttpClient.Builder getOkBuilder() {
        return okBuilder;
    }

    /**
     * The setters return the builder so calls can be chained; Build creates the config.
     */
    public static class Builder {
        private long    timeOut;
        private int     sussCode;
        private File       cachePath;
        private int        cacheSize;
        private String[]   hosts;

        public Builder() {
        }

        public OkCoreConfig Build() {
            return new OkCoreConfig(this);
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setMonitorHosts(String[] hosts) {
            this.hosts = hosts;
            return this;
        }

        public Builder setSussCode(int code) {
            this.sussCode = code;
            return this;
        }

        public Builder setTimeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }
    }

    private OkCoreConfig(Builder builder) {
        // Copied straight from the Builder with no defaults applied: unset numbers are 0 and unset
        // references are null.
        this.timeOut = builder.timeOut;
        this.sussCode = builder.sussCode;
        this.cachePath = builder.cachePath;
        this.cacheSize = builder.cacheSize;
        this.monitorHosts=builder.hosts;
        HttpLogInterceptor httpLogInterceptor = new HttpLogInterceptor();
        //log打印级别，决定了log显示的详细程度
        httpLogInterceptor.setPrintLevel(HttpLogInterceptor.Level.NONE);
        //log颜色级别，决定了log在控制台显示的颜色
        httpLogInterceptor.setColorLevel(Level.INFO);
        // The fixed settings below are used unless the Builder supplies a timeout or a cache.
        okBuilder = new OkHttpClient.Builder();
        //default parames
        okBuilder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .addInterceptor(httpLogInterceptor);
        // For example, setTimeOut(15000) makes the connect, read and write timeouts 15 s each; 0
        // or a negative value keeps 60 s.
        if (timeOut > 0) {
            okBuilder.connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                    .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeOut, TimeUnit.MILLISECONDS);
        }
        // A cache is added only when there is both a directory and a positive size in bytes, and
        // createCache passes both unchanged to okhttp3.Cache.
        if (cachePath != null && cacheSize > 0) {
            okBuilder.cache(createCache());
        }
        // This client has the logging interceptor but not OkCore's monitor interceptor or
        // ZenbeRixDns.
        okHttpClient = okBuilder.build();
    }

}
