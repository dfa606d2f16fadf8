/*
 * Holds an event as plain strings and numbers, and map params become Gson JSON text when they are
 * set. toJson parses that text back into maps, so app, params, custom_params and extra_params nest
 * as JSON objects rather than quoted strings. It also adds the device info at call time, and
 * aesString encrypts that same JSON.
 */
package com.valravia.hubble.sdk.model;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.utils.AesUtil;
import com.valravia.hubble.sdk.utils.GsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event waiting for upload; kept in the hubble_db table until the collector has it.
 */
public class Message {
    /**
     * Boxed so that it can be null before a key has been given.
     */
    private Long id;
    private long mTime;
    /**
     * Sent as habo_time only when it is above zero, so 0 means unset.
     */
    private long mHaboTime;
    private String mEventType;
    private String mParam;
    private String mCustomParam;
    private String mExtraParam;
    private int mRetry;
    private String mAppType;
    private String mAppInfo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMTime() {
        return mTime;
    }

    public void setMTime(long mTime) {
        this.mTime = mTime;
    }

    public long getMHaboTime() {
        return mHaboTime;
    }

    public void setMHaboTime(long mHaboTime) {
        this.mHaboTime = mHaboTime;
    }

    public String getEventType() {
        return mEventType;
    }

    public void setEventType(String eventType) {
        this.mEventType = eventType;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        this.mParam = param;
    }

    public void setParam(HashMap<String, String> param) {
        this.mParam = param == null ? null : GsonUtil.getGson().toJson(param);
    }

    public void setJsonCustomParam(JSONObject param) {
        this.mCustomParam = param == null ? null : param.toString();
    }

    public String getMCustomParam() {
        return mCustomParam;
    }

    public void setMCustomParam(String customParam) {
        this.mCustomParam = customParam;
    }

    public String getExtraParam() {
        return mExtraParam;
    }

    public void setExtraParam(String extraParam) {
        this.mExtraParam = extraParam;
    }

    public void setExtraParam(HashMap<String, String> extraParam) {
        this.mExtraParam = extraParam == null ? null : GsonUtil.getGson().toJson(extraParam);
    }

    public int getMRetry() {
        return mRetry;
    }

    public void setMRetry(int mRetry) {
        this.mRetry = mRetry;
    }

    public String getMAppType() {
        return mAppType;
    }

    public void setMAppType(String mAppType) {
        this.mAppType = mAppType;
    }

    public String getAppInfoJson() {
        return mAppInfo;
    }

    public void setAppInfoJson(String appInfo) {
        this.mAppInfo = appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        // A null app info leaves both the type and the JSON text unchanged.
        if (appInfo == null) return;
        // The type is kept on its own so that getMAppType works without parsing the JSON.
        this.mAppType = appInfo.type;
        this.mAppInfo = GsonUtil.getGson().toJson(appInfo);
    }

    /**
     * The event as the collector reads it (app, device, time and params in one JSON object).
     */
    public String toJson() {
        // LinkedHashMap keeps insertion order, so the JSON fields come out in the order they are
        // put here, with event_type first.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("event_type", mEventType);
        map.put("time", mTime);
        if (mHaboTime > 0) map.put("habo_time", mHaboTime);
        map.put("retry", mRetry);
        // Parsed back into a Map so that app nests as an object; the stored text must be valid
        // JSON, or Gson throws here.
        if (mAppInfo != null) map.put("app", GsonUtil.getGson().fromJson(mAppInfo, Map.class));
        // Read on each call, so a message built earlier carries the device info that is current
        // when it is sent.
        SystemInfo systemInfo = HubbleStatisticsSDK.getSystemInfo();
        if (systemInfo != null) map.put("system", systemInfo);
        if (mParam != null) map.put("params", GsonUtil.getGson().fromJson(mParam, Map.class));
        // Custom params come from a JSONObject and may hold numbers, which Gson reads into a plain
        // Map as doubles: {"n":3} goes out as {"n":3.0}.
        if (mCustomParam != null) map.put("custom_params", GsonUtil.getGson().fromJson(mCustomParam, Map.class));
        if (mExtraParam != null) map.put("extra_params", GsonUtil.getGson().fromJson(mExtraParam, Map.class));
        return GsonUtil.getGson().toJson(map);
    }

    /**
     * The event encrypted for the batch upload.
     */
    public String aesString() throws Exception {
        return AesUtil.encrypt(toJson());
    }
}
