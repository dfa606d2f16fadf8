/*
 * Relays remote users' media messages from the room server into local subjects, reports the local
 * recorder's publish state back to the server, and sends playback quality telemetry to the hubble
 * manager. The constructor calls start(), which creates the subjects, wires the server streams,
 * starts a 30 second heartbeat and installs the AV listener. The listener's first teacher frame
 * starts a 5 second sampling loop that fills catonCount and flushes it as a block event every 60
 * seconds. stop() flushes pending samples, disposes the subscriptions and completes the subjects.
 * catonCount, latencyDuration, blockIndex, playSwitchTime and isFirstFrameCome are shared between
 * listener callbacks and interval callbacks, which run off the main thread.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.models.LPHeartBeatModel;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.roomresponse.LPResMediaUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.zenberix.livecore.network.LPRoomServer;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSubscribeObject;
import com.zenberix.livecore.utils.LPTimeUtil;
import com.zenberix.livecore.wrapper.LPAVManager;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.LPRecorder;
import com.zenberix.livecore.wrapper.listener.LPAVListener;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;
import com.zenberix.livecore.wrapper.model.LPCatonCountModel;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * View model tied to one LPSDKContext; every context lookup below goes through getLPSDKContext()
 * at call time rather than a cached copy, apart from avManager, which start() caches.
 */
public class LPMediaViewModel extends LPBaseViewModel {

    /**
     * AV SDK Manager
     */
    private LPAVManager avManager;
    /**
     * 第一帧到来标志
     */
    private boolean isFirstFrameCome;

    /**
     * Receives every media model not from the current user, from the publish, common-publish and
     * republish streams, before they are split into the narrower subjects.
     */
    private PublishSubject<LPMediaModel> mediaPublishPreSubject;
    /**
     * Carries ordinary publishes plus only those common publishes whose type is "chant".
     */
    private PublishSubject<LPMediaModel> mediaPublishSubject;
    /**
     * Carries republish messages only; they never reach mediaPublishSubject.
     */
    private PublishSubject<LPMediaModel> mediaRepublishSubject;
    /**
     * Remote-control models, already moved to the main thread by the subscription in start().
     */
    private PublishSubject<LPResRoomMediaControlModel> mediaControlModelPublishSubject;
    /**
     * Fed by setFastVideoUser; exposed as IMediaModel through getObservableOfFastVideoUser.
     */
    private PublishSubject<LPMediaModel> fastMediaPublishSubject;
    private Disposable subscriptionOfMediaPublish;
    private Disposable subscriptionOfCommonMediaPublish;
    private Disposable subscriptionOfUpLinkType;
    private Disposable subscriptionOfHeartBeat;
    private Disposable getSubscriptionOfMediaRepublish;
    private Disposable subscriptionOfMediaRemoteControl;

    /**
     * Set when the teacher's stream switches server after the first frame; the next teacher frame
     * measures the gap from it and clears it, so a non-null value means a switch is still being
     * timed.
     */
    private Date playSwitchTime = null;

    /**
     * Accumulates comma-separated samples for the current 60 second block; cleared after each
     * block report in onNewBlockEvent(String).
     */
    private LPCatonCountModel catonCount = new LPCatonCountModel();

    /**
     * Running sum of the latency values added by the listener callbacks in the current block;
     * reset to 0 after each block report.
     */
    private int latencyDuration = 0;
    /**
     * Sampling period in seconds for both the caton loop and the student uplink loop.
     */
    private int CATONINTERVAL = 5;
    /**
     * Number of ticks per report block: 60 / 5 = 12, so ticks 12, 24, 36 and so on trigger a
     * flush. Integer division means a period such as 7 would give 8 ticks, about 56 seconds.
     */
    private int CATONSUM = 60 / CATONINTERVAL;
    /**
     * Holds the latest speech level from the AV listener, starting at 0.
     */
    private LPSubscribeObject<Integer> observableOfVolume = new LPSubscribeObject<>(0);
    /**
     * Separate sample buffer for the local user's uplink, so student reports never mix with the
     * teacher playback block in catonCount.
     */
    private LPCatonCountModel catonStudentCount = new LPCatonCountModel();
    private Disposable subscriptionOfStudentUpLinkReport;
    /**
     * Index derived from the current time that tags block events; regenerated on each teacher
     * server switch after the first frame and on every teacher frame render.
     */
    private String blockIndex = LPTimeUtil.fromIndex(new Date());

    /**
     * Calling start() here means all subjects and subscriptions exist as soon as construction
     * ends, so the context must already supply a room server and an AV manager.
     */
    public LPMediaViewModel(LPSDKContext LPSDKContext) {
        super(LPSDKContext);
        start();
    }

    // 心跳和卡顿相关数据拼装
    private LPMediaModel getRecorderMediaModel() {
        // Returns null when no recorder exists, and every caller then skips its send or counts no
        // local upload.
        LPRecorder recorder = avManager.getRecorder();
        if (recorder == null) return null;

        LPMediaModel upMediaModel = new LPMediaModel();

        // user
        LPResMediaUserModel userModel = new LPResMediaUserModel();
        // Current user fields are copied one by one into a new response-user model; groupId is
        // converted to a String.
        userModel.userId = getLPSDKContext().getCurrentUser().userId;
        userModel.number = getLPSDKContext().getCurrentUser().number;
        userModel.type = getLPSDKContext().getCurrentUser().type;
        userModel.name = getLPSDKContext().getCurrentUser().name;
        userModel.avatar = getLPSDKContext().getCurrentUser().avatar;
        userModel.endType = getLPSDKContext().getCurrentUser().endType;
        userModel.status = getLPSDKContext().getCurrentUser().status;
        userModel.groupId = String.valueOf(getLPSDKContext().getCurrentUser().groupId);
        upMediaModel.user = userModel;

        // Publish index, link type, media flags, operation code and resolution all come from the
        // recorder at call time.
        upMediaModel.publishIndex = recorder.getPublishIndex();
        LPConstants.LPLinkType linkType = recorder.getLinkType();
        upMediaModel.link_type = linkType;
        // TCP publishes name the first CDN entry's push host on a fixed port. UDP uses the
        // recorder's own uplink server. Any other link type leaves publishServer unset.
        if (linkType == LPConstants.LPLinkType.TCP) {
            // Takes the first entry of the master info's ordered CDN map; this needs at least one
            // entry, because firstEntry() returns null on an empty map.
            LPLoginModel.LPNetworkCDN lpNetworkCDN = getLPSDKContext().getMasterInfo().cdnDomains.firstEntry().getValue();
            upMediaModel.publishServer = new LPIpAddress();
            upMediaModel.publishServer.ipAddr = lpNetworkCDN.push;
            upMediaModel.publishServer.port = 1935;
        } else if (linkType == LPConstants.LPLinkType.UDP) {
            upMediaModel.publishServer = recorder.getUpLinkServer();
        }
        upMediaModel.videoOn = recorder.isVideoAttached();
        // The codec is always reported as H.264 regardless of the recorder.
        upMediaModel.videoCodec = LPConstants.LPVideoCodec.VIDEO_CODECH264.getLPVideoCodec();
        upMediaModel.audioOn = recorder.isAudioAttached();
        upMediaModel.operationCode = recorder.getOperationCode();
        upMediaModel.setVideoResolution(recorder.getResolution());
        // Resets the recorder's operation code after reading it, so each code is sent once.
        // Because the heartbeat also calls this every 30 seconds, a heartbeat can consume a code
        // before a publish request sends it.
        recorder.changeOperationCode(0);

        return upMediaModel;
    }

    /**
     * Sends the recorder state as a normal publish; does nothing when there is no recorder.
     */
    public void sendMediaPublish() {
        LPMediaModel upMediaModel = getRecorderMediaModel();
        if (upMediaModel == null) return;
        getLPSDKContext().getRoomServer().requestMediaPublish(upMediaModel);
    }

    /**
     * Same model as sendMediaPublish but sent as a republish request.
     */
    public void sendMediaRePublish() {
        LPMediaModel upMediaModel = getRecorderMediaModel();
        if (upMediaModel == null) return;
        getLPSDKContext().getRoomServer().requestMediaRepublish(upMediaModel);
    }

    /**
     * Same model sent as a start-talk publish request.
     */
    public void sendStartTalkMediaPublish() {
        LPMediaModel upMediaModel = getRecorderMediaModel();
        if (upMediaModel == null) return;
        getLPSDKContext().getRoomServer().requestStartTalkMediaPublish(upMediaModel);
    }

    private void onStudentUpLinkReport() {
        // Reports the student samples with the player's ls address (empty without a player), the
        // current play index, a fixed UDP link type, codec 0 and flag "1", then clears the buffer
        // so the next block starts empty.
        getLPSDKContext().getHubbleManager().onStudentUpLinkReport(catonStudentCount
                , avManager.getPlayer() != null ? avManager.getPlayer().getReportInfo().ls : ""
                , getLPSDKContext().getPlayIndex()
                , LPConstants.LPLinkType.UDP
                , 0
                , "1");
        catonStudentCount.clear();
    }

    /**
     * Flushes any partial block before disposing, so samples since the last 60 second flush are
     * still reported.
     */
    public void closeStudentUpLinkReport() {
        onStudentUpLinkReport();
        LPRxUtils.unSubscribe(subscriptionOfStudentUpLinkReport);
        // Nulling the field is what lets startStudentUpLinkReport start a new loop, since that
        // method returns early while the field is non-null.
        subscriptionOfStudentUpLinkReport = null;
    }

    public String getBlockIndex() {
        return blockIndex;
    }

    public PublishSubject<LPMediaModel> getMediaPublishPreSubject() {
        return mediaPublishPreSubject;
    }

    public PublishSubject<LPMediaModel> getMediaPublishSubject() {
        return mediaPublishSubject;
    }

    public PublishSubject<LPMediaModel> getMediaRepublishSubject() {
        return mediaRepublishSubject;
    }

    /**
     * Package-private and typed as Observable, so outside callers cannot push into the subject.
     */
    Observable<LPResRoomMediaControlModel> getMediaControlModelPublishSubject() {
        return mediaControlModelPublishSubject;
    }

    /** The user whose video the quick enter info names is played before the active user list arrives. */
    public void setFastVideoUser(LPMediaModel mediaModel) {
        // After stop() completes this subject, further onNext calls are ignored.
        fastMediaPublishSubject.onNext(mediaModel);
    }

    public Observable<IMediaModel> getObservableOfFastVideoUser() {
        // Maps each model through the identity upcast; a PublishSubject replays nothing, so only
        // models set after subscribing are seen.
        return fastMediaPublishSubject.map(LPMediaViewModel::toIMediaModel);
    }

    public Observable<Integer> getObservableOfVolumeChange() {
        return observableOfVolume.newObservableOfParameterChanged();
    }

    public String getStreamInfo() {
        // Returns an empty string when either the AV manager or its player is missing.
        return avManager != null && avManager.getPlayer() != null ? avManager.getPlayer().getStreamInfo() : "";
    }

    /**
     * Public flush: does nothing unless the caton loop is running. It stops the loop, then reports
     * with the whole seconds since the block began; for example, 95,400 ms since curTime gives
     * "95".
     */
    public void onNewBlockEvent() {
        if (subscriptionOfCatonCount == null || subscriptionOfCatonCount.isDisposed()) return;
        subscriptionOfCatonCount.dispose();
        String viewNewCost = String.valueOf((System.currentTimeMillis() - catonCount.curTime) / 1000);
        onNewBlockEvent(viewNewCost);
    }

    /**
     * Identity upcast used as a method reference in map; LPMediaModel already is an IMediaModel.
     */
    static IMediaModel toIMediaModel(LPMediaModel model) throws Exception {
        return model; // 直接向上转型为 IMediaModel
    }

    private Disposable subscriptionOfCatonCount;

    /**
     * Cancels any earlier loop and restarts the block clock, so calling this twice does not run
     * two samplers.
     */
    public void startCatonReport() {
        LPRxUtils.unSubscribe(subscriptionOfCatonCount);
        catonCount.curTime = System.currentTimeMillis();
        // Initial delay 0 takes the first sample at once, then one every CATONINTERVAL seconds.
        subscriptionOfCatonCount = Observable.interval(0l, CATONINTERVAL, TimeUnit.SECONDS).subscribeWith(new LPErrorPrintSubscriber<Long>() {
            @Override
            public void call(Long params) {
                // Skips the tick when the context or room info is gone instead of failing.
                if (getLPSDKContext() == null || getLPSDKContext().getRoomInfo() == null)
                    return;
                // AV_SDK rooms read FPS, loss and buffer figures from the live player's per-stream
                // info for the teacher's stream. Other engines read the player's report info and
                // the teacher's video stream status.
                if (getLPSDKContext().getRoomInfo().roomEngineType == LPPlayerType.AV_SDK) {
                    try {
                        LPAVMediaModel mediaModel = null;
                        int streamid = -1;
                        if (avManager != null) {
                            // The teacher's user id, parsed as an int, is used as the stream key;
                            // a non-numeric id throws and is caught below.
                            mediaModel = avManager.getPlayer().getChmUserStream().get(Integer.parseInt(getLPSDKContext().getTeacherUser().userId));
                        }
                        if (mediaModel != null) {
                            streamid = mediaModel.streamId;
                        }
                        // Tick 0 is excluded so no empty block is sent at start; ticks 12, 24 and
                        // so on flush the last 60 seconds before this tick's sample begins the new
                        // block.
                        if (params != 0 && params % CATONSUM == 0) {
                            onNewBlockEvent("60");
                        }
                        // Each field gets one value and a comma per tick, so the lists line up by
                        // index. An exception part-way through skips the rest of that tick's
                        // fields but keeps the loop alive.
                        catonCount.runTimeInfoTs.append(System.currentTimeMillis()).append(",");
                        catonCount.runTimeInfoCpu.append(getCPUUsage()).append(",");
                        catonCount.infoCpuUsedSys.append(getCPUUsageSys()).append(",");
                        catonCount.infoCpuUsedApp.append(getCPUUsageApp()).append(",");
                        catonCount.runTimeInfoMemory.append(getMemoryInfo()).append(",");
                        catonCount.runTimeInfoInitBuffer.append(avManager.getLivePlayer().getInitBuffer()).append(",");
                        catonCount.runTimeInfoFPS.append(getLPSDKContext().getAVManager().getLivePlayer().getFrameRate(streamid)).append(",");
                        // Loss and buffer values come from the "stream" entry of the play-info
                        // object, read as a raw HashMap.
                        catonCount.runTimeInfoAudioPktlost.append(((HashMap) getLPSDKContext().getAVManager().getLivePlayer().getStreamInfo(streamid).getPlayInfoObject().get("stream")).get("audioLossRate")).append(",");
                        catonCount.runTimeInfoVideoPktlost.append(((HashMap) getLPSDKContext().getAVManager().getLivePlayer().getStreamInfo(streamid).getPlayInfoObject().get("stream")).get("videoLossRate")).append(",");
                        catonCount.runTimeInfoAudioBuffer.append(((HashMap) getLPSDKContext().getAVManager().getLivePlayer().getStreamInfo(streamid).getPlayInfoObject().get("stream")).get("audioBufferLength")).append(",");
                        catonCount.runTimeInfoVideoBuffer.append(((HashMap) getLPSDKContext().getAVManager().getLivePlayer().getStreamInfo(streamid).getPlayInfoObject().get("stream")).get("videoBufferLength")).append(",");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    try {
                        if (params != 0 && params % CATONSUM == 0) {
                            onNewBlockEvent("60");
                        }
                        catonCount.runTimeInfoTs.append(System.currentTimeMillis()).append(",");
                        catonCount.runTimeInfoCpu.append(getCPUUsage()).append(",");
                        catonCount.infoCpuUsedSys.append(getCPUUsageSys()).append(",");
                        catonCount.infoCpuUsedApp.append(getCPUUsageApp()).append(",");
                        catonCount.runTimeInfoMemory.append(getMemoryInfo()).append(",");
                        catonCount.runTimeInfoFPS.append(avManager.getPlayer().getReportInfo().runtimeInfoFps).append(",");
                        catonCount.runTimeInfoAudioPktlost.append(avManager.getPlayer().getReportInfo().runtimeInfoAudiopktlost).append(",");
                        catonCount.runTimeInfoVideoPktlost.append(avManager.getPlayer().getReportInfo().runtimeInfoVideopktlost).append(",");
                        catonCount.runTimeInfoAudioBuffer.append(avManager.getPlayer().getReportInfo().runtimeInfoAudiobuffer).append(",");
                        catonCount.runTimeInfoVideoBuffer.append(avManager.getPlayer().getReportInfo().runtimeInfoVideobuffer).append(",");
                        // Resolution, bytes per second and delay come from the teacher's video
                        // stream status entry.
                        catonCount.infoRes.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getTeacherUser().userId).resolution).append(",");
                        catonCount.infoBr.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getTeacherUser().userId).bytesPerSecond).append(",");
                        catonCount.infoDelay.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getTeacherUser().userId).delay).append(",");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    public void startStudentUpLinkReport() {
        // Returns early while a loop is already running, so repeated calls keep one sampler.
        if (subscriptionOfStudentUpLinkReport != null) return;
        subscriptionOfStudentUpLinkReport = Observable.interval(0l, CATONINTERVAL, TimeUnit.SECONDS).subscribeWith(new LPErrorPrintSubscriber<Long>() {
            @Override
            public void call(Long params) {
                if (getLPSDKContext() == null) return;
                try {
                    // Same 12-tick flush as the caton loop, via onStudentUpLinkReport, which
                    // clears the buffer.
                    if (params != 0 && params % CATONSUM == 0) {
                        onStudentUpLinkReport();
                    }
                    catonStudentCount.runTimeInfoTs.append(System.currentTimeMillis()).append(",");
                    catonStudentCount.runTimeInfoCpu.append(getCPUUsage()).append(",");
                    catonStudentCount.infoCpuUsedSys.append(getCPUUsageSys()).append(",");
                    catonStudentCount.infoCpuUsedApp.append(getCPUUsageApp()).append(",");
                    catonStudentCount.runTimeInfoMemory.append(getMemoryInfo()).append(",");
                    catonStudentCount.runTimeInfoFPS.append(avManager.getPlayer().getReportInfo().runtimeInfoFps).append(",");
                    // Loss, resolution, bitrate and delay are looked up by the current user's id,
                    // so these samples describe the local user's own stream.
                    catonStudentCount.runTimeInfoAudioPktlost.append(avManager.getPlayer().getStreamStatus().getUserAudioXStreamInfo(getLPSDKContext().getCurrentUser().userId).lossRate).append(",");
                    catonStudentCount.runTimeInfoVideoPktlost.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getCurrentUser().userId).lossRate).append(",");
                    catonStudentCount.runTimeInfoAudioBuffer.append(avManager.getPlayer().getReportInfo().runtimeInfoAudiobuffer).append(",");
                    catonStudentCount.runTimeInfoVideoBuffer.append(avManager.getPlayer().getReportInfo().runtimeInfoVideobuffer).append(",");
                    catonStudentCount.infoRes.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getCurrentUser().userId).resolution).append(",");
                    catonStudentCount.infoBr.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getCurrentUser().userId).bytesPerSecond).append(",");
                    catonStudentCount.infoDelay.append(avManager.getPlayer().getStreamStatus().getUserVideoXStreamInfo(getLPSDKContext().getCurrentUser().userId).delay).append(",");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取cpu参数
     */
    public String getCPUUsage() {
        // CPU and memory strings come from the room listener and are stored exactly as returned.
        return getLPSDKContext().getRoomListener().getCPUUsage();
    }

    /**
     * 获取APP CPU
     */
    public String getCPUUsageApp() {
        return getLPSDKContext().getRoomListener().getCPUUsageApp();
    }

    /**
     * 获取SYS CPU
     */
    public String getCPUUsageSys() {
        return getLPSDKContext().getRoomListener().getCPUUsageSys();
    }

    /**
     * 获取内存参数
     */
    public String getMemoryInfo() {
        return getLPSDKContext().getRoomListener().getMemoryInfo();
    }

    public void start() {
        // Subjects are created before any subscription below can emit into them.
        mediaPublishSubject = PublishSubject.create();
        mediaPublishPreSubject = PublishSubject.create();
        mediaRepublishSubject = PublishSubject.create();
        fastMediaPublishSubject = PublishSubject.create();
        mediaControlModelPublishSubject = PublishSubject.create();
        // avManager is cached once here; every listener callback below uses this instance.
        avManager = getLPSDKContext().getAVManager();
        // Remote-control messages are moved to the Android main thread before being re-emitted.
        subscriptionOfMediaRemoteControl = getLPSDKContext().getRoomServer().getObservableOfMediaRemoteControl()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomMediaControlModel>() {
                    @Override
                    public void call(LPResRoomMediaControlModel model) {
                        mediaControlModelPublishSubject.onNext(model);
                    }
                });
        // Publish messages are handled on the io scheduler; the current user's own messages are
        // dropped, and each remaining model goes to the pre-subject first and then to the main
        // publish subject, so pre-subject subscribers always see it earlier.
        subscriptionOfMediaPublish = getLPSDKContext().getRoomServer().getObservableOfMedia()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .filter(new Predicate<LPMediaModel>() {
                    @Override
                    public boolean test(LPMediaModel model) throws Exception {
                        return !model.getUser().getUserId().equals(getLPSDKContext().getCurrentUser().getUserId());
                    }
                })
                .doOnNext(new Consumer<LPMediaModel>() {
                    @Override
                    public void accept(LPMediaModel model) throws Exception {
                        mediaPublishPreSubject.onNext(model);
                    }
                })
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPMediaModel>() {
                    @Override
                    public void call(LPMediaModel model) {
                        mediaPublishSubject.onNext(model);
                    }
                });

        subscriptionOfCommonMediaPublish = getLPSDKContext().getRoomServer().getObservableOfCommonMediaPublish()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .filter(new Predicate<LPMediaModel>() {
                    @Override
                    public boolean test(LPMediaModel model) throws Exception {
                        return !model.getUser().getUserId().equals(getLPSDKContext().getCurrentUser().getUserId());
                    }
                })
                .doOnNext(new Consumer<LPMediaModel>() {
                    @Override
                    public void accept(LPMediaModel model) throws Exception {
                        mediaPublishPreSubject.onNext(model);
                    }
                })
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPMediaModel>() {
                    @Override
                    public void call(LPMediaModel model) {
                        // Common publishes reach mediaPublishSubject only when their type is
                        // "chant"; other types reach only the pre-subject. The null check keeps a
                        // missing type from failing.
                        if (model.type != null && model.type.equals("chant")) {
                            mediaPublishSubject.onNext(model);
                        }
                    }
                });

        getSubscriptionOfMediaRepublish = (Disposable) getLPSDKContext().getRoomServer().getObservableOfMediaRepublish()
                .onBackpressureBuffer(1000)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .filter(new Predicate<LPMediaModel>() {
                    @Override
                    public boolean test(LPMediaModel model) throws Exception {
                        return !model.getUser().getUserId().equals(getLPSDKContext().getCurrentUser().getUserId());
                    }
                })
                .doOnNext(new Consumer<LPMediaModel>() {
                    @Override
                    public void accept(LPMediaModel model) throws Exception {
                        mediaPublishPreSubject.onNext(model);
                    }
                })
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPMediaModel>() {
                    @Override
                    public void call(LPMediaModel model) {
                        mediaRepublishSubject.onNext(model);
                    }
                });

        // Heartbeat fires immediately and then every 30 seconds for the view model's lifetime.
        subscriptionOfHeartBeat = Observable.interval(0l, 30l, TimeUnit.SECONDS)
                .subscribeWith(new LPErrorPrintSubscriber<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // No heartbeat is sent before the class starts or while the room websocket
                        // is not connected.
                        if (getLPSDKContext() == null || getLPSDKContext().getGlobalVM() == null) {
                            return;
                        }
                        if (!getLPSDKContext().getGlobalVM().isClassStarted()) return;
                        if (((LPRoomServer) getLPSDKContext().getRoomServer()).getWSConnectionState() != lib.websocket.client.core.WebSocketClient.State.Connected)
                            return;
                        LPHeartBeatModel model = null;
                        LPMediaModel mediaModel = getRecorderMediaModel();
                        int upModule = 0;
                        // upModule starts at 1 when the local recorder has audio or video
                        // attached, otherwise 0.
                        if (mediaModel != null && (mediaModel.audioOn || mediaModel.videoOn)) {
                            upModule = 1;
                        }
                        // Without a teacher user, a non-numeric teacher id, or a player, the
                        // heartbeat still goes out with the upload count but no downlink model.
                        if (getLPSDKContext().getTeacherUser() == null) {
                            getLPSDKContext().getHubbleManager().onHeartbeat(null, upModule);
                            return;
                        }
                        int teacherId;
                        try {
                            teacherId = Integer.parseInt(getLPSDKContext().getTeacherUser().getUserId());
                        } catch (Exception e) {
                            getLPSDKContext().getHubbleManager().onHeartbeat(null, upModule);
                            return;
                        }
                        LPPlayer player = avManager.getPlayer();
                        if (player == null) {
                            getLPSDKContext().getHubbleManager().onHeartbeat(null, upModule);
                            return;
                        }
                        // Each played stream adds one to upModule; for example, a publishing
                        // recorder plus three played streams gives 4. A downlink model is built
                        // only for the teacher's stream, when it appears in both the stream map
                        // and the media-model map.
                        for (Integer streamId : player.getChmUserStream().keySet()) {
                            upModule++;
                            LPMediaModel mediaModel1 = null;
                            LPAVMediaModel avMediaModel = null;
                            if (player.getChmUserMediaModel().containsKey(streamId) && streamId == teacherId) {
                                avMediaModel = player.getChmUserStream().get(streamId);
                                mediaModel1 = player.getChmUserMediaModel().get(streamId);
                                // Skips the teacher stream if either map holds null for it,
                                // leaving model null.
                                if (avMediaModel == null || mediaModel1 == null) continue;
                                model = new LPHeartBeatModel();
                                model.audioOnly = avMediaModel.mediaType == LPConstants.LPMediaType.Audio;
                                model.upOrDownLink = 1;
                                model.userId = String.valueOf(streamId);
                                model.userNumber = mediaModel1.getUser().getNumber();
                                model.userType = mediaModel1.getUser().getType();
                                model.linkType = avMediaModel.userLinkType;
                                // ls is filled only when the stream has a non-empty IP address.
                                if (!TextUtils.isEmpty(avMediaModel.userIpAddr))
                                    model.ls = new LPIpAddress(avMediaModel.userIpAddr, avMediaModel.userPort).getAll();
                            }
                        }
                        // A teacher client drops the downlink model but keeps the count, since it
                        // does not watch its own stream.
                        if (getLPSDKContext().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
                            model = null;
                        }
                        getLPSDKContext().getHubbleManager().onHeartbeat(model, upModule);
                    }
                });

        // Installs the listener whose callbacks drive errors, stall timing, first-frame reporting
        // and audio forwarding.
        avManager.setLPPlayerListener(new LPAVListener() {

            @Override
            public void onAVConnectFailed(int streamId) {
                // Error callbacks are moved to the main thread through a one-item observable
                // before the room listener sees them.
                Observable.just(0).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        getLPSDKContext().getRoomListener().onError(new LPError(-16L, "音视频服务器连接错误"));
                    }
                });
            }

            @Override
            public void onAVPlayFailed(int streamId) {
                Observable.just(0).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        getLPSDKContext().getRoomListener().onError(new LPError(-17L, "音视频播放失败"));
                    }
                });
            }

            @Override
            public void onPlaySwitch(int streamId, LPConstants.LPLinkType linkType, LPConstants.LPMediaType mediaType, int duration) {
                // Ignores switches for streams the player no longer tracks.
                LPAVMediaModel lpavMediaModel = avManager.getPlayer().getChmUserStream().get(streamId);
                if (lpavMediaModel == null) return;
                String address = new LPIpAddress(lpavMediaModel.userIpAddr, lpavMediaModel.userPort).getAll();
                // Reports the change with the stream's current address, the audio-only flag, the
                // duration and the link type.
                getLPSDKContext().getHubbleManager().onMediaServerChange(1, mediaType == LPConstants.LPMediaType.Audio, address, address, duration, linkType);
                if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(String.valueOf(streamId))) {
                    // Only after the first teacher frame does a switch start timing and open a new
                    // block index; before that, the first-frame path covers it.
                    if (isFirstFrameCome) {
                        playSwitchTime = new Date();
                        blockIndex = LPTimeUtil.fromIndex(new Date());
                    }
                }
            }

            @Override
            public void onOpenAudioRecordFailed(boolean isHeadsetOn) {
                // With a headset on, the failure is reported as an error. Otherwise audio capture
                // is retried by detaching and then re-attaching it.
                if (isHeadsetOn) {
                    Observable.just(0).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            getLPSDKContext().getRoomListener().onError(new LPError(-8L, "打开麦克风失败"));
                        }
                    });
                } else {
                    avManager.getLivePlayer().detachAudio();
                    avManager.getLivePlayer().attachAudio();
                }
            }

            @Override
            public void onOpenCameraFailed(boolean isFrontCamera) {
                // Only front-camera failures are reported; other camera failures produce nothing.
                if (isFrontCamera) {
                    Observable.just(0).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new LPErrorPrintSubscriber<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            getLPSDKContext().getRoomListener().onError(new LPError(-9L, "打开摄像头失败"));
                        }
                    });
                }
            }

            @Override
            public void onPlayLag(int streamid, int videoPktlost, int latency) { //卡顿计算
                // Lag while the network is down is ignored, so outages are not counted as stalls.
                if (!getLPSDKContext().getGlobalVM().isNetworkConnected()) return;
                LPAVMediaModel avMediaModel = avManager.getPlayer().getChmUserStream().get(streamid);
                LPMediaModel mediaModel = avManager.getPlayer().getChmUserMediaModel().get(streamid);
                if (avMediaModel == null || mediaModel == null) return;
                // Only the teacher's stream produces a block event, a latency sample and an
                // onPlayLag call.
                if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(String.valueOf(streamid))) {
                    getLPSDKContext().getHubbleManager().onBlockEvent(String.valueOf(videoPktlost), String.valueOf(latency)
                            , new LPIpAddress(avMediaModel.userIpAddr, avMediaModel.userPort).getAll(), blockIndex
                            , avMediaModel.userLinkType, mediaModel.getVideoCodec().getLPVideoCodec(), "0");
                    catonCount.latencyDuration.append(latency).append(",");
                    catonCount.latencyTs.append(System.currentTimeMillis()).append(",");
                    latencyDuration += latency;
                    getLPSDKContext().getRoomListener().onPlayLag(latency);
                }
            }

            @Override
            public void onXStreamPlayLag(int streamid) {  ///卡顿计算
                catonCount.latencyDuration.append(streamid).append(",");
                catonCount.latencyTs.append(System.currentTimeMillis()).append(",");
                latencyDuration += streamid;
            }

            // Runs for every rendered frame of any stream; only teacher frames update timing and
            // first-frame state.
            @Override
            public void onRenderVideoFrame(int streamId) {
                if (getLPSDKContext().getTeacherUser() != null && getLPSDKContext().getTeacherUser().getUserId().equals(String.valueOf(streamId))) {
                    if (playSwitchTime != null) {
                        LPAVMediaModel avMediaModel = avManager.getPlayer().getChmUserStream().get(streamId);
                        LPMediaModel mediaModel = avManager.getPlayer().getChmUserMediaModel().get(streamId);
                        // Gap between the switch and this frame in ms; a switch followed 850 ms
                        // later by a frame gives a duration of 850.
                        int duration = (int) (new Date().getTime() - playSwitchTime.getTime());
                        catonCount.latencyDuration.append(duration).append(",");
                        catonCount.latencyTs.append(System.currentTimeMillis()).append(",");
                        latencyDuration += duration;
                        // Flag is "0" for AV_SDK rooms and "1" for other engines, matching the
                        // flush in onNewBlockEvent(String).
                        getLPSDKContext().getHubbleManager().onBlockEvent("1", String.valueOf(duration)
                                , new LPIpAddress(avMediaModel.userIpAddr, avMediaModel.userPort).getAll(), blockIndex
                                , avMediaModel.userLinkType, mediaModel.getVideoCodec().getLPVideoCodec()
                                , getLPSDKContext().getRoomInfo().roomEngineType == LPPlayerType.AV_SDK ? "0" : "1");

                        // Cleared so only the first frame after a switch counts as switch latency.
                        playSwitchTime = null;
                    }
                    blockIndex = LPTimeUtil.fromIndex(new Date());

                    // isFirstFrameCome is only ever set to true, so this block runs once per view
                    // model.
                    if (!isFirstFrameCome) {
                        isFirstFrameCome = true;
                        // Stores the timestamp under "step71" when streaming started from
                        // quick-enter info, otherwise "step61", in the shared static step map.
                        if (getLPSDKContext().getStreamingFromQuickInfo()) {
                            LPHubbleManager.stepMap.put("step71", String.valueOf(System.currentTimeMillis()));
                        } else {
                            LPHubbleManager.stepMap.put("step61", String.valueOf(System.currentTimeMillis()));
                        }
                        LPConstants.LPLinkType lpLinkType = avManager.getPlayer() != null ? avManager.getPlayer().getLinkType() : null;
                        String ls = avManager.getPlayer() != null ? avManager.getPlayer().getReportInfo().ls : "";
                        int videoCode = 0;

                        // The video codec is reported only for AV_SDK rooms; other engines send 0.
                        if (getLPSDKContext().getRoomInfo().roomEngineType == LPPlayerType.AV_SDK) {
                            LPMediaModel mediaModel = (avManager.getPlayer() != null ? avManager.getPlayer().getChmUserMediaModel().get(streamId) : null);
                            videoCode = mediaModel != null ? mediaModel.getVideoCodec().getLPVideoCodec() : 0;
                        }
                        getLPSDKContext().getHubbleManager().onNewFirstFrameEvent(getLPSDKContext().getPlayIndex(), ls, lpLinkType, String.valueOf(videoCode));

                        // The launch queue key lets onFirstFrameEvent fire only if "firstFrame"
                        // has not run yet, and marks it as run.
                        if (!LaunchQueueExecuteProxy.getInstance().isExecuted("firstFrame")) {
                            LaunchQueueExecuteProxy.getInstance().execute("firstFrame");
                            getLPSDKContext().onFirstFrameEvent("61");
                        }
                        // Caton sampling starts at the teacher's first frame.
                        startCatonReport();
                    }
                }
                // Notified on every rendered frame of any stream, not only the first.
                getLPSDKContext().notifyFirstFrame();
            }

            @Override
            public void onConnectedReport(String deliveryInfo) {
                // Falls back to an empty ls when the manager, player or report info is missing;
                // the link type is always UDP.
                getLPSDKContext().getHubbleManager().onConnectedReport(deliveryInfo,
                        avManager == null || avManager.getPlayer() == null || avManager.getPlayer().getReportInfo() == null ? "" : avManager.getPlayer().getReportInfo().ls,
                        LPConstants.LPLinkType.UDP, getLPSDKContext().getPlayIndex());
            }

            @Override
            public void onAVSpeechLevelReport(int volumeLevel) {
                // Only a changed value reaches getObservableOfVolumeChange subscribers.
                observableOfVolume.setParameter(volumeLevel);
            }

            @Override
            public void onAudioRecordByteBuffer(ByteBuffer audioIntBuffer) {
                // Audio buffers are dropped when no context or room listener is present.
                if (getLPSDKContext() == null || getLPSDKContext().getRoomListener() == null) {
                    return;
                }
                getLPSDKContext().getRoomListener().onAudioRecordByteBuffer(audioIntBuffer);
            }

            @Override
            public void onAudioRecordByteBuffer(ByteBuffer audioByteBuffer, int bufferSize) {
                if (getLPSDKContext() == null || getLPSDKContext().getRoomListener() == null) {
                    return;
                }
                getLPSDKContext().getRoomListener().onAudioRecordByteBuffer(audioByteBuffer, bufferSize);
            }

        });
    }

    public void stop() {
        // Flushes pending caton and student samples before disposing anything, since the flush
        // needs the caton subscription still live to report.
        onNewBlockEvent();
        closeStudentUpLinkReport();
        LPRxUtils.unSubscribe(subscriptionOfUpLinkType);
        LPRxUtils.unSubscribe(subscriptionOfMediaPublish);
        LPRxUtils.unSubscribe(subscriptionOfCommonMediaPublish);
        LPRxUtils.unSubscribe(subscriptionOfHeartBeat);
        LPRxUtils.unSubscribe(getSubscriptionOfMediaRepublish);
        LPRxUtils.unSubscribe(subscriptionOfMediaRemoteControl);
        // Completing the subjects ends every downstream subscription; later onNext calls on them
        // are ignored.
        mediaControlModelPublishSubject.onComplete();
        fastMediaPublishSubject.onComplete();
        mediaPublishSubject.onComplete();
        mediaPublishPreSubject.onComplete();
        mediaRepublishSubject.onComplete();
    }

    /**
     * With no teacher, nothing is reported and nothing is reset, so samples keep building until a
     * teacher exists.
     */
    private void onNewBlockEvent(String viewNewCost) {
        if (getLPSDKContext().getTeacherUser() == null) return;
        if (getLPSDKContext().getRoomInfo().roomEngineType == LPPlayerType.AV_SDK) {
            // The AV_SDK branch reports the player's real link type and the teacher stream's
            // codec. Other engines report UDP, codec 0 and flag "1".
            int streamId = Integer.parseInt(getLPSDKContext().getTeacherUser().userId);
            LPMediaModel mediaModel = avManager.getPlayer() == null ? null : avManager.getPlayer().getChmUserMediaModel().get(streamId);
            getLPSDKContext().getHubbleManager().onNewBlockEvent(catonCount
                    , String.valueOf(latencyDuration)
                    , avManager.getPlayer().getReportInfo().ls
                    , getLPSDKContext().getPlayIndex()
                    , avManager.getPlayer().getLinkType()
                    , mediaModel == null ? 0 : mediaModel.getVideoCodec().getLPVideoCodec()
                    , "0"
                    , viewNewCost);
        } else {
            getLPSDKContext().getHubbleManager().onNewBlockEvent(catonCount
                    , String.valueOf(latencyDuration)
                    , avManager.getPlayer() != null ? avManager.getPlayer().getReportInfo().ls : ""
                    , getLPSDKContext().getPlayIndex()
                    , LPConstants.LPLinkType.UDP
                    , 0
                    , "1"
                    , viewNewCost);
        }
        // Resetting samples, the block clock and the latency sum starts the next block from zero.
        catonCount.clear();
        catonCount.curTime = System.currentTimeMillis();
        latencyDuration = 0;
    }

}
