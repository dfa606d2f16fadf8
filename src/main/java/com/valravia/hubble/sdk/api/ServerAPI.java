/*
 * Owns the single NetworkManager used by all SDK requests, signs parameter maps, and enqueues GET
 * and POST calls. The GET and POST helpers reject an empty URL, and POST also rejects an empty
 * body. They report that by calling the callback's onFailure with a null call, and they return
 * null without creating a request.
 */
package com.valravia.hubble.sdk.api;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2.NetworkCall;
import com.baijiahulian.common.networkv2.NetworkCallback;
import com.baijiahulian.common.networkv2.NetworkClient;
import com.baijiahulian.common.networkv2.NetworkException;
import com.baijiahulian.common.networkv2.NetworkManager;
import com.baijiahulian.common.networkv2.RequestBodies;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.MD5;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求
 */

public class ServerAPI {

    private static final String TAG = ServerAPI.class.getSimpleName();

    /**
     * Created on the first getNetRequestManager call and reused after that; release cancels
     * through it but keeps the instance.
     */
    private static NetworkManager sNetRequestManager;
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    public static NetworkManager getNetRequestManager() {
        if (sNetRequestManager == null) {
            // Write, connect and read timeouts all get the same value of 50, and HTTP logging is
            // off.
            NetworkClient client = new NetworkClient.NetworkClientBuilder()
                    .setHttpLogging(false)
                    .setWriteTimeout(50)
                    .setConnectTimeout(50)
                    .setReadTimeout(50)
                    .build();
            sNetRequestManager = new NetworkManager(client);
        }
        return sNetRequestManager;
    }

    /**
     * Result is the uppercase hex MD5 of every key followed by its value, in map order, followed
     * by SECRET_KEY. For example, {deviceId=d1, time=5} hashes "deviceIdd1time5" plus SECRET_KEY.
     * A null value is appended as the text "null".
     */
    public static String getSign(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuilder.append(entry.getKey()).append(entry.getValue());
        }
        stringBuilder.append(SECRET_KEY);
        String signString = null;
        try {
            signString = MD5.bytesToHex(MD5.getMD5Bytes(stringBuilder.toString()));
        } catch (Exception e) {
            // If hashing fails, the error is reported to CrashReport and the sign becomes "",
            // which stays "" after toUpperCase.
            CrashReport.postCatchedException(e);
            Logger.e(TAG, "生成签名错误");
            signString = "";
        }
        return signString.toUpperCase();
    }

    public static void release() {
        // Cancels through the existing manager only; nothing is created if no request has been
        // made yet.
        if (sNetRequestManager != null) sNetRequestManager.cancel(null);
    }

    public static NetworkCall requestGet(String url, NetworkCallback callback) {
        NetworkCall call;
        // A null or empty URL fails through the callback with an IllegalArgumentException wrapped
        // in NetworkException, and no call is created.
        if (TextUtils.isEmpty(url)) {
            Logger.e("requestGet-> Error, url is null");
            if (callback != null) {
                callback.onFailure(null, new NetworkException(new IllegalArgumentException()));
            }
            return null;
        }

        call = getNetRequestManager().get(url);
        call.enqueue(null, callback);
        return call;
    }

    /**
     * 按照指定的域名地址和post的字符串进行请求
     *
     * @param url       域名地址
     * @param postParam 在body中包含的post参数
     * @param callback  回调函数
     */
    public static NetworkCall requestPost(String url, String postParam, NetworkCallback callback) {
        NetworkCall call;
        if (TextUtils.isEmpty(url)) {
            Logger.e("requestPost-> Error, url is null!");
            if (callback != null) {
                callback.onFailure(null, new NetworkException(new IllegalArgumentException()));
            }
            return null;
        }
        // An empty body is rejected the same way as an empty URL.
        if (TextUtils.isEmpty(postParam)) {
            Logger.e("requestPost-> Error, postParam is null!");
            if (callback != null) {
                callback.onFailure(null, new NetworkException(new IllegalArgumentException()));
            }
            return null;
        }

        Map<String, String> headers = new HashMap<>();
        // Every POST carries this fixed User-Agent header; GET requests send no extra headers.
        headers.put("User-Agent", "hubble/2.0.3-lingxi(Android)");
        call = getNetRequestManager().post(url, RequestBodies.create(postParam), headers);
        call.enqueue(null, callback);
        return call;
    }

}
