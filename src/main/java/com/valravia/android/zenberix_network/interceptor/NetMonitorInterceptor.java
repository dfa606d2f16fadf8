/*
 * Times each request, reads the JSON body's code and msg fields, and passes a map of timing and
 * result values to the listener. Hosts matched by filterHost pass straight through with no timing
 * or logging. A failure inside proceed is logged with -1 codes and rethrown. A failure while
 * reading or parsing the body is logged but the response is still returned. The body is read from
 * a cloned buffer, so the caller still receives every byte.
 */
package com.valravia.android.zenberix_network.interceptor;

import android.text.TextUtils;

import com.valravia.android.zenberix_network.OkCore;
import com.google.gson.Gson;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 网络状况监控，收集以下数据并交给监听器：<br/>
 * <ul>
 *     <li>interface_name</li>
 *     <li>response_time</li>
 *     <li>result_httpcode</li>
 *     <li>result_code</li> -1(异常), 0(成功),其他(返回码)
 *     <li>result_error_msg</li>
 * </ul>
 */
public class NetMonitorInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private String[] monitorHosts;

    private OkCore.NetMonitorListener netMonitorListener;

    public NetMonitorInterceptor(OkCore.NetMonitorListener listener, String[] monitorHost) {
        this.netMonitorListener = listener;
        this.monitorHosts = monitorHost;
    }

    /**
     * True when the host contains any of these substrings; for example imgs.example.com matches
     * "imgs" and is not monitored.
     */
    private boolean filterHost(String host){
        return host.contains("video") || host.contains("imgs") || host.contains("d.stream-host.example") || host.contains("d-beta.stream-host.example") || host.contains("d-test.stream-host.example");
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        HashMap<String, String> logMap = new HashMap<>();
        //拦截器之外，需要收集的数据
        long responseTime = 0;
        long starTime = System.currentTimeMillis();
        //request请求报文的结构组成
        Request request = chain.request();
        String host = request.url().host();
        // An empty host skips the filter, so the request is still monitored.
        if(!TextUtils.isEmpty(host)){
            if(filterHost(host)){
                return chain.proceed(request);
            }
        }
        // Host and encoded path are joined with no separator: api.example.com with /v1/user gives
        // api.example.com/v1/user.
        logMap.put("interface_name", request.url().host() + request.url().encodedPath());
        Response response = null;
        try {
            response = chain.proceed(request);
            //请求完毕后的时间戳，请求时长=(endTimeStamp-startTimeStamp)
            long endTime = System.currentTimeMillis();
            // Start 1000 ms and end 1250 ms give response_time "250".
            responseTime = endTime - starTime;
            logMap.put("response_time", String.valueOf(responseTime));
        } catch (Exception e) {
            long endTime = System.currentTimeMillis();
            responseTime = endTime - starTime;
            logMap.put("result_httpcode", "-1");
            logMap.put("result_code", "-1");
            logMap.put("response_time", String.valueOf(responseTime));
            logMap.put("result_error_msg", e.getMessage());
            if (netMonitorListener != null) {
                netMonitorListener.log(logMap);
            }
            // Rethrown so the caller still sees the failure after the listener has been told.
            throw e;
        }

        Response networkResponse = response
                .newBuilder()
                .build();

        //response返回值是对象
        ResponseBody responseBody = networkResponse.body();
        if (responseBody == null) {
            // With no body, the original response is returned without logging.
            return response;
        }
        //服务器源数据
        BufferedSource source = responseBody.source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.

        Buffer buffer = source.buffer();
        String bodyString;
        try {

            // Reading a clone leaves the source buffer untouched, so the response returned below
            // can still be read in full.
            bodyString = buffer.clone().readString(UTF8);
            if (TextUtils.isEmpty(bodyString)) {
                // An empty body returns the original response and nothing is logged.
                return response;
            }

            // A body that is not valid JSON throws here, and the catch below logs -1 codes.
            NetMonitorModel responseModel = new Gson().fromJson(bodyString, NetMonitorModel.class);
            logMap.put("result_httpcode", String.valueOf(networkResponse.code()));
            if (networkResponse.code() == 200) {
                logMap.put("result_code", String.valueOf(responseModel.code));
                // The error message is blank when the body's code is 0; otherwise it is the body's
                // msg.
                logMap.put("result_error_msg", responseModel.code == 0 ? "" : responseModel.message);
            } else {
                // For any status other than 200 the body's code is ignored, and the HTTP reason
                // phrase is logged instead.
                logMap.put("result_code", "-1");
                logMap.put("result_error_msg", networkResponse.message());
            }

            if (netMonitorListener != null) {
                netMonitorListener.log(logMap);
            }

        } catch (Exception e) {
            // The response_time already set is kept and the codes become -1; the response is still
            // returned rather than thrown.
            logMap.put("result_httpcode", "-1");
            logMap.put("result_code", "-1");
            logMap.put("result_error_msg", e.getMessage());
            if (netMonitorListener != null) {
                netMonitorListener.log(logMap);
            }
            e.printStackTrace();
        }
        return response;
    }

    /**
     * intercept checks the listener for null on every call, so setting null stops logging.
     */
    public void setNetMonitorListener(OkCore.NetMonitorListener netMonitorListener) {
        this.netMonitorListener = netMonitorListener;
    }

    public NetMonitorInterceptor(OkCore.NetMonitorListener netMonitorListener) {
        this.netMonitorListener = netMonitorListener;
    }
}
