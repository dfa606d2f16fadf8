/*
 * Holds the four host prefixes for the SDK's endpoints, and each getter appends a fixed path to
 * one of them. The prefixes are static fields set only by initApiHost, so until it runs the
 * getters concatenate a null host and return strings that begin with "null". HOST comes from the
 * ei.hubble.host system property or, if that is unset, from localhost with the ei.backend.port
 * integer property, 8360 by default.
 */
package com.valravia.hubble.sdk.api;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.utils.HubbleConstants;

/**
 * API
 */

public class UrlConstants {

    private static String uploadHost;
    private static String singleReportHost;
    private static String haboHost;
    private static String appUpgradeHost;

    /**
     * The collectors' host is a setting (ei.hubble.host), this machine's backend by default.
     */
    private static final String HOST = System.getProperty("ei.hubble.host",
            "http://localhost:" + Integer.getInteger("ei.backend.port", 8360) + "/hubble/");

    public static void initApiHost() {
        // Only Release selects the release hosts. Every other deploy type gets the test hosts.
        if (HubbleStatisticsSDK.hubbleDeployType == HubbleConstants.HubbleDeployType.Release) {
            uploadHost = HOST + "upload";
            singleReportHost = HOST + "click";
            haboHost = HOST + "time";
            appUpgradeHost = HOST + "upgrade";
        } else {
            uploadHost = HOST + "test-upload";
            singleReportHost = HOST + "test-click";
            haboHost = HOST + "test-time";
            appUpgradeHost = HOST + "test-upgrade";
        }
    }

    /**
     * PB0 -> 埋点上报
     */
    public static String getUploadUrl() {
        return uploadHost + "/batch_event.gif";
    }

    /**
     * 上报实时数据
     */
    public static String getSingleReportUrl() {
        // The trailing "?" lets sendLiveDataMsg append query parameters directly.
        return singleReportHost + "/video/info?";
    }

    /**
     * 获取设备信息上报配置
     */
    public static String getDeviceInfoSendConfig() {
        // The four device-config and timestamp endpoints all share haboHost and differ only in
        // path.
        return haboHost + "/jindowin/deviceInfoSendFreq";
    }

    /**
     * 获取安装软件列表信息上报配置
     */
    public static String getInstalledSendConfig() {
        return haboHost + "/jindowin/installListSendFreq";
    }

    /**
     * 获取服务器时间戳
     */
    public static String getRemoteTsUrl() {
        return haboHost + "/jindowin/sysTime";
    }

    /**
     * 获取是否开启设备信息采集的配置
     */
    public static String getIsOpenSDK() {
        return haboHost + "/jindowin/deviceInfoCollect";
    }

    public static String getAppUpgradeUrl() {
        // appUpgradeHost is used only here.
        return appUpgradeHost + "/apk/upgrade";
    }

}
