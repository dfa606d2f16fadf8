/*
 * Holds one shared OkHttp client plus common request settings: headers, params, the application, a
 * main-thread handler and the success code. It also offers static entry points that create GET and
 * POST requests. The client is built in one of three ways: by init with fixed defaults, by
 * initWithConfig from the config's OkHttpClient.Builder, or lazily by getClient when none exists
 * yet. Each client built here gets a NetMonitorInterceptor and uses ZenbeRixDns for lookups. The
 * monitor listener and DNS callback are kept here and pushed into the interceptor and the DNS
 * singleton, so they may be set before or after the client is built.
 */
package com.valravia.android.zenberix_network;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.valravia.android.zenberix_network.config.OkCoreConfig;
import com.valravia.android.zenberix_network.dns.ZenbeRixDns;
import com.valravia.android.zenberix_network.interceptor.NetMonitorInterceptor;
import com.valravia.android.zenberix_network.model.OkHeaders;
import com.valravia.android.zenberix_network.request.GetRequest;
import com.valravia.android.zenberix_network.request.PostRequest;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Call;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class OkCore {
    private static final String Tag = "ZenbeRix-OkCore";

    private Application context;
    private OkCoreConfig config;
    private OkHttpClient okHttpClient;
    private ZenbeRixDns.OnHttpDnsLookUpCallback httpDnsLookUpCallback;
    private OkHeaders headers;
    private HashMap<String,String> params;
    /**
     * Bound to the main looper, so runnables posted through getHandler run on the UI thread.
     */
    private Handler uiHandler=new Handler(Looper.getMainLooper());
    private NetMonitorListener monitorListener;
    private NetMonitorInterceptor netMonitorInterceptor;

    /**
     * A null config leaves okHttpClient as it was, and getClient then falls back to the default
     * client. The builder is the one OkCoreConfig already built its own client from; the client
     * built here additionally carries the monitor interceptor and ZenbeRixDns.
     */
    private void createClientByConfig(OkCoreConfig config) {
        if (config==null){
            return;
        }
        // Each build makes a fresh interceptor holding the listener set at that moment. Later
        // calls to release and setNetMonitorListener reach only this latest instance.
        netMonitorInterceptor=new NetMonitorInterceptor(monitorListener);
        ZenbeRixDns.getInstance().setOnHttpDnsLookUpCallback(httpDnsLookUpCallback);
        if (config.getOkBuilder()!=null){
            config.getOkBuilder().addInterceptor(netMonitorInterceptor);
            config.getOkBuilder().dns(ZenbeRixDns.getInstance());
            okHttpClient = config.getOkBuilder().build();
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, without explicit
     * locking.
     */
    private static class Holder{
        public static OkCore INSTANCE=new OkCore();
    }

    private OkCore(){
    }

    public static OkCore getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * Each call returns a new typed request for the given url.
     */
    public static <T>GetRequest<T> get(String url) {
        return new GetRequest<T>(url);
    }

    public static <T>PostRequest<T> post(String url) {
        return new PostRequest<T>(url);
    }

    /**
     * 取消所有网络请求
     */
    public void cancelAll() {
        // Goes through getClient, so calling this before init first builds the default client.
        // Queued calls are cancelled before running ones.
        for (Call call : getClient().dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    /**
     * 根据 tag 取消某个请求
     */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : getClient().dispatcher().queuedCalls()) {
            // Matches each request's tag by equals, so requests whose tag is null never match.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }


    /**
     * Always replaces okHttpClient with a new client that has 60 s connect, read and write
     * timeouts, retry on connection failure, HTTP/1.1 only, ZenbeRixDns for lookups and the
     * monitor interceptor.
     */
    public void createClientByDefConfig() {
        netMonitorInterceptor=new NetMonitorInterceptor(monitorListener);
        ZenbeRixDns.getInstance().setOnHttpDnsLookUpCallback(httpDnsLookUpCallback);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //default parames
        builder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .dns(ZenbeRixDns.getInstance())
                .addInterceptor(netMonitorInterceptor);
        okHttpClient = builder.build();
    }

    /**
     * Builds the default client lazily, so this never returns null.
     */
    public OkHttpClient getClient() {
        if (okHttpClient==null){
            createClientByDefConfig();
        }
        return okHttpClient;
    }

    public OkHeaders getCommonHeaders() {
        return headers;
    }

    public HashMap<String, String> getCommonParams() {
        return params;
    }

    public Application getContext() {
        return context;
    }

    public Handler getHandler() {
        return uiHandler;
    }

    public ZenbeRixDns.OnHttpDnsLookUpCallback getHttpDnsCallback() {
        return httpDnsLookUpCallback;
    }

    /**
     * Returns 0 when no config was given, for example after init instead of initWithConfig.
     */
    public int getSussCode() {
        if (config!=null){
            return config.getSuccessCode();
        }
        return 0;
    }

    public void init(Application context) {
        this.context = context;
        createClientByDefConfig();
    }
    public void initWithConfig(Application context,OkCoreConfig config) {
        this.context = context;
        // Stored before the build so that getSussCode reads this config.
        this.config=config;
        createClientByConfig(config);
    }

    /**
     * Clears this field and the listener held by the current interceptor.
     */
    public void release(){
        monitorListener=null;
        if (netMonitorInterceptor!=null){
            netMonitorInterceptor.setNetMonitorListener(null);
        }

    }

    /**
     * Both setters store the reference and return the singleton, which is this instance, so calls
     * can be chained.
     */
    public OkCore setCommonHeaders(OkHeaders headers) {
        this.headers = headers;
        return getInstance();
    }

    public OkCore setCommonParams(HashMap<String, String> params) {
        this.params = params;
        return getInstance();
    }

    /**
     * @param listener 监听入参出参信息
     */
    public void setNetMonitorListener(NetMonitorListener listener){
        // Keeping the listener here as well covers the case where no interceptor exists yet; the
        // next client build passes it in.
        this.monitorListener=listener;
        if (netMonitorInterceptor!=null){
            netMonitorInterceptor.setNetMonitorListener(listener);
        }
    }

    /**
     * Pushed into ZenbeRixDns right away so it applies without waiting for a new client build.
     */
    public void setOnHttpDnsLookUpCallback(ZenbeRixDns.OnHttpDnsLookUpCallback callback) {
        this.httpDnsLookUpCallback = callback;
        ZenbeRixDns.getInstance().setOnHttpDnsLookUpCallback(callback);
    }


    /**
     * Receives a string map from the monitor interceptor.
     */
    public interface NetMonitorListener{
        void log(HashMap<String, String> infoMap);
    }

}
