/*
 * Holds the shared state of one live-room session and drives how the session starts: a network
 * check, a quick enter-room HTTP request that returns room, user and master-login data, then a
 * room-server WebSocket login, each run as an item of an LPSDKTaskQueue. Task items write their
 * results into this object's fields (masterLoginModel, mRoomInfo, mRoomToken, mCurrentUser,
 * mRoomLoginModel), and later items read them, as do the lazily created servers, view models and
 * AV manager. So setUser must run first and the items must run in queue order. Room-server
 * failures and a 30-second connection poll feed an auto-reconnect queue, and a successful room
 * login may switch between the room and its parent room. Step codes go to the statistics manager
 * and to an emitter-backed observable, and onDestroy or switchRoom release the per-room objects.
 */
package com.zenberix.livecore.context;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.baijiahulian.common.cache.sp.SharePreferenceUtil;
import com.valravia.hubble.sdk.HubbleStatisticsSDK;
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import lib.websocket.client.core.WebSocketClient;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPFeatureConfig;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.launch.LPRoomInfo;
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy;
import com.zenberix.livecore.manager.GTLPHubbleManager;
import com.zenberix.livecore.manager.HKLPHubbleManager;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.manager.LPNotificationManager;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.chatresponse.LPResChatLoginModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginModel;
import com.zenberix.livecore.network.LPChatServer;
import com.zenberix.livecore.network.LPRoomServer;
import com.zenberix.livecore.network.LPWebServer;
import com.zenberix.livecore.network.ZenberixDNS;
import com.zenberix.livecore.utils.LPFileLog;
import com.zenberix.livecore.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPLogger;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.livecore.utils.LPTimeUtil;
import com.zenberix.livecore.utils.PackageUtils;
import com.zenberix.livecore.utils.UAUtil;
import com.zenberix.livecore.viewmodels.impl.LPDebugViewModel;
import com.zenberix.livecore.viewmodels.impl.LPGlobalViewModel;
import com.zenberix.livecore.viewmodels.impl.LPMediaViewModel;
import com.zenberix.livecore.wrapper.LPAVManager;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.impl.LPAVManagerImpl;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;
import com.zenberix.livecore.wrapper.model.LPRSReportParams;
import com.zenberix.log.ZenbeRixFileLogger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LPSDKContextImpl implements LPSDKContext {

    /**
     * Set to the same enter-room response as roomNative in processRoomEnterFromHttpServer. The
     * room-switch logic reads both the room data and the parent-room data from it through
     * getEnterRoomConfig.
     */
    private LPEnterRoomNative mEnterRoomResult;
    private LPEnterRoomNative roomNative;

    private Context context;
    private LPConstants.LPDeployType deployType;
    private LPSignalUserLoginModel mCurrentUser;
    private LPUserModel mTeacherUser;
    private String mRoomToken;
    private String partnerId;
    private String session;
    /**
     * Regenerated each time TaskItemRoomServer connects, so room-server status reports can be
     * grouped per connection attempt.
     */
    private String rsIndex;
    private String version;
    private LPRoomInfo mRoomInfo; //房间信息
    private OnLiveRoomListener errorListener;
    private LPMediaModel mediaInfo;
    private LPRoomServer mRoomServer;
    private LPChatServer chatServer;
    private LPAVManager avManager;
    /**
     * Set only by resetSession. The session field itself is also overwritten on every successful
     * room-server login.
     */
    private boolean hasRestSession = false;
    private LPMediaViewModel mediaViewModel;
    private LPGlobalViewModel globalViewModel;
    private LPDebugViewModel debugViewModel;
    private LPLaunchListener lpLaunchListener;
    private LPHubbleManager hubbleManager;
    private LPNotificationManager mNotificationManager;
    private boolean isCommentAvailable = true;
    private String mEnterRoomSign;
    /**
     * Computed once in the constructor from the creation time by LPTimeUtil.fromIndex. It is sent
     * as the play index in step, first-frame and room-server status reports, so every report from
     * this context carries the same value.
     */
    private String reportIndex = "";
    /**
     * Set to true when the quick enter-room response lists at least one active user.
     * firstFrameReport turns the next "61" step into "71" once and then clears the flag.
     */
    private boolean streamingFromQuickInfo = false;
    private boolean isBackground;
    /**
     * Counts room switches triggered by switchClassV2 during room-server login. Switching stops
     * once the count reaches 3, and any login reply with a nonzero code resets it to 0.
     */
    private int switchLimit = 0;//房间切换次数限制量
    /**
     * Compared with enterRoomType from the enter-room response, and sent as the room mark by
     * TaskItemGetMasterInfo. CHILD_ROOM_MARK is sent instead while isParentRoom is true.
     */
    private static final String PARENT_ROOM_MARK = "1";
    private static final String CHILD_ROOM_MARK = "2";

    private Disposable disposableOfGlobalNetStatus;//网络监听的Disposable
    private Disposable disposableOfVideoSizeChange;//第一帧

    private Disposable subscriptionOfRoomServerFailure;//roomserver错误订阅
    private Disposable subscriptionOfRoomServerErrorInfo;//roomserver错误log订阅
    private Disposable subscriptionOfRoomServerStateChange;//roomserver状态订阅

    private LPSDKTaskQueue initiateTaskQueue;
    /**
     * Set by createRoomTaskQueue and by an in-login room switch. The next successful room-server
     * login consumes it to initialize the AV manager for the new room. On the initial launch path
     * it stays false, because the quick enter task initializes AV itself.
     */
    private boolean isSwitchRoomConnectionTask = false;//是否在切换房间中

    /**
     * Recomputed in TaskItemRoomServer.run. It is true when the enter-room response has no parent
     * room info, or when the current room id differs from the id in roomInfo.
     */
    private boolean isParentRoom = false;//当前房间是否是父房间

    /**
     * Filled by the quick enter task or by TaskItemGetMasterInfo. Room-server and chat-server
     * tasks read their URLs and proxy lists from it, so it must be set before they run.
     */
    private LPLoginModel masterLoginModel;
    private LPResRoomLoginModel mRoomLoginModel;
    private LPResChatLoginModel mChatLoginModel;

    private PublishSubject<Integer> reLoginPublishSubject;
    private PublishSubject<LPVideoSizeModel> videoSizeChangePublishSubject;

    private LPEnterRoomNative.LPPartnerConfig lpPartnerConfig;
    private LPChatExtension extension;
    private LPGroupMapModel groupMap;
    private Disposable subscriptionOfPauseTimer;
    /**
     * Created on the first auto-reconnect and reused after that. It only ever holds room-server
     * login items.
     */
    private LPSDKTaskQueue reconnectQueue;
    private LPIpAddress lpIpAddressMS;
    private Observable<String> lpLaunchStepsObservable;
    /**
     * Captured when lpLaunchStepsObservable is subscribed. Only the most recent subscriber's
     * emitter is kept, and step codes are dropped before any subscription and after onDestroy
     * nulls it.
     */
    private ObservableEmitter<String> lpLaunchStepsEmitter;

    /**
     * Handle of the 30-second room-server poll. startRsCheck uses it to avoid starting a second
     * poll while one is running.
     */
    private Disposable disposeOfCheckRsConnectState;

    public LPSDKContextImpl(Context context, LPConstants.LPDeployType deployType) {
        this.context = context;
        this.deployType = deployType;

        reportIndex = LPTimeUtil.fromIndex(new Date());

        if (null == lpLaunchStepsObservable) {
            // Observable.create runs the lambda once per subscriber. Storing the emitter lets
            // firstFrameReport push step codes into the stream from outside.
            lpLaunchStepsObservable = Observable.create(new ObservableOnSubscribe<String>() {
                @Override public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    lpLaunchStepsEmitter = emitter;
                }
            });
        }
    }

    @Override public void notifyFirstFrame() {
        startRsCheck();
    }

    /**
     * Polls the room-server socket state every 30 seconds, with the first check 30 seconds after
     * the start: started at t=0, it checks at 30 s, 60 s and so on. Calls made while a poll is
     * still active are ignored. It is started by the first-frame notification and by every
     * room-server login task, and it is stopped by onDestroy and switchRoom.
     */
    private void startRsCheck() {
        LPFileLog.d(LPSDKContextImpl.class, "start rs check");

        if (disposeOfCheckRsConnectState == null || disposeOfCheckRsConnectState.isDisposed()) {
            disposeOfCheckRsConnectState = Observable.interval(30, 30, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override public void accept(Long l) throws Exception {
                            LPFileLog.d(LPSDKContextImpl.class, "rs check interval");

                            // Every tick with the socket not Connected reports error -11 again, so
                            // a lasting outage produces one error every 30 seconds.
                            if (getRoomServer().getWSConnectionState() != WebSocketClient.State.Connected) {
                                LPFileLog.d(LPSDKContextImpl.class, "rs check failed...");
                                Log.e("reconnectTask", "rs check failed...");
                                getRoomListener().onError(
                                        new LPError(-11L, "服务已断开，请确认网络连接，并尝试重连"));

                                // Only the mentoring and interactive templates reconnect from the
                                // poll. For the standard template, reconnection is driven by the
                                // failure subject wired in getRoomServer.
                                if (LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.MENTORING ||
                                        LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.INTERACTIVE) {
                                    autoReconnectRS();
                                }
                            } else {
                                LPFileLog.d(LPSDKContextImpl.class, "rs check state : connected");
                            }
                        }
                    });
        }
    }

    /**
     * Runs a single room-server login item through a dedicated queue. The first call builds the
     * queue and starts it. Later calls restart the queue only when it is not already Started,
     * which keeps concurrent reconnect attempts from overlapping.
     */
    private void autoReconnectRS() {
        if (reconnectQueue == null) {
            reconnectQueue = new LPSDKTaskQueue(new
                    LPSDKTaskQueue.LPTaskQueueListener() {
                        @Override
                        public void onTaskQueueShouldStart(LPSDKTaskQueue queue) {

                        }

                        @Override
                        public boolean areYouNeedPauseTheTaskQueue(final LPSDKTaskQueue queue, LPSDKTaskQueue.TaskItem taskItem) {
                            // A failed login pauses the queue and restarts it one second later. So
                            // a room server that keeps refusing is retried about once per second
                            // until an attempt succeeds or the queue is stopped.
                            if (taskItem.getError() != null) {
                                subscriptionOfPauseTimer =
                                        Observable.timer(1, TimeUnit.SECONDS)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer<Long>() {
                                                    @Override
                                                    public void accept(Long aLong) throws Exception {
                                                        LPRxUtils.dispose(subscriptionOfPauseTimer);
                                                        queue.restart();
                                                    }
                                                });
                                return true;
                            }

                            return false;
                        }

                        @Override
                        public void onItemStart(LPSDKTaskQueue queue, LPSDKTaskQueue.TaskItem taskItem) {

                        }

                        @Override
                        public void onTaskQueueFinished(LPSDKTaskQueue queue) {
                            // Stopping the finished queue leaves it in a non-Started state, so the
                            // next autoReconnectRS call can restart it.
                            queue.stop();
                        }
                    });
            reconnectQueue.addTaskItem(new TaskItemRoomServer(null));
            reconnectQueue.start();
        } else {
            if (reconnectQueue.getState() != LPSDKTaskQueue.TaskQueueState.Started) {
                // Re-adds the login item only if the queue has no items left, so a restart never
                // runs two login items.
                if (reconnectQueue.getTaskCount() == 0) {
                    reconnectQueue.addTaskItem(new TaskItemRoomServer(null));
                }
                reconnectQueue.restart();
            }
        }
        Log.e("reconnectTask", "reconnecting RS...");
    }

    @Override
    public LPSDKTaskQueue createInitialTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {

        //    1.检测网络
        //    2.获取课程信息
        //    3.登录教室服务器

        initiateTaskQueue = new LPSDKTaskQueue(listener);
        initiateTaskQueue.addTaskItem(new TaskItemNetCheck(null));
        initiateTaskQueue.addTaskItem(new TaskItemRoomQuickEnter(null));
        initiateTaskQueue.addTaskItem(new TaskItemRoomServer(null));

        return initiateTaskQueue;
    }

    @Override
    public LPSDKTaskQueue createRoomTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {
        isSwitchRoomConnectionTask = true;
        LPSDKTaskQueue queue = new LPSDKTaskQueue(listener);
        queue.addTaskItem(new TaskItemGetMasterInfo(null));
        queue.addTaskItem(new TaskItemRoomServer(null));
        initiateTaskQueue = queue;
        return initiateTaskQueue;
    }

    @Override
    public LPSDKTaskQueue createChatTaskQueue(LPSDKTaskQueue.LPTaskQueueListener listener) {
        LPSDKTaskQueue queue = new LPSDKTaskQueue(listener);
        queue.addTaskItem(new TaskItemChatServer(null));
        return queue;
    }

    @Override
    public String getAppVersion() {
        return PackageUtils.getVersionName(context);
    }

    @Override
    public LPSignalUserLoginModel getCurrentUser() {
        return mCurrentUser;
    }

    @Override
    public LPAVManager getAVManager() {
        if (avManager == null){
            avManager = new LPAVManagerImpl(this);
        }
        return avManager;
    }

    @Override
    public LPConstants.LPDeployType getDeployType() {
        return deployType;
    }

    @Override
    public String getDeviceBrand() {
        return Build.BRAND;
    }

    @Override
    public LPEnterRoomNative getEnterRoomConfig() {
        return mEnterRoomResult;
    }

    @Override
    public List<LPExpressionModel> getExpressions() {
        // Returns null before the enter-room response has been processed.
        if (lpPartnerConfig == null)
            return null;
        return lpPartnerConfig.expressions;
    }

    @Override
    public LPFeatureConfig getFeatureConfig() {
        return mEnterRoomResult.featureConfig;
    }

    @Override
    public LPHubbleManager getHubbleManager() {

        if (null == hubbleManager) {

            if (getRoomListener().isGsx()) {
                hubbleManager = new HKLPHubbleManager(context, this);
            } else {
                hubbleManager = new GTLPHubbleManager(context, this);
            }

            hubbleManager.enterRoomPayloadPut("time_page_open", String.valueOf(System.currentTimeMillis()));
        }
        return hubbleManager;
    }

    @Override
    public Observable<String> getLpLaunchStepObservable() {
        return lpLaunchStepsObservable;
    }

    @Override
    public LPLoginModel getMasterInfo() {
        return masterLoginModel;
    }

    @Override
    public LPMediaModel getMediaInfo() {
        if (mediaInfo == null) {
            mediaInfo = new LPMediaModel();
        }
        return mediaInfo;
    }

    @Override
    public LPEnterRoomNative getNativeInfo() {
        return this.roomNative;
    }

    @Override
    public LPNotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            synchronized (LPSDKContextImpl.class) {
                if (mNotificationManager == null) {
                    mNotificationManager = new LPNotificationManager(context.getApplicationContext());
                }
                mNotificationManager.start();
            }
        }
        return mNotificationManager;
    }

    @Override
    public String getPartnerId() {
        return partnerId;
    }

    @Override
    public LPConstants.LPUserType getRole() {
        return getCurrentUser().type;
    }

    @Override public String getRoomId() {
        // Returns an empty string until room info is set by setRoomInfo or by the enter-room
        // response.
        if (mRoomInfo != null) {
            return String.valueOf(mRoomInfo.roomId);
        } else {
            return "";
        }
    }

    @Override public LPRoomInfo getRoomInfo() {
        return mRoomInfo;
    }

    @Override
    public OnLiveRoomListener getRoomListener() {
        if (errorListener == null) {
            errorListener = new OnLiveRoomListener() {
                @Override
                public void onError(LPError error) {
                    Log.e("LiveRoomError", "code:" + error.getCode() + " message:" + error.getMessage());
                }

                @Override
                public void onRoomConnectStateChange(LPConstants.RoomConnectState roomConnectState) {

                }

                @Override
                public void iframeReport(String message) {

                }

                @Override
                public void onPlayLag(int lagTime) {

                }

                @Override
                public void onAudioRecordByteBuffer(ByteBuffer playBuffer) {

                }

                @Override
                public void onAudioRecordByteBuffer(ByteBuffer playBuffer, int bufferSizeInBytes) {

                }

                @Override
                public boolean isGsx() {
                    return false;
                }

                @Override
                public String getSession() {
                    return "";
                }

                @Override
                public String getLessonId() {
                    return "";
                }

                @Override
                public List<LPExpressionModel> getEmoji() {
                    return null;
                }

                @Override
                public int getSendForbidTime() {
                    return 0;
                }

                @Override
                public String getCPUUsage() {
                    return "-1";
                }

                @Override
                public String getCPUUsageApp() {
                    return "-1";
                }

                @Override
                public String getCPUUsageSys() {
                    return "-1";
                }

                @Override
                public String getMemoryInfo() {
                    return "-1";
                }
            };
        }
        return errorListener;
    }

    @Override
    public String getRoomToken() {
        return mRoomToken;
    }

    public String getSession() {
        return session;
    }

    @Override public boolean getStreamingFromQuickInfo() {
        return streamingFromQuickInfo;
    }

    @Override
    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getSystemModel() {
        return Build.MODEL;
    }

    @Override
    public LPUserModel getTeacherUser() {
        return mTeacherUser;
    }

    @Override public Context getContext() {
        return context;
    }

    @Override public String getPlayIndex() {
        return reportIndex;
    }

    @Override public LPDebugViewModel getDebugVM() {
        if (debugViewModel == null) {
            debugViewModel = new LPDebugViewModel(this);
        }

        return debugViewModel;
    }

    @Override
    public String getVersion() {
        if (TextUtils.isEmpty(version)) {
            try {
                version =
                        context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                                .metaData.getString("BJHLWZZBLivePlayerCoreVersion");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Replaces an empty or "0" user number with a generated one that is cached in shared
     * preferences for 24 hours. Within that window every call returns the same stored number.
     * After the window, a new number is generated and stored together with the current time.
     */
    private String checkUserNumber(String number) {
        if (TextUtils.isEmpty(number) || number.equals("0")) {
            long currentTime = System.currentTimeMillis();
            SharePreferenceUtil sharePreferenceUtil =
                    new SharePreferenceUtil(context, "liveplayer_sp_usernumber");
            long timeStamp = sharePreferenceUtil.getLongValue("timeStamp", 0);
            String userNumber = sharePreferenceUtil.getStringValue("userNumber", "");
            // Window check: with a stored timeStamp of 1000 and a current time of 1000 + 3,600,000
            // (one hour later), the difference is below 86,400,000 ms, so the stored number is
            // returned. A timeStamp of 0 means nothing is stored yet.
            if (currentTime - timeStamp < 24 * 60 * 60 * 1000 && timeStamp != 0) {
                return userNumber;
            }
            // Generation: for a current time of 5000 ms, a = 500000, and adding a random value
            // from 0 to 99 gives for example "500042". The number's trailing two digits are the
            // random part.
            long a = currentTime * 100;
            String b = String.valueOf(a + new Random().nextInt(100));
            sharePreferenceUtil.putLong("timeStamp", currentTime);
            sharePreferenceUtil.putString("userNumber", b);
            return b;
        }
        return number;
    }

    /**
     * Applies the quick enter-room response to this context: it stores the response, pushes the
     * partner config to the player, parses the config, chooses the room and token, and completes
     * the current user's avatar, number and group.
     */
    private void processRoomEnterFromHttpServer(LPEnterRoomNative enterRoomResult) {

        roomNative = enterRoomResult;
        // The partner config is serialized and reparsed as a JSONObject for
        // LivePlayer.setParameter. A parse failure only logs, and the player is then left without
        // these parameters.
        String webServerPaint = enterRoomResult.partnerConfig.toString();
        Log.i("LPEnterRoomNative", "webServerPaint:" + "response" + webServerPaint);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(webServerPaint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            LivePlayer.setParameter(jsonObject);
        }
        Class<LPEnterRoomNative.LPPartnerConfig> configClass = LPEnterRoomNative.LPPartnerConfig.class;
        lpPartnerConfig = LPJsonUtils.parseJsonObject(enterRoomResult.partnerConfig, configClass);
        // The expressions list parsed from the config is always replaced by the room listener's
        // emoji. With the default listener it becomes null.
        lpPartnerConfig.expressions = getRoomListener().getEmoji();

        mEnterRoomResult = enterRoomResult;
        // When the response marks a parent room and carries parent data, the session uses the
        // parent room and the parent user's token. Otherwise it uses the response's own room and
        // token.
        if (enterRoomResult.enterRoomType.equals(PARENT_ROOM_MARK) && enterRoomResult.parentRoomInfo != null) {
            mRoomInfo = enterRoomResult.parentRoomInfo.parentRoomInfo;
            mRoomToken = enterRoomResult.parentRoomInfo.enterRoomParentUser.token;
        } else {
            mRoomInfo = enterRoomResult.roomInfo;
            mRoomToken = enterRoomResult.token;
        }
        partnerId = enterRoomResult.partnerId;
        mCurrentUser.avatar = enterRoomResult.userData.avatar;
        String userNumber = checkUserNumber(enterRoomResult.userData.number);
        mCurrentUser.number = userNumber;
        int groupId = 0;
        // There is no parent room info when the current room is itself the parent, so the
        // exception is swallowed and groupId stays 0.
        try {
            groupId = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.groupId;
        } catch (Exception e) {
            //当前房间为parent 无法获取到enterRoomConfig().parentRoomInfo中groupId
        }
        mCurrentUser.groupId = groupId;

        // A message-server address object is created only when the partner config has an ms entry
        // with a non-empty wssIp. Only its url is copied.
        if (lpPartnerConfig != null && lpPartnerConfig.ms != null && !TextUtils.isEmpty(lpPartnerConfig.ms.wssIp)) {
            lpIpAddressMS = new LPIpAddress();
            lpIpAddressMS.url = lpPartnerConfig.ms.url;
        }
    }

    @Override public LPChatServer getChatServer() {
        if (chatServer == null) {
            chatServer = new LPChatServer(context.getApplicationContext());
        }
        return chatServer;
    }

    @Override public LPRoomServer getRoomServer() {
        // Created once per room. The three subscriptions below are wired only at creation, and
        // onDestroy, switchRoom and the in-login switch null the server, so the next call wires a
        // new server.
        if (mRoomServer == null) {
            mRoomServer = new LPRoomServer(context.getApplicationContext());
            // Every failure of the standard template reports error -11 to the room listener.
            // Auto-reconnect follows only while the global view model reports the network as
            // connected, so failures while offline do not start reconnect attempts.
            subscriptionOfRoomServerFailure = mRoomServer.getSubjectOfFailure()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<String>() {
                        @Override
                        public void accept(String s) {
                            if (LiveSDK.getTemplateType() == LPConstants.ClassTemplateType.STANDARD) {
                                getRoomListener().onError(new LPError(-11L, "服务已断开，请确认网络连接，并尝试重连"));
                            }
                        }
                    })
                    .filter(new Predicate<String>() {
                        @Override
                        public boolean test(String s) {
                            return getGlobalVM().isNetworkConnected();
                        }
                    })
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) {
                            autoReconnectRS();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });

            subscriptionOfRoomServerStateChange = mRoomServer.getSubjectOfRoomStateChange()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<LPConstants.RoomConnectState>() {
                        @Override
                        public void accept(LPConstants.RoomConnectState state) {
                            // Reaching CONNECT_SUCCESS is reported as room-server status "2"
                            // before the state is forwarded to the room listener.
                            if (state == LPConstants.RoomConnectState.CONNECT_SUCCESS) {
                                onRSConnectStatusReport("2", "");
                            }
                            getRoomListener().onRoomConnectStateChange(state);
                            String stateStr = String.valueOf(state);
                            LPFileLog.d(LPSDKContextImpl.class, "current state : " + stateStr);
                        }
                    });

            subscriptionOfRoomServerErrorInfo = mRoomServer.getSubjectOfRoomErrorInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            getHubbleManager().onRSErrorReport(s, "5327028541679616", "onFailure", ZenberixDNS.getInstance().getDnsAddress());
                            onRSConnectStatusReport("5", s);
                        }
                    });
        }
        return mRoomServer;
    }

    @Override
    public synchronized LPGlobalViewModel getGlobalVM() {
        if (globalViewModel == null) {
            globalViewModel = new LPGlobalViewModel(this);
        }
        return globalViewModel;
    }


    @Override public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return lpPartnerConfig;
    }

    @Override public void changeChatExtension(LPChatExtension ex) {
        extension = ex;
    }

    @Override public LPChatExtension getChatExtension() {
        return extension;
    }

    public void changeGroupMap(LPGroupMapModel mapModel) {
        groupMap = mapModel;
    }

    @Override public LPGroupMapModel getGroupMap() {
        return groupMap;
    }

    @Override public LPResChatLoginModel getChatLoginModel() {
        if (mChatLoginModel == null) {
            mChatLoginModel = new LPResChatLoginModel();
        }
        return mChatLoginModel;
    }

    @Override public String[] getShortcutReply() {
        return lpPartnerConfig != null ? lpPartnerConfig.shortcutRreply : null;
    }

    @Override public PublishSubject<Integer> getReLoginPublishSubject() {
        if (reLoginPublishSubject == null) {
            reLoginPublishSubject = PublishSubject.create();
        }
        return reLoginPublishSubject;
    }

    /**
     * Relays first-frame video size events from whichever player is current, so subscribers
     * survive an AV manager being replaced.
     */
    PublishSubject<LPVideoSizeModel> getVideoSizeChangePublishSubject() {
        if (videoSizeChangePublishSubject == null) {
            videoSizeChangePublishSubject = PublishSubject.create();
        }
        return videoSizeChangePublishSubject;
    }

    @Override public LPWebServer getWebServer() {
        // Passes the hubbleManager field as it stands at the time of the call, rather than going
        // through getHubbleManager.
        return LPWebServer.getInstance().init(context.getApplicationContext(), deployType, getVersion(), hubbleManager);
    }

    @Override public LPMediaViewModel getMediaVM() {
        if (mediaViewModel == null) {
            mediaViewModel = new LPMediaViewModel(this);
        }
        return mediaViewModel;
    }

    @Override public String getXStreamServerAddress() {
        //房间ip
        if (isParentRoom) {
            if (mEnterRoomResult.parentRoomInfo != null) {
                return mEnterRoomResult.parentRoomInfo.parentRoomInfo.xmpp;
            }
        }
        return mEnterRoomResult.roomInfo.xmpp;
    }

    @Override public LPResRoomLoginModel getRoomLoginModel() {
        if (mRoomLoginModel == null) {
            mRoomLoginModel = new LPResRoomLoginModel();
        }
        return mRoomLoginModel;
    }

    @Override public boolean isCommentAvailable() {
        return isCommentAvailable;
    }

    @Override public void onStepEvent() {
        // Collects the link type, the ls value of the report info and, for the AV_SDK engine, the
        // video codec of the teacher's media. Any failure along the way leaves the defaults (empty
        // ls, null link type, codec 0), and the finally block always sends the step report.
        String ls = "";
        LPConstants.LPLinkType lpLinkType = null;
        int useVcoedc = 0;
        try {
            if (avManager != null && avManager.getPlayer() != null) {
                lpLinkType = avManager.getPlayer().getLinkType();
                ls = avManager.getPlayer().getReportInfo().ls;
            }
            if (getRoomInfo().roomEngineType == LPPlayerType.AV_SDK) {
                // The teacher's user id must parse as an integer; otherwise the exception skips
                // the codec lookup.
                int teacherId = Integer.parseInt(getTeacherUser().userId);
                LPMediaModel teacherMediaModel = null;
                if (avManager.getPlayer() != null)
                    teacherMediaModel = avManager.getPlayer().getChmUserMediaModel().get(teacherId);
                if (teacherMediaModel != null)
                    useVcoedc = teacherMediaModel.getVideoCodec().getLPVideoCodec();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            getHubbleManager().onStepEvent(reportIndex, ls, lpLinkType, String.valueOf(useVcoedc));
        }
    }

    @Override public void onFirstFrameEvent(String stepCode) {
        // The step code is always reported first. When step "51" arrives while the app is in the
        // background, the launch proxy records "firstFrame" and step "61" is reported as well.
        // updateBGState handles the case where the app goes to the background after that step.
        firstFrameReport(stepCode);
        if (!TextUtils.isEmpty(stepCode)) {
            if (stepCode.equals("51")) {
                if (isBackground) {
                    LaunchQueueExecuteProxy.getInstance().execute("firstFrame");
                    firstFrameReport("61");
                }
            }
        }
    }

    private void firstFrameReport(String stepCode) {
        // A "61" report that follows a quick enter with active users is sent as "71" instead, and
        // only once, because the flag is cleared here.
        if ("61".equals(stepCode)) {
            if (streamingFromQuickInfo) {
                streamingFromQuickInfo = false;
                stepCode = "71";
            }
        }
        LPConstants.LPLinkType lpLinkType = null;
        String teacherUrls = "";
        try {
            String teacherId;
            if (getTeacherUser() != null) teacherId = getTeacherUser().userId;
            else teacherId = "";
            LPAVMediaModel teacherMediaModel = null;
            // With no teacher, teacherId is "" and parseInt throws. The catch then lets the report
            // go out with empty teacher URLs and a null link type. A missing player also lands in
            // the catch.
            if (avManager != null)
                teacherMediaModel = avManager.getPlayer().getChmUserStream().get(Integer.parseInt(teacherId));
            if (teacherMediaModel != null) {
                lpLinkType = teacherMediaModel.userLinkType;
                LPIpAddress ipAddress = new LPIpAddress(teacherMediaModel.userIpAddr, teacherMediaModel.userPort);
                teacherUrls = ipAddress.getAll();
            }
        } catch (Exception e) {
            // report without the teacher's address
        } finally {
            // Runs even when the teacher lookup fails. Every step code is sent to the statistics
            // manager, pushed to the launch-step emitter if one is subscribed, and logged with a
            // timestamp.
            getHubbleManager().onFirstFrameEvent(stepCode, reportIndex, teacherUrls, lpLinkType);

            if (null != lpLaunchStepsEmitter)
                lpLaunchStepsEmitter.onNext(stepCode);

            LPLogger.e("_hub", stepCode + " " + System.currentTimeMillis());
        }
    }

    @Override
    public void onRSConnectStatusReport(String status, String info) {
        LPRSReportParams rsReportParams = new LPRSReportParams();
        rsReportParams.linkType = LPConstants.LPLinkType.UDP;
        rsReportParams.failureInfo = info;
        if (null == avManager || avManager.getPlayer() == null) {
            rsReportParams.ls = "";
        } else {
            rsReportParams.ls = avManager.getPlayer().getReportInfo().ls;
        }
        rsReportParams.playIndex = getPlayIndex();
        rsReportParams.roomEngineType = "1";
        rsReportParams.videoCodecType = "0";
        rsReportParams.netStatus = UAUtil.getUserAgent(getContext());
        rsReportParams.rsConnStatus = status;
        rsReportParams.rsAddress = masterLoginModel == null ? "" : masterLoginModel.roomServer.url;
        rsReportParams.ip = ZenberixDNS.getInstance().getDnsAddress();
        rsReportParams.rsIndex = rsIndex;
        getHubbleManager().onRSConnectStatusReport(rsReportParams);
    }

    @Override
    public boolean hasRestSession() {
        return hasRestSession;
    }

    @Override
    public boolean isParentRoom() {
        return isParentRoom;
    }

    @Override public void onDestroy() {
        // Releases everything this context created. Logs are uploaded first, then the poll and the
        // retry timer are stopped so they cannot act on objects being torn down. After that come
        // the queues, the view models, the servers, the AV manager and the managers.
        LPFileLog.d(LPSDKContextImpl.class, "onDestroy");

        //提交日志
        ZenbeRixFileLogger.getInstance().checkAndUpload();

        LPRxUtils.unSubscribe(disposeOfCheckRsConnectState);

        LPRxUtils.dispose(subscriptionOfPauseTimer);
        // A queue still in the Initial state has never started, so it is not stopped.
        if (initiateTaskQueue != null && initiateTaskQueue.getState() != LPSDKTaskQueue.TaskQueueState.Initial)
            initiateTaskQueue.stop();

        if (reconnectQueue != null)
            reconnectQueue.stop();

        if (mediaViewModel != null) {
            mediaViewModel.stop();
            mediaViewModel = null;
        }
        if (mRoomServer != null) {
            // The "6" report is sent before release, while masterLoginModel still provides the
            // room-server address; it is nulled further down.
            onRSConnectStatusReport("6", "");
            mRoomServer.release();
            mRoomServer = null;
        }

        LPRxUtils.unSubscribe(subscriptionOfRoomServerFailure);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerStateChange);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerErrorInfo);
        LPRxUtils.unSubscribe(disposableOfVideoSizeChange);
        LPRxUtils.unSubscribe(disposableOfGlobalNetStatus);

        if (chatServer != null) {
            chatServer.release();
            chatServer = null;
        }
        if (avManager != null) {
            avManager.destroy();
            avManager = null;
        }

        if (globalViewModel != null) {
            globalViewModel.onDestroy();
            globalViewModel = null;
        }

        masterLoginModel = null;
        mRoomLoginModel = null;

        if (null != hubbleManager) {
            // exitRoom is called before onDestroy so the exit event is reported while the manager
            // is still alive.
            hubbleManager.exitRoom();
            hubbleManager.onDestroy();
            hubbleManager = null;
        }

        if (null != mNotificationManager) {
            mNotificationManager.stop();
            mNotificationManager = null;
        }

        if (null != debugViewModel) {
            debugViewModel.destory();
            debugViewModel = null;
        }

        // Nulling the emitter stops later step codes from reaching a subscriber that belongs to
        // the destroyed session.
        lpLaunchStepsEmitter = null;
    }

    /**
     * Tears down the per-room objects before a room-queue reconnect: the room-server
     * subscriptions, the poll, the view models, both servers, the AV manager and the teacher. The
     * statistics and notification managers, the debug view model and the reconnect queue are kept
     * for the new room.
     */
    void switchRoom() {
        LPFileLog.d(LPSDKContextImpl.class, "switchRoom");

        LPRxUtils.unSubscribe(subscriptionOfRoomServerFailure);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerStateChange);
        LPRxUtils.unSubscribe(subscriptionOfRoomServerErrorInfo);

        LPRxUtils.unSubscribe(disposeOfCheckRsConnectState);

        if (mediaViewModel != null) {
            mediaViewModel.stop();
            mediaViewModel = null;
        }
        if (globalViewModel != null) {
            globalViewModel.onDestroy();
            globalViewModel = null;
        }

        if (mRoomServer != null) {
            onRSConnectStatusReport("6", "");
            mRoomServer.release();
            mRoomServer = null;
        }

        if (chatServer != null) {
            chatServer.release();
            chatServer = null;
        }

        if (avManager != null) {
            avManager.destroy();
            avManager = null;
        }
        mTeacherUser = null;
    }

    @Override
    public void resetSession(String session) {
        hasRestSession = true;
        this.session = session;
    }

    @Override public void setErrorListener(OnLiveRoomListener listener) {
        this.errorListener = listener;
    }

    @Override public void setLaunchListener(LPLaunchListener launchListener) {
        this.lpLaunchListener = launchListener;
    }

    public void setCommentAvailable(boolean isAvailable) {
        isCommentAvailable = isAvailable;
    }

    public void setEnterRoomSign(String enterRoomSign) {
        mEnterRoomSign = enterRoomSign;
    }

    @Override public void setTeacherUser(LPUserModel user) {
        mTeacherUser = user;
    }

    public void setRoomToken(String mRoomToken) {
        this.mRoomToken = mRoomToken;
    }

    public void setRoomInfo(LPRoomInfo LPRoomInfo) {
        this.mRoomInfo = LPRoomInfo;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * Creates a fresh current-user model, and must run before any queue because every task
     * dereferences mCurrentUser. The status comes from LiveSDK.lpUserState, and the end type is
     * always Android.
     */
    public void setUser(String number, String name, String actualName, String avatar, LPConstants.LPUserType userType) {
        mCurrentUser = new LPSignalUserLoginModel();
        mCurrentUser.name = name;
        mCurrentUser.number = number;
        mCurrentUser.avatar = avatar;
        mCurrentUser.endType = LPConstants.LPEndType.Android;
        mCurrentUser.status = LiveSDK.lpUserState;
        mCurrentUser.type = userType;
        mCurrentUser.actualName = actualName;
    }

    /**
     * Flips the current user, room and token between the response's own room and its parent room,
     * using the same data mapping as the switch inside TaskItemRoomServer. Parent room data must
     * be present when switching away from the response's own room.
     */
    public void switchRoomData() {
        //切换房间
        Log.i("LPEnterRoomNative", "--------------->" + "teacher switch    " + (isParentRoom ? "switch to child" : "switch to parent"));
        if (isParentRoom) {//当前是parent房间
            mCurrentUser.groupId = 0;//parent房间groupId设置为0
            mCurrentUser.number = checkUserNumber(getEnterRoomConfig().userData.number);
            mCurrentUser.avatar = getEnterRoomConfig().userData.avatar;
            mCurrentUser.type = getEnterRoomConfig().userData.type;
            //房间信息
            mRoomInfo = getEnterRoomConfig().roomInfo;
            mRoomToken = getEnterRoomConfig().token;
        } else {//当前是子房间
            mCurrentUser.groupId = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.groupId;
            mCurrentUser.number = checkUserNumber(getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.number);
            mCurrentUser.avatar = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.avatar;
            mCurrentUser.type = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.type;
            //房间信息
            mRoomInfo = getEnterRoomConfig().parentRoomInfo.parentRoomInfo;
            mRoomToken = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.token;
        }
    }

    public void updateBGState(boolean ib) {
        // When going to the background after the "mediaPublish" step but before "firstFrame", it
        // records "firstFrame" and reports "61" itself. The proxy's executed flags keep this from
        // being reported twice.
        isBackground = ib;
        if (isBackground) {
            if (LaunchQueueExecuteProxy.getInstance().isExecuted("mediaPublish")
                    && !LaunchQueueExecuteProxy.getInstance().isExecuted("firstFrame")) {
                LaunchQueueExecuteProxy.getInstance().execute("firstFrame");
                firstFrameReport("61");
            }
        }
    }

    /**
     * Connects the chat server and completes with its login reply, which is also stored in
     * mChatLoginModel. Errors become the item's error.
     */
    private class TaskItemChatServer extends LPSDKTaskQueue.TaskItem<LPResChatLoginModel> {

        private Disposable loginSuccessSubscription;

        TaskItemChatServer(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
        }

        @Override public void run() {
            chatServer = getChatServer();
            // An open connection is closed first, so the new address and backup IPs take effect on
            // the reconnect.
            if (chatServer.getWSConnectionState() ==
                    WebSocketClient.State.Connected) {
                chatServer.disconnect();
            }
            chatServer.setAddress(masterLoginModel.chatServer.url);
            Log.i("chatServer", masterLoginModel.chatServer.url);
            chatServer.setBackupIpAddrs(masterLoginModel.chatServerProxyList);
            LPFileLog.d(LPSDKContextImpl.class, "chat server connect");
            chatServer.connect();
            getHubbleManager().enterRoomPayloadPut("time_cs_connect", String.valueOf(System.currentTimeMillis()));
            // Subscribes to the login observable before login() is sent. If that observable only
            // delivers to current subscribers, subscribing afterwards could miss a fast reply.
            loginSuccessSubscription =
                    chatServer.getObservableOfLogin().map(new Function<LPResChatLoginModel, LPResChatLoginModel>() {
                        @Override public LPResChatLoginModel apply(LPResChatLoginModel
                                loginModel)
                                throws Exception {
                            getHubbleManager().enterRoomPayloadPut("time_cs_login", String.valueOf(System.currentTimeMillis()));
                            mChatLoginModel = loginModel;
                            return loginModel;
                        }
                    }).subscribe(new Consumer<LPResChatLoginModel>() {
                        @Override public void accept(LPResChatLoginModel model) throws Exception {
                            LPFileLog.d(LPSDKContextImpl.class, "chat server login success");
                            setResult(model);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            String errorReason = throwable.getMessage();
                            LPFileLog.d(LPSDKContextImpl.class, "chat server login failed reason : " + errorReason);
                            setError(LPError.getNewError(throwable));
                        }
                    });
            // Uses the current room id, user and token. After a room switch these are the values
            // chosen for the new room.
            chatServer.login(String.valueOf(mRoomInfo.roomId), mCurrentUser, mRoomToken);
        }

        @Override public void onCancel() {
            LPRxUtils.unSubscribe(loginSuccessSubscription);
        }
    }

    /**
     * Connects and logs in to the room server using masterLoginModel, mRoomInfo, mRoomToken and
     * mCurrentUser. The login reply either fails the item, switches rooms and queues another copy
     * of this item, or completes and, after a room change, initializes the AV manager.
     */
    private class TaskItemRoomServer extends LPSDKTaskQueue.TaskItem<LPResRoomLoginModel> {

        private Disposable subscription;

        TaskItemRoomServer(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
            msg = "获取教室信息";
            tag = "rs";
        }

        @Override public void run() {

            // Makes sure the 30-second connection poll is running for every login attempt,
            // including reconnects.
            startRsCheck();

            LPRoomServer roomServer = getRoomServer();
            // Disconnecting an open socket is reported as status "6" before the new connection is
            // made.
            if (roomServer.getWSConnectionState() ==
                    WebSocketClient.State.Connected) {
                roomServer.disconnect();
                onRSConnectStatusReport("6", "");
            }

            roomServer.setAddress(masterLoginModel.roomServer.url);
            ZenberixDNS.getInstance().addUrl(masterLoginModel.roomServer.url);
            roomServer.setBackupIpAddrs(masterLoginModel.roomServerProxyList);

            // Class id and user id are sent as common parameters, so masterLoginModel must carry
            // the user id of the room being entered.
            HashMap<String, Object> params = new HashMap<>();
            params.put("class_id", String.valueOf(mRoomInfo.roomId));
            params.put("user_id", String.valueOf(masterLoginModel.userId));
            roomServer.setInitCommonParams(params);

            LPFileLog.d(LPSDKContextImpl.class, "room server connect");
            roomServer.connect();
            // A new rsIndex is drawn per connect, so the "1", "3", "4" and "5" reports of one
            // attempt share an index.
            rsIndex = LPTimeUtil.fromIndex(new Date());
            onRSConnectStatusReport("1", "");
            // Example: if the response's roomInfo id is 100 and mRoomInfo is the parent room with
            // id 200, then isParentRoom is true. When there is no parent info at all, it is also
            // true.
            if (mEnterRoomResult.parentRoomInfo == null) {
                isParentRoom = true;
            } else {
                isParentRoom = mRoomInfo.roomId != mEnterRoomResult.roomInfo.roomId;
            }
            mEnterRoomResult.isParentRoom = isParentRoom;
            // Multi rooms log in with the Limit speak state, and every other room type with Free.
            // TaskItemGetMasterInfo defaults a null room type to Multi.
            LPConstants.LPSpeakState speakState = LPConstants.LPSpeakState.Free;
            if (mRoomInfo.roomType == LPConstants.LPRoomType.Multi)
                speakState = LPConstants.LPSpeakState.Limit;
            getHubbleManager().enterRoomPayloadPut("time_rs_connect", String.valueOf(System.currentTimeMillis()));
            // If no login reply arrives within 10 seconds, the timeout error goes to the error
            // consumer, which disconnects and fails the item with -7.
            subscription =
                    roomServer.getObservableOfLogin().timeout(10, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LPResRoomLoginModel>() {
                        @Override public void accept(LPResRoomLoginModel model) throws Exception {
                            LPFileLog.d(LPSDKContextImpl.class, "room server login success ");
                            LPRxUtils.dispose(subscription);
                            onRSConnectStatusReport("4", "");
                            session = model.session;
                            // Nonzero codes fail the launch: 2 means the room is full (-10), 3
                            // means the user was kicked out (-21), and any other code gives -7.
                            // The launch listener, if set, receives the same error with this
                            // item's message.
                            if (model.code != 0) {
                                switchLimit = 0;
                                Log.i("LPEnterRoomNative", "RoomServer:" +
                                        "code" + model.code);
                                if (model.code == 2) {
                                    setError(LPError.getNewError(-10L, "房间人数超过限制"));
                                    if (lpLaunchListener != null) {
                                        lpLaunchListener.onLaunchError(LPError
                                                .getNewError(-10L, "房间人数超过限制"), msg);
                                    }
                                } else if (model.code == 3) {
                                    setError(LPError.getNewError(-21L, "您已被踢出房间"));
                                    if (lpLaunchListener != null) {
                                        lpLaunchListener.onLaunchError(LPError
                                                .getNewError(-21L, "您已被踢出房间"), msg);
                                    }
                                } else {
                                    setError(LPError.getNewError(-7L, "enter roomserver failed"));
                                    if (lpLaunchListener != null) {
                                        lpLaunchListener.onLaunchError(LPError
                                                .getNewError(-7L, "roomserver登录失败"), msg);
                                    }
                                }
                                return;
                            }

                            Log.i("LPEnterRoomNative", "RoomServer:" +
                                    "switchClassV2" + model.switchClassV2);
                            Log.i("LPEnterRoomNative", "RoomServer:" +
                                    "isParentRoom" + isParentRoom);
                            //判断是否切换房间
                            if (model.switchClassV2 == 1//服务器开启切换教室的资格
                                    && switchLimit < 3/*3：切换限制*/) {
                                switchLimit++;

                                Log.i("LPEnterRoomNative", "RoomServer:" +
                                        "isParentRoom" + isParentRoom);
                                //切换房间
                                TaskItemRoomServer.this.onCancel();
                                try {
                                    if (isParentRoom) {//当前是parent房间
                                        Log.i("LPEnterRoomNative", "--------------->" + "switch to child");
                                        LPEnterRoomNative.LPEnterRoomUser enterRoomUser = getEnterRoomConfig().userData;
                                        mCurrentUser.groupId = 0;//parent房间groupId设置为0
                                        mCurrentUser.number = checkUserNumber(enterRoomUser.number);
                                        mCurrentUser.avatar = enterRoomUser.avatar;
                                        mCurrentUser.type = enterRoomUser.type;
                                        //房间信息
                                        mRoomInfo = getEnterRoomConfig().roomInfo;
                                        mRoomToken = getEnterRoomConfig().token;
                                    } else {//当前是子房间
                                        Log.i("LPEnterRoomNative", "--------------->" + "switch to parent");
                                        LPEnterRoomNative.LPEnterRoomUser enterRoomUser = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser;
                                        mCurrentUser.groupId = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.groupId;
                                        mCurrentUser.number = checkUserNumber(enterRoomUser.number);
                                        mCurrentUser.avatar = enterRoomUser.avatar;
                                        mCurrentUser.type = enterRoomUser.type;
                                        //房间信息
                                        mRoomInfo = getEnterRoomConfig().parentRoomInfo.parentRoomInfo;
                                        mRoomToken = getEnterRoomConfig().parentRoomInfo.enterRoomParentUser.token;
                                    }
                                    // The old server's subscriptions are dropped and the server is
                                    // released and nulled, so the new item's getRoomServer builds
                                    // and rewires a fresh server. The global view model is
                                    // destroyed and subscribed again for the new room.
                                    LPRxUtils.unSubscribe(subscriptionOfRoomServerFailure);
                                    LPRxUtils.unSubscribe(subscriptionOfRoomServerStateChange);
                                    LPRxUtils.unSubscribe(subscriptionOfRoomServerErrorInfo);
                                    mRoomServer.disconnect();
                                    onRSConnectStatusReport("6", "");
                                    mRoomServer.release();
                                    getGlobalVM().onDestroy();
                                    mRoomServer = null;
                                    getGlobalVM().subscribeObservers();
                                    isSwitchRoomConnectionTask = true;
                                    // The replacement login item is inserted while the queue is
                                    // paused, so it runs next instead of the queue moving on. This
                                    // item returns without a result or error.
                                    getQueue().pause();
                                    getQueue().insertTaskItemDuringProcessing(new TaskItemRoomServer(null));
                                    getQueue().resume();
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mRoomLoginModel = model;

                            getHubbleManager().enterRoomPayloadPut("time_rs_login", String.valueOf(System.currentTimeMillis()));

                            //初始化AV
                            if (isSwitchRoomConnectionTask) {
                                isSwitchRoomConnectionTask = false;
                                LPMediaServerInfoModel serverInfoModel = new LPMediaServerInfoModel();
                                serverInfoModel.roomId = mRoomInfo.roomId;

                                // When liveLinkTypeConsistency is 1, the login reply's link type
                                // is used for both directions. Otherwise teachers and assistants
                                // use the teacher preferred type and everyone else uses the
                                // student preferred type.
                                if (lpPartnerConfig.liveLinkTypeConsistency == 1) {//上下行一致
                                    //上下行相同设备类型
                                    serverInfoModel.upLinkType = serverInfoModel.downLinkType = model.linkType;
                                } else {
                                    if (mCurrentUser.getType() == LPConstants.LPUserType.Teacher ||
                                            mCurrentUser.getType() == LPConstants.LPUserType.Assistant) {//老师助教推流类型
                                        serverInfoModel.downLinkType = lpPartnerConfig.liveTeacherPreferredLinkType;
                                        serverInfoModel.upLinkType = lpPartnerConfig.liveTeacherPreferredLinkType;
                                    } else {//学生拉流类型
                                        serverInfoModel.downLinkType = lpPartnerConfig.liveStudentPreferredLinkType;
                                        serverInfoModel.upLinkType = lpPartnerConfig.liveStudentPreferredLinkType;
                                    }
                                }

                                // Without a master login model, the AV manager is not
                                // reinitialized and keeps its previous setup.
                                if (masterLoginModel != null) {
                                    serverInfoModel.cdnDomains = masterLoginModel.cdnDomains;
                                    serverInfoModel.downLinkServerList = masterLoginModel.downlinkServerList;
                                    serverInfoModel.upLinkServerList = masterLoginModel.uplinkServerList;
                                    getAVManager().init((int) masterLoginModel.userId, serverInfoModel);
                                }
                                LPPlayer player = getAVManager().getPlayer();
                                if (player != null) {
                                    // The previous relay is disposed first so that only the
                                    // current player feeds the video-size subject.
                                    LPRxUtils.unSubscribe(disposableOfVideoSizeChange);
                                    disposableOfVideoSizeChange = player.getObservableOfFirstFrame()
                                            .subscribe(new Consumer<LPVideoSizeModel>() {
                                                @Override
                                                public void accept(LPVideoSizeModel viewGroup) throws Exception {
                                                    getVideoSizeChangePublishSubject().onNext(viewGroup);
                                                }
                                            });
                                }
                            }

                            // The error is cleared before the result is set, so a retried item
                            // that failed earlier completes cleanly.
                            setError(null);
                            setResult(model);
                            getHubbleManager().onEnterRoomReport("5860596068018176");
                        }
                    }, new Consumer<Throwable>() {
                        // Any login failure, including the 10-second timeout, is reported as "5"
                        // and sent to the error report. The socket is then disconnected and
                        // reported as "6", and the item fails with -7, which makes the reconnect
                        // queue retry after one second.
                        @Override public void accept(Throwable throwable) throws Exception {
                            onRSConnectStatusReport("5", throwable.toString());
                            getHubbleManager().onRSErrorReport(throwable.toString(), "5327028541679616", "loginRS", ZenberixDNS.getInstance().getDnsAddress());
                            LPRxUtils.unSubscribe(subscription);
                            roomServer.disconnect();
                            onRSConnectStatusReport("6", "");
                            setError(LPError.getNewError(-7L));
                            String errorReason = throwable.getMessage();
                            LPFileLog.d(LPSDKContextImpl.class, "room server login failed reason : " + errorReason);
                        }
                    });

            //房间不一致群id 设置为0
            if (!isParentRoom) {
                mCurrentUser.groupId = 0;
            }

            // Device id and app version are filled in on every attempt, right before the user
            // model is sent.
            mCurrentUser.deviceId = HubbleStatisticsSDK.getDeviceId();

            mCurrentUser.appVersion = PackageUtils.getVersionName(context);

            LPFileLog.d(LPSDKContextImpl.class, "room server login");
            // Login is sent after the reply subscription above is in place. lpPartnerConfig must
            // be set, because its teacher link type and consistency flag are read here.
            roomServer.login(
                    mRoomInfo.title,
                    speakState,
                    mCurrentUser,
                    mRoomToken,
                    lpPartnerConfig.liveTeacherPreferredLinkType.getType(),
                    lpPartnerConfig.liveLinkTypeConsistency,
                    getPartnerId(),
                    getRoomListener().getLessonId());

            // Status "3" means the login request has been sent; the reply handler reports "4" or
            // "5" later.
            onRSConnectStatusReport("3", "");
        }

        @Override
        public void onCancel() {
            LPRxUtils.unSubscribe(subscription);
        }
    }

    /**
     * Fetches the master login data for the room being switched to and stores it in
     * masterLoginModel. It also sets the current user's id from that data, so the following
     * room-server item logs in with it.
     */
    private class TaskItemGetMasterInfo extends LPSDKTaskQueue.TaskItem<LPLoginModel> {

        private Disposable subscription;

        TaskItemGetMasterInfo(LPSDKTaskQueue.LPTaskItemListener
                listener) {
            super(listener);
            msg = "连接教室";
            tag = "ms";
        }

        @Override public void run() {
            // Asks for the child mark while in the parent room and for the parent mark otherwise,
            // always naming the response's own roomInfo id.
            subscription = getWebServer().
                    requestMasterInfo(isParentRoom ? CHILD_ROOM_MARK : PARENT_ROOM_MARK,
                            String.valueOf(getEnterRoomConfig().roomInfo.roomId),
                            mCurrentUser.avatar,
                            mCurrentUser.getName(),
                            mCurrentUser.getNumber(),
                            partnerId,
                            mCurrentUser.type,
                            mEnterRoomSign).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LPLoginModel>() {
                        @Override
                        public void accept(LPLoginModel loginModel) throws Exception {
                            getHubbleManager().enterRoomPayloadPut("time_ms_connect", String.valueOf(System.currentTimeMillis()));
                            masterLoginModel = loginModel;
                            mCurrentUser.userId = String.valueOf(masterLoginModel.userId);
                            setResult(loginModel);
                        }
                    }, new Consumer<Throwable>() {
                        @Override public void accept(Throwable throwable) throws Exception {
                            setError(LPError.getNewError(throwable));
                            if (lpLaunchListener != null) {
                                lpLaunchListener.onLaunchError(LPError.getNewError(throwable), msg);
                            }
                        }
                    });
            // Runs right after the request is issued, before the room-server item reads roomType,
            // so a null type is treated as Multi and logs in with the Limit speak state.
            if (mRoomInfo.roomType == null) {
                mRoomInfo.roomType = LPConstants.LPRoomType.Multi;
            }
        }

        @Override
        public void onCancel() {
            LPRxUtils.unSubscribe(subscription);
        }
    }

    /**
     * Requests the quick enter-room data, applies it through processRoomEnterFromHttpServer, picks
     * the master login and active users of the parent room or of the room itself, initializes the
     * AV manager, and seeds fast video users from the active user list.
     */
    class TaskItemRoomQuickEnter extends LPSDKTaskQueue.TaskItem<LPEnterRoomNative> {

        private Disposable subscriptionOfRequest;

        TaskItemRoomQuickEnter(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
            msg = "获取课程信息";
            tag = "php";
        }

        @Override public void run() {
            long timePhpReqStart = System.currentTimeMillis();
            LPLogger.e("play_ana", timePhpReqStart + " call fast php server " + (timePhpReqStart - LiveRoomImpl.time));
            // Step timestamps "step11" (request start) and "step12" (reply received) go into the
            // shared step map before each onStepEvent, so the step report can include them.
            LPHubbleManager.stepMap.put("step11", String.valueOf(timePhpReqStart));
            onStepEvent();
            subscriptionOfRequest = getWebServer().
                    requestEnterRoomQuick(mRoomInfo.roomId, mCurrentUser.number,
                            mCurrentUser.name, mCurrentUser.type, mCurrentUser.avatar, mEnterRoomSign)
                    .subscribe(new Consumer<LPEnterRoomNative>() {
                        @Override
                        public void accept(LPEnterRoomNative res) throws Exception {
                            LPFileLog.d(LPSDKContextImpl.class, "requestEnterRoomQuick success");

                            long timePhpRespFinish = System.currentTimeMillis();
                            LPLogger.e("play_ana", timePhpRespFinish + " php fast server back " + (timePhpRespFinish - LiveRoomImpl.time));

                            processRoomEnterFromHttpServer(res);
                            LPHubbleManager.stepMap.put("step12", String.valueOf(timePhpRespFinish));
                            onStepEvent();
                            onFirstFrameEvent("12");
                            List<LPResRoomActiveUserModel> quickActiveUsers = null;
                            LPMediaServerInfoModel serverInfoModel = new LPMediaServerInfoModel();
                            // Uses the same rule as processRoomEnterFromHttpServer: parent data is
                            // used only when the response marks a parent room and carries parent
                            // data.
                            if (res.enterRoomType.equals(PARENT_ROOM_MARK) && res.parentRoomInfo != null) {
                                masterLoginModel = roomNative.parentRoomInfo.masterLoginInfo;
                                serverInfoModel.roomId = roomNative.parentRoomInfo.parentRoomInfo.roomId;
                                quickActiveUsers = roomNative.parentRoomInfo.quickActiveUser.user_list;
                            } else {
                                masterLoginModel = roomNative.masterLoginInfo;
                                serverInfoModel.roomId = mRoomInfo.roomId;
                                quickActiveUsers = roomNative.quickActiveUser.user_list;
                            }
                            mCurrentUser.userId = String.valueOf(masterLoginModel.userId);
                            serverInfoModel.cdnDomains = masterLoginModel.cdnDomains;
                            // The first launch always initializes AV with UDP in both directions,
                            // unlike the room-switch path, which follows the partner config.
                            serverInfoModel.upLinkType = serverInfoModel.downLinkType = LPConstants.LPLinkType.UDP;
                            serverInfoModel.downLinkServerList = masterLoginModel.downlinkServerList;
                            serverInfoModel.upLinkServerList = masterLoginModel.uplinkServerList;
                            getAVManager().init((int) masterLoginModel.userId, serverInfoModel);
                            // Assumes the AV manager has a player after init. Each first frame is
                            // relayed to the video-size subject and triggers a log upload check.
                            disposableOfVideoSizeChange = getAVManager().getPlayer().getObservableOfFirstFrame()
                                    .subscribe(new Consumer<LPVideoSizeModel>() {
                                        @Override
                                        public void accept(LPVideoSizeModel viewGroup) throws Exception {
                                            getVideoSizeChangePublishSubject().onNext(viewGroup);
                                            ZenbeRixFileLogger.getInstance().checkAndUpload();
                                        }
                                    });
                            // Each active user is offered as a fast video user, and a teacher
                            // among them becomes the teacher user. An empty list leaves
                            // streamingFromQuickInfo unchanged.
                            for (LPResRoomActiveUserModel quickActiveUser : quickActiveUsers) {
                                if (quickActiveUser.getType() == LPConstants.LPUserType.Teacher) {
                                    setTeacherUser(quickActiveUser);
                                }
                                getMediaVM().setFastVideoUser(quickActiveUser.getMediaModel());
                                streamingFromQuickInfo = true;
                            }
                            setResult(res);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            setError(LPError.getNewError(throwable));
                            if (lpLaunchListener != null) {
                                String errorReason = throwable.getMessage();
                                LPFileLog.d(LPSDKContextImpl.class, "requestEnterRoomQuick failed reason : " + errorReason);
                                lpLaunchListener.onLaunchError(LPError.getNewError(throwable), msg);
                            }
                        }
                    });
        }

        @Override
        public void onCancel() {
            LPRxUtils.unSubscribe(subscriptionOfRequest);
        }
    }

    /**
     * Passes only if the first connectivity event reports a usable network state. It does not keep
     * watching the network afterwards.
     */
    private class TaskItemNetCheck extends LPSDKTaskQueue.TaskItem<Boolean> {

        private Disposable connectivitySubscription;

        TaskItemNetCheck(LPSDKTaskQueue.LPTaskItemListener listener) {
            super(listener);
            msg = "检测网络";
            tag = "checkNet";
        }

        @Override public void run() {
            connectivitySubscription =
                    ReactiveNetwork.observeNetworkConnectivity(getContext().getApplicationContext())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Connectivity>() {
                        @Override
                        public void accept(Connectivity networkEvent) {
                            LPLogger.i("network is : " + networkEvent.typeName());
                            NetworkInfo.State state = networkEvent.state();
                            // Unsubscribes on the first event, so exactly one connectivity reading
                            // decides the outcome.
                            LPRxUtils.unSubscribe(connectivitySubscription);

                            // DISCONNECTED, DISCONNECTING and UNKNOWN fail the item with error -1,
                            // naming the network type, and mark the next entry as a re-enter for
                            // statistics. Any other state, such as CONNECTED or CONNECTING,
                            // passes.
                            if (state == NetworkInfo.State.DISCONNECTED || state == NetworkInfo.State.UNKNOWN ||
                                    state == NetworkInfo.State.DISCONNECTING) {
                                setError(LPError.getNewError(-1L,
                                        "网络错误，当前网络为 " + networkEvent.typeName()));
                                LPHubbleManager.isReEnterRoom = true;
                            } else {
                                setResult(true);
                            }
                        }
                    });
        }

        @Override
        public void onCancel() {
            LPRxUtils.unSubscribe(connectivitySubscription);
        }
    }
}
