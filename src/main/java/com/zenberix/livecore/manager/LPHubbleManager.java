/*
 * Builds key-value maps of classroom, user, device and streaming details and sends them as
 * statistics events through HubbleStatisticsSDK, and echoes most of them to the debug view of the
 * SDK context. The constructor initialises the SDK. Room, click and heartbeat reports each build a
 * fresh map. Video and link reports reuse the shared baseParams map: a subclass refills it through
 * fillBaseParams, and onEvent(ConcurrentHashMap) copies it into reportParams before sending.
 * Static flags and stepMap are shared by all instances and control first-frame reporting, while
 * onDestroy releases the SDK and drops the context references.
 */
package com.zenberix.livecore.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.DevicePlatform;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.ReportMode;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.models.LPHeartBeatModel;
import com.zenberix.livecore.utils.LPDeviceUuidFactory;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.model.LPCatonCountModel;
import com.zenberix.livecore.wrapper.model.LPRSReportParams;
import com.zenberix.livecore.wrapper.util.LPMediaUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hubble 数据上报管理类
 */
public abstract class LPHubbleManager {
    /**
     * Used as the SDK tag in initSDK, as the AppInfo type, and as the tag of every named event
     * sent by the private onEvent.
     */
    public static final String APP_TAG = "BJLiveCore";
    /**
     * Event type passed with every prefixed event that the private onEvent(String, HashMap) sends.
     */
    public static final String EVENT_TYPE_CLICK = "2";

    protected Context context;
    protected LPSDKContext lpsdkContext;

    protected String lessonNumber;
    protected String questionId;

    /**
     * Stays null when the manifest has no such meta-data; fillCommonParam sends it as both
     * fe_version and cef_version.
     */
    protected String version; //获取meta_data中的版本号

    /**
     * Kept across calls, so values put through enterRoomPayloadPut before enterRoom go out with
     * the enter event; only onDestroy clears it.
     */
    protected HashMap<String, String> enterRoomPayload = new HashMap<>();
    /**
     * Reset by onEvent(ConcurrentHashMap) on each call, so it only ever carries the topic key when
     * sent.
     */
    protected HashMap<String, String> extraParams = new HashMap<>();

    /**
     * Static and shared by all instances; onNewFirstFrameEvent and onStepEvent copy every entry
     * into their report, and the first-frame duration needs its step values to parse as long.
     */
    public static Map<String, String> stepMap = new HashMap<>();
    /**
     * Together with isReEnterRoom, chooses which formula onNewFirstFrameEvent uses for
     * first_frame_duration.
     */
    public static boolean isHaveTeacher = true;
    public static boolean isReEnterRoom = false;
    /**
     * Gate for first-frame and step reports: onNewFirstFrameEvent sets it false in its finally
     * block, so afterwards both methods return at once until some caller sets this public static
     * flag true again.
     */
    public static boolean isNeedReport = true;

    /**
     * Precondition: lpsdkContext must be non-null here, because getDeployType is read from it
     * without a check; the device id and version are gathered before initSDK is called with
     * realtime reporting.
     */
    public LPHubbleManager(Context context, LPSDKContext lpsdkContext) {
        this.context = context;
        this.lpsdkContext = lpsdkContext;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // When the application has no meta-data bundle, getString on null throws
            // NullPointerException, which the catch takes, so version stays null.
            version = applicationInfo.metaData.getString("BJHLLivePlayerCoreVersion");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
        AppInfo appInfo = new AppInfo();
        appInfo.channel = "channel";
        appInfo.userRole = "teacher";
        appInfo.version = version;
        appInfo.devicePlatform = DevicePlatform.AndroidPhone;
        appInfo.type = APP_TAG;
        // Product deploys report environment 0; every other deploy type reports 1.
        int environment;
        if (lpsdkContext.getDeployType() == LPConstants.LPDeployType.Product) {
            environment = 0;
        } else {
            environment = 1;
        }
        appInfo.environment = environment;
        // getDid picks the SDK call by API level; the id is read before initSDK runs.
        appInfo.deviceId = getDid();
        HubbleStatisticsSDK.initSDK(context.getApplicationContext(), APP_TAG, appInfo, ReportMode.realTime);
    }

    /**
     * 动态上报的基础参数
     */
    protected ConcurrentHashMap<String, String> baseParams = new ConcurrentHashMap<>();
    /**
     * Scratch map reused by getHashMap; its content is replaced on each video report, so a map
     * returned earlier is overwritten by the next one.
     */
    protected HashMap<String, String> reportParams = new HashMap<>();

    /**
     * 动态上报基础参数方法，针对不同上报事件，每次上报前都需要调用一遍
     */
    protected abstract void fillBaseParams();

    /**
     * 重置并填充单次上报的基础参数
     */
    public LPHubbleManager singleReport() {
        // Returns this so callers can chain; with no SDK context it returns without touching
        // baseParams.
        if (lpsdkContext == null) {
            return this;
        }
        try {
            // Clearing first drops keys left by an earlier event type, such as info_type or
            // play_index, so they are not carried into the next report.
            baseParams.clear();
            baseParams.put("app_version", getAppVersionName());
            baseParams.put("sdk_version", lpsdkContext.getVersion());
            baseParams.put("time", String.valueOf(new Date().getTime()));

            // baseParams is a ConcurrentHashMap, which throws NullPointerException on a null
            // value; the guard keeps a missing device id from aborting the remaining puts.
            baseParams.put("device_id", getDid() == null ? "" : getDid());
            baseParams.put("client_type", "4");

            baseParams.put("user_number", getUserNumber());
            baseParams.put("class_id", lpsdkContext.getRoomId());
            baseParams.put("partner_id", lpsdkContext.getPartnerId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 上报点击标记动作
     */
    public void clickToMarkDotEvent() {
        // Builds its own map with info_type 309, sends it through the single-argument SDK call and
        // echoes it to the debug view; with no SDK context nothing happens.
        if (lpsdkContext != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("class_id", lpsdkContext.getRoomId());
            map.put("user_number", getUserNumber());
            map.put("client_type", "4");
            map.put("app_version", getAppVersionName());
            map.put("sdk_version", lpsdkContext.getVersion());
            map.put("partner_id", lpsdkContext.getPartnerId());
            map.put("info_type", "309");
            map.put("time", String.valueOf(new Date().getTime()));
            // getDid may return null here; a plain HashMap accepts that.
            map.put("device_id", getDid());

            HubbleStatisticsSDK.onEvent(map);

            lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
        }
    }

    /**
     * 上报标记点分类信息
     */
    public void clickMarkDotTypeEvent(@LPConstants.DotType int type) {
        if (lpsdkContext != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("class_id", lpsdkContext.getRoomId());
            map.put("user_number", getUserNumber());
            map.put("client_type", "4");
            map.put("app_version", getAppVersionName());
            map.put("sdk_version", lpsdkContext.getVersion());
            map.put("partner_id", lpsdkContext.getPartnerId());
            // The DotType constant is sent as its decimal string, for example type 2 becomes "2".
            map.put("click_type", String.valueOf(type));
            map.put("info_type", "310");
            map.put("time", String.valueOf(new Date().getTime()));
            map.put("device_id", getDid());

            HubbleStatisticsSDK.onEvent(map);

            lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
        }
    }

    /**
     * 上报去自定义保存动作
     */
    public void clickToCustomSaveEvent() {
        if (lpsdkContext != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("class_id", lpsdkContext.getRoomId());
            // This report sends the current user's id under user_number, where the two reports
            // above send the user number; getCurrentUser must be non-null.
            map.put("user_number", lpsdkContext.getCurrentUser().getUserId());
            map.put("client_type", "4");
            map.put("app_version", getAppVersionName());
            map.put("sdk_version", lpsdkContext.getVersion());
            map.put("partner_id", lpsdkContext.getPartnerId());
            map.put("info_type", "311");
            map.put("time", String.valueOf(new Date().getTime()));
            map.put("device_id", getDid());

            HubbleStatisticsSDK.onEvent(map);

            lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
        }
    }

    /**
     * 上报标记点重复动作
     */
    public void clickMarkDotRepeatTypeEvent() {
        if (lpsdkContext != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("class_id", lpsdkContext.getRoomId());
            map.put("user_number", lpsdkContext.getCurrentUser().getUserId());
            map.put("client_type", "4");
            map.put("app_version", getAppVersionName());
            map.put("sdk_version", lpsdkContext.getVersion());
            map.put("partner_id", lpsdkContext.getPartnerId());
            map.put("info_type", "312");
            // point_type is always "0" for this report.
            map.put("point_type", "0");
            map.put("time", String.valueOf(new Date().getTime()));
            map.put("device_id", getDid());

            HubbleStatisticsSDK.onEvent(map);

            lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
        }
    }

    /**
     * 进入房间
     */
    public void enterRoom() {
        // Precondition: lpsdkContext, its room server and its master info must already be set,
        // because they are read below without checks.
        fillCommonParam(enterRoomPayload);
        enterRoomPayload.put("rs", lpsdkContext.getRoomServer().getCurrentIpAddress());//房间服务器地址
        enterRoomPayload.put("cs", lpsdkContext.getMasterInfo().chatServer.url);//聊天服务器地址
        enterRoomPayload.put("status", "0");
        enterRoomPayload.put("info_type", "1");

        // Only the enter event carries app, device and network details.
        fillAdditionalInformation(enterRoomPayload);

        // Sent under event name "1", the same value as info_type.
        onEvent("1", enterRoomPayload);
    }

    /**
     * 封装enterRoomPayload
     */
    public void  enterRoomPayloadPut(String key, String value) {
        // Values stay in the payload until onDestroy, so they are sent with every later enterRoom
        // call.
        enterRoomPayload.put(key, value);
    }

    /**
     * 退出房间
     */
    public void exitRoom() {
        // A fresh map per call; the event name and info_type are both "2".
        HashMap<String, String> map = new HashMap<>();
        fillCommonParam(map);
        map.put("info_type", "2");

        onEvent("2", map);
    }

    /**
     * 合并基础参数后上报
     */
    public void iFrameLineReport(HashMap<String, String> baseParams) {
        // The parameter shadows the field of the same name; this.baseParams below refers to the
        // instance map.
        if (lpsdkContext == null || baseParams == null) {
            return;
        }
        // Instance base values overwrite caller keys with the same name, for example caller time
        // "1" and base time "2" sends "2"; the caller's map is changed in place.
        baseParams.putAll(this.baseParams);
        HubbleStatisticsSDK.onEvent(baseParams);

        lpsdkContext.getDebugVM().notifyHubbleDataAdded(baseParams.toString());
    }

    /**
     * 视频流拉流错误上报
     */
    public void pullStreamFailedEvent(String playIndex, String linkServer, LPConstants.LPLinkType linkType) {
        try {
            // fillBaseParams must run before the specific keys are added. A null linkServer or
            // playIndex makes the ConcurrentHashMap throw, the catch logs it, and no report is
            // sent.
            fillBaseParams();

            baseParams.put("info_type", "88");
            // use_udp has three values: "" for a null link type, "1" for UDP and "0" for any other
            // type.
            baseParams.put("use_udp", linkType == null ? "" : (linkType == LPConstants.LPLinkType.UDP ? "1" : "0"));
            baseParams.put("ls", linkServer);

            // Only TCP links derive a cdn_tag from the server address; UDP and null get an empty
            // tag.
            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(linkServer));
            } else {
                baseParams.put("cdn_tag", "");
            }
            // getBigRoomNumber returns "" rather than null, so it can always be put into
            // baseParams.
            baseParams.put("big_room_number", getBigRoomNumber());
            baseParams.put("play_index", playIndex);
            // Calls the public ConcurrentHashMap overload, which sends a video_info play event,
            // not the private named event.
            onEvent(baseParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 事件出现网络卡顿上报
     */
    public void onBlockEvent(String latencyTs, String latencyDuration, String linkServer, String playIndex,
                             LPConstants.LPLinkType linkType, int videoCodecType, String engineType) {
        try {
            fillBaseParams();

            baseParams.put("info_type", "84");
            baseParams.put("use_udp", linkType == null ? "" : (linkType == LPConstants.LPLinkType.UDP ? "1" : "0"));
            baseParams.put("ls", linkServer);
            // tech mirrors use_udp: "udp" for UDP, "tcp" for any other type and "" for null.
            baseParams.put("tech", linkType == null ? "" : linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp");

            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(linkServer));
            } else {
                baseParams.put("cdn_tag", "");
            }

            // Both latency values are passed through exactly as the caller formatted them.
            baseParams.put("video_latency_duration", latencyDuration);
            baseParams.put("video_latency_times", latencyTs);
            baseParams.put("play_index", playIndex);
            baseParams.put("video_codec_type", String.valueOf(videoCodecType));
            baseParams.put("room_engine_type", engineType);

            onEvent(baseParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接结果上报
     */
    public void onConnectedReport(String isSuccessful, String linkServer, LPConstants.LPLinkType linkType, String playIndex) {
        // This method has no try block, so a null playIndex or isSuccessful makes the
        // ConcurrentHashMap put throw to the caller.
        fillBaseParams();

        baseParams.put("info_type", "95");
        // A null server becomes "" for ls; getCDNTag below still receives the original argument.
        baseParams.put("ls", linkServer == null ? "" : linkServer);
        baseParams.put("play_index", playIndex);
        baseParams.put("tech", linkType == null ? "" : linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp");

        if (linkType == LPConstants.LPLinkType.TCP) {
            baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(linkServer));
        } else {
            baseParams.put("cdn_tag", "");
        }

        baseParams.put("conn_status", isSuccessful);
        // Connection reports always carry codec "0" and engine "1", whatever the link uses.
        baseParams.put("video_codec_type", "0");
        baseParams.put("room_engine_type", "1");

        onEvent(baseParams);
    }

    /**
     * 网络断开连接后的上报
     */
    public void onDisConnect() {
        // Event name and info_type are both "10".
        HashMap<String, String> map = new HashMap<>();
        fillCommonParam(map);
        map.put("info_type", "10");

        onEvent("10", map);
    }

    /**
     * 客户端正常事件上报
     */
    private void onEvent(String eventName, HashMap<String, String> map) {
        // The event name is prefixed. Example: "1" is sent as "zenberix_live_1".
        HubbleStatisticsSDK.onEvent(context, APP_TAG, EVENT_TYPE_CLICK, "zenberix_live_" + eventName, map, null);

        // Requires lpsdkContext to be non-null; this method does not check it.
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    /**
     * 服务器切换
     */
    public void onMediaServerChange(int linkType, boolean isAudioOnly, String linkServerFrom,
                                    String linkServerTo, int counter, LPConstants.LPLinkType linkType1) {
        // The int linkType is sent as link_type, while the enum linkType1 decides use_udp and
        // cdn_tag.
        HashMap<String, String> map = new HashMap<>();
        fillCommonParam(map);
        map.put("link_type", String.valueOf(linkType));
        // av_type is "0" for audio only and "1" for audio and video.
        map.put("av_type", isAudioOnly ? "0" : "1");
        map.put("ls_from", linkServerFrom);
        map.put("ls_to", linkServerTo);
        map.put("switch_count", String.valueOf(counter));
        // Here a null enum gives "0", unlike the three-valued use_udp in the video reports.
        map.put("use_udp", linkType1 == LPConstants.LPLinkType.UDP ? "1" : "0");
        // For TCP the tag comes from the server being left; for other types the cdn_tag key is
        // absent.
        if (linkType1 == LPConstants.LPLinkType.TCP) {
            map.put("cdn_tag", LPMediaUtil.getCDNTag(linkServerFrom));
        }
        map.put("info_type", "4");

        onEvent("4", map);
    }

    /**
     * 心跳上报
     */
    public void onHeartbeat(LPHeartBeatModel heartBeatModel, int linkCount) {
        HashMap<String, String> map = new HashMap<>();
        fillCommonParam(map);
        // link_count is passed through, but the keys with suffix 0 only describe the single link
        // held in the model.
        map.put("link_count", String.valueOf(linkCount));
        if (heartBeatModel != null) {
            map.put("link_type0", String.valueOf(heartBeatModel.upOrDownLink));
            map.put("av_type0", heartBeatModel.audioOnly ? "0" : "1");
            map.put("watch_number0", heartBeatModel.userNumber);
            // When a model is given, its userType must be non-null.
            map.put("watch_user_type0", String.valueOf(heartBeatModel.userType.getType()));
            map.put("ls0", heartBeatModel.ls);
            // TCP sets use_udp "0", cdn "1" and a tag; any other type, null included, sets cdn "0"
            // and use_udp "1" with no tag.
            if (heartBeatModel.linkType == LPConstants.LPLinkType.TCP) {
                map.put("use_udp", "0");
                map.put("cdn", "1");
                map.put("cdn_tag", LPMediaUtil.getCDNTag(heartBeatModel.ls));
            } else {
                map.put("cdn", "0");
                map.put("use_udp", "1");
            }
        }
        map.put("info_type", "3");

        onEvent("3", map);
    }

    /**
     * 点击事件
     */
    public void onClickEvent(String optType) {
        // Event name and info_type are both "7"; opt_type is whatever the caller passes.
        HashMap<String, String> map = new HashMap<>();
        fillCommonParam(map);
        map.put("opt_type", optType);
        map.put("info_type", "7");

        onEvent("7", map);

    }

    /**
     * 点击事件上报
     */
    public void onClickReport(String eventId) {
        // Sends a CLICK-type event keyed by eventId; lesson_number comes from setLessonNumber and
        // is null if that was never called.
        if (lpsdkContext == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("class_id", lpsdkContext.getRoomId());
        map.put("from_user_id", getUserNumber());
        map.put("timestamp", String.valueOf(new Date().getTime()));
        map.put("partner_id", lpsdkContext.getPartnerId());
        // The fixed name, env and play_type values are also sent by onRSErrorReport.
        map.put("name", "wz");
        map.put("env", "3");
        map.put("play_type", "1");
        map.put("lesson_number", lessonNumber);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(),
                eventId, "", map);
        //添加更多字段便于调试
        map.put("event_id", eventId);

        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    /**
     * The int id is sent as its decimal string, for example 1001 becomes "1001".
     */
    public void onClickReport(int eventId) {
        onClickReport(String.valueOf(eventId));
    }

    /**
     * 合并基础参数后的通用上报
     */
    public void commonClickReport(HashMap<String, String> map) {
        // Both the context and the map must be non-null; baseParams holds whatever the last
        // singleReport or fillBaseParams put there, and it overwrites caller keys with the same
        // name.
        if (lpsdkContext != null && map != null) {
            map.putAll(baseParams);
            HubbleStatisticsSDK.onEvent(map);
            lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
        }
    }

    /**
     * DND 点击上报
     */
    public void onClickDNDReport(String eventName) {
        // Sends only the user id and from_page "0", and does not echo to the debug view.
        if (lpsdkContext == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", lpsdkContext.getCurrentUser().userId);
        map.put("from_page", "0");

        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(),
                eventName, "", map);
    }

    /**
     * 填充通用的 hubble 字段
     */
    private void fillCommonParam(HashMap<String, String> map) {
        // A failure here, for example a null current user, stops the filling: keys already put
        // stay, and later keys such as partner_id are left out.
        try {
            // These common reports send client_type "3", while the single-argument reports send
            // "4".
            map.put("client_type", "3");
            map.put("platform", "android");
            map.put("time", String.valueOf(System.currentTimeMillis()));
            map.put("fe_version", this.version);
            map.put("cef_version", this.version);

            // Class id and type are only added when room info exists; class_type is "1" for Signal
            // rooms and "2" otherwise.
            if (lpsdkContext.getRoomInfo() != null) {
                map.put("class_id", String.valueOf(lpsdkContext.getRoomInfo().roomId));//房间信息
                map.put("class_type", lpsdkContext.getRoomInfo().roomType == LPConstants.LPRoomType.Signal ?
                        "1" : "2");
            }
            map.put("user_name", lpsdkContext.getCurrentUser().name);
            // TextUtils.isEmpty treats null as empty, so a missing id or number leaves the key out
            // rather than sending null.
            if (!TextUtils.isEmpty(lpsdkContext.getCurrentUser().userId)) {
                map.put("user_id", String.valueOf(lpsdkContext.getCurrentUser().userId));
            }
            if (!TextUtils.isEmpty(lpsdkContext.getCurrentUser().number)) {
                map.put("user_number", String.valueOf(lpsdkContext.getCurrentUser().number));
            }
            if (lpsdkContext.getCurrentUser().type != null) {
                map.put("user_type", String.valueOf(lpsdkContext.getCurrentUser().type.getType()));
            }
            map.put("partner_id", lpsdkContext.getPartnerId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充额外的字段（进入课堂时调用）
     */
    private void fillAdditionalInformation(HashMap<String, String> map) {
        try {
            //gets app_name, app_version, and app_id.
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = null;
            PackageInfo packageInfo = null;
            // If getApplicationInfo throws, packageInfo is never assigned, so the version falls
            // back to its placeholder.
            try {
                ai = pm.getApplicationInfo(context.getPackageName(), 0);
                packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                ai = null;
            }
            // Falls back to a placeholder label when the application info lookup failed.
            String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
            String applicationVersion = packageInfo != null ? packageInfo.versionName : "(unknow)";
            String applicationPackage = context.getPackageName();
            WindowManager manager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = null;
            // With no window manager or display, point stays 0,0 and the resolution reads "0*0".
            if (manager != null) {
                display = manager.getDefaultDisplay();
            }
            Point point = new Point();
            if (display != null) {
                display.getSize(point);
            }

            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Stays empty when there is no telephony service, which later makes mob_network
            // "unknown".
            String carrier = "";
            if (phone != null) {
                carrier = phone.getNetworkOperatorName();
            }

            map.put("app_name", applicationName);
            map.put("app_version", applicationVersion);
            map.put("app_id", applicationPackage);

            /** sdk_version */
            String sdkVersion = "3.1.7.3-bj";
            // A fixed string, separate from lpsdkContext.getVersion used by the other reports.
            map.put("sdk_version", sdkVersion);

            /** uuid */
            map.put("uuid", getUUID(context));

            /** 设备型号 */
            map.put("mob_model", getDeviceName());

            /** 设备分辨率: 1920*1080 */
            map.put("mob_resolution", point.x + "*" + point.y);

            /** 设备硬件厂商 */
            map.put("mob_firm", android.os.Build.MANUFACTURER);

            /** 操作系统与版本号 */
            map.put("mob_os", getAndroidVersion());

            /** CPU类型 */
            String cpuInfo = android.os.Build.HARDWARE + " " + android.os.Build.BOARD + " "
                    + android.os.Build.CPU_ABI;

            // Hardware, board and primary ABI joined by spaces.
            map.put("mob_cpu", cpuInfo);

            /** 设备物理内存：4GB */
            map.put("mob_ram", getTotalRam(context));

            /** 移动网络类型：运营商 + 4G/WIFI */
            String network;
            // Without a carrier name the whole field is "unknown", even on Wi-Fi; with a carrier X
            // on Wi-Fi it reads "X WIFI".
            if (TextUtils.isEmpty(carrier)) {
                network = "unknown";
            } else {
                network = carrier + " " + getAPNType(context);
            }
            map.put("mob_network", network);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取手机android版本号
     */
    private String getAndroidVersion() {
        // For SDK_INT 30 and release "11" this returns "Android SDK: 30 (11)".
        String incremental = android.os.Build.VERSION.RELEASE;
        return "Android SDK: " + android.os.Build.VERSION.SDK_INT + " ("
                + incremental + ")";
    }

    /**
     * 获取手机型号
     */
    private static String getDeviceName() {
        // Manufacturer "Acme" with model "Acme X1" gives "Acme X1"; with model "X1" it gives "Acme
        // X1" too.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * 获取手机当前联网方式
     */
    private String getAPNType(Context context) {
        // Returns "unknown" when there is no manager or no active network, and "" for active types
        // other than mobile and Wi-Fi.
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectMgr == null) {
            return "unknown";
        }

        NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return "unknown";
        }
        String netType = "";
        int nType = activeNetInfo.getType();
        switch (nType) {
            case ConnectivityManager.TYPE_MOBILE:
                int networkType = activeNetInfo.getSubtype();
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager == null) {
                    return "unknown";
                }
                //当前的网络是“漫游”
                boolean isRoaming = telephonyManager.isNetworkRoaming();
                // LTE counts as 4G only when not roaming; roaming LTE matches none of the later
                // branches and ends as "unknown".
                if (((networkType == TelephonyManager.NETWORK_TYPE_LTE)) && !isRoaming) {
                    netType = "4G";
                } else if (networkType == TelephonyManager.NETWORK_TYPE_UMTS || networkType == 8
                        || ((networkType == TelephonyManager.NETWORK_TYPE_EVDO_0) && (isRoaming == false))) {
                    // UMTS and subtype 8 count as 3G in any case, and EVDO_0 only when not
                    // roaming.
                    netType = "3G";
                } else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                        || (networkType == TelephonyManager.NETWORK_TYPE_CDMA && isRoaming == false)) {
                    // GPRS and EDGE count as 2G in any case, and CDMA only when not roaming.
                    netType = "2G";
                } else {
                    netType = "unknown";
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
                netType = "WIFI";
                break;
            default:
                break;
        }
        return netType;
    }

    /***
     * 获取总内存大小
     */
    private String getTotalRam(Context context) {
        // The first line of /proc/meminfo holds the total memory in kB, and the second
        // whitespace-separated token is the number.
        String path = "/proc/meminfo";
        String firstLine = null;
        int totalRam = 0;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            // An empty file gives a null line, and the resulting NullPointerException is caught,
            // leaving firstLine null.
            firstLine = br.readLine().split("\\s+")[1];
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (firstLine != null) {
            // kB are divided by 1024*1024 and rounded up, for example 3875432 kB is 3.70 and
            // becomes 4, so "4GB" is returned.
            Float aFloat = new Float(Float.valueOf(firstLine).floatValue() / (1024 * 1024));
            int ceil = (int) Math.ceil(aFloat.doubleValue());

            totalRam = ceil;
        }

        // Returns "0GB" when the file could not be read.
        return totalRam + "GB";//返回1GB/2GB/3GB/4GB/5GB...
    }

    /**
     * 获取UUID  设备id
     */
    protected static String getUUID(Context context) {
        // Each call builds a new factory and returns its device UUID.
        LPDeviceUuidFactory factory = new LPDeviceUuidFactory(context);
        return factory.getDeviceUuid();
    }

    protected static boolean isPad(Context context) {
        // True for the large size class and above, so large and xlarge screens count as pads.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Used by onClickReport, onRSErrorReport, onEnterRoomReport and onFrameEventReport.
     */
    public void setLessonNumber(String lessonNumber) {
        this.lessonNumber = lessonNumber;
    }

    /**
     * 上报视频相关数据
     */
    public void onEvent(ConcurrentHashMap<String, String> map) {
        // Clears or recreates extraParams so that only the topic key is sent.
        if (extraParams != null) {
            if (extraParams.size() > 0) {
                extraParams.clear();
            }
        } else {
            extraParams = new HashMap<>();
        }
        extraParams.put("topic", "video_info");
        // Sends a PLAY-type "video_info" event with a HashMap copy of the map and the topic
        // extras.
        HubbleStatisticsSDK.onEvent(context, EventType.PLAY.getType(),
                "video_info", "",getHashMap(map), extraParams);

        // The debug view gets the text of the original map, not the copy.
        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    /**
     * 复制到hashMap
     */
    private HashMap<String, String> getHashMap(ConcurrentHashMap<String, String> map) {
        // Clearing is needed because the map is reused; otherwise keys from a previous report
        // would be sent again.
        reportParams.clear();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            reportParams.put(entry.getKey(), entry.getValue());
        }
        return reportParams;
    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onStartTalkClickReport(String stratTalkStartTime) {}
    public void setStartTalkQuestionId(String questionId) {}

    /**
     * hubble web api错误上报
     */
    public void onWebApiErrorReport(HashMap<String, String> map) {
        // Changes the caller's map in place; the map must be non-null.
        map.put("end_type", "4");
        map.put("play_type", "1");
        map.put("time_stamp", String.valueOf(new Date().getTime()));
        // Sent as a PAGE-type event under a fixed event id, and not echoed to the debug view.
        HubbleStatisticsSDK.onEvent(context, EventType.PAGE.getType()
                , "5463982435559424", "", map);
    }

    /**
     * Empty hook for subclasses.
     */
    public void onMicrollEvent(String eventId, String code, String className) {}

    /**
     * rs错误上报
     */
    public void onRSErrorReport(String errorInfo, String eventId, String rsErrorPosition,
                                StringBuffer rsIpCache) {
        if (lpsdkContext == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("class_id", lpsdkContext.getRoomId());
        // Uses the user number directly, so getCurrentUser must be non-null.
        map.put("from_user_id", lpsdkContext.getCurrentUser().number);
        map.put("timestamp", String.valueOf(new Date().getTime()));
        map.put("partner_id", lpsdkContext.getPartnerId());
        map.put("name", "wz");
        map.put("env", "3");
        map.put("rs_error_positon", rsErrorPosition);
        map.put("play_type", "1");

        // rsIpCache must be non-null; the last character, a trailing separator, is dropped, so
        // "a,b," becomes "a,b", and an empty buffer leaves ip out.
        if (rsIpCache.length() > 0) {
            map.put("ip", rsIpCache.substring(0, rsIpCache.length() - 1));
        }
        map.put("error_info", errorInfo);
        map.put("lesson_number", this.lessonNumber);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(),
                eventId, "", map);
        //添加更多字段便于调试
        map.put("event_id", eventId);

        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    /**
     * 摄像头相关上报
     */
    public void onCameraEventReport(String eventId, int res) {}
    /**
     * Empty hooks for subclasses.
     */
    public void onCameraOpenTimeReport(String eventId, String eventDuration) {}

    /**
     * 权限弹窗的点击上报
     */
    public void onPermissionDialogClickReport(String eventId) {}

    /**
     * Mentoring templates report the sub-room number and all others the parent room number, each
     * "" when unavailable; lpsdkContext must be non-null for the debug echo.
     */
    public void onEnterRoomReport(String eventId) {
        HashMap<String, String> map = new HashMap<>();
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.MENTORING) {
            map.put("room_number", getSubRoomNumber());
        } else {
            map.put("room_number", getBigRoomNumber());
        }
        map.put("play_type", "1");
        map.put("clazz_lesson_number", lessonNumber);
        HubbleStatisticsSDK.onEvent(context, EventType.CLICK.getType(),
                eventId, "", map);

        lpsdkContext.getDebugVM().notifyHubbleDataAdded(map.toString());
    }

    public void onFrameEventReport(String eventId, HashMap<String, String> map) {
        try {
            // Fills the caller's map in place; nothing is sent when the map or the context is
            // null.
            if (map != null && lpsdkContext != null) {
                map.put("room_number", getBigRoomNumber());
                map.put("sub_room_number", getSubRoomNumber());
                map.put("play_type", "1");
                map.put("upload_time", String.valueOf(new Date().getTime()));
                map.put("user_number", lpsdkContext.getCurrentUser().number);
                map.put("clazz_lesson_number", lessonNumber);
                // Null room info throws here, the catch logs it, and the event is not sent.
                map.put("cur_room_number", String.valueOf(lpsdkContext.getRoomInfo().roomId));
                // This PAGE-type event is not echoed to the debug view.
                HubbleStatisticsSDK.onEvent(context, EventType.PAGE.getType(),
                        eventId, "", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the payload, releases the SDK, clears the factory's static device id and drops both
     * references; afterwards, methods that check lpsdkContext for null do nothing.
     */
    public void onDestroy() {
        enterRoomPayload.clear();
        HubbleStatisticsSDK.release();
        LPDeviceUuidFactory.deviceId = null;
        context = null;
        lpsdkContext = null;
    }

    public String getCurRoomNumber() {
        // Requires lpsdkContext and its room info to be non-null.
        return TextUtils.isEmpty(String.valueOf(lpsdkContext.getRoomInfo().roomId)) ? "" :
                String.valueOf(lpsdkContext.getRoomInfo().roomId);
    }

    public String getBigRoomNumber() {
        // Reads the room id two parent levels up; returns "" if the context, the config or either
        // parent level is missing.
        if (lpsdkContext == null || lpsdkContext.getEnterRoomConfig() == null
                || lpsdkContext.getEnterRoomConfig().parentRoomInfo == null ||
                lpsdkContext.getEnterRoomConfig().parentRoomInfo.parentRoomInfo == null) {
            return "";
        }
        return String.valueOf(lpsdkContext.getEnterRoomConfig().parentRoomInfo.parentRoomInfo.roomId);
    }

    public String getSubRoomNumber() {
        // Returns "" when the context, the config or its room info is missing.
        if (lpsdkContext == null || lpsdkContext.getEnterRoomConfig() == null
                || lpsdkContext.getEnterRoomConfig().roomInfo == null) {
            return "";
        }
        return String.valueOf(lpsdkContext.getEnterRoomConfig().roomInfo.roomId);
    }

    public void onDrawBoardClickReport(String eventId, String coursewareId, int uploadPageCount) {}

    public String getUserNumber() {
        // lpsdkContext must be non-null; the number itself may be null.
        if (lpsdkContext.getCurrentUser() != null) {
            return lpsdkContext.getCurrentUser().number;
        }
        return "";
    }

    /**
     * Returns "" when the lookup throws or context is null; versionName itself may still be null.
     */
    public String getAppVersionName() {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    protected String getDid() {
        // API 17 and above use getDid; older levels use getDeviceId.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return HubbleStatisticsSDK.getDid();
        } else {
            return HubbleStatisticsSDK.getDeviceId();
        }
    }

    /**
     * The report is sent in finally, so if any put throws, for example on a null params field,
     * whatever was put before the failure is still sent.
     */
    public void onRSConnectStatusReport(LPRSReportParams params) {
        try {
            fillBaseParams();

            // info_type is put before any params field is read, so a partial report still carries
            // 97 once fillBaseParams has succeeded.
            baseParams.put("info_type", "97");
            baseParams.put("use_udp", params.linkType == null ? "":(params.linkType == LPConstants.LPLinkType.UDP ? "1":"0"));
            baseParams.put("ls", params.ls);
            baseParams.put("tech", params.linkType == null ? "" : params.linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp");

            if (params.linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(params.ls));
            } else {
                baseParams.put("cdn_tag", "");
            }

            baseParams.put("play_index", params.playIndex);
            baseParams.put("room_engine_type", params.roomEngineType);
            baseParams.put("video_codec_type", params.videoCodecType);


            baseParams.put("rs_index", String.valueOf(params.rsIndex));
            baseParams.put("rs_conn_status", params.rsConnStatus);
            baseParams.put("rs_address", params.rsAddress);
            // params.ip must be non-null; its trailing separator is dropped, so "a,b," becomes
            // "a,b".
            if (params.ip.length() > 0) {
                //去掉末尾的分隔符
                baseParams.put("ip", params.ip.substring(0, params.ip.length() - 1));
            }
            baseParams.put("net_status", params.netStatus);
            baseParams.put("failure_info", params.failureInfo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            onEvent(baseParams);
        }
    }

    /**
     * 第一帧上报
     *
     */
    public void onFirstFrameEvent(String step, String playIndex, String linkServer, LPConstants.LPLinkType linkType) {
        try {
            fillBaseParams();

            // info_type 87 marks this step-based first-frame report.
            baseParams.put("info_type", "87");
            baseParams.put("use_udp",linkType == null ? "" : (linkType == LPConstants.LPLinkType.UDP ? "1" : "0"));
            baseParams.put("ls", linkServer);
            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(linkServer));
            } else {
                baseParams.put("cdn_tag", "");
            }
            // step is passed through as the caller gives it.
            baseParams.put("step", step);
            baseParams.put("play_index", playIndex);
            onEvent(baseParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends block statistics with info_type 91; the report is sent in finally even when building
     * it fails partway.
     */
    public void onNewBlockEvent(LPCatonCountModel catonCountModel, String latencyDuration, String linkServer, String playIndex,
                                LPConstants.LPLinkType linkType, int videoCodecType, String roomEngineType, String playDuration) {
        try {
            fillBaseParams();

            baseParams.put("info_type", "91");
            baseParams.put("use_udp", linkType == null ? "" : (linkType == LPConstants.LPLinkType.UDP ? "1" : "0"));
            baseParams.put("ls", linkServer);
            baseParams.put("tech", linkType == null ? "" : linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp");

            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(linkServer));
            } else {
                baseParams.put("cdn_tag", "");
            }

            // Only latencyTs is checked for emptiness and latencyDuration is assumed to match it;
            // the trailing separator is dropped from both, so "10,20," becomes "10,20".
            if (catonCountModel.latencyTs.length() > 0) {
                baseParams.put("latency_ts", catonCountModel.latencyTs.substring(0, catonCountModel.latencyTs.length() - 1));
                baseParams.put("latency_duration", catonCountModel.latencyDuration.substring(0, catonCountModel.latencyDuration.length() - 1));
            } else {
                baseParams.put("latency_ts", "");
                baseParams.put("latency_duration", "");
            }

            // total_play_duration and total_view_duration both take playDuration.
            baseParams.put("total_latency_duration", latencyDuration);
            baseParams.put("total_play_duration", playDuration);
            baseParams.put("total_view_duration", playDuration);

            baseParams.put("play_index", playIndex);
            baseParams.put("room_engine_type", roomEngineType);
            baseParams.put("video_codec_type", String.valueOf(videoCodecType));

            // These fields are trimmed without an emptiness check: an empty string makes
            // substring(0, -1) throw, the catch logs it, and finally sends what was put so far.
            baseParams.put("info_cpu_used_sys", catonCountModel.infoCpuUsedSys.substring(0, catonCountModel.infoCpuUsedSys.length() - 1));
            baseParams.put("info_cpu_used_app", catonCountModel.infoCpuUsedApp.substring(0, catonCountModel.infoCpuUsedApp.length() - 1));
            baseParams.put("info_res", catonCountModel.infoRes.substring(0, catonCountModel.infoRes.length() - 1));
            baseParams.put("info_delay", catonCountModel.infoDelay.substring(0, catonCountModel.infoDelay.length() - 1));
            baseParams.put("info_br", catonCountModel.infoBr.substring(0, catonCountModel.infoBr.length() - 1));

            baseParams.put("runtime_info_ts", catonCountModel.runTimeInfoTs.substring(0, catonCountModel.runTimeInfoTs.length() - 1));
            baseParams.put("runtime_info_cpu", catonCountModel.runTimeInfoCpu.substring(0, catonCountModel.runTimeInfoCpu.length() - 1));
            baseParams.put("runtime_info_memory", catonCountModel.runTimeInfoMemory.substring(0, catonCountModel.runTimeInfoMemory.length() - 1));
            baseParams.put("runtime_info_videopktlost", catonCountModel.runTimeInfoVideoPktlost.substring(0, catonCountModel.runTimeInfoVideoPktlost.length() - 1));
            baseParams.put("runtime_info_audiopktlost", catonCountModel.runTimeInfoAudioPktlost.substring(0, catonCountModel.runTimeInfoAudioPktlost.length() - 1));
            baseParams.put("runtime_info_fps", catonCountModel.runTimeInfoFPS.substring(0, catonCountModel.runTimeInfoFPS.length() - 1));
            baseParams.put("runtime_info_initbuffer", catonCountModel.runTimeInfoInitBuffer.substring(0, catonCountModel.runTimeInfoInitBuffer.length() - 1));
            baseParams.put("runtime_info_videobuffer", catonCountModel.runTimeInfoVideoBuffer.substring(0, catonCountModel.runTimeInfoVideoBuffer.length() - 1));
            baseParams.put("runtime_info_audiobuffer", catonCountModel.runTimeInfoAudioBuffer.substring(0, catonCountModel.runTimeInfoAudioBuffer.length() - 1));
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            onEvent(baseParams);
        }
    }

    /**
     * Computes the time to the first frame from stepMap and sends it with info_type 90, at most
     * once while isNeedReport stays false.
     */
    public void onNewFirstFrameEvent(String playIndex, String linkServer, LPConstants.LPLinkType linkType, String videoCodecType) {
        try {
            // A return inside the try still runs finally, which keeps the flag false.
            if (!isNeedReport) {
                return;
            }
            fillBaseParams();

            baseParams.put("info_type", "90");
            baseParams.put("video_codec_type", videoCodecType);

            // Engine type is "0" for AV_SDK and "1" otherwise; room info must be non-null.
            baseParams.put("room_engine_type", lpsdkContext.getRoomInfo().roomEngineType == LPPlayerType.AV_SDK ? "0" : "1");
            baseParams.put("use_udp", linkType == null ? "" : (linkType == LPConstants.LPLinkType.UDP ? "1" : "0"));
            baseParams.put("ls", linkServer);
            baseParams.put("tech", linkType == null ? "" : linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp");
            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(linkServer));
            } else {
                baseParams.put("cdn_tag", "");
            }

            // A value of zero means that step was not recorded, and the checks below skip the
            // report in that case.
            long step0 = 0;
            long step12 = 0;
            long step51 = 0;
            long step61 = 0;
            long step10 = 0;
            long step11 = 0;

            // Every stepMap entry is copied into the report, including keys the formulas do not
            // use; a non-numeric value throws NumberFormatException, so nothing is sent.
            for (Map.Entry<String, String> entry : stepMap.entrySet()) {
                baseParams.put(entry.getKey(), entry.getValue());
                switch (entry.getKey()) {
                    case "step0":
                        step0 = Long.parseLong(entry.getValue());
                        break;
                    case "step12":
                        step12 = Long.parseLong(entry.getValue());
                        break;
                    case "step51":
                        step51 = Long.parseLong(entry.getValue());
                        break;
                    // step71 and step61 share one variable; if both are present, whichever the
                    // HashMap iteration reaches last wins.
                    case "step71":
                    case "step61":
                        step61 = Long.parseLong(entry.getValue());
                        break;
                    case "step10":
                        step10 = Long.parseLong(entry.getValue());
                        break;
                    case "step11":
                        step11 = Long.parseLong(entry.getValue());
                        break;
                }
            }

            baseParams.put("play_index", playIndex);
            //按是否重进房间、是否有老师计算首帧耗时，所需步骤缺失时不上报
            if (isReEnterRoom) {
                // Re-entry with a teacher: (step10-step0)+(step61-step11). With step0=1000,
                // step10=1300, step11=2000 and step61=2400 the result is 300+400=700.
                if (isHaveTeacher) {
                    if (step0 == 0 || step61 == 0 || step10 == 0 || step11 == 0) {
                        return;
                    }
                    baseParams.put("first_frame_duration", String.valueOf((step10 - step0) + (step61 - step11)));
                } else {
                    // Re-entry without a teacher adds the step12-step11 and step61-step51
                    // segments. With step0=1000, step10=1200, step11=1500, step12=1700,
                    // step51=2000 and step61=2300 the result is 200+200+300=700.
                    if (step0 == 0 || step61 == 0 || step12 == 0 || step51 == 0 || step10 == 0 || step11 == 0) {
                        return;
                    }
                    baseParams.put("first_frame_duration", String.valueOf((step10 - step0) + (step12 - step11) + (step61 - step51)));
                }
            } else {
                if (isHaveTeacher) {
                    // First entry with a teacher: step61-step0, so 1000 and 1800 give 800.
                    if (step0 == 0 || step61 == 0) {
                        return;
                    }
                    baseParams.put("first_frame_duration", String.valueOf(step61 - step0));
                } else {
                    // First entry without a teacher: (step12-step0)+(step61-step51). With 1000,
                    // 1400, 2000 and 2250 the result is 400+250=650.
                    if (step0 == 0 || step61 == 0 || step12 == 0 || step51 == 0) {
                        return;
                    }
                    baseParams.put("first_frame_duration", String.valueOf((step12 - step0) + (step61 - step51)));
                }
            }

            onEvent(baseParams);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs on every path, early returns and exceptions included, so only one first-frame
            // attempt is made.
            isNeedReport = false;
        }
    }

    /**
     * Sends the raw stepMap values with the same info_type 90 but no duration, and leaves
     * isNeedReport unchanged.
     */
    public void onStepEvent(String playIndex, String linkServer, LPConstants.LPLinkType linkType, String videoCodecType) {
        try {
            if (!isNeedReport) {
                return;
            }
            fillBaseParams();

            baseParams.put("room_engine_type", lpsdkContext.getRoomInfo().roomEngineType == LPPlayerType.AV_SDK ? "0" : "1");
            baseParams.put("info_type", "90");
            baseParams.put("video_codec_type", videoCodecType);
            baseParams.put("use_udp", linkType == null ? "" : (linkType == LPConstants.LPLinkType.UDP ? "1" : "0"));
            baseParams.put("ls", linkServer);
            baseParams.put("tech", linkType == null ? "" : linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp");
            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(linkServer));
            } else {
                baseParams.put("cdn_tag", "");
            }
            baseParams.put("play_index", playIndex);
            for (Map.Entry<String, String> entry : stepMap.entrySet()) {
                baseParams.put(entry.getKey(), entry.getValue());
            }
            onEvent(baseParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends uplink statistics with info_type 94 and no latency fields; each model string must be
     * non-empty and ends with a separator that is dropped.
     */
    public void onStudentUpLinkReport(LPCatonCountModel catonCountModel, String linkServer, String playIndex,
                                      LPConstants.LPLinkType linkType, int videoCodecType, String roomEngineType) {
        try {
            fillBaseParams();

            baseParams.put("info_type", "94");
            baseParams.put("use_udp", linkType == null ? "" : (linkType == LPConstants.LPLinkType.UDP ? "1" : "0"));
            baseParams.put("ls", linkServer);
            baseParams.put("tech", linkType == null ? "" : linkType == LPConstants.LPLinkType.UDP ? "udp" : "tcp");

            if (linkType == LPConstants.LPLinkType.TCP) {
                baseParams.put("cdn_tag", LPMediaUtil.getCDNTag(linkServer));
            } else {
                baseParams.put("cdn_tag", "");
            }

            baseParams.put("play_index", playIndex);
            baseParams.put("room_engine_type", roomEngineType);
            baseParams.put("video_codec_type", String.valueOf(videoCodecType));

            baseParams.put("info_cpu_used_sys", catonCountModel.infoCpuUsedSys.substring(0, catonCountModel.infoCpuUsedSys.length() - 1));
            baseParams.put("info_cpu_used_app", catonCountModel.infoCpuUsedApp.substring(0, catonCountModel.infoCpuUsedApp.length() - 1));
            baseParams.put("info_res", catonCountModel.infoRes.substring(0, catonCountModel.infoRes.length() - 1));
            baseParams.put("info_delay", catonCountModel.infoDelay.substring(0, catonCountModel.infoDelay.length() - 1));
            baseParams.put("info_br", catonCountModel.infoBr.substring(0, catonCountModel.infoBr.length() - 1));

            baseParams.put("runtime_info_ts", catonCountModel.runTimeInfoTs.substring(0, catonCountModel.runTimeInfoTs.length() - 1));
            baseParams.put("runtime_info_cpu", catonCountModel.runTimeInfoCpu.substring(0, catonCountModel.runTimeInfoCpu.length() - 1));
            baseParams.put("runtime_info_memory", catonCountModel.runTimeInfoMemory.substring(0, catonCountModel.runTimeInfoMemory.length() - 1));
            baseParams.put("runtime_info_videopktlost", catonCountModel.runTimeInfoVideoPktlost.substring(0, catonCountModel.runTimeInfoVideoPktlost.length() - 1));
            baseParams.put("runtime_info_audiopktlost", catonCountModel.runTimeInfoAudioPktlost.substring(0, catonCountModel.runTimeInfoAudioPktlost.length() - 1));
            baseParams.put("runtime_info_fps", catonCountModel.runTimeInfoFPS.substring(0, catonCountModel.runTimeInfoFPS.length() - 1));
            baseParams.put("runtime_info_initbuffer", catonCountModel.runTimeInfoInitBuffer.substring(0, catonCountModel.runTimeInfoInitBuffer.length() - 1));
            baseParams.put("runtime_info_videobuffer", catonCountModel.runTimeInfoVideoBuffer.substring(0, catonCountModel.runTimeInfoVideoBuffer.length() - 1));
            baseParams.put("runtime_info_audiobuffer", catonCountModel.runTimeInfoAudioBuffer.substring(0, catonCountModel.runTimeInfoAudioBuffer.length() - 1));
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Sent in finally, so a failed trim still sends the keys that were put before it.
            onEvent(baseParams);
        }
    }
}
