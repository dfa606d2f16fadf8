/*
 * Static entry point for an analytics SDK that records page and custom events and hands them to a
 * bound upload service. initSDK loads persisted flags, stores the AppInfo under a key, fills the
 * shared SystemInfo and binds the service through ProcessManager; the ServiceConnection wraps the
 * binder in MSG_MANAGER and pushes every saved setting in one init call. Until that connection
 * exists, structured events wait in initCacheList and raw maps in liveCacheList, and each miss
 * asks ProcessManager to restart the service. Most setters write a static field or helper first
 * and forward to MSG_MANAGER only when it is non-null, so early values still reach the service on
 * connect. Identifier getters cache results in static fields and query HubbleIDHelper only while
 * user-data collection is enabled, and checkUpdate and downloadApk are app-upgrade helpers on the
 * same network layer.
 */
package com.valravia.hubble.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.fragment.app.Fragment;

import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.baijiahulian.common.networkv2.DownloadCallback;
import com.baijiahulian.common.networkv2.NetworkCall;
import com.baijiahulian.common.networkv2.NetworkCallback;
import com.baijiahulian.common.networkv2.RequestParams;
import com.baijiahulian.common.networkv2.NetworkResponse;
import com.baijiahulian.common.networkv2.NetworkException;
import com.valravia.hubble.HubbleIDHelper;
import com.valravia.hubble.listener.DidListener;
import com.valravia.hubble.listener.IDListener;
import com.valravia.hubble.listener.OAIDListener;
import com.valravia.hubble.sdk.api.RequestManager;
import com.valravia.hubble.sdk.api.ServerAPI;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.listener.DidCallBackListener;
import com.valravia.hubble.sdk.listener.OaidCallBackListener;
import com.valravia.hubble.sdk.mananger.AppLifecycleReporter;
import com.valravia.hubble.sdk.mananger.NetNumberManager;
import com.valravia.hubble.sdk.mananger.ProcessManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.AppUpdateModel;
import com.valravia.hubble.sdk.model.LogLevel;
import com.valravia.hubble.sdk.model.Message;
import com.valravia.hubble.sdk.model.OaidSdkConfigModel;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.statistics.ActivityStatistics;
import com.valravia.hubble.sdk.upgrade.AppCheckUpdateCallback;
import com.valravia.hubble.sdk.utils.AppSizeUtils;
import com.valravia.hubble.sdk.utils.AppUtil;
import com.valravia.hubble.sdk.utils.BeanUtils;
import com.valravia.hubble.sdk.utils.DeviceUtil;
import com.valravia.hubble.sdk.utils.GsonUtil;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.tencent.bugly.crashreport.CrashReport;

import okhttp3.Call;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计SDK 对外公开的API
 */
public class HubbleStatisticsSDK {
    private static final String TAG = "HubbleStatisticsSDK";
    /**
     * Key used for appInfoMap and for every overload that takes no appKey; initSDK also falls back
     * to it when the given key is empty.
     */
    public static final String DEFAULT_TAG = "default_tag";
    public static final String DB_NAME = "hubble_db";
    private static final int DB_VERSION = 2;

    /**
     * Application context, assigned only in initSDK after the main-process check; while it is
     * null, initHubbleId and initSystemInfo return early and getDeviceId skips the IMEI lookup.
     */
    private static Context context;
    /**
     * Set true only inside onServiceConnected and not cleared by onServiceDisconnected, so after a
     * disconnect onEvent still takes its initialized path and relies on addMessage's own
     * MSG_MANAGER null check to buffer.
     */
    private static boolean isInit = false;
    /**
     * Keeps the app-start event to one send per process, even when the service disconnects and
     * reconnects several times.
     */
    private static boolean sendAppStartEvent = false;
    /**
     * Both counts default to 5 and are handed to the service in the init call on every connection,
     * so values set before binding are not lost.
     */
    private static int delayCount = 5;
    private static int reportCount = 5;
    /**
     * Loaded from the hubble_config preferences in initSDK with false as default, and rewritten by
     * setEnableCollectUserData.
     */
    private static boolean enableCollectUserData;
    /**
     * One shared instance mutated in place by initSystemInfo, addUserData, setDeviceId and
     * setSystemInfo(SystemInfo), then pushed whole to the service.
     */
    private static SystemInfo systemInfo = new SystemInfo();
    /**
     * Maps an appKey to its AppInfo; createMessage and the location and user setters look entries
     * up here, and a missing key yields null.
     */
    private static HashMap<String, AppInfo> appInfoMap = new HashMap<>();
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; every forwarding call
     * checks it, and a null value is the signal to buffer and restart.
     */
    private static MessageManagerImpl MSG_MANAGER;
    /**
     * Chosen in initSDK from AppInfo.environment: 0 gives Release, any other value gives Test.
     */
    public static HubbleConstants.HubbleDeployType hubbleDeployType = HubbleConstants.HubbleDeployType.Release;

    //是否需要在初始化之后调用定时任务
    private static boolean needStartTimerTask = false;
    //如果调用了定时任务，设置的时间间隔，默认是5分钟
    private static int timerTaskInterval = 5 * 60 * 1000;
    //上报策略模式
    private static ReportMode reportMode = ReportMode.wifiRealTime;

    //oaid 开关 变量key
    private static String KEY_OAID = "isOpenOaidSDk";

    /**
     * 是否允许收集用户数据 变量key
     */
    private static String KEY_USER_DATA_ENABLE = "user_data_enable";

    /**
     * Backed by the private "hubble_config" file; assigned at the top of initSDK before the
     * process guard, and null before initSDK, which makes setEnableCollectUserData a no-op.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Synchronized list, so single adds from any thread are atomic, but iteration must hold the
     * list's own lock as onServiceConnected does.
     */
    private static final List<Message> initCacheList = Collections.synchronizedList(new ArrayList<Message>());
    /**
     * Holds raw parameter maps from onEvent(HashMap) until the service connects; they go out with
     * singleSend instead of the queued message path.
     */
    private static final List<HashMap<String, String>> liveCacheList = Collections.synchronizedList(new ArrayList<HashMap<String, String>>());
    private static ProcessManager processManager = new ProcessManager();
    /**
     * Drives the whole deferred start-up: everything stored while unbound is applied and drained
     * here, on whichever thread the framework delivers the callback.
     */
    private static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i(TAG, "onServiceConnected");
            // Every later call goes through this wrapper; it stays the only route to the service
            // until onServiceDisconnected clears it.
            MSG_MANAGER = new MessageManagerImpl(IMessageManager.Stub.asInterface(service));
            try {
                // Set before the first remote call, so it stays true even if a call below throws
                // and the catch restarts the process.
                isInit = true;
                //设置默认配置
                MSG_MANAGER.init(NetworkUtil.isRestrictNetwork(), NetworkUtil.getNetworkType(),
                        reportMode.name(), delayCount, reportCount,
                        Logger.getDebug().name(), enableCollectUserData, systemInfo,
                        getAppInfo(DEFAULT_TAG));

                //初始化后启动定时任务，注意必须在设置定时间隔之后调用
                if (needStartTimerTask) {
                    // The interval is applied before the start call so the timer runs with the
                    // value saved by setTimeTaskInterval, or the default 300000 ms (5 * 60 *
                    // 1000).
                    MSG_MANAGER.setTimeTaskInterval(timerTaskInterval);
                    MSG_MANAGER.startTimerTask();
                }

                //延迟到 初始化时 调用AppStart事件
                if (!sendAppStartEvent) {
                    // The flag is set only after the call returns, so a throw here leaves it false
                    // and the next connection tries again.
                    MSG_MANAGER.sendAppStartEvent();
                    sendAppStartEvent = true;
                }

                //上传队列中的数据
                Logger.e("缓存数据开始上传，数据长度=" + initCacheList.size());
                // Holding the list's lock makes a concurrent add wait until the drain and clear
                // are done, so no message added mid-loop is wiped by clear.
                synchronized (initCacheList) {
                    for (Message message : initCacheList) {
                        if (message == null) {
                            continue;
                        }
                        // Each buffered message receives the default key's AppInfo as it is at
                        // drain time, replacing the one set in createMessage, including for
                        // messages built under another appKey.
                        if (getAppInfo(DEFAULT_TAG) != null) {
                            message.setAppInfo(getAppInfo(DEFAULT_TAG));
                        }
                        MSG_MANAGER.addMessage(message);
                    }
                    initCacheList.clear();
                }

                //上传实时数据
                synchronized (liveCacheList) {
                    for (HashMap<String, String> messageMap : liveCacheList) {
                        if (messageMap == null) {
                            continue;
                        }
                        // Raw maps were already stamped by NetNumberManager in onEvent(HashMap),
                        // so they are sent unchanged.
                        MSG_MANAGER.singleSend(messageMap);
                    }
                    liveCacheList.clear();
                }

                //根据上报策略 上传消息
                MSG_MANAGER.sendPendingMessages();
            } catch (Exception e) {
                // Any failure during setup restarts the service process and is sent to the crash
                // reporter; the buffers may already be partly drained at that point.
                e.printStackTrace();
                restartHubbleProcess();
                CrashReport.postCatchedException(e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Restart is requested before MSG_MANAGER is cleared; from then on every event goes to
            // the buffers until the next onServiceConnected.
            restartHubbleProcess();
            Logger.i(TAG, "onServiceDisconnected");
            MSG_MANAGER = null;
        }
    };

    /**
     * 检查应用更新，结果通过主线程回调
     *
     * @param callback 检查结果的回调方法
     */
    public static void checkUpdate(final Context context, final int appType, String version, String defaultChannel, final AppCheckUpdateCallback callback) {
        // Posts app_type, version, channel and platform to the upgrade URL and reports back
        // through a Handler on the calling thread. A channel saved earlier in the "hubble"
        // preferences beats defaultChannel, and it is saved only after a successful parse; for
        // example, a first success with "store" makes a later call with "other" still send
        // "store".
        HashMap<String, String> map = new HashMap<>();
        map.put("app_type", String.valueOf(appType));
        // String.valueOf on a null version gives the text "null", which is what the server then
        // receives.
        map.put("version", String.valueOf(version));
        SharePreferenceUtil sp = new SharePreferenceUtil(context, "hubble");
        String channel = sp.getStringValue("channel", "");
        if (!TextUtils.isEmpty(channel)) {
            defaultChannel = channel;
        }
        map.put("channel", String.valueOf(defaultChannel));
        map.put("platform", "Android");
        try {
            RequestParams params = RequestParams.fromMap(map);
            NetworkCall call = ServerAPI.getNetRequestManager().post(UrlConstants.getAppUpgradeUrl(), params);
            // A Handler built with no Looper argument binds to the calling thread's Looper and
            // throws where there is none, so checkUpdate must run on a Looper thread such as the
            // main thread.
            final Handler handler = new Handler();
            final String finalChannel = defaultChannel;
            // The enqueue callbacks run on the network layer's thread; every result reaches the
            // caller only through handler.post.
            call.enqueue(null, new NetworkCallback() {
                @Override
                public void onFailure(Call call, final NetworkException exception) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This path calls callback with no null check, unlike the synchronous
                            // catch at the end of the method.
                            callback.onFailure(exception);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, NetworkResponse response) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status is routed through the same onFailure, so the caller
                        // sees the HTTP code and status text on the Handler thread.
                        onFailure(call, new NetworkException(response.getCode(), response.getStatusMessage()));
                        return;
                    }
                    try {
                        String bodyStr = response.getBodyString();
                        JsonParser parser = new JsonParser();
                        JsonElement jsonElement = parser.parse(bodyStr);
                        // The body must be a JSON object of the form {"code":0,"data":{...}}; any
                        // other shape becomes a -1 failure.
                        if (!jsonElement.isJsonObject()) {
                            onFailure(call, new NetworkException(-1, "response is error."));
                            return;
                        }
                        JsonObject bodyObject = (JsonObject) jsonElement;
                        int code = bodyObject.get("code").getAsInt();
                        // A non-zero business code is passed on as the failure code, for example
                        // code 5 yields NetworkException(5, "Server is error.").
                        if (code != 0) {
                            onFailure(call, new NetworkException(code, "Server is error."));
                            return;
                        }
                        // getAsJsonObject throws when data is missing or not an object, which the
                        // catch below turns into a failure.
                        JsonElement data = bodyObject.get("data").getAsJsonObject();
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        BooleanSerializer serializer = new BooleanSerializer();
                        // Registering for both Boolean and boolean lets model fields of either
                        // kind read 0/1 numbers.
                        gsonBuilder.registerTypeAdapter(Boolean.class, serializer);
                        gsonBuilder.registerTypeAdapter(boolean.class, serializer);
                        Gson gson = gsonBuilder.create();
                        AppUpdateModel model = gson.fromJson(data, AppUpdateModel.class);
                        // The channel is saved on the network thread before the success is posted.
                        sp.putString("channel", finalChannel);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(model);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashReport.postCatchedException(e);
                        // Parse errors, such as a missing "code" field throwing a
                        // NullPointerException, are reported and then delivered as a failure.
                        onFailure(call, new NetworkException(e));
                    }
                }
            });
        } catch (Exception e) {
            // Only failures before enqueue land here, and they are reported synchronously on the
            // calling thread rather than through the Handler.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            if (callback != null) {
                callback.onFailure(new NetworkException(-1, e.getMessage()));
            }
        }
    }

    /**
     * 下载apk
     *
     * @param url      apk地址
     * @param saveFile apk保存文件
     */
    public static void downloadApk(String url, final File saveFile, final DownloadCallback callback) {
        // Starts an asynchronous download of url into saveFile; progress and result go straight to
        // callback with no thread switch here.
        ServerAPI.getNetRequestManager().download(url, saveFile).enqueueDownload(null, callback);
    }

    /**
     * Maps numeric flags to booleans for Gson in checkUpdate.
     */
    public static class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Only 1 reads as true, so 0, 2 or -1 all give false; a JSON true literal makes
            // getAsInt throw, which checkUpdate's catch turns into a failure.
            return json.getAsInt() == 1;
        }

        @Override
        public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes true as 1 and false as 0, the inverse of deserialize.
            return new JsonPrimitive(src ? 1 : 0);
        }
    }

    /**
     * Bit flags for setReportNetwork, combined with OR; for example REPORT_4G | REPORT_WIFI is 4 +
     * 8 = 12, and REPORT_ALL is 1 + 2 + 4 + 8 + 16 = 31.
     */
    public static class Network {
        //允许2G上上传数据
        public static final int REPORT_2G = 1;
        //允许3G上上传数据
        public static final int REPORT_3G = 2;
        //允许4G上上传数据
        public static final int REPORT_4G = 4;
        //允许WiFi上上传数据
        public static final int REPORT_WIFI = 8;
        //允许5G上上传数据
        public static final int REPORT_5G = 16;
        //允许哪种网络连接的情况下上传数据，全选
        public static final int REPORT_ALL = REPORT_2G | REPORT_3G | REPORT_4G | REPORT_WIFI | REPORT_5G;
    }

    /**
     * Forwards to the service when bound; otherwise the message is buffered until the next
     * onServiceConnected drains it.
     */
    public static void addMessage(Message message) {
        if (MSG_MANAGER != null) {
            MSG_MANAGER.addMessage(message);
        } else {
            initCacheList.add(message);
            // Each buffered message triggers a restart request, so a burst of events while unbound
            // asks ProcessManager to restart once per event.
            restartHubbleProcess();
            Logger.e(TAG, "未注册UploadService");
        }
    }

    @Deprecated
    public static void release() {
    }

    /**
     * 将上报条数设为-1
     */
    public static void crashHubbleProcess() {
        // Sends -1 to the service as its report count; the static reportCount is not touched, so
        // the next connection's init restores the stored value.
        if (MSG_MANAGER == null) {
            return;
        }
        try {
            MSG_MANAGER.setReportCount(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 强制重启 上传Service
     */
    public static void restartHubbleProcess() {
        // Delegates to ProcessManager; every buffering path and the connection callbacks call
        // this.
        processManager.restartHubbleProcess();
    }

    /**
     * 开启上报数据的网络.支持参数组合{@link Network}
     *
     * @param network 允许网络的组合
     */
    public static void setReportNetwork(int network) {
        // NetworkUtil keeps the flags, and the init call on connection reads them back through
        // NetworkUtil.getNetworkType(), so setting this before binding still takes effect.
        NetworkUtil.setNetworkType(network);
        if (MSG_MANAGER != null) {
            MSG_MANAGER.setReportNetwork(network);
        }
    }

    /**
     * 设置是否限制在非wifi网络上上传数据
     *
     * @param restrict <code>true</code>在非wifi网络上限制数据上传<br><code>false</code>数据按循环策略上传
     */
    public static void setRestrictNetwork(boolean restrict) {
        // Stored in NetworkUtil as well, and read back through NetworkUtil.isRestrictNetwork() in
        // the init call on connection.
        NetworkUtil.setRestrictNetwork(restrict);
        if (MSG_MANAGER != null) {
            MSG_MANAGER.setRestrictNetwork(restrict);
        }
    }

    public static void setMultipleActivity(boolean multipleActivity) {
        // Passed straight to ActivityStatistics; the service is not involved.
        ActivityStatistics.setMultipleActivity(multipleActivity);
    }

    /**
     * 设置默认上传数据延迟
     *
     * @param delayCount 默认上传数据延迟
     */
    public static void setDelayCount(int delayCount) {
        // Stored first so a later connection's init call uses it, then forwarded if the service is
        // already bound.
        HubbleStatisticsSDK.delayCount = delayCount;
        if (MSG_MANAGER != null)
            MSG_MANAGER.setDelayCount(delayCount);
    }

    /**
     * 设置每次上传的数据条数
     *
     * @param reportCount 上传数据条数
     */
    public static void setReportCount(int reportCount) {
        // Same store-then-forward pattern as setDelayCount; crashHubbleProcess writes -1 to the
        // service without changing this field.
        HubbleStatisticsSDK.reportCount = reportCount;
        if (MSG_MANAGER != null)
            MSG_MANAGER.setReportCount(reportCount);
    }

    /**
     * 设置log级别
     *
     * @param logLevel {@link LogLevel}
     */
    public static void setDebug(LogLevel logLevel) {
        // Logger keeps the level, and the init call sends Logger.getDebug().name(), so an early
        // call still reaches the service.
        Logger.setDebug(logLevel);
        if (MSG_MANAGER != null)
            MSG_MANAGER.setDebug(logLevel.name());
    }

    /**
     * 动态设置设备id，建议在init方法之后调用
     *
     * @param deviceId 设备id
     */
    public static void setDeviceId(String deviceId) {
        // An explicit id is returned first by getDeviceId, and addUserData fills deviceId only
        // when it is empty, so this value is not overwritten by the helper lookup.
        if (systemInfo == null) {
            systemInfo = new SystemInfo();
        }
        systemInfo.deviceId = deviceId;
        setSystemInfo();
    }

    /**
     * 是否采集用户数据，相关api
     * <ul>
     * <li>did</li>
     * </ul>
     *
     * @param enable true：采集，false：不采集
     */
    public static void setEnableCollectUserData(boolean enable) {
        // Ignored until initSDK has created the preferences. The value is persisted, so initSDK on
        // the next launch starts with it. Enabling starts the ID lookup, which does nothing while
        // context is null; disabling only tells a bound service and leaves cached IDs and
        // systemInfo as they are.
        if (mSharedPreferences == null) {
            return;
        }
        enableCollectUserData = enable;
        mSharedPreferences.edit().putBoolean(KEY_USER_DATA_ENABLE, enableCollectUserData).apply();
        if (enableCollectUserData) {
            initHubbleId();
        } else if (MSG_MANAGER != null) {
            MSG_MANAGER.setEnableCollectUserData(false);
        }
    }

    /**
     * 获取是否允许收集 用户数据（did,oaid）
     *
     * @return true 允许收集 ，false 不允许收集
     */
    public static boolean getEnableCollectUserData() {
        // Returns the in-memory flag, which is false until initSDK reads it from preferences or
        // setEnableCollectUserData sets it.
        return enableCollectUserData;
    }

    /**
     * 获取oaid
     * 注意，如果要获取oaid，需要在app打开的时候 调用HubbleStatisticsSDK.setEnableCollectUserData(true);
     */
    private static String mCacheOaid;

    @Deprecated
    public static String getOaid() {
        // A non-empty cached value short-circuits the lookup, so once an oaid has arrived later
        // calls never reach the helper.
        if (!TextUtils.isEmpty(mCacheOaid)) {
            Logger.d("oaid走缓存");
            return mCacheOaid;
        }
        if (enableCollectUserData) {
            HubbleIDHelper.getInstance(context).getOaid(new OAIDListener() {
                @Override
                public void onResult(boolean supported, String oaid) {
                    if (supported && !TextUtils.isEmpty(oaid)) {
                        // Only a supported, non-empty result is cached; the method returns
                        // mCacheOaid as it stands after the lookup call, so null means no value
                        // has arrived yet or collection is off.
                        mCacheOaid = oaid;
                    }
                }
            });
        }
        return mCacheOaid;
    }


    /**
     * 对外开放 sdk 获取oaid，增加回调支持
     * 注意，如果要获取oaid，需要在app打开的时候 调用HubbleStatisticsSDK.setEnableCollectUserData(true);
     *
     * @param callBack
     */
    public static void getOaid(final OaidCallBackListener callBack) {
        if (!TextUtils.isEmpty(mCacheOaid)) {
            // Cache hits report supported as true; the callback runs on the calling thread before
            // returning.
            callBack.oaidBack(true, mCacheOaid);
            Logger.d("回调oaid走缓存");
            return;
        }
        if (enableCollectUserData) {
            HubbleIDHelper.getInstance(context).getOaid(new OAIDListener() {
                @Override
                public void onResult(boolean supported, String oaid) {
                    if (supported && !TextUtils.isEmpty(oaid)) {
                        mCacheOaid = oaid;
                    }
                    // The caller receives the helper's raw result, even an unsupported or empty
                    // one, while only a usable oaid is cached.
                    callBack.oaidBack(supported, oaid);
                }
            });
        } else {
            // With collection disabled the caller gets (false, "") immediately, without touching
            // the helper.
            callBack.oaidBack(false, "");
        }
    }


    /**
     * 获取Aid
     * 注意，如果要获取aid，需要在app打开的时候 调用HubbleStatisticsSDK.setEnableCollectUserData(true);
     */
    private static String mCacheAid;

    public static String getAid() {
        // The helper is queried synchronously; an empty result is not treated as cached, so the
        // next call queries again.
        if (!TextUtils.isEmpty(mCacheAid)) {
            Logger.d("aid走缓存");
            return mCacheAid;
        }
        if (enableCollectUserData) {
            mCacheAid = HubbleIDHelper.getInstance(context).getAid();
        }
        return mCacheAid;
    }

    /**
     * 获取did
     * 注意，如果要获取did，需要在app打开的时候 调用HubbleStatisticsSDK.setEnableCollectUserData(true);
     */
    private static String mCacheDid;

    /**
     * Refreshed from the KEY_OAID preference before each did lookup; a missing key reads as true,
     * and startOaidSdkConfig writes the server's choice.
     */
    private static boolean mIsOpenOaidSdk = false;

    @Deprecated
    public static String getDid() {
        // Deprecated synchronous form: returns whatever mCacheDid holds after the lookup call,
        // which may still be null if the listener has not fired.
        if (!TextUtils.isEmpty(mCacheDid)) {
            Logger.d("did走缓存");
            return mCacheDid;
        }
        if (mSharedPreferences != null) {
            // Reading the preference on each call picks up a value that startOaidSdkConfig stored
            // after an earlier call.
            mIsOpenOaidSdk = mSharedPreferences.getBoolean(KEY_OAID, true);
        }
        if (enableCollectUserData) {
            HubbleIDHelper.getInstance(context).getDid(new DidListener() {
                @Override
                public void onResult(String did) {
                    // Every result is stored, but the empty check on read means an empty did is
                    // looked up again next time.
                    mCacheDid = did;
                }
            }, mIsOpenOaidSdk);
        }
        return mCacheDid;
    }

    /**
     * 对外开放 sdk 获取did，增加回调支持
     * 注意，如果要获取did，需要在app打开的时候 调用HubbleStatisticsSDK.setEnableCollectUserData(true);
     *
     * @param callBackListener
     */
    public static void getDid(final DidCallBackListener callBackListener) {
        // Only the deprecated getDid fills mCacheDid; this callback form reads the cache but never
        // writes it.
        if (!TextUtils.isEmpty(mCacheDid)) {
            callBackListener.didCallBack(mCacheDid);
            Logger.d("回调did走缓存");
            return;
        }
        if (mSharedPreferences != null) {
            mIsOpenOaidSdk = mSharedPreferences.getBoolean(KEY_OAID, true);
        }
        if (enableCollectUserData) {
            HubbleIDHelper.getInstance(context).getDid(new DidListener() {
                @Override
                public void onResult(String did) {
                    // The did is passed on unchanged, on whichever thread the helper uses for its
                    // listener.
                    callBackListener.didCallBack(did);
                }
            }, mIsOpenOaidSdk);
        } else {
            // With collection disabled the caller gets an empty did synchronously.
            callBackListener.didCallBack("");
        }
    }

    /**
     * 获取设备id，未设置时在允许采集用户数据的情况下返回imei
     *
     * @return 设备id
     */
    public static String getDeviceId() {
        // Precedence is an explicit deviceId (from setDeviceId, setSystemInfo or addUserData),
        // then the IMEI when collection is on and context exists, else "". A set but empty
        // deviceId is returned as "".
        if (systemInfo != null && systemInfo.deviceId != null) {
            String deviceId = systemInfo.deviceId;
            Logger.d("业务线传值：" + systemInfo);
            return deviceId;
        }
        if (enableCollectUserData && context != null) {
            return HubbleIDHelper.getInstance(context).getImei();
        }
        return "";
    }

    /**
     * 动态设置纬度，设置之后直到app被kill前都默认使用该纬度
     *
     * @param latitude 纬度字符串
     */
    public static void setLatitude(String latitude) {
        setLatitude(latitude, DEFAULT_TAG);
    }

    /**
     * The key must already be in appInfoMap through initSDK or setAppInfo; otherwise only an error
     * is logged. The AppInfo is changed in place, and whatever the key, it is pushed to the
     * service as the default AppInfo.
     */
    public static void setLatitude(String latitude, String appKey) {
        AppInfo appInfo = appInfoMap.get(appKey);
        if (appInfo != null) {
            appInfo.latitude = latitude;
            if (MSG_MANAGER != null)
                MSG_MANAGER.setDefaultAppInfo(appInfo);
        } else {
            Logger.e("appInfo is null! [" + appKey + "]");
        }
    }

    /**
     * 动态设置经度，设置之后直到app被kill前都默认使用该经度
     *
     * @param longitude 经度字符串
     */
    public static void setLongitude(String longitude) {
        setLongitude(longitude, DEFAULT_TAG);
    }


    public static void setLongitude(String longitude, String appKey) {
        // Same lookup-mutate-push steps as setLatitude, for the longitude field.
        AppInfo appInfo = appInfoMap.get(appKey);
        if (appInfo != null) {
            appInfo.longitude = longitude;
            if (MSG_MANAGER != null)
                MSG_MANAGER.setDefaultAppInfo(appInfo);
        } else {
            Logger.e("appInfo is null! [" + appKey + "]");
        }
    }

    /**
     * 动态设置城市id，设置之后直到app被kill前都默认使用该城市id
     *
     * @param cityId 城市id
     */
    public static void setCityId(String cityId) {
        setCityId(cityId, DEFAULT_TAG);
    }

    public static void setCityId(String cityId, String appKey) {
        // Same lookup-mutate-push steps as setLatitude, for the city id.
        AppInfo appInfo = appInfoMap.get(appKey);
        if (appInfo != null) {
            appInfo.cityId = cityId;
            if (MSG_MANAGER != null)
                MSG_MANAGER.setDefaultAppInfo(appInfo);
        } else {
            Logger.e("appInfo is null! [" + appKey + "]");
        }
    }

    /**
     * 动态设置用户id，设置之后直到app被kill前都默认使用该userId
     *
     * @param userId 用户id
     */
    public static void setUserId(String userId) {
        setUserId(userId, DEFAULT_TAG);
    }

    public static void setUserId(String userId, String appKey) {
        // Same lookup-mutate-push steps as setLatitude; the user id stays on the AppInfo for later
        // messages under that key.
        AppInfo appInfo = appInfoMap.get(appKey);
        if (appInfo != null) {
            appInfo.userId = userId;
            if (MSG_MANAGER != null)
                MSG_MANAGER.setDefaultAppInfo(appInfo);
        } else {
            Logger.e("appInfo is null! [" + appKey + "]");
        }
    }

    /**
     * 设置更改后的应用信息
     *
     * @param appKey  应用区分key
     * @param appInfo 更改后的应用信息
     */
    public static void setAppInfo(String appKey, AppInfo appInfo) {
        // Replaces the map entry only; nothing is pushed to the service, so a bound service keeps
        // its previous default until a setter or the next connection.
        if (appInfoMap == null) {
            appInfoMap = new HashMap<>();
        }
        appInfoMap.put(appKey, appInfo);
    }

    public static AppInfo getAppInfo(String appKey) {
        // Unknown keys return null, and createMessage then attaches a null AppInfo to the message.
        if (appInfoMap == null) {
            return null;
        }
        return appInfoMap.get(appKey);
    }

    public static SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public static int getReportCount() {
        return reportCount;
    }

    public static int getDelayCount() {
        return delayCount;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 外界判断是否初始化成功
     *
     * @return <code>true</code>初始化成功<br><code>false</code>未初始化或初始化失败
     */
    public static boolean isInited() {
        // True once the service has connected at least once in this process; a later disconnect
        // does not reset it.
        return isInit;
    }

    public static void onCreate(Context context, String alias, boolean isStartPage) {
        // A page is identified by its simple class name plus its identity hash in hex, so two
        // instances of one Activity stay distinct; a hash of 255 becomes "ff".
        if (context != null) {
            ActivityStatistics.onCreate(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()), alias, isStartPage);
        } else {
            Logger.e("context is null!");
        }
    }

    public static void onCreate(Fragment fragment, String alias, boolean isStartPage) {
        // Fragments use the same name-plus-hex-hash key as Activities, so fragment and activity
        // events share one ActivityStatistics table.
        if (fragment != null) {
            ActivityStatistics.onCreate(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()), alias, isStartPage);
        } else {
            Logger.e("fragment is null!");
        }
    }

    public static void onNewIntent(Context context, String alias, boolean isStartPage) {
        // Uses the same page key as onCreate, so ActivityStatistics can match the new intent to
        // the instance that was created earlier.
        if (context != null) {
            ActivityStatistics.onNewIntent(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()), alias, isStartPage);
        } else {
            Logger.e("context is null!");
        }
    }

    /**
     * 主动上报跳转链路事件
     *
     * @param fromPageName 起始页面name
     * @param toPageName   目标页面name
     * @param jumpType     跳转入口类型
     */
    public static void initiativeReportJumpStatistics(Context context, String fromPageName, String toPageName, String jumpType) {
        if (context != null) {
            // The jump names and type are passed through; the Context only supplies the page key.
            ActivityStatistics.initiativeReport(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()), fromPageName, toPageName, jumpType);
        } else {
            Logger.e("context is null!");
        }
    }

    public static void onResume(Context context) {
        if (context != null) {
            // The same key must reach onResume, onPause, onStop and onDestroy, so callers pass the
            // same instance they passed to onCreate.
            ActivityStatistics.onResume(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    public static void onPause(Context context) {
        if (context != null) {
            // Keyed like onResume; a null context logs and records nothing.
            ActivityStatistics.onPause(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    public static void onStop(Context context) {
        if (context != null) {
            // Keyed like onResume; a null context logs and records nothing.
            ActivityStatistics.onStop(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    public static void onDestroy(Context context) {
        if (context != null) {
            // Keyed like onResume; a null context logs and records nothing.
            ActivityStatistics.onDestroy(context.getClass().getSimpleName(), Integer.toHexString(context.hashCode()));
        } else {
            Logger.e("context is null!");
        }
    }

    public static void onResume(Fragment fragment) {
        if (fragment != null) {
            // Fragment lifecycle calls mirror the Context ones and use the fragment's own class
            // name and hash.
            ActivityStatistics.onResume(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    public static void onPause(Fragment fragment) {
        if (fragment != null) {
            // Keyed like the fragment onResume; a null fragment only logs.
            ActivityStatistics.onPause(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    public static void onStop(Fragment fragment) {
        if (fragment != null) {
            // Keyed like the fragment onResume; a null fragment only logs.
            ActivityStatistics.onStop(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    public static void onDestroy(Fragment fragment) {
        if (fragment != null) {
            // Keyed like the fragment onResume; a null fragment only logs.
            ActivityStatistics.onDestroy(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()));
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 主动上报跳转链路事件
     *
     * @param fromPageName 起始页面name
     * @param toPageName   目标页面name
     * @param jumpType     跳转入口类型
     */
    public static void initiativeReportJumpStatistics(Fragment fragment, String fromPageName, String toPageName, String jumpType) {
        if (fragment != null) {
            // Fragment form of the jump report, keyed by the fragment instance.
            ActivityStatistics.initiativeReport(fragment.getClass().getSimpleName(), Integer.toHexString(fragment.hashCode()), fromPageName, toPageName, jumpType);
        } else {
            Logger.e("fragment is null!");
        }
    }

    /**
     * 开始定时任务，自动重复上传数据
     */
    public static void startTimeTask() {
        // When unbound the request is only recorded; onServiceConnected then applies
        // timerTaskInterval and starts the timer.
        if (MSG_MANAGER != null) {
            MSG_MANAGER.startTimerTask();
        } else {
            needStartTimerTask = true;
        }
    }

    /**
     * 停止定时任务，停止后可以使用{@link #startTimeTask()}重新开启定时任务
     */
    public static void stopTimeTask() {
        if (MSG_MANAGER != null) {
            MSG_MANAGER.stopTimerTask();
            needStartTimerTask = false;
        } else {
            // The flag is cleared in both branches, so a later reconnect does not start the
            // timer again.
            needStartTimerTask = false;
        }
    }

    /**
     * 设置定时任务的时间间隔，上传服务未连接时先保存，连接后再设置并开启定时任务
     *
     * @param intervalTime 时间间隔，单位：ms
     */
    public static void setTimeTaskInterval(int intervalTime) {
        // When bound, only the interval is sent and the timer is not started; when unbound, the
        // value is saved and the timer is also set to start on connect.
        if (MSG_MANAGER != null) {
            MSG_MANAGER.setTimeTaskInterval(intervalTime);
        } else {
            needStartTimerTask = true;
            timerTaskInterval = intervalTime;
        }
    }

    /**
     * 只有在app初始化之后才能正确获取applicationContext
     *
     * @param context    应用上下文
     * @param mAppInfo   appInfo
     * @param reportMode 上报策略
     */
    public static void initSDK(Context context, AppInfo mAppInfo, ReportMode reportMode) {
        // Registers appInfo under DEFAULT_TAG.
        initSDK(context, DEFAULT_TAG, mAppInfo, reportMode);
    }

    /**
     * 只有在app初始化之后才能正确获取applicationContext
     *
     * @param context    应用上下文
     * @param appKey     应用区分key
     * @param appInfo    应用信息
     * @param reportMode 上报策略
     */
    public static void initSDK(Context context, String appKey, AppInfo appInfo, ReportMode reportMode) {
        // Order matters: preferences are created before startOaidSdkConfig, whose callback writes
        // them, and context is set before initSystemInfo and initHubbleId, which return early
        // without it.
        try {
            // Runs on every call, including those from secondary processes and repeated calls,
            // before the guard below.
            UrlConstants.initApiHost();
            mSharedPreferences = context.getSharedPreferences("hubble_config", Context.MODE_PRIVATE);
            // The switch is fetched on every call, so its preference can change between launches
            // or mid-session.
            startOaidSdkConfig(context);
            // isInit becomes true only in onServiceConnected, so a second call made before the
            // connection arrives passes this check and registers again.
            if (isInit || !AppUtil.isMainProcess(context)) {
                //进程内只实例化一次
                return;
            }
            Logger.i(TAG, "Hubble initialization!");
            // The application context is kept instead of the caller's, which keeps an Activity
            // passed in from being held statically.
            HubbleStatisticsSDK.context = context.getApplicationContext();
            AppLifecycleReporter.init(context);
            // Any non-zero environment, for example 1 or 2, selects the Test deploy type.
            if (appInfo.environment == 0) {
                hubbleDeployType = HubbleConstants.HubbleDeployType.Release;
            } else {
                hubbleDeployType = HubbleConstants.HubbleDeployType.Test;
            }
            //保存用户自定的信息
            if (TextUtils.isEmpty(appKey)) {
                appKey = DEFAULT_TAG;
            }
            // Written before the service binds, so the init call in onServiceConnected finds the
            // default entry.
            HubbleStatisticsSDK.appInfoMap.put(appKey, appInfo);
            HubbleStatisticsSDK.reportMode = reportMode;
            //判断用户是否允许采集用户数据
            enableCollectUserData = mSharedPreferences.getBoolean(KEY_USER_DATA_ENABLE, false);
            Logger.i(TAG, "Hubble enableCollectUserData:" + enableCollectUserData);
            //初始化信息
            initSystemInfo(DEFAULT_TAG);
            NetworkUtil.registerNetworkReceiver(context, null);
            // ProcessManager must receive the connection before startService, since
            // onServiceConnected is what makes MSG_MANAGER usable.
            processManager.init(HubbleStatisticsSDK.context, connection);
            startService();

            if (enableCollectUserData) {
                // Identifier collection starts only when the persisted flag allows it; otherwise
                // it waits for setEnableCollectUserData(true).
                initHubbleId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "Hubble initialization failed!");
            CrashReport.postCatchedException(e);
        }
    }

    private static void startService() {
        // Thin wrapper so initSDK starts the upload service through the same ProcessManager that
        // handles restarts.
        processManager.startService();
    }

    private static void initHubbleId() {
        // Without context, set only in initSDK's main-process path, no IDs are collected and
        // systemInfo stays as initSystemInfo left it.
        if (context == null) {
            return;
        }
        HubbleIDHelper.getInstance(context).getHubbleId(new IDListener() {
            @Override
            public void onResult(String did, String oaid, boolean hasSupportOAID) {
                Logger.d("oaid is support: " + hasSupportOAID + " oaid:" + oaid + " did:" + did);
                // The did cookie is written before systemInfo is filled, both from the helper's
                // single result.
                setCookieUrl(did, context, cookieUrl);
                addUserData(oaid, did);
            }
        });
    }

    /**
     * Host names that receive the did cookie in initHubbleId.
     */
    private static String[] cookieUrl = new String[]{
            "sapi.learnhost.example", "api.tutorhost.example", "api.morninghost.example", "calc.tutorhost.example"
    };

    public static void setCookieUrl(String did, Context context, String... urls) {
        // context is only checked for null; each url then gets a "did=<value>" cookie in the
        // WebView cookie store.
        if (context != null) {
            for (String url : urls) {
                Logger.d("cookie url:" + url);
                synCookies(url, did);
            }
        }
    }

    private static void synCookies(String url, String did) {
        // Throwable is caught so that any failure from the WebView cookie store is reported rather
        // than thrown into the ID callback.
        try {
            CookieManager instance = CookieManager.getInstance();
            instance.setCookie(url, "did=" + did);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            CrashReport.postCatchedException(throwable);
        }
    }

    private static void removeCookie(Context context) {
        // Clears every cookie in the app's WebView store, not just the did cookie, then syncs
        // through CookieSyncManager.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    private static void initSystemInfo(String appKey) {
        // Runs during initSDK before any user data is collected; the appKey argument is not read.
        if (context == null) {
            return;
        }
        if (systemInfo == null) {
            systemInfo = new SystemInfo();
        }
        // "-1KB" marks the size as unknown until addUserData's worker thread computes it.
        systemInfo.app_size = "-1KB";
        systemInfo.uuid = HubbleIDHelper.getInstance(context).getUUIDStr();
    }

    /**
     * 记录一条事件
     *
     * @param context   事件上下文，
     *                  建议设置为当前type=Activit类型的class对象，如果不能获取，可设置为null
     * @param eventType 事件类型
     * @param eventId   事件id事件唯一id
     * @param eventTag  事件名字{@link String}
     * @param param     参数 key-value结构的{@link HashMap}对象
     */
    public static void onEvent(Context context, String eventType, String eventId, String eventTag, HashMap<String, String> param) {
        // Context form of onEvent with the default key and no network entity.
        onEvent(context, DEFAULT_TAG, eventType, eventId, eventTag, param);
    }

    public static void onEvent(Context context, String eventType, String eventId, String eventTag, HashMap<String, String> param,HashMap<String, String> netEntity) {
        // Same as above but passes netEntity through to NetNumberManager.
        onEvent(context, DEFAULT_TAG, eventType, eventId, eventTag, param,netEntity);
    }

    public static void onEvent(Fragment fragment, String eventType, String eventId, String eventTag, HashMap<String, String> param) {
        // Fragment form with the default key and no network entity.
        onEvent(fragment, DEFAULT_TAG, eventType, eventId, eventTag, param);
    }

    public static void onEvent(Fragment fragment, String eventType, String eventId, String eventTag, HashMap<String, String> param,HashMap<String, String> netEntity) {
        // Fragment form with the default key and a netEntity.
        onEvent(fragment, DEFAULT_TAG, eventType, eventId, eventTag, param,netEntity);
    }

    /**
     * 记录一条事件 扩展到多app支持
     *
     * @param context   事件上下文，
     *                  建议设置为当前type=Activit类型的class对象，如果不能获取，可设置为null
     * @param appKey    应用区分key
     * @param eventType 事件类型
     * @param eventId   事件id事件唯一id
     * @param eventTag  事件名字{@link String}
     * @param params    参数 key-value结构的{@link HashMap}对象
     */
    public static void onEvent(Context context, String appKey, String eventType, String eventId, String eventTag, HashMap<String, String> params) {
        // Delegates with a null netEntity.
        onEvent(context, appKey, eventType, eventId, eventTag, params, null);
    }

    public static void onEvent(Context context, String appKey, String eventType, String eventId, String eventTag, HashMap<String, String> params, HashMap<String, String> netEntity) {
        // Empty or null eventType or eventId throws before anything is buffered, so callers must
        // validate first.
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }
        // The message is built now, so its time stamp is the event time even if it is uploaded
        // after the service connects.
        if (!isInited()) {
            Logger.d(TAG, "HubbleSDK no initialization，message加入缓存队列");
            Message message = createMessage(context, appKey, eventType, eventId, eventTag, params, netEntity);
            initCacheList.add(message);
            restartHubbleProcess();
            return;
        }
        // addMessage still checks MSG_MANAGER, so an event after a disconnect is buffered there
        // instead of lost.
        addMessage(createMessage(context, appKey, eventType, eventId, eventTag, params, netEntity));
    }

    public static void onEvent(Fragment fragment, String appKey, String eventType, String eventId, String eventTag, HashMap<String, String> params) {
        // Delegates with a null netEntity.
        onEvent(fragment, appKey, eventType, eventId, eventTag, params, null);
    }

    public static void onEvent(Fragment fragment, String appKey, String eventType, String eventId, String eventTag, HashMap<String, String> params, HashMap<String, String> netEntity) {
        // Same validation and buffering as the Context form; only the page name comes from the
        // fragment.
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }
        if (!isInited()) {
            Logger.e(TAG, "HubbleSDK no initialization，message加入缓存队列");
            Message message = createMessage(fragment, appKey, eventType, eventId, eventTag, params, netEntity);
            initCacheList.add(message);
            restartHubbleProcess();
            return;
        }
        addMessage(createMessage(fragment, appKey, eventType, eventId, eventTag, params, netEntity));
    }

    /**
     * JSONObject form: the params end up as the message's JSON custom param instead of a string
     * map.
     */
    public static void onEvent(Context context, String appKey, String eventType, String eventId, String eventTag, JSONObject params, HashMap<String, String> netEntity) {
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }
        if (!isInited()) {
            Logger.d(TAG, "HubbleSDK no initialization，message加入缓存队列");
            Message message = createMessage(context, appKey, eventType, eventId, eventTag, params, netEntity);
            initCacheList.add(message);
            restartHubbleProcess();
            return;
        }
        addMessage(createMessage(context, appKey, eventType, eventId, eventTag, params, netEntity));
    }

    /**
     * Fragment form of the JSONObject event, with the same validation and buffering.
     */
    public static void onEvent(Fragment fragment, String appKey, String eventType, String eventId, String eventTag, JSONObject params, HashMap<String, String> netEntity) {
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventType or eventId is null!");
        }
        if (!isInited()) {
            Logger.e(TAG, "HubbleSDK no initialization，message加入缓存队列");
            Message message = createMessage(fragment, appKey, eventType, eventId, eventTag, params, netEntity);
            initCacheList.add(message);
            restartHubbleProcess();
            return;
        }
        addMessage(createMessage(fragment, appKey, eventType, eventId, eventTag, params, netEntity));
    }


    public static void onEventV2(Context context, String eventType, String eventId, String loggId) {
        // Empty index is used when none is given.
        onEventV2(context, eventType, eventId, loggId, "");
    }

    public static void onEventV2(Fragment fragment, String eventType, String eventId, String loggId) {
        // Fragment form with an empty index.
        onEventV2(fragment, eventType, eventId, loggId, "");
    }

    public static void onEventV2(Context context, String eventType, String eventId, String loggId, String index) {
        // Builds a two-key map, for example {"logger_id":"L1","index":""}, and sends it with an
        // empty tag under DEFAULT_TAG.
        HashMap<String, String> params = new HashMap<>();
        params.put("logger_id", loggId);
        params.put("index", index);
        onEvent(context, DEFAULT_TAG, eventType, eventId, "", params);
    }

    public static void onEventV2(Fragment fragment, String eventType, String eventId, String loggId, String index) {
        // Same map as the Context form; class, event_id and event_tag are added in createMessage.
        HashMap<String, String> params = new HashMap<>();
        params.put("logger_id", loggId);
        params.put("index", index);
        onEvent(fragment, DEFAULT_TAG, eventType, eventId, "", params);
    }

    public static void onEvent(HashMap<String, String> param) {
        // A null or empty map is dropped with a log and never buffered.
        if (param == null || param.size() == 0) {
            Logger.e(TAG, "参数为空");
            return;
        }
        // The network number fields are added to the caller's map in place before it is sent or
        // buffered.
        NetNumberManager.addNetNumberForMessage(param);
        if (MSG_MANAGER != null) {
            MSG_MANAGER.singleSend(param);
        } else {
            // Buffered maps are sent with singleSend when the service connects, before the pending
            // queue is flushed.
            liveCacheList.add(param);
            restartHubbleProcess();
            Logger.e(TAG, "未注册UploadService");
        }
    }

    /**
     * 设置系统配置信息，如果业务线有自己取值，请调用此方法
     *
     * @param systemInfo 业务线传值
     */
    public static void setSystemInfo(SystemInfo systemInfo) {
        Logger.d("systemInfo:" + systemInfo);
        // A null argument is ignored, so fields already collected stay.
        if (systemInfo == null) {
            return;
        }
        if (HubbleStatisticsSDK.systemInfo == null) {
            HubbleStatisticsSDK.systemInfo = new SystemInfo();
        }
        try {
            // Copies properties into the shared instance instead of replacing it; nothing is sent
            // to the service here, so the new values reach it on the next push from setDeviceId or
            // addUserData.
            BeanUtils.copyProperty(HubbleStatisticsSDK.systemInfo, systemInfo);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    private static void addUserData(final String oaid, final String did) {
        try {
            // Fills the shared systemInfo from the device and the helper, then sizes the app on a
            // worker thread; the service hears the collection flag only after that, or after a
            // failure.
            systemInfo.version = Build.VERSION.RELEASE;
            systemInfo.deviceModel = Build.BRAND + "#" + Build.MODEL;
            systemInfo.imei = HubbleIDHelper.getInstance(context).getImei();
            systemInfo.aid = HubbleIDHelper.getInstance(context).getAid();
            systemInfo.did = did;
            systemInfo.oaid = oaid;
            Logger.d("systemInfo.imei:" + systemInfo.imei);
            Logger.d("systemInfo.aid:" + systemInfo.aid);
            Logger.d("systemInfo.did:" + systemInfo.did);
            Logger.d("systemInfo.oaid:" + systemInfo.oaid);
            // The operator name is read only below API 23 (M); on newer versions the field is left
            // as it was.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager != null)
                    systemInfo.Operator = manager.getNetworkOperatorName();
            }
            // A deviceId from setDeviceId or setSystemInfo is kept; the helper fills it only when
            // empty.
            if (TextUtils.isEmpty(systemInfo.deviceId)) {
                systemInfo.deviceId = HubbleIDHelper.getInstance(context).getDeviceId(context);
            }
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            // If no WindowManager is returned, dm keeps its default zero sizes, giving a
            // resolution of "0*0".
            if (windowManager != null)
                windowManager.getDefaultDisplay().getMetrics(dm);
            systemInfo.deviceWidth = String.valueOf(dm.widthPixels);
            systemInfo.deviceHeight = String.valueOf(dm.heightPixels);
            // Stored as width*height, for example "1080*2340".
            systemInfo.resolution = String.valueOf(dm.widthPixels) + "*" + String.valueOf(dm.heightPixels);
            systemInfo.density = dm.density;
            systemInfo.root = DeviceUtil.isRoot();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The first supported ABI is the preferred one; the legacy CPU_ABI field is used
                // below API 21.
                String abi[] = Build.SUPPORTED_ABIS;
                if (abi != null && abi.length > 0) {
                    systemInfo.cpu_abi = abi[0];
                }
            } else {
                systemInfo.cpu_abi = Build.CPU_ABI;
            }
            systemInfo.cpu_abi2 = Build.HARDWARE;
            // API 24 added LocaleList; the first locale is the user's top choice, and older
            // versions use the single configuration locale.
            if (Build.VERSION.SDK_INT >= 24) {
                LocaleList localeList = context.getResources().getConfiguration().getLocales();
                if (localeList != null && localeList.size() > 0) {
                    systemInfo.language = localeList.get(0).getLanguage();
                }
            } else {
                systemInfo.language = context.getResources().getConfiguration().locale.getLanguage();
            }
            //用户数据中的应用大小 需要在 子线程执行
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The size query runs on a new thread, and its listener pushes systemInfo and
                    // the flag when the sizes arrive.
                    AppSizeUtils.getInstance().setDataListener(new AppSizeUtils.OnBackListener() {
                        @Override
                        public void backData(long aimCacheSize, long aimAppDataSize, long aimCodeSize) {
                            Logger.d(TAG, "cacheSize" + aimCacheSize + ", dataSize" + aimAppDataSize + ", codeSize" + aimCodeSize);
                            // The three sizes are summed in bytes and shown in whole KB; for
                            // example 2048 + 10240 + 51200 = 63488 bytes gives 63488 / 1024 = 62,
                            // so "62KB". Only an exact sum of -1 keeps the "-1KB" placeholder.
                            long totalApplicationSize = aimCacheSize + aimAppDataSize + aimCodeSize;
                            if (totalApplicationSize != -1) {
                                systemInfo.app_size = String.valueOf(totalApplicationSize / 1024) + "KB";
                            }
                            // Pushing systemInfo before the flag means the service has the full
                            // user data when it learns collection is enabled.
                            setSystemInfo();
                            if (MSG_MANAGER != null) {
                                MSG_MANAGER.setEnableCollectUserData(enableCollectUserData);
                            }
                        }
                    }).init(context);
                }
            }).start();
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            //更新service 用户数据
            setSystemInfo();
            if (MSG_MANAGER != null) {
                MSG_MANAGER.setEnableCollectUserData(enableCollectUserData);
            }
        }
    }

    private static void setSystemInfo() {
        // Sends the shared systemInfo when bound; while unbound, the next init call carries it.
        if (MSG_MANAGER != null)
            MSG_MANAGER.setSystemInfo(systemInfo);

    }

    private static Message createMessage(Context context, String appKey, String eventType, String eventId, String eventTag, HashMap<String, String> params, HashMap<String, String> netEntity) {
        // The caller's map is changed in place: "class", "event_id" and "event_tag" overwrite any
        // same-named keys, for example a param "class":"X" becomes the page name or "" for a null
        // context.
        if (params == null) {
            params = new HashMap<>();
        }
        if (context != null) {
            params.put("class", context.getClass().getSimpleName());
        } else {
            params.put("class", "");
        }
        params.put("event_id", eventId);
        params.put("event_tag", TextUtils.isEmpty(eventTag) ? "" : eventTag);
        Message message = new Message();
        // Looked up at creation; for buffered messages onServiceConnected later replaces it with
        // the default key's AppInfo.
        message.setAppInfo(getAppInfo(appKey));
        message.setMTime(System.currentTimeMillis());
        message.setEventType(eventType);
        message.setParam(params);
        // Network number fields from netEntity are attached last, after the parameters are set.
        NetNumberManager.addNetNumberForMessage(message, netEntity);
        return message;
    }

    private static Message createMessage(Fragment fragment, String appKey, String eventType, String eventId, String eventTag, HashMap<String, String> params, HashMap<String, String> netEntity) {
        // Fragment form, identical to the Context one except for where the class name comes from.
        if (params == null) {
            params = new HashMap<>();
        }
        if (fragment != null) {
            params.put("class", fragment.getClass().getSimpleName());
        } else {
            params.put("class", "");
        }
        params.put("event_id", eventId);
        params.put("event_tag", TextUtils.isEmpty(eventTag) ? "" : eventTag);
        Message message = new Message();
        message.setAppInfo(getAppInfo(appKey));
        message.setMTime(System.currentTimeMillis());
        message.setEventType(eventType);
        message.setParam(params);
        NetNumberManager.addNetNumberForMessage(message, netEntity);
        return message;
    }

    private static Message createMessage(Context context, String appKey, String eventType, String eventId, String eventTag, JSONObject params, HashMap<String, String> netEntity) {
        // JSONObject form; a JSONException while adding the three keys is reported, and the
        // message is still built with what was added.
        if (params == null) {
            params = new JSONObject();
        }
        try {
            if (context != null) {
                params.put("class", context.getClass().getSimpleName());
            } else {
                params.put("class", "");
            }
            params.put("event_id", eventId);
            params.put("event_tag", TextUtils.isEmpty(eventTag) ? "" : eventTag);
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        Message message = new Message();
        message.setAppInfo(getAppInfo(appKey));
        message.setMTime(System.currentTimeMillis());
        message.setEventType(eventType);
        message.setJsonCustomParam(params);
        NetNumberManager.addNetNumberForMessage(message, netEntity);
        return message;
    }

    private static Message createMessage(Fragment fragment, String appKey, String eventType, String eventId, String eventTag, JSONObject params, HashMap<String, String> netEntity) {
        // Fragment form of the JSONObject builder, with the same reserved keys.
        if (params == null) {
            params = new JSONObject();
        }
        try {
            if (fragment != null) {
                params.put("class", fragment.getClass().getSimpleName());
            } else {
                params.put("class", "");
            }
            params.put("event_id", eventId);
            params.put("event_tag", TextUtils.isEmpty(eventTag) ? "" : eventTag);
        } catch (JSONException e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
        Message message = new Message();
        message.setAppInfo(getAppInfo(appKey));
        message.setMTime(System.currentTimeMillis());
        message.setEventType(eventType);
        message.setJsonCustomParam(params);
        NetNumberManager.addNetNumberForMessage(message, netEntity);
        return message;
    }

    private static void startOaidSdkConfig(final Context context) {
        // Fetches the server's switch for the oaid SDK and stores it as KEY_OAID; a network
        // failure only logs, so the previous value, or true when none was ever stored, stays in
        // effect.
        RequestManager.getTheOaidSdkConfig(context, new NetworkCallback() {
            @Override
            public void onFailure(Call call, NetworkException exception) {
                Logger.d("获取oaid SDk 开关失败：" + exception.getMessage());
            }

            @Override
            public void onResponse(Call call, NetworkResponse response) {
                try {
                    if (response.isSuccessful()) {
                        OaidSdkConfigModel oaidSdkConfigModel = GsonUtil.getGson().fromJson(response.getBodyString(), OaidSdkConfigModel.class);
                        // Expected body is {"code":0,"data":{"allowFlag":...}}; any non-zero code
                        // leaves the stored switch unchanged.
                        if (oaidSdkConfigModel.code == 0) {
                            //1 开启，其它 关闭
                            if (1 == oaidSdkConfigModel.data.allowFlag) {
                                Logger.d("打开oaid SDk");
                                // mSharedPreferences is assigned in initSDK before this request
                                // starts, so it is set when the callback runs.
                                mSharedPreferences.edit().putBoolean(KEY_OAID, true).apply();
                            } else {
                                Logger.d("关闭oaid SDk");
                                // Any allowFlag other than 1, such as 0 or 2, switches the oaid
                                // SDK off for later did lookups.
                                mSharedPreferences.edit().putBoolean(KEY_OAID, false).apply();
                            }
                        }
                    }
                } catch (Exception exception) {
                    // A body that does not parse, or a missing data object, ends here and leaves
                    // the stored switch as it was.
                    Logger.e("异常关闭oaid SDk");
                    exception.printStackTrace();
                    CrashReport.postCatchedException(exception);
                }
            }
        });
    }
}
