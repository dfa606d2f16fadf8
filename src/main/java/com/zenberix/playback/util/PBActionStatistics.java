/*
 * Singleton that builds analytics parameter maps and sends them through HubbleStatisticsSDK.
 * initDataSource fills two shared maps from CustomParams: baseParams, used for player action
 * reports, and baseClickParams, used for click reports. Each action report first copies baseParams
 * into the reused reportParams map, then adds an info_type code, a fresh timestamp and any action
 * fields before sending. If initDataSource has not run or release has emptied the maps, action
 * reports return without sending. Only resetReportParams is synchronized, so filling and sending
 * reportParams is not guarded against concurrent callers.
 */
package com.zenberix.playback.util;

import android.content.Context;
import android.os.Build;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.EventType;
import com.zenberix.pbvm.models.CustomParams;
import com.zenberix.wzzbvideoplayer.util.Utils;

import java.util.Date;
import java.util.HashMap;

public class PBActionStatistics {
    /**
     * Fields common to every action report, rebuilt on each initDataSource.
     */
    private HashMap<String, String> baseParams;
    /**
     * Fields merged into click reports. The map is never cleared on re-init, so keys persist
     * between calls.
     */
    private HashMap<String, String> baseClickParams;
    /**
     * One scratch map reused by every action report, refilled from baseParams each time.
     */
    private HashMap<String, String> reportParams;
    private HashMap<String, String> extraParams;

    //上报统计数据
    private PBActionStatistics() {
        baseParams = new HashMap<>();
        reportParams = new HashMap<>();
        extraParams = new HashMap<>();
        baseClickParams = new HashMap<>();
    }


    /**
     * 初始化上报所需的参数
     *
     * @param context
     * @param customParams
     */
    public void initDataSource(Context context, CustomParams customParams) {
        // With a null argument nothing is filled, so earlier values remain, or the maps stay empty
        // and action reports are skipped.
        if (context != null && customParams != null) {
            initBaseReportData(context, customParams);
            initBaseClickReportData(context, customParams);

        }
    }

    private void       initBaseClickReportData(Context context, CustomParams params) {
        baseClickParams.put("class_id", params.entityNumber);
        baseClickParams.put("user_number", params.userNumber);
        // The time is captured once here, so every later click report sent through baseClickParams
        // carries this init time.
        baseClickParams.put("time", String.valueOf(new Date().getTime()));
        baseClickParams.put("app_version", Utils.getAppVersion(context));
        baseClickParams.put("partner_id", params.partnerId);
        baseClickParams.put("fid", params.videoId);
        baseClickParams.put("lesson_number", params.lessonId);
        baseClickParams.put("client_type", "4");
        baseClickParams.put("cur_room_number", params.entityNumber);
        baseClickParams.put("room_number", params.bigRoomNumber);
        baseClickParams.put("sub_room_number", params.subRoomNumber);
        // PLAY_BACK ("1") maps to play_type "2"; any other entity type maps to "3".
        baseClickParams.put("play_type", params.entityType.equals(PBConstants.EntityType.PLAY_BACK) ? "2" : "3");
    }

    private void initBaseClickReportData(CustomParams params) {
        baseClickParams.put("class_id", params.curRoomNumber);
        baseClickParams.put("from_user_id", params.userNumber);
        baseClickParams.put("timestamp", String.valueOf(new Date().getTime()));
    }

    /**
     * 初始化上报数据源
     *
     * @param context
     * @param customParams
     */
    private void initBaseReportData(Context context, CustomParams customParams) {
        // Clearing first keeps keys from a previous session out of the new base set.
        baseParams.clear();
        baseParams.put("class_id", customParams.curRoomNumber);
        baseParams.put("lesson_id", customParams.lessonId);
        // Playback sends curRoomNumber as fid with an empty room_number, and any other type does
        // the reverse. For example, VIDEO ("2") gives room_number=curRoomNumber, fid="" and type
        // "3".
        if (!customParams.entityType.equals(PBConstants.EntityType.PLAY_BACK)) {
            baseParams.put("fid", "");
            baseParams.put("room_number", customParams.curRoomNumber);
        } else {
            baseParams.put("room_number", "");
            baseParams.put("fid", customParams.curRoomNumber);
        }
        baseParams.put("user_number", customParams.userNumber);
        baseParams.put("client_type", "4");
        baseParams.put("type", customParams.entityType.equals(PBConstants.EntityType.PLAY_BACK) ? "2" : "3");
        // This init-time value is overwritten by a fresh time in every action report.
        baseParams.put("time", String.valueOf(new Date().getTime()));
        baseParams.put("app_version", Utils.getAppVersion(context));
        baseParams.put("sdk_version", "0.0.8");
        baseParams.put("partner_id", customParams.partnerId);
        baseParams.put("device_id", getDid());
    }

    private String getDid() {
        // On API 17 and above the SDK's getDid is used; otherwise getDeviceId is used.
        if (Build.VERSION.SDK_INT >= 17) {
            return HubbleStatisticsSDK.getDid();
        }
        return HubbleStatisticsSDK.getDeviceId();
    }

    //重置上报数据参数
    private synchronized void resetReportParams() {
        // Clearing first stops fields from the previous report, such as time_point or click_type,
        // from leaking into this one.
        reportParams.clear();
        reportParams.putAll(baseParams);
    }

    //以video_info主题上报展示事件
    private void onEvent(Context context, HashMap<String, String> params) {
        if (extraParams != null) {
            if (extraParams.size() > 0) {
                extraParams.clear();
            }
        } else {
            extraParams = new HashMap<>();
        }
        extraParams.put("topic", "video_info");
        HubbleStatisticsSDK.onEvent(context, EventType.SHOW.getType(),
                "video_info", "", params, extraParams);
    }

    /**
     * 接口错误上报
     *
     * @param params
     */
    public void onWebApiErrorReport(HashMap<String, String> params) {
        // The caller's map is modified in place and sent with a null Context.
        params.put("end_type", "4");
        params.put("play_type", "3");
        params.put("time_stamp", String.valueOf(new Date().getTime()));
        params.put("device_id", getDid());
        HubbleStatisticsSDK.onEvent((Context) null, EventType.PAGE.getType(),
                "5463982435559424", "", params);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the single instance is created
     * lazily and exactly once by class initialization.
     */
    public static PBActionStatistics getInstance() {
        return PBActionStatistics.Holder.INSTANCE;
    }

    private static class Holder {
        public static PBActionStatistics INSTANCE = new PBActionStatistics();
    }

    //点击点按钮时上报
    public void clickToMarkDot(@PBConstants.DotType int dotType, int currentTime) {
        resetReportParams();
        // After the reset, an empty baseParams means not initialized or released, and the report
        // is dropped.
        if (baseParams == null || baseParams.size() == 0) return;

        reportParams.put("info_type", "302");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        reportParams.put("click_type", String.valueOf(dotType));
        // Seconds become milliseconds, for example 90 becomes 90000. int arithmetic wraps negative
        // above 2147483 seconds.
        int actionPointInMs = currentTime * 1000;
        reportParams.put("time_point", String.valueOf(actionPointInMs));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //编辑点按钮时上报
    public void clickToEditorDotList() {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;

        reportParams.put("info_type", "306");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //编辑点删除时上报
    public void clickToDeleteDotList(@PBConstants.DotType int dotType, int currentTime) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;

        reportParams.put("info_type", "307");
        reportParams.put("click_type", String.valueOf(dotType));
        reportParams.put("time", String.valueOf(new Date().getTime()));
        int actionPointInMs = currentTime * 1000;
        reportParams.put("time_point", String.valueOf(actionPointInMs));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //编辑点确认删除时上报
    public void clickToDeleteDotListOK(@PBConstants.DotType int dotType, int currentTime) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;

        reportParams.put("info_type", "308");
        reportParams.put("click_type", String.valueOf(dotType));
        reportParams.put("time", String.valueOf(new Date().getTime()));
        int actionPointInMs = currentTime * 1000;
        reportParams.put("time_point", String.valueOf(actionPointInMs));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //点击列表切换点
    public void clickDotListToSeek(@PBConstants.DotType int dotType, int currentTime) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;

        reportParams.put("info_type", "305");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        reportParams.put("click_type", String.valueOf(dotType));
        int actionPointInMs = currentTime * 1000;
        reportParams.put("time_point", String.valueOf(actionPointInMs));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //打点列表
    public void clickToDotList() {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;

        reportParams.put("info_type", "304");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //上报OneMinuteCheck数据
    public void oneMinuteCheckReport(int currentTime, String pointType) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;

        // Info type 151 is sent with point_type "0" and the position in milliseconds.
        reportParams.put("info_type", "151");
        reportParams.put("point_type", "0");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        int actionPointInMs = currentTime * 1000;
        reportParams.put("time_point", String.valueOf(actionPointInMs));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //mark点数据上报
    public void markPointSeekReport(int currentTime, String pointType) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;

        reportParams.put("info_type", "150");
        // Unlike the one-minute check, this report forwards the caller's pointType.
        reportParams.put("point_type", pointType);
        reportParams.put("time", String.valueOf(new Date().getTime()));
        int actionPointInMs = currentTime * 1000;
        reportParams.put("time_point", String.valueOf(actionPointInMs));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //上报点击显示打点选项数据动作
    public void clickToShowDotOption() {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;
        reportParams.put("info_type", "301");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //上报点击开始自定义回顾数据动作
    public void clickToCustomSave() {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;
        reportParams.put("info_type", "303");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //上报点击播放按钮数据动作
    public void clickToPlayReport() {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;
        reportParams.put("info_type", "152");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //上报点击暂停按钮数据动作
    public void clickToPauseReport() {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;
        reportParams.put("info_type", "153");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //touch seek上报
    public void touchToSeekReport(int startTimeInSec, int endTimeInSec) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;
        reportParams.put("info_type", "154");
        // Both ends of the seek are converted from seconds to milliseconds, for example 12 and 30
        // become 12000 and 30000.
        int startTimeInMs = startTimeInSec * 1000;
        int endTimeInMs = endTimeInSec * 1000;
        reportParams.put("seekbegintime", String.valueOf(startTimeInMs));
        reportParams.put("seekendtime", String.valueOf(endTimeInMs));
        reportParams.put("time", String.valueOf(new Date().getTime()));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //上报点击倍速按钮数据动作
    public void clickToSpeedUpReport(String tag) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;
        reportParams.put("info_type", "155");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        // The speed label is sent as an index, not as text.
        reportParams.put("speedup_type", String.valueOf(getSpeedType(tag)));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    /**
     * Maps a speed label to an index from 0 to 4. Any unlisted label, such as "2.0x", falls back
     * to 1, the same as "1.0x". A null tag throws NullPointerException from the string switch.
     */
    private int getSpeedType(String tag) {
        int index = 1;
        switch (tag) {
            case "0.8x":
                index = 0;
                break;
            case "1.0x":
                index = 1;
                break;
            case "1.2x":
                index = 2;
                break;
            case "1.5x":
                index = 3;
                break;
            case "1.8x":
                index = 4;
                break;
        }
        return index;
    }

    //点击X号关闭聊天区域
    public void clickToCloseChat() {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;
        reportParams.put("info_type", "193");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    //点击视频回顾切换到课件列表
    public void clickToCourseList() {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;
        reportParams.put("info_type", "192");
        reportParams.put("time", String.valueOf(new Date().getTime()));
        HubbleStatisticsSDK.onEvent(reportParams);
    }

    /**
     * 通用的点击事件上报
     *
     * @param params
     */
    public void commonClickReport(HashMap<String, String> params) {
        resetReportParams();
        if (baseParams == null || baseParams.size() == 0) return;

        // The timestamp is written into the caller's map, then all caller entries overwrite
        // same-named base keys.
        params.put("time", String.valueOf(new Date().getTime()));
        reportParams.putAll(params);
        HubbleStatisticsSDK.onEvent(reportParams);
    }




    /**
     * Maps are emptied, not discarded. Action reports are then skipped until initDataSource runs
     * again.
     */
    public void release() {
        if (baseParams != null) baseParams.clear();
        if (reportParams != null) reportParams.clear();
        if (extraParams != null) extraParams.clear();
        if (baseClickParams != null) baseClickParams.clear();
    }

    /**
     * Builds its own map, so it does not depend on initDataSource.
     */
    public void clickDNDReport(Context context, String first, String user_number) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_number);
        map.put("from_page", "0");
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(),first,
                "", map);
    }

    /**
     * 点击事件上报
     *
     * @param context
     * @param eventId
     */
    public  void onClickReport(Context context, String eventId) {
        // event_id is stored in the shared map, so it stays there until the next click report
        // replaces it.
        baseClickParams.put("event_id", eventId);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(),
                eventId, "", baseClickParams);
    }

    /**
     * 点击事件上报
     *
     * @param context
     * @param params  传入参数
     * @param eventId 事件id
     */
    public  void onClickReportParams(Context context, HashMap<String, String> params, String eventId) {
        // Base click fields overwrite caller keys with the same name, and event_id is written
        // last. The caller's map is modified.
        params.putAll(baseClickParams);
        params.put("event_id", eventId);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(),
                eventId, "", params);
    }

}
