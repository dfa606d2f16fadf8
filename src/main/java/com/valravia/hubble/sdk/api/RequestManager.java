/*
 * Builds the requests the SDK sends to its collection server and hands them to ServerAPI, with
 * each URL taken from UrlConstants. The four configuration and timestamp fetches share one
 * pattern: an ordered map of fields, a "sign" computed over the fields already in it by
 * ServerAPI.getSign, and a POST of the map as JSON. Live data goes out as a GET query string, and
 * batched statistics go out as a hand-built JSON array. Every URL depends on the host fields that
 * UrlConstants.initApiHost sets, so that method has to run before any request here.
 */
package com.valravia.hubble.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2.NetworkCall;
import com.baijiahulian.common.networkv2.NetworkCallback;
import com.valravia.hubble.HubbleIDHelper;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.utils.CommonSpUtil;
import com.valravia.hubble.sdk.utils.GsonUtil;
import com.valravia.hubble.sdk.utils.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * API接口管理
 */
public class RequestManager {

    private static final String TAG = RequestManager.class.getSimpleName();

    /**
     * 获取上报配置
     */
    public static void fetchDeviceInfoSendConfig(Context context, NetworkCallback callback) {
        // LinkedHashMap keeps insertion order, and getSign concatenates entries in iteration
        // order, so the signed string is always appType, deviceId, time in that order.
        Map<String, String> params = new LinkedHashMap<>();
        // 使用默认TAG
        CommonSpUtil commonSpUtil = new CommonSpUtil(context);
        // The "default_tag" AppInfo is filled in lazily from CommonSpUtil.getAppInfo(); if that
        // also yields null, appType is left out and the sign covers only deviceId and time.
        if (HubbleStatisticsSDK.getAppInfo("default_tag") == null) {
            HubbleStatisticsSDK.setAppInfo("default_tag", commonSpUtil.getAppInfo());
        }
        AppInfo appInfo = HubbleStatisticsSDK.getAppInfo("default_tag");
        if (appInfo != null) {
            params.put("appType", appInfo.type);
        }
        params.put("deviceId", getDeviceId(context));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // The sign is computed before it is added, so it covers only the entries above it, and the
        // JSON body carries it as the last field.
        params.put("sign", ServerAPI.getSign(params));

        // An empty URL or body never reaches the network; requestPost reports it to the callback
        // as a failure.
        ServerAPI.requestPost(
                UrlConstants.getDeviceInfoSendConfig(),
                GsonUtil.getGson().toJson(params),
                callback);
    }

    /**
     * 获取安装列表信息上报配置
     */
    public static void fetchInstalledSendConfig(Context context, NetworkCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        // 使用默认TAG
        CommonSpUtil commonSpUtil = new CommonSpUtil(context);
        // Same sequence as fetchDeviceInfoSendConfig; only the target URL differs.
        if (HubbleStatisticsSDK.getAppInfo("default_tag") == null) {
            HubbleStatisticsSDK.setAppInfo("default_tag", commonSpUtil.getAppInfo());
        }
        AppInfo appInfo = HubbleStatisticsSDK.getAppInfo("default_tag");
        if (appInfo != null) {
            params.put("appType", appInfo.type);
        }
        params.put("deviceId", getDeviceId(context));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("sign", ServerAPI.getSign(params));

        ServerAPI.requestPost(
                UrlConstants.getInstalledSendConfig(),
                GsonUtil.getGson().toJson(params),
                callback);
    }

    /**
     * 获取服务器时间戳
     */
    public static void fetchRemoteTimestamp(Context context, NetworkCallback callback) {
        // No appType here, so the signed fields are only deviceId and time.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("deviceId", getDeviceId(context));
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("sign", ServerAPI.getSign(params));

        ServerAPI.requestPost(
                UrlConstants.getRemoteTsUrl(),
                GsonUtil.getGson().toJson(params),
                callback);
    }

    /**
     * 实时数据上报
     */
    public static NetworkCall sendLiveDataMsg(HashMap<String, String> hashMap, NetworkCallback callback) {
        // A null or empty map returns null at once, and the callback is never invoked.
        if (hashMap == null || hashMap.isEmpty()) {
            return null;
        }
        // The base URL ends in "?", and each entry is appended as key=value&. The trailing "&" is
        // always followed by did. For example, {vid=7} gives ".../video/info?vid=7&did=X". HashMap
        // iteration order decides the order of the parameters.
        StringBuilder params = new StringBuilder(UrlConstants.getSingleReportUrl());
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            params.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        String did = "";
        // Without SystemInfo, did stays empty and the query ends in "did=".
        if (HubbleStatisticsSDK.getSystemInfo() != null) {
            did = HubbleStatisticsSDK.getSystemInfo().did;
        }
        params.append("did").append("=").append(did);

        String url = params.toString();
        Logger.d("url:" + url);

        // The call is returned so the caller can hold on to it; a null return means nothing was
        // sent.
        return ServerAPI.requestGet(
                url,
                callback);
    }

    /**
     * 上报埋点数据
     *
     * @param dataList 待上报的数据
     */
    public static void sendStatisticsData(List<Message> dataList, NetworkCallback callback) throws Exception {
        // The body is a JSON array of quoted strings, one per message, each taken from
        // Message.aesString(). A null list throws NullPointerException.
        StringBuilder postParam = new StringBuilder();
        postParam.append("[");
        int count = dataList.size();
        // The loop walks from the last index down, so the array lists messages in reverse list
        // order, and null entries are skipped.
        for (int i = count - 1; i >= 0; i--) {
            if (dataList.get(i) != null) {
                postParam.append("\"").append(dataList.get(i).aesString()).append("\"").append(",");
            }
        }
        // This drops the trailing comma. If the list is empty or all null, the last char is "[",
        // so nothing is removed and the body becomes "[]".
        if (postParam.charAt(postParam.length() - 1) == ',') {
            postParam.deleteCharAt(postParam.length() - 1);
        }
        postParam.append("]");

        Logger.d(TAG, "batchSend-> postParam=" + postParam.toString());

        ServerAPI.requestPost(
                UrlConstants.getUploadUrl(),
                postParam.toString(),
                callback);
    }

    /**
     * 获取设备唯一标识
     */
    private static String getDeviceId(Context context) {
        // Lookup order: SystemInfo.deviceId when present, then the IMEI, then, if the IMEI is
        // empty, the UUID string from HubbleIDHelper.
        if (HubbleStatisticsSDK.getSystemInfo() != null && HubbleStatisticsSDK.getSystemInfo().deviceId != null) {
            return HubbleStatisticsSDK.getSystemInfo().deviceId;
        }
        String imei = HubbleIDHelper.getInstance(context).getImei();
        if (TextUtils.isEmpty(imei)) {
            return HubbleIDHelper.getInstance(context).getUUIDStr();
        }
        return imei;
    }

    /**
     * Unlike the other config fetches, this one sends no deviceId, so the sign covers appType
     * (when known) and time.
     */
    public static void getTheOaidSdkConfig(Context context, NetworkCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        // 使用默认TAG
        CommonSpUtil commonSpUtil = new CommonSpUtil(context);
        if (HubbleStatisticsSDK.getAppInfo("default_tag") == null) {
            HubbleStatisticsSDK.setAppInfo("default_tag", commonSpUtil.getAppInfo());
        }
        AppInfo appInfo = HubbleStatisticsSDK.getAppInfo("default_tag");
        if (appInfo != null) {
            params.put("appType", appInfo.type);
        }
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("sign", ServerAPI.getSign(params));

        ServerAPI.requestPost(
                UrlConstants.getIsOpenSDK(),
                GsonUtil.getGson().toJson(params),
                callback);
    }
}
