/*
 * Queues analytics messages from client processes into a local SQLite table and an in-memory list,
 * then uploads them in batches from one background handler thread. Clients bind and call the AIDL
 * stub, and most of its methods post typed messages to ServiceHandler. The handler stores new
 * messages and applies the report-mode rules in sendMessageToServer; batchSend then passes the
 * oldest entries to the network layer, whose callback deletes them on success or raises the send
 * threshold after repeated failures. A server-time fetch made at bind corrects message times and,
 * once it is answered or fails, starts the app-start event and two config fetches that drive
 * periodic device-info and installed-app reports. isSending, messageList and the retry counters
 * are shared between the worker thread and network callbacks, which serialize on the service's
 * monitor.
 */
package com.valravia.hubble.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2.NetworkCall;
import com.baijiahulian.common.networkv2.NetworkCallback;
import com.baijiahulian.common.networkv2.NetworkResponse;
import com.baijiahulian.common.networkv2.NetworkException;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.valravia.hubble.sdk.IMessageManager;
import com.valravia.hubble.sdk.api.RequestManager;
import com.valravia.hubble.sdk.api.UrlConstants;
import com.valravia.hubble.sdk.greendao.gen.DaoMaster;
import com.valravia.hubble.sdk.greendao.gen.DaoSession;
import com.valravia.hubble.sdk.greendao.gen.MessageDao;
import com.valravia.hubble.sdk.greendao.helper.HubbleDatabaseOpenHelper;
import com.valravia.hubble.sdk.mananger.DeviceInfoExceptionHandler;
import com.valravia.hubble.sdk.mananger.FingerPrintManager;
import com.valravia.hubble.sdk.model.AppInfo;
import com.valravia.hubble.sdk.model.DeviceInfoSendConfigModel;
import com.valravia.hubble.sdk.model.EventType;
import com.valravia.hubble.sdk.model.InstalledSendConfigModel;
import com.valravia.hubble.sdk.model.ReportMode;
import com.valravia.hubble.sdk.model.SystemInfo;
import com.valravia.hubble.sdk.model.TsModel;
import com.valravia.hubble.sdk.utils.BuglyUtil;
import com.valravia.hubble.sdk.utils.CommonSpUtil;
import com.valravia.hubble.sdk.utils.FileUtil;
import com.valravia.hubble.sdk.utils.GsonUtil;
import com.valravia.hubble.sdk.utils.HubbleConstants;
import com.valravia.hubble.sdk.utils.Logger;
import com.valravia.hubble.sdk.utils.NetworkUtil;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.bugly.crashreport.CrashReport;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadService extends Service {

    /**
     * Intent extra key read in onBind; its value must be the name of a HubbleDeployType constant,
     * because valueOf throws on anything else.
     */
    public static final String BUNDLE_DATA_DEPLOY_MODE = "bundle_data_deploy_mode";

    private static final String TAG = UploadService.class.getSimpleName();

    private CommonSpUtil commonSp;

    private DaoSession msgDaoSession;

    private SQLiteDatabase writableDatabase;

    /**
     * Set while a batch is in flight so only one upload runs at a time. Success, failure, an empty
     * batch or a mode check that declines to send clears it.
     */
    private boolean isSending;

    /**
     * In-memory mirror of unsent messages. New entries go in at index 0, so the oldest sit at the
     * tail, which is where batchSend takes its batch from.
     */
    private List<com.valravia.hubble.sdk.model.Message> messageList;

    /**
     * Holds the pending timer message; the repeat cycle itself is driven by the what code, not by
     * this reference.
     */
    private Message intervalMsg;

    private volatile Looper mServiceLooper;

    private volatile ServiceHandler mServiceHandler;

    /**
     * remoteTimestamp is 0 until the server-time fetch returns, the server time on success, and -1
     * after a failed fetch. systemDrainTime is the elapsedRealtime reading taken when the server
     * time arrived.
     */
    private long remoteTimestamp, systemDrainTime;

    /**
     * Maps each in-flight live-send call to its parameters so the failure callback can rebuild a
     * queued message from them.
     */
    private Map<Call, HashMap<String, String>> realTimeDataMap;

    /**
     * The what codes below select the branches of ServiceHandler.handleMessage; each must stay
     * distinct.
     */
    private final int MESSAGE_TYPE_ADD_MESSAGE = 0;

    private final int MESSAGE_TYPE_SEND_MESSAGE = 1;

    private final int MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE = 2;

    private final int MESSAGE_TYPE_SEND_DATABASE_MESSAGE = 3;

    private final int MESSAGE_TYPE_SEND_SINGLE_MESSAGE = 4;

    private final int MESSAGE_TYPE_FETCH_REMOTE_TIMESTAMP = 5;

    private final int MESSAGE_TYPE_FETCH_DEVICE_INFO_SEND_CONFIG = 6;

    private final int MESSAGE_TYPE_FETCH_INSTALLED_SEND_CONFIG = 7;

    private final int MESSAGE_TYPE_SEND_DEVICE_INFO = 8;

    private final int MESSAGE_TYPE_SEND_INSTALLED_LIST = 9;

    /**
     * Period of the forced upload timer, which is 5 minutes by default.
     */
    private int mInterval = 300000; // milliseconds.

    /**
     * After this many immediate resends fail, onFailed stops retrying and raises the send
     * threshold instead.
     */
    private final int RETRY_MAX_COUNT = 2;

    private int mRetryCount;

    /**
     * Base number of queued messages required before a non-forced send in delay mode, or on a
     * non-Wi-Fi connection in wifiRealTime mode.
     */
    private int mDelayCount = 5;

    /**
     * Extra count added to mDelayCount after repeated failures; a successful batch resets it to 0.
     */
    private int mDelay;

    /**
     * Maximum number of messages in one batch.
     */
    private int mReportCount = 5;

    private ReportMode mReportMode = ReportMode.wifiRealTime;

    /**
     * Slack added to mDelay in onFailed. It is computed once in onCreate, so later calls to
     * setDelayCount do not change it.
     */
    private int delayUpperLimit = 2;

    /**
     * True means no app-start event should be sent now. The binder call sets it false, and
     * sendAppStartEvent sets it back to true after queueing the event, so the event goes out once
     * per request.
     */
    private AtomicBoolean sendAppStartEvent = new AtomicBoolean(true);

    private boolean enableCollectUserData = false;

    private boolean isOpenSdk = false;

    @Override
    public void onCreate() {
        super.onCreate();

        commonSp = new CommonSpUtil(this);

        messageList = Collections.synchronizedList(new ArrayList<com.valravia.hubble.sdk.model.Message>());

        realTimeDataMap = new ConcurrentHashMap<>();

        // With the default mDelayCount of 5 this gives 2; a count of 20 would give 20 / 5 = 4.
        if (mDelayCount < 10) {
            delayUpperLimit = 2;
        } else {
            delayUpperLimit = mDelayCount / 5;
        }

        // Create and start a background HandlerThread since by default a Service runs in the UI Thread, which we don't want to block.
        HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        // All handler work, including database access and the network request starts, runs on this
        // one thread in posting order.
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        //initialize database in the worker thread.
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs asynchronously, so a message handled before it finishes finds getMessageDao
                // returning null and is kept in memory only.
                initDatabase();
            }
        });

        // Each time connectivity returns, the listener posts a non-forced send so queued messages
        // can go out under the current report mode.
        NetworkUtil.registerNetworkReceiver(this, onNetworkStateChange);

        // The fingerprint manager is initialized here because sendDeviceInfo and sendInstalledList
        // read device data and app lists from it later.
        FingerPrintManager.instance().init(this);
    }

    private NetworkUtil.OnNetworkStateChange onNetworkStateChange = new NetworkUtil.OnNetworkStateChange() {
        @Override
        public void onNetworkStateChange() {
            // A disconnect does nothing; only a state that reports connected triggers a send
            // attempt.
            if (NetworkUtil.isConnected()) {
                sendMessage();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY keeps the system from recreating the service on its own after it is
        // killed; the bound clients and the persisted table carry the state instead.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        Bundle bundle = intent.getExtras();
        // The deploy mode comes only from the binding intent. Without the extra, the previous
        // static value stays in place.
        if (bundle != null && bundle.containsKey(BUNDLE_DATA_DEPLOY_MODE))
            HubbleStatisticsSDK.hubbleDeployType =
                    HubbleConstants.HubbleDeployType.valueOf(bundle.getString(BUNDLE_DATA_DEPLOY_MODE, HubbleConstants.HubbleDeployType.Release.name()));

        // hubbleDeployType 赋值后再调用
        UrlConstants.initApiHost();

        // The second argument enables the crash reporter's debug mode for every deploy type except
        // Release.
        BuglyUtil.init(this, HubbleConstants.HubbleDeployType.Release != HubbleStatisticsSDK.hubbleDeployType);

        // An immediate server-time fetch. Its callback also starts the config fetches and, when
        // requested, the app-start event.
        fetchRemoteTs(false, false, null);
        return new IMessageManager.Stub() {

            @Override
            public void singleSend(Map params) throws RemoteException {
                // Online, the parameters go out at once as a live message. Offline, they become a
                // PLAY event tagged with the video_info topic and join the batch queue.
                if (NetworkUtil.isConnected()) {
                    UploadService.this.singleSend((HashMap) params);
                } else {
                    com.valravia.hubble.sdk.model.Message msg = paramsConvertMessage(EventType.PLAY.getType(), (HashMap) params);
                    HashMap<String, String> param = new HashMap<>();
                    param.put("topic", "video_info");
                    msg.setExtraParam(param);
                    addMessage(msg);
                }
            }

            @Override
            public void setReportCount(int reportCount) throws RemoteException {
                if (reportCount == -1) {
                    // deliberately crashes the worker thread
                    mServiceHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int a = 10 / 0;
                        }
                    });
                }
                // Becomes batchSend's batch size from the next batch onward.
                mReportCount = reportCount;
            }

            @Override
            public void setRestrictNetwork(boolean restrictNetwork) throws RemoteException {
                NetworkUtil.setRestrictNetwork(restrictNetwork);
            }

            @Override
            public void setReportNetwork(int reportNetwork) throws RemoteException {
                NetworkUtil.setNetworkType(reportNetwork);
            }

            @Override
            public void addMessage(com.valravia.hubble.sdk.model.Message msg) throws RemoteException {
                UploadService.this.addMessage(msg);
            }

            @Override
            public void sendDBMessage() throws RemoteException {
                // Defers the database reload until the worker has no pending work. Looper.getQueue
                // needs API 23, so older devices fall back to a 3 second delay.
                if (mServiceLooper != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mServiceLooper.getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                            @Override
                            public boolean queueIdle() {
                                UploadService.this.sendDBMessage();
                                // Returning false removes the idle handler after one run.
                                return false;
                            }
                        });
                    } else {
                        mServiceHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UploadService.this.sendDBMessage();
                            }
                        }, 3000);
                    }
                }
            }

            @Override
            public void setDebug(String LogLevel) throws RemoteException {
                // valueOf throws IllegalArgumentException when the string is not a LogLevel name.
                Logger.setDebug(com.valravia.hubble.sdk.model.LogLevel.valueOf(LogLevel));
            }

            @Override
            public void setDelayCount(int delayCount) throws RemoteException {
                // Changes the send threshold but not delayUpperLimit, which was fixed in onCreate.
                mDelayCount = delayCount;
            }

            @Override
            public void setReportMode(String mode) throws RemoteException {
                UploadService.this.setReportMode(mode);
            }

            @Override
            public void setDefaultAppInfo(AppInfo appInfo) throws RemoteException {
                // Null is ignored, so the stored default app info stays as it was.
                if (appInfo == null) return;
                CrashReport.setUserId(appInfo.userId);

                // The default_tag entry is what repairAppData uses to fill messages that lack an
                // app type; saving it to preferences lets that survive a process restart.
                HubbleStatisticsSDK.setAppInfo("default_tag", appInfo);
                commonSp.saveAppInfo(appInfo);
            }

            @Override
            public void setSystemInfo(SystemInfo systemInfo) throws RemoteException {
                HubbleStatisticsSDK.setSystemInfo(systemInfo);
                // Persists the value read back from the SDK, so addMessageToList can restore it
                // later when the in-memory copy is missing.
                commonSp.saveSystemInfo(HubbleStatisticsSDK.getSystemInfo());
            }

            @Override
            public void setEnableCollectUserData(boolean enableCollectUserData) throws RemoteException {
                UploadService.this.enableCollectUserData = enableCollectUserData;
                if (enableCollectUserData) {
                    // Schedules a delayed server-time fetch, 5 minutes out, with no report event.
                    fetchRemoteTs(true, false, null);
                    // The preference flag is cleared right after queueing, so the consent event is
                    // queued once per stored preference.
                    if (commonSp.getFirstTimeAllowDataCollection()) {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("event_id", "5565314021091328");
                        com.valravia.hubble.sdk.model.Message msg = new com.valravia.hubble.sdk.model.Message();
                        msg.setEventType(EventType.CLICK.getType());
                        msg.setMTime(System.currentTimeMillis());
                        msg.setParam(param);
                        UploadService.this.addMessage(msg);
                        commonSp.saveFirstTimeAllowDataCollection(false);
                    }
                }
            }

            @Override
            public void init(boolean restrictNetwork, int reportNetwork, String reportMode, int delayCount, int reportCount,
                             String LogLevel, boolean enableCollectUserData, SystemInfo systemInfo, AppInfo defaultAppInfo) throws RemoteException {
                // Applies each setting through the stub's own methods in this order; the
                // reportCount argument is not used.
                setRestrictNetwork(restrictNetwork);
                setReportNetwork(reportNetwork);
                setReportMode(reportMode);
                setDelayCount(delayCount);
                setDebug(LogLevel);
                setEnableCollectUserData(enableCollectUserData);
                setSystemInfo(systemInfo);
                setDefaultAppInfo(defaultAppInfo);
                // Last step, so the settings above are in effect before the messages stored by
                // earlier runs are reloaded and force-sent.
                sendDBMessage();
            }

            @Override
            public void stopTimerTask() throws RemoteException {
                UploadService.this.stopTimerTask();
            }

            @Override
            public void startTimerTask() throws RemoteException {
                UploadService.this.startTimerTask();
            }

            @Override
            public void setTimeTaskInterval(int interval) throws RemoteException {
                UploadService.this.setInterval(interval);
            }

            @Override
            public void sendAppStartEvent() throws RemoteException {
                // Clears the guard first, so the private method can queue the event once
                // remoteTimestamp is no longer 0; if the time fetch is still pending, the fetch
                // callback sends the event later.
                UploadService.this.sendAppStartEvent.set(false);
                UploadService.this.sendAppStartEvent();
            }
        };
    }

    /**
     * Builds an event of the given type stamped with the current wall time. It removes req_idx
     * from the caller's map in place before storing the map as the params.
     */
    private com.valravia.hubble.sdk.model.Message paramsConvertMessage(String type, HashMap<String, String> data) {
        if (data != null) data.remove("req_idx");
        com.valravia.hubble.sdk.model.Message msg = new com.valravia.hubble.sdk.model.Message();
        msg.setEventType(type);
        msg.setMTime(System.currentTimeMillis());
        msg.setParam(data);
        return msg;
    }

    /**
     * Restarts the timer only when a tick is already pending, so a stopped timer stays stopped and
     * a running one switches to the new period at once.
     */
    private void setInterval(int interval) {
        this.mInterval = interval;
        if (mServiceHandler != null) {
            if (mServiceHandler.hasMessages(MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE)) {
                startTimerTask();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceLooper != null) {
            // quit drops any messages still pending, including the timer and delayed fetches.
            mServiceLooper.quit();
        }

        if (writableDatabase != null) {
            // The database is closed from the main thread one second later, not right after the
            // looper quits.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    writableDatabase.close();
                }
            }, 1000);
        }

        NetworkUtil.unregisterNetworkReceiver();
    }

    /** Posts the message to the worker thread. */
    public void addMessage(com.valravia.hubble.sdk.model.Message msg) {
        // Messages are dropped if the handler does not exist yet.
        if (mServiceHandler == null) {
            return;
        }
        Message message = mServiceHandler.obtainMessage();
        message.what = MESSAGE_TYPE_ADD_MESSAGE;
        message.obj = msg;
        mServiceHandler.sendMessage(message);
    }

    /**
     * Runs on the worker thread. Each message is written to the table before being added to the
     * list, so a message that is stored but not yet sent can be reloaded by sendMessageByDatabase
     * after a restart.
     */
    private synchronized void addMessageToList(com.valravia.hubble.sdk.model.Message message) throws Exception {
        if (message == null) return;
        if (TextUtils.isEmpty(message.getMAppType())) {
            repairAppData(message);
        }
        // Restores system info from preferences only when the in-memory copy is missing and
        // user-data collection is on.
        if (HubbleStatisticsSDK.getSystemInfo() == null && HubbleStatisticsSDK.getEnableCollectUserData()) {
            HubbleStatisticsSDK.setSystemInfo(commonSp.getSystemInfo());
        }
        if (remoteTimestamp > 0) {
            // Server-corrected time: with a server time of 1,000,000 ms taken at elapsedRealtime
            // 50,000, a message added at 53,000 gets 1,003,000. Using elapsed time keeps the
            // offset free of wall-clock changes. It is skipped while remoteTimestamp is 0 or -1.
            message.setMHaboTime(remoteTimestamp + (SystemClock.elapsedRealtime() - systemDrainTime));
        }
        MessageDao messageDao = getMessageDao();
        if (messageDao != null) {
            messageDao.insert(message);
            Logger.i(TAG, "addMessage-> messageList.size=" + messageList.size() + " / table.count=" + msgDaoSession.getMessageDao().count());
        }

        messageList.add(0, message);

        // Every new message triggers a non-forced send check under the current report mode.
        sendMessageToServer(false);
    }

    /**
     * repair sdk save appInfo fail.
     */
    private void repairAppData(com.valravia.hubble.sdk.model.Message message) {
        // Falls back to the app info persisted by setDefaultAppInfo when the SDK has none in
        // memory.
        if (HubbleStatisticsSDK.getAppInfo("default_tag") == null) {
            HubbleStatisticsSDK.setAppInfo("default_tag", commonSp.getAppInfo());
        }
        message.setAppInfo(HubbleStatisticsSDK.getAppInfo("default_tag"));
    }

    /**
     * 向服务器发送数据消息
     */
    public void sendMessage() {
        // Only posts a request; the mode checks run later on the worker in sendMessageToServer.
        if (mServiceHandler == null) return;
        Message message = mServiceHandler.obtainMessage();
        message.what = MESSAGE_TYPE_SEND_MESSAGE;
        mServiceHandler.sendMessage(message);
    }

    /**
     * @param isForce true : forced report / false : use reportMode setting
     */
    private synchronized void sendMessageToServer(boolean isForce) throws Exception {

        Logger.d(TAG, "sendMessage-> isSending=" + isSending + " / isForce=" + isForce);
        // Returning early while a batch is in flight means the finishing callback must start the
        // next send; onResponse does this when messages remain.
        if (isSending) return;
        isSending = true;
        // Forced sends, used by the timer and the database reload, skip both the network checks
        // and the count threshold.
        if (isForce) {
            Logger.i(TAG, "sendMessage-> Forced report!");
            batchSend();
            return;
        }
        // Threshold for non-forced sends. For example, mDelayCount 5 with mDelay 9 requires 14
        // queued messages.
        int size = mDelayCount + mDelay;
        if (messageList == null) return;
        Logger.d(TAG, "sendMessage-> mDelayCount=" + size + " / messageCount=" + messageList.size() + " / mReportMode=" + mReportMode);
        switch (mReportMode) {
            // realTime sends whenever connected, whatever the queue size.
            case realTime:
                if (!NetworkUtil.isConnected()) isSending = false;
                else batchSend();
                break;
            case wifiRealTime:
                // wifiRealTime sends at once on Wi-Fi. On another connection it waits for the
                // threshold; with mDelayCount 5 and mDelay 0 that means at least 5 messages.
                if (NetworkUtil.isWifi()) {
                    batchSend();
                } else if (!NetworkUtil.isConnected()) {
                    isSending = false;
                } else if (messageList.size() >= size) {
                    batchSend();
                } else isSending = false;
                break;
            // delay mode needs both the threshold and a connection, whatever the network type.
            case delay:
                if (messageList.size() < size || !NetworkUtil.isConnected())
                    isSending = false;
                else batchSend();
                break;
            default:
                break;
        }
    }

    /**
     * Network callback for one batch. It keeps the exact list that was sent so only those messages
     * are removed on success.
     */
    private class BatchSendCallback extends NetworkCallback {

        List<com.valravia.hubble.sdk.model.Message> sendingList;

        public BatchSendCallback(List<com.valravia.hubble.sdk.model.Message> list) {
            sendingList = list;
        }

        @Override
        public void onFailure(Call call, NetworkException error) {
            // Locks the service monitor, the same lock the synchronized worker methods hold, so
            // retry bookkeeping does not interleave with them.
            synchronized (UploadService.this) {
                try {
                    onFailed();
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(error);
                }
            }
        }

        @Override
        public void onResponse(Call call, NetworkResponse response) {
            if (mServiceHandler == null) return;
            synchronized (UploadService.this) {
                try {
                    if (response.isSuccessful()) {
                        MessageDao messageDao = getMessageDao();
                        if (messageDao != null) {
                            // Deletes the sent rows from the table in one transaction, then
                            // removes the same objects from the in-memory list.
                            messageDao.deleteInTx(this.sendingList);
                        }
                        for (int i = this.sendingList.size() - 1; i >= 0; i--) {
                            com.valravia.hubble.sdk.model.Message msg = this.sendingList.get(i);
                            if (msg != null) {
                                messageList.remove(msg);
                            }
                        }
                        Logger.d(TAG, "onResponse-> message count=" + messageList.size());
                        isSending = false;
                        if (messageList != null && messageList.size() > 0) {
                            // Leftover messages trigger another non-forced send, so a large
                            // backlog drains batch by batch under the report-mode rules.
                            sendMessage();
                        }
                        mRetryCount = 0;
                        mDelay = 0;
                        Logger.d(TAG, "onResponse-> success!");
                    } else {
                        // A non-2xx response counts as a failure, just like a transport error.
                        onFailed();
                        Logger.e(TAG, "onResponse-> responseCode=" + response.getCode());
                    }
                } catch (Exception e) {
                    isSending = false;
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                }
            }
        }
    }

    /**
     * The first two failures each post an immediate resend. On the third, the retry count resets
     * and the threshold rises. For example, with 12 queued, mDelayCount 5 and delayUpperLimit 2,
     * mDelay becomes 12 - 5 + 2 = 9, so non-forced sends wait for 14 messages.
     */
    private void onFailed() throws Exception {
        isSending = false;
        if (mRetryCount < RETRY_MAX_COUNT) {
            sendMessage();
            mRetryCount++;
        } else {
            mRetryCount = 0;
            if (messageList.size() >= mDelayCount) {
                mDelay = messageList.size() - mDelayCount + delayUpperLimit;
            }
        }
        Logger.d(TAG, "onFailed-> retryCount=" + mRetryCount + " / delay=" + mDelay);
    }

    /**
     * Takes the oldest mReportCount messages from the tail of the list. With 8 queued and a batch
     * size of 5, it copies indices 3 to 7. The copy gives the callback a fixed list even as new
     * messages are added at index 0.
     */
    private void batchSend() throws Exception {
        List<com.valravia.hubble.sdk.model.Message> sendingMessageList = new ArrayList<>();
        int listSize = messageList.size();
        int batchToServerMaxCount = mReportCount;
        try {
            if (listSize > batchToServerMaxCount) {
                sendingMessageList.addAll(messageList.subList(listSize - batchToServerMaxCount, listSize));
            } else {
                sendingMessageList.addAll(messageList);
            }
        } catch (Exception e) {
            // If slicing throws, the batch is emptied and isSending is cleared below, so sending
            // is not left blocked.
            sendingMessageList.clear();
            CrashReport.postCatchedException(e);
        }

        if (sendingMessageList.size() > 0) {
            Logger.d(TAG, "batchSend-> size=" + listSize + " / BATCH_TO_SERVER_MAX=" + batchToServerMaxCount);
            RequestManager.sendStatisticsData(sendingMessageList, new BatchSendCallback(sendingMessageList));
        } else {
            isSending = false;
        }
    }

    private synchronized void sendMessageByDatabase() throws Exception {
        MessageDao messageDao = getMessageDao();
        if (messageDao != null) {
            // Reloads every stored row. Entries equal to loaded rows are removed before all the
            // rows are appended at the tail, so the reloaded rows are the first to be batched.
            List<com.valravia.hubble.sdk.model.Message> list = messageDao.loadAll();
            if (list != null && list.size() > 0) {
                messageList.removeAll(list);
                messageList.addAll(list);
                // The forced send ignores the report mode, so a reload uploads whenever it is
                // called.
                sendMessageToServer(true);
                Logger.d(TAG, "sendMessageByDatabase-> size=" + messageList.size());
            }
        }
    }

    public void sendDBMessage() {
        if (mServiceHandler == null) return;
        Message message = mServiceHandler.obtainMessage();
        message.what = MESSAGE_TYPE_SEND_DATABASE_MESSAGE;
        mServiceHandler.sendMessage(message);
    }

    public void singleSend(HashMap<String, String> params) {
        if (mServiceHandler == null) return;
        Message message = mServiceHandler.obtainMessage();
        message.what = MESSAGE_TYPE_SEND_SINGLE_MESSAGE;
        message.obj = params;
        mServiceHandler.sendMessage(message);
    }

    /**
     * Sends straight to the network without touching the table. Storing the call with its params
     * is what lets the failure callback requeue them.
     */
    private void sendSingleMessage(HashMap<String, String> params) throws Exception {
        NetworkCall m = RequestManager.sendLiveDataMsg(params, singleCallBack);
        if (m != null) {
            realTimeDataMap.put(m.getHttpCall(), params);
        }
    }

    private NetworkCallback singleCallBack = new NetworkCallback() {
        @Override
        public void onFailure(Call call, NetworkException error) {
            // Recovers the params by call and requeues them as a PLAY event marked as a retry,
            // with the same video_info topic as the offline path.
            com.valravia.hubble.sdk.model.Message msg = paramsConvertMessage(EventType.PLAY.getType(), realTimeDataMap.remove(call));
            msg.setMRetry(1);
            HashMap<String, String> param = new HashMap<>();
            param.put("topic", "video_info");
            msg.setExtraParam(param);
            addMessage(msg);
        }

        @Override
        public void onResponse(Call call, NetworkResponse response) {
            if (response.isSuccessful()) {
                realTimeDataMap.remove(call);
            } else {
                // A non-2xx response goes through the same requeue path as a transport error.
                onFailure(call, new NetworkException(response));
            }
        }
    };

    public void setReportMode(String reportMode) {
        // valueOf throws when the string is not a ReportMode name.
        mReportMode = ReportMode.valueOf(reportMode);
    }

    public void startTimerTask() {
        if (mServiceHandler == null) {
            return;
        }
        // Removing any pending tick first keeps at most one timer message queued.
        mServiceHandler.removeMessages(MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE);
        intervalMsg = mServiceHandler.obtainMessage();
        intervalMsg.what = MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE;
        mServiceHandler.sendMessageDelayed(intervalMsg, mInterval);
    }

    public void stopTimerTask() {
        if (mServiceHandler == null) {
            return;
        }
        mServiceHandler.removeMessages(MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE);
    }

    /**
     * isDelay schedules the fetch 5 minutes ahead. needReport also queues a CLICK event carrying
     * msg, which is how fetch failures are reported through the normal queue.
     */
    private void fetchRemoteTs(boolean isDelay, boolean needReport, String msg) {
        if (mServiceHandler == null) {
            return;
        }
        Message message = mServiceHandler.obtainMessage();
        message.what = MESSAGE_TYPE_FETCH_REMOTE_TIMESTAMP;
        if (isDelay) {
            mServiceHandler.sendMessageDelayed(message, 300000);
        } else {
            mServiceHandler.sendMessage(message);
        }
        if (needReport) {
            com.valravia.hubble.sdk.model.Message m = new com.valravia.hubble.sdk.model.Message();
            m.setMTime(System.currentTimeMillis());
            m.setEventType(EventType.CLICK.getType());
            HashMap<String, String> param = new HashMap<>();
            param.put("event_id", "45932569");
            param.put("msg", msg);
            m.setParam(param);
            addMessage(m);
        }
    }

    private NetworkCallback fetchTsCallBack = new NetworkCallback() {

        @Override
        public void onFailure(Call call, NetworkException error) {
            // -1 marks a failed fetch. It lets sendAppStartEvent proceed while addMessageToList
            // skips the time correction, and the delayed refetch keeps trying.
            remoteTimestamp = -1;
            fetchRemoteTs(true, true, error != null ? error.getMessage() : "");
            // The app-start event and both config fetches run whatever the fetch outcome, so they
            // never wait on server time.
            sendAppStartEvent();
            fetchDeviceInfoSendConfig();
            fetchInstalledSendConfig();
        }

        @Override
        public void onResponse(Call call, NetworkResponse response) {
            if (response.isSuccessful()) {
                try {
                    TsModel model = GsonUtil.getGson().fromJson(response.getBodyString(), TsModel.class);
                    // A code of 0 is treated as success. Any other code, a parse error or a
                    // non-2xx status schedules a delayed refetch with a report event.
                    if (model.code == 0) {
                        remoteTimestamp = model.data.sysTime;
                        systemDrainTime = SystemClock.elapsedRealtime();
                    } else {
                        fetchRemoteTs(true, true, model.msg);
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                    fetchRemoteTs(true, true, e.getMessage());
                }
            } else {
                fetchRemoteTs(true, true, response.getStatusMessage());
            }
            sendAppStartEvent();
            fetchDeviceInfoSendConfig();
            fetchInstalledSendConfig();
        }
    };

    private void sendAppStartEvent() {
        // Sends nothing while the guard is set or before the first time fetch has finished; the
        // time callback calls this again once remoteTimestamp becomes nonzero.
        if (sendAppStartEvent.get() || remoteTimestamp == 0) {
            return;
        }
        com.valravia.hubble.sdk.model.Message msg = new com.valravia.hubble.sdk.model.Message();
        HashMap<String, String> param = new HashMap<>();
        param.put("event_id", "10000001");
        msg.setEventType(EventType.CLICK.getType());
        msg.setMTime(System.currentTimeMillis());
        msg.setParam(param);
        addMessage(msg);
        sendAppStartEvent.set(true);
    }

    private void fetchDeviceInfoSendConfig() {
        if (mServiceHandler == null) return;
        Message message = mServiceHandler.obtainMessage();
        message.what = MESSAGE_TYPE_FETCH_DEVICE_INFO_SEND_CONFIG;
        mServiceHandler.sendMessage(message);
    }

    private NetworkCallback fetchDeviceInfoSendConfigCB = new NetworkCallback() {
        @Override
        public void onFailure(Call call, NetworkException error) {
            // When the config fetch fails, device-info sending still runs with whatever config
            // values are already set.
            sendDeviceInfo();
        }

        @Override
        public void onResponse(Call call, NetworkResponse response) {
            if (response.isSuccessful()) {
                try {
                    DeviceInfoSendConfigModel model = GsonUtil.getGson().fromJson(response.getBodyString(), DeviceInfoSendConfigModel.class);
                    if (model.code == 0) {
                        // Interval is in seconds, as used by the * 1000 in sendDeviceInfo. Hours
                        // are compared against the local HOUR_OF_DAY, with beginHour inclusive and
                        // endHour exclusive.
                        HubbleConstants.DeviceInfoSendConfig.interval = model.data.interval;
                        HubbleConstants.DeviceInfoSendConfig.beginHour = model.data.beginHour;
                        HubbleConstants.DeviceInfoSendConfig.endHour = model.data.endHour;
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
            sendDeviceInfo();
        }
    };

    private void fetchInstalledSendConfig() {
        if (mServiceHandler == null) return;
        Message message = mServiceHandler.obtainMessage();
        message.what = MESSAGE_TYPE_FETCH_INSTALLED_SEND_CONFIG;
        mServiceHandler.sendMessage(message);
    }

    private NetworkCallback fetchInstalledSendConfigCB = new NetworkCallback() {
        @Override
        public void onFailure(Call call, NetworkException error) {
            // As with device info, a failed fetch still runs the installed-list check with the
            // current config.
            sendInstalledList();
        }

        @Override
        public void onResponse(Call call, NetworkResponse response) {
            if (response.isSuccessful()) {
                try {
                    InstalledSendConfigModel model = GsonUtil.getGson().fromJson(response.getBodyString(), InstalledSendConfigModel.class);
                    if (model.code == 0) {
                        HubbleConstants.InstalledSendConfig.interval = model.data.interval;
                        HubbleConstants.InstalledSendConfig.beginHour = model.data.beginHour;
                        HubbleConstants.InstalledSendConfig.endHour = model.data.endHour;
                    }
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }
            sendInstalledList();
        }
    };

    private MessageDao getMessageDao() {
        // Returns null whenever the session was never created or the database is closed, and
        // reports the case. Callers then skip persistence and keep the message in memory only.
        if (msgDaoSession == null || writableDatabase == null || !writableDatabase.isOpen()) {
            CrashReport.postCatchedException(new RuntimeException("db is closed"));
            return null;
        } else {
            return msgDaoSession.getMessageDao();
        }
    }

    /**
     * Dispatches each what code on the worker thread. Exceptions from handled messages are caught
     * and reported so the thread keeps running; Runnables sent with post bypass handleMessage and
     * this catch.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MESSAGE_TYPE_ADD_MESSAGE:
                        addMessageToList((com.valravia.hubble.sdk.model.Message) msg.obj);
                        break;
                    case MESSAGE_TYPE_SEND_MESSAGE:
                        sendMessageToServer(false);
                        break;
                    case MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE:
                        sendMessageToServer(true);
                        // A timer tick forces a send and then reschedules itself, so the cycle
                        // repeats until stopTimerTask removes the pending message.
                        intervalMsg = obtainMessage();
                        intervalMsg.what = MESSAGE_TYPE_TIMING_UPLOAD_MESSAGE;
                        mServiceHandler.sendMessageDelayed(intervalMsg, mInterval);
                        break;
                    case MESSAGE_TYPE_SEND_SINGLE_MESSAGE:
                        UploadService.this.sendSingleMessage((HashMap) msg.obj);
                        break;
                    case MESSAGE_TYPE_SEND_DATABASE_MESSAGE:
                        UploadService.this.sendMessageByDatabase();
                        break;
                    case MESSAGE_TYPE_FETCH_REMOTE_TIMESTAMP:
                        RequestManager.fetchRemoteTimestamp(UploadService.this, fetchTsCallBack);
                        break;
                    case MESSAGE_TYPE_FETCH_DEVICE_INFO_SEND_CONFIG:
                        RequestManager.fetchDeviceInfoSendConfig(UploadService.this, fetchDeviceInfoSendConfigCB);
                        break;
                    case MESSAGE_TYPE_FETCH_INSTALLED_SEND_CONFIG:
                        RequestManager.fetchInstalledSendConfig(UploadService.this, fetchInstalledSendConfigCB);
                        break;
                    case MESSAGE_TYPE_SEND_DEVICE_INFO:
                        sendDeviceInfo();
                        break;
                    case MESSAGE_TYPE_SEND_INSTALLED_LIST:
                        sendInstalledList();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
    }

    /**
     * Runs only while collection is enabled, the interval is positive and the current hour lies
     * within the configured window. Outside the window nothing is rescheduled, so the chain
     * resumes only when a config callback calls it again.
     */
    private void sendDeviceInfo() {
        Map<String, Object> deviceInfoMap = null;
        try {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (enableCollectUserData && HubbleConstants.DeviceInfoSendConfig.interval > 0
                    && hour >= HubbleConstants.DeviceInfoSendConfig.beginHour
                    && hour < HubbleConstants.DeviceInfoSendConfig.endHour) {
                // A pending follow-up means a chain is already running, so repeated triggers from
                // config callbacks do not start a second one.
                if (mServiceHandler != null && mServiceHandler.hasMessages(MESSAGE_TYPE_SEND_DEVICE_INFO))
                    return;

                long lastDeviceInfoSendTs = commonSp.getLastDeviceInfoSendTs();
                // Sends only after a full interval has passed since the stored last-send time; the
                // follow-up below is scheduled either way.
                if (System.currentTimeMillis() - lastDeviceInfoSendTs >= HubbleConstants.DeviceInfoSendConfig.interval * 1000) {
                    deviceInfoMap = FingerPrintManager.instance().getAllDeviceInfo();
                    GsonBuilder gson = new GsonBuilder();
                    gson.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
                    // The device map is serialized with a separate Gson instance, gzip-compressed
                    // by FileUtil, and carried as a custom param, not as the normal params map.
                    String allDeviceInfo = FileUtil.GzipCompress(gson.create().toJson(deviceInfoMap));
                    HashMap<String, String> param = new HashMap<>();
                    param.put("event_id", "49240363");
                    param.put("allDeviceInfo", allDeviceInfo);
                    com.valravia.hubble.sdk.model.Message msg = new com.valravia.hubble.sdk.model.Message();
                    msg.setMTime(System.currentTimeMillis());
                    msg.setMCustomParam(GsonUtil.getGson().toJson(param));
                    addMessage(msg);
                    lastDeviceInfoSendTs = System.currentTimeMillis();
                    commonSp.saveLastDeviceInfoSendTs(lastDeviceInfoSendTs);
                }
                if (mServiceHandler == null) return;
                Message message = mServiceHandler.obtainMessage();
                message.what = MESSAGE_TYPE_SEND_DEVICE_INFO;
                // Schedules the next check for when the interval ends. For example, with a 3600 s
                // interval and a last send 1,000,000 ms ago, the delay is 3,600,000 - 1,000,000 =
                // 2,600,000 ms; right after a send it is about the full interval.
                mServiceHandler.sendMessageDelayed(message, HubbleConstants.DeviceInfoSendConfig.interval * 1000 - (System.currentTimeMillis() - lastDeviceInfoSendTs));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any Throwable is handed to the device-info exception handler along with the map
            // collected so far, which may still be null.
            DeviceInfoExceptionHandler.report(deviceInfoMap, throwable);
        }
    }

    /**
     * Mirrors sendDeviceInfo for the installed-app list, with its own config, stored timestamp and
     * what code.
     */
    private void sendInstalledList() {
        try {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (enableCollectUserData && HubbleConstants.InstalledSendConfig.interval > 0
                    && hour >= HubbleConstants.InstalledSendConfig.beginHour
                    && hour < HubbleConstants.InstalledSendConfig.endHour) {
                // A pending follow-up means this chain is already scheduled.
                if (mServiceHandler != null && mServiceHandler.hasMessages(MESSAGE_TYPE_SEND_INSTALLED_LIST))
                    return;

                long lastInstalledListSendTs = commonSp.getLastInstalledListSendTs();
                if (System.currentTimeMillis() - lastInstalledListSendTs >= HubbleConstants.InstalledSendConfig.interval * 1000) {
                    Map<String, Object> installAppList = FingerPrintManager.instance().getInstalledAppList();
                    GsonBuilder gson = new GsonBuilder();
                    gson.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
                    String allInstalledList = FileUtil.GzipCompress(gson.create().toJson(installAppList));
                    HashMap<String, String> param = new HashMap<>();
                    param.put("event_id", "49252851");
                    param.put("installedList", allInstalledList);
                    com.valravia.hubble.sdk.model.Message msg = new com.valravia.hubble.sdk.model.Message();
                    msg.setMTime(System.currentTimeMillis());
                    msg.setMCustomParam(GsonUtil.getGson().toJson(param));
                    addMessage(msg);
                    lastInstalledListSendTs = System.currentTimeMillis();
                    commonSp.saveLastInstalledListSendTs(lastInstalledListSendTs);
                }
                if (mServiceHandler == null) return;
                Message message = mServiceHandler.obtainMessage();
                message.what = MESSAGE_TYPE_SEND_INSTALLED_LIST;
                // Follow-up delay is the remaining part of the configured interval, counted from
                // the stored last-send time.
                mServiceHandler.sendMessageDelayed(message, HubbleConstants.InstalledSendConfig.interval * 1000 - (System.currentTimeMillis() - lastInstalledListSendTs));
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    private void initDatabase() {
        // Opens the hubble_db file through the custom open helper. Any failure is reported and
        // leaves both fields null, so getMessageDao keeps returning null.
        SQLiteOpenHelper helper = new HubbleDatabaseOpenHelper(this, "hubble_db", null);
        try {
            writableDatabase = helper.getWritableDatabase();
            msgDaoSession = new DaoMaster(writableDatabase).newSession();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            CrashReport.postCatchedException(throwable);
        }
    }
}
