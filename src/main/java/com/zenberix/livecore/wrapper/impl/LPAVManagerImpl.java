/*
 * Runs the audio and video side of a live room on one of two engines, picked by the room's engine
 * type. For the XStream engine, `init` builds the XStream recorder and player, sets up the device,
 * render and room objects, and joins the room. For any other engine type it builds one
 * `LivePlayer` and hands it to the plain recorder and player. Events from either engine come back
 * through `videoListener` or `RoomListener`. Most are reposted to the main thread and passed on to
 * the current `player`, `recorder` or `LPAVListener`. `destroy` cancels pending work, tears down
 * the room session, releases player, recorder and `LivePlayer`, and only then frees the device and
 * render managers.
 */
package com.zenberix.livecore.wrapper.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.shijie.devicemanager.DeviceCallback;
import com.shijie.devicemanager.DeviceManager;
import com.shijie.rendermanager.RenderManager;
import com.shijie.room.Room;
import com.shijie.room.RoomCallback;
import com.shijie.utils.SystemUtil;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.wrapper.LPAVManager;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.LPRecorder;
import com.zenberix.livecore.wrapper.listener.LPAVListener;
import com.zenberix.livecore.wrapper.model.LPMediaServerInfoModel;
import com.zenberix.log.ZenbeRixFileLogger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * @function 音视频管理实现
 */

public class LPAVManagerImpl implements LPAVManager {

    /**
     * Log tag used for local-join and room error messages in `RoomListener`.
     */
    private static final String TAG = "shijieroom";

    /**
     * Passed as the app key argument of `joinRoom`.
     */
    private static final String DEFAULT_APPKEY = "YOUR_APP_KEY";
    /**
     * Default capture frame rate. It is used on the non-mentoring path, and on the mentoring path
     * when there is no partner definition.
     */
    private static final int FRAME_RATE = 20;
    /**
     * Created only on the non-XStream path and kept across repeated `init` calls, because of the
     * null check there.
     */
    private LivePlayer livePlayer;
    /**
     * Its concrete class depends on the engine type. Callbacks test it with `instanceof` or cast
     * it, so events meant for the other engine are either dropped or depend on this type.
     */
    private LPPlayer player;
    private LPRecorder recorder;
    /**
     * May be null; each forward checks it. Set it before `init`, because `joinSJRoom` schedules
     * connection reports only when it is present.
     */
    private LPAVListener playerListener;
    private LPSDKContext sdkContext;
    private Room sjRoom;
    private RenderManager renderManager;
    /**
     * `handler` and `runnable` together form the 20-second login timeout built in `joinSJRoom`.
     * `onLoginSuccessed` and `destroy` cancel it.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Holds only the latest play-switch subscription; each switch event overwrites it, and
     * `destroy` unsubscribes only that one.
     */
    private Disposable disposableOfPlayAVSwitch;
    private DeviceManager deviceManager;
    /**
     * Set to true at the end of `constructXStreamSession`. It guards both XStream teardown
     * methods, so they do nothing on the `LivePlayer` path.
     */
    private boolean hasInited;
    /**
     * Running count of freeze events on the teacher's stream. Each block report sends it as a
     * string, and the shown code never resets it.
     */
    private int XStreamBlockCount = 0;

    public LPAVManagerImpl(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    /**
     * Takes effect for callbacks fired after this call. Callbacks read the field each time they
     * run rather than holding a copy.
     */
    @Override
    public void setLPPlayerListener(LPAVListener listener) {
        playerListener = listener;
    }

    @Override
    public LivePlayer getLivePlayer() {
        return livePlayer;
    }

    @Override
    public LPPlayer getPlayer() {
        return player;
    }

    @Override
    public LPRecorder getRecorder() {
        return recorder;
    }

    /**
     * On the XStream path the recorder is created before `constructXStreamSession`, because that
     * method attaches the recorder to the device manager as a `DeviceCallback`. `joinSJRoom` needs
     * the `sjRoom` built there. Only after both steps can the environment be passed to the
     * recorder and player.
     */
    @Override
    public void init(int localId, LPMediaServerInfoModel mediaServer) {
        if (sdkContext.getRoomInfo().roomEngineType == LPPlayerType.XStream_SDK) {
            recorder = new LPXStreamRecorderImpl(sdkContext);
            player = new LPXStreamPlayerImpl(sdkContext);
            constructXStreamSession();
            joinSJRoom(localId);
            ((LPXStreamRecorderImpl) recorder).setSJEnv(sjRoom, deviceManager, renderManager);
            ((LPXStreamPlayerImpl) player).setSJEnv(sjRoom, renderManager);
        } else {
            // Reads the lag switch from the native app configs. The first entry whose key is
            // `android_av_lag` decides it; if the list is missing or has no such key, the switch
            // stays false.
            List<LPEnterRoomNative.LPAPPConfigs> appConfigs =
                    sdkContext.getNativeInfo().appConfigs;
            boolean isOpen = false;
            if (appConfigs != null) {
                for (LPEnterRoomNative.LPAPPConfigs config : appConfigs) {
                    if (config.key.equals("android_av_lag")) {
                        isOpen = config.value;
                        break;
                    }
                }
            }

            // Reuses an existing `LivePlayer`, so the lag flag only takes effect when the player
            // is first created. A new recorder and player still wrap it on every call.
            if (livePlayer == null) {
                livePlayer = new LivePlayer(sdkContext.getContext(), isOpen);
            }
            recorder = new LPRecorderImpl(livePlayer, mediaServer, sdkContext);
            player = new LPPlayerImpl(livePlayer, mediaServer, sdkContext);
            // Attached after the player exists, so the `instanceof LPPlayerImpl` checks in the
            // forwarded callbacks can succeed.
            livePlayer.setLivePlayerListener(videoListener);
            livePlayer.setLocalUserId(localId);
        }
    }

    /**
     * Receives `LivePlayer` events and forwards them. Play and connection events reach only an
     * `LPPlayerImpl` and pass the listener along so that player can report them. Camera,
     * audio-record and speech-level events go straight to the listener.
     */
    private LivePlayer.LivePlayerListener videoListener =
            new LivePlayer.LivePlayerListener() {

                @Override
                public void onAudioRecordByteBuffer(ByteBuffer pcmBuffer) {
                    if (playerListener != null) {
                        playerListener.onAudioRecordByteBuffer(pcmBuffer);
                    }
                }

                @Override
                public void onAVConnectFailed(int nErrorCode) {
                    if (player instanceof LPPlayerImpl) {
                        ((LPPlayerImpl) player).onAVConnectFailed(nErrorCode, playerListener);
                    }
                }

                @Override
                public void onAVConnectSuccess(int nUserId) {}

                @Override
                public void onAVPlayFailed(int nErrorCode) {
                    if (player instanceof LPPlayerImpl) {
                        ((LPPlayerImpl) player).onAVPlayFailed(nErrorCode, playerListener);
                    }
                }

                @Override
                public void onAVPlayLag(int videoLevel, int audioLevel, int nType) {
                    if (player instanceof LPPlayerImpl) {
                        ((LPPlayerImpl) player).onLag(videoLevel, audioLevel, nType, playerListener);
                    }
                }

                @Override
                public void onAVPlayReStart(int nUserId) {
                    if (player instanceof LPPlayerImpl) {
                        ((LPPlayerImpl) player).onAVPlayReStart(nUserId);
                    }
                }

                @Override
                public void onAVPlaySuccess(int nUserId) {
                    if (player instanceof LPPlayerImpl) {
                        ((LPPlayerImpl) player).onAVPlaySuccess(nUserId);
                    }
                }

                // Moves the switch state to the main thread through RxJava before handing it to
                // the player. `destroy` disposes the stored subscription, so a pending delivery is
                // dropped once it has not run yet.
                @Override
                public void onAVPlaySwitch(int state) {
                    disposableOfPlayAVSwitch =
                            Observable.just(state)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            new Consumer<Integer>() {
                                                @Override
                                                public void accept(Integer state) throws Exception {
                                                    if (player instanceof LPPlayerImpl) {
                                                        ((LPPlayerImpl) player)
                                                                .onAVPlaySwitch(state, playerListener);
                                                    }
                                                }
                                            });
                }

                @Override
                public void onAVSpeechLevelReport(int level) {
                    if (playerListener != null) {
                        playerListener.onAVSpeechLevelReport(level);
                    }
                }

                // The numeric user id is turned into a string, because `notifyVolumeChange` on
                // `LPPlayerBase` takes string ids, the same form the XStream volume path uses.
                @Override
                public void onAVSpeechOutLevelReport(int uid, int lastSpeakVolume) {
                    if (player != null) {
                        ((LPPlayerBase) player)
                                .notifyVolumeChange(String.valueOf(uid), lastSpeakVolume);
                    }
                }

                @Override
                public void onOpenCameraFailed(boolean isFailed) {
                    if (playerListener != null) {
                        playerListener.onOpenCameraFailed(isFailed);
                    }
                }

                @Override
                public void onOpenCameraSuccess() {}

                @Override
                public void onOpenAudioRecordFailed(boolean isFailed) {
                    if (playerListener != null) {
                        playerListener.onOpenAudioRecordFailed(isFailed);
                    }
                }

                @Override
                public void onOpenAudioRecordSuccess() {}

                @Override
                public void onRenderVideoFrame(int nUserId) {
                    if (player instanceof LPPlayerImpl) {
                        ((LPPlayerImpl) player).onRenderVideoFrame(nUserId, playerListener);
                    }
                }

                @Override
                public void onStreamVideoSizeChanged(
                        int nVideoWidth, int nVideoHeight, int nStreamType) {
                    if (player instanceof LPPlayerImpl) {
                        ((LPPlayerImpl) player)
                                .onStreamVideoSizeChanged(nVideoWidth, nVideoHeight, nStreamType);
                    }
                }
            };

    /**
     * Receives XStream room events. Most work is reposted to the main looper through a new
     * `Handler` each time, and each posted block reads `player` when it runs. So posts that arrive
     * after `destroy` has cleared `player` do nothing. `onUsersVolumeChanged` and
     * `onAudioFrameStereo` run directly on the calling thread.
     */
    private class RoomListener implements RoomCallback {

        @Override
        public void onLocalUserJoined() {
            Log.e(TAG, "local joined");
            new Handler(Looper.getMainLooper())
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The guard tests `player`, while the call goes to the
                                    // recorder cast to `LPXStreamRecorderImpl`.
                                    if (player != null) {
                                        ((LPXStreamRecorderImpl) recorder).onLocalUserJoined();
                                    }
                                }
                            });
        }

        @Override
        public void onLocalUserLeaved(Room.EngineErrorTypeT engineErrorTypeT) {}

        /**
         * Reports "2" for a successful login and cancels the pending "3" timeout. Both happen only
         * when a listener is set, the same condition under which `joinSJRoom` schedules the
         * timeout.
         */
        @Override
        public void onLoginSuccessed() {
            new Handler(Looper.getMainLooper())
                    .post(
                            () -> {
                                if (playerListener != null) {
                                    playerListener.onConnectedReport("2");
                                    if (handler != null) {
                                        handler.removeCallbacks(runnable);
                                    }
                                }
                            });
        }

        @Override
        public void onRemoteUserJoined(String userId) {}

        @Override
        public void onRemoteUserLeaved(String userId) {}

        @Override
        public void onEvent(int errorCode, String msg) {}

        @Override
        public void onError(String message, Room.EngineErrorTypeT errorTypeT) {
            Log.e(TAG, message);
        }

        /**
         * Stream and source events are cast to `LPXStreamPlayerImpl`, since `RoomListener` is
         * attached only on the XStream path in `constructXStreamSession`.
         */
        @Override
        public void onRemoteAudioSourceAdded(String srcId, String profile, String extra) {
            new Handler(Looper.getMainLooper())
                    .post(
                            () -> {
                                if (player != null) {
                                    ((LPXStreamPlayerImpl) player)
                                            .onRemoteAudioSourceAdded(srcId, profile);
                                }
                            });
        }

        @Override
        public void onRemoteAudioSourceRemoved(String srcId, String profile) {}

        @Override
        public void onRemoteVideoSourceAdded(String srcId, String profile, String extra) {
            new Handler(Looper.getMainLooper())
                    .post(
                            () -> {
                                if (player != null) {
                                    ((LPXStreamPlayerImpl) player)
                                            .onRemoteVideoSourceAdded(srcId, profile);
                                }
                            });
        }

        @Override
        public void onRemoteVideoSourceRemoved(String srcId, String profile) {}

        @Override
        public void onRemoteVideoResize(
                String srcId, String profile, int width, int height) {}

        @Override
        public void onRemoteVideoStreamCreated(String userId, String streamId, String info) {
            new Handler(Looper.getMainLooper())
                    .post(
                            () -> {
                                if (player != null) {
                                    ((LPXStreamPlayerImpl) player)
                                            .onRemoteVideoStreamCreated(userId, streamId, info);
                                }
                            });
        }

        @Override
        public void onRemoteVideoStreamUpdated(String userId, String streamId, String info) {
            new Handler(Looper.getMainLooper())
                    .post(
                            () -> {
                                if (player != null) {
                                    ((LPXStreamPlayerImpl) player)
                                            .onRemoteVideoStreamUpdated(userId, streamId, info);
                                }
                            });
        }

        @Override
        public void onRemoteVideoStreamRemoved(String userId, String streamId) {
            new Handler(Looper.getMainLooper())
                    .post(
                            () -> {
                                if (player != null) {
                                    ((LPXStreamPlayerImpl) player)
                                            .onRemoteVideoStreamRemoved(userId, streamId);
                                }
                            });
        }

        @Override
        public void onRemoteDataSourceAdded(String srcId, String profile, String extra) {}

        @Override
        public void onRemoteDataSourceRemoved(String srcId, String profile) {}

        @Override
        public void onDataMessage(String userId, String streamId, String data) {}

        /**
         * The listener is told a frame was rendered, with `userId` parsed as an int. A non-numeric
         * id would throw `NumberFormatException` on the main thread.
         */
        @Override
        public void onFirstVideoFrameReceived(String userId, String streamId, String width) {
            new Handler(Looper.getMainLooper())
                    .post(
                            () -> {
                                if (player != null) {
                                    ((LPXStreamPlayerImpl) player)
                                            .onFirstVideoFrameReceived(userId, streamId);
                                }
                                if (playerListener != null) {
                                    playerListener.onRenderVideoFrame(Integer.parseInt(userId));
                                }
                            });
        }

        /**
         * Splits the volume list by user. For example, with current user "7" and entries for "7"
         * and "9", the level for "7" updates the recorder and the level for "9" goes to the
         * player. A null array throws when iterated.
         */
        @Override
        public void onUsersVolumeChanged(RoomCallback.UserVolume[] usersVolume) {
            if (recorder != null && player != null) {
                for (RoomCallback.UserVolume item : usersVolume) {
                    if (item.uid.equals(sdkContext.getCurrentUser().userId)) {
                        // 本人音量
                        ((LPXStreamRecorderImpl) recorder).updateVolume(item.volume);
                    } else {
                        // 其他用户音量
                        ((LPPlayerBase) player)
                                .notifyVolumeChange(item.uid, item.volume);
                    }
                }
            }
        }

        @Override
        public void onCallNeedRejoin() {}

        @Override
        public void onSpeakingStatusChanged(String userId, boolean isSpeaking) {}

        @Override
        public void onAudioFrameStereo(
                ByteBuffer d, int size, int numChannel, int bytesPerChannel) {
            // Stereo frames are forwarded with their byte size. The channel count and bytes per
            // channel are not passed on.
            if (playerListener != null) {
                playerListener.onAudioRecordByteBuffer(d, size);
            }
        }


        /**
         * Only freezes on the stream whose id equals the teacher's user id are counted. For
         * example, the third such event sends block count "3" with the freeze code, the player's
         * `ls` report field (or an empty string when there is no player), the media block index
         * and UDP link type. It then lets the XStream player react to the lag.
         */
        @Override
        public void onStreamVideoFreezed(String sourceId, String streamID, int blockCode) {
            new Handler(Looper.getMainLooper())
                    .post(
                            () -> {
                                if (sdkContext != null && sdkContext.getTeacherUser() != null) {
                                    if (!streamID.equals(sdkContext.getTeacherUser().getUserId())) {
                                        return;
                                    }
                                    XStreamBlockCount++;
                                    sdkContext
                                            .getHubbleManager()
                                            .onBlockEvent(
                                                    String.valueOf(XStreamBlockCount),
                                                    String.valueOf(blockCode),
                                                    sdkContext.getAVManager().getPlayer() != null
                                                            ? sdkContext.getAVManager()
                                                            .getPlayer()
                                                            .getReportInfo()
                                                            .ls : "",
                                                    sdkContext.getMediaVM().getBlockIndex(),
                                                    LPConstants.LPLinkType.UDP,
                                                    0,
                                                    "1");
                                    if (player instanceof LPXStreamPlayerImpl) {
                                        ((LPXStreamPlayerImpl) player)
                                                .onXStreamLag(blockCode, playerListener);
                                    }
                                }
                            });
        }

        @Override
        public void onRemoteDataStreamCreated(String userId, String streamId, String info) {}

        @Override
        public void onRemoteDataStreamRemoved(String userId, String streamId) {}
    }

    /**
     * Builds the XStream device, render and room objects, in an order each step depends on.
     * `SystemUtil` is initialised with the log and config paths first. The device manager is
     * created next, then the room is built on the device manager's native instance. `hasInited` is
     * set only once all of this is done.
     */
    private void constructXStreamSession() {
        Context applicationContext = sdkContext.getContext().getApplicationContext();
        String logPath =
                ZenbeRixFileLogger.getInstance().getLogBaseDir() + File.separator + "xstream";
        String configPath =
                applicationContext.getFilesDir().getAbsolutePath() + File.separator + "xstream_config";
        File file = new File(logPath);
        // A failed directory creation is only logged, and setup goes on with the same path.
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                Log.e("XStreamLog", "mkdir failed");
            }
        }
        SystemUtil.Init(applicationContext, null, 4003, logPath, configPath);
        deviceManager =
                new DeviceManager(applicationContext, DeviceManager.PlayoutStreamType.VOICE);
        deviceManager.attachCallback((DeviceCallback) recorder);
        deviceManager.enableRotation(true);
        deviceManager.setOrientation(270, 0);
        // Mentoring rooms capture at 640x480, using the partner's `max_fps` when a live definition
        // exists and 20 otherwise. Other rooms capture at 960x720 at 20.
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.MENTORING) {
            deviceManager.setTargetVideo(
                    640,
                    480,
                    sdkContext.getPartnerConfig().lpLiveDefinition != null
                            ? sdkContext.getPartnerConfig().lpLiveDefinition.max_fps
                            : FRAME_RATE);
        } else {
            deviceManager.setTargetVideo(960, 720, FRAME_RATE);
        }
        // Starts audio playout through the speaker and unmutes it before the room exists, so
        // remote audio can be heard as soon as it arrives.
        deviceManager.startAudioPlayoutDevice();
        deviceManager.enableHeadsetPlugAutoHandler(true);
        deviceManager.setSpeaker(true);
        deviceManager.unMuteSpeaker();
        renderManager = new RenderManager(applicationContext);
        sjRoom = new Room(applicationContext, deviceManager.getNativeInstance());
        sjRoom.attachCallback(new RoomListener());
        hasInited = true;
    }

    /**
     * Leaves `hasInited` true, so `destructXStreamManager`, which `destroy` calls later, can still
     * release the device manager and `SystemUtil`.
     */
    private void destructXStreamSession() {
        if (hasInited) {
            sjRoom.stopVolumeMonitor();
            sjRoom.leaveRoom();
            sjRoom.detachCallback();
            sjRoom.destroy();
        }
    }

    /**
     * Joins the room as a viewer with a send profile. Mentoring rooms take size, bitrate and extra
     * JSON config from the partner live definition. Without one they fall back to 320x240 and 300
     * * 1024 = 307200 bitrate, with an empty config string. Other rooms use fixed 960x720 settings
     * at 900 * 1024 = 921600.
     */
    private void joinSJRoom(int localId) {
        Room.Profile profile = new Room.Profile();
        profile.enableAdaptiveResolution = false;
        profile.clientRole = Room.ClientRole.CLIENT_ROLE_VIEWER;
        if (LiveSDK.templateType == LPConstants.ClassTemplateType.MENTORING) {
            profile.videoWidth =
                    sdkContext.getPartnerConfig().lpLiveDefinition == null
                            ? 320
                            : sdkContext.getPartnerConfig().lpLiveDefinition.width;
            profile.videoHeight =
                    sdkContext.getPartnerConfig().lpLiveDefinition == null
                            ? 240
                            : sdkContext.getPartnerConfig().lpLiveDefinition.height;
            profile.sendMaxBitrate =
                    sdkContext.getPartnerConfig().lpLiveDefinition == null
                            ? 300 * 1024
                            : sdkContext.getPartnerConfig().lpLiveDefinition.bitrate;
            profile.keyFrameInterval = 0;
            profile.participantsNumber = 6;
            profile.autoRequestStream = false;
            profile.externalJsonConfig =
                    sdkContext.getPartnerConfig().lpLiveDefinition == null
                                    || sdkContext.getPartnerConfig().lpLiveDefinition.xstreamConfigs
                                            == null
                            ? ""
                            : sdkContext.getPartnerConfig().lpLiveDefinition.xstreamConfigs;
            // `spatialLayers` is set only when a definition exists: a value of 0 becomes 2. With
            // no definition the `Profile` default is kept.
            if (sdkContext.getPartnerConfig().lpLiveDefinition != null) {
                profile.spatialLayers =
                        sdkContext.getPartnerConfig().lpLiveDefinition.spatialLayers == 0
                                ? 2
                                : sdkContext.getPartnerConfig().lpLiveDefinition.spatialLayers;
            }
        } else {
            profile.videoWidth = 960;
            profile.videoHeight = 720;
            profile.sendMaxBitrate = 900 * 1024;
            profile.keyFrameInterval = 3000;
            profile.participantsNumber = 10000;
            profile.autoRequestStream = true;
            profile.spatialLayers = 1;
            profile.externalJsonConfig =
                    "[{\"maxBitRate\":900,\"minBitRate\":500,\"startBitRate\":700,\"keyFrameInterval\":5000,\"fps\":15,\"width\":960,\"height\":720,\"type\":\"camera\"}]";
        }
        // These fields apply on both paths. The server address and user number come from the SDK
        // context.
        profile.temporalLayers = 2;
        profile.serverAddress = sdkContext.getXStreamServerAddress();
        profile.userNumber = sdkContext.getCurrentUser().number;
        profile.dataChannelTemplatePath = "/sdcard/data";
        sjRoom.joinRoom(
                sdkContext.getRoomId(), String.valueOf(localId), profile, DEFAULT_APPKEY);
        // Volume monitoring starts right after joining, which is what drives
        // `onUsersVolumeChanged`.
        sjRoom.startVolumeMonitor(200);
        sjRoom.setAudioSendMaxBitrate(20 * 1024);
        // Reports "1" as soon as the join is requested. It reports "3" after 20000 ms unless
        // `onLoginSuccessed` cancels it first.
        if (playerListener != null) {
            playerListener.onConnectedReport("1");
            // 20秒内未登录成功则上报"3"，登录成功后取消
            if (runnable == null) {
                // `runnable` and `handler` are created once and reused. A second join reposts the
                // same runnable, so two timeouts can be pending.
                runnable =
                        new Runnable() {
                            @Override
                            public void run() {
                                playerListener.onConnectedReport("3");
                            }
                        };
            }
            if (handler == null) {
                // The no-argument `Handler` binds to the calling thread's looper. So `init` must
                // run on a thread that has a `Looper`, and the timeout fires on that thread.
                handler = new Handler();
            }
            handler.postDelayed(runnable, 20 * 1000);
        }
    }

    /**
     * Runs after `destructXStreamSession` in `destroy`, so the room is left and destroyed before
     * the device manager it was built on. Clearing `hasInited` makes a second call do nothing.
     */
    private void destructXStreamManager() {
        if (hasInited) {
            deviceManager.stopAudioDevice();
            deviceManager.detachCallback();
            deviceManager.destroy();
            renderManager.destroy();
            hasInited = false;
            SystemUtil.UnInit();
        }
    }

    /**
     * The order matters here. Timers and subscriptions are cancelled first, then the room session
     * is torn down, player, recorder and `LivePlayer` are released, and the device layer is
     * released last. `sdkContext` is cleared at the end, so any later `init` or room callback that
     * reads it will throw.
     */
    @Override
    public void destroy() {
        LPRxUtils.unSubscribe(disposableOfPlayAVSwitch);
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        destructXStreamSession();
        if (player != null) {
            player.release();
            player = null;
        }
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (livePlayer != null) {
            // The listener is detached before release, so no further `LivePlayer` events reach the
            // fields being cleared.
            livePlayer.setLivePlayerListener(null);
            livePlayer.release();
            livePlayer = null;
        }
        destructXStreamManager();
        sdkContext = null;
    }
}
