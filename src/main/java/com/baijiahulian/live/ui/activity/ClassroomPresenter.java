/*
 * Turns live-room event streams into classroom UI updates: subscribe attaches one handler per room
 * stream, each delivering on the Android main thread, and forwards what it finds to the
 * LiveActivity router. The handlers share state fields for the teacher's audio and video, class
 * start and end, the two chat-ban flags and full-screen playback, so most decisions compare an
 * incoming event with what was last seen. setRouter must run before subscribe, because every
 * handler reaches the room through the router. subscribeVideoEvents attaches the fast-video and
 * video-size streams separately, and startCountdown and setAutoHideTimer run their own timers.
 * unSubscribe and destroy dispose the stored subscriptions, and destroy also drops the router.
 */
package com.baijiahulian.live.ui.activity;

import android.text.TextUtils;

import com.baijiahulian.live.ui.utils.DateUtils2;
import com.baijiahulian.live.ui.utils.DisposableUtils;
import com.baijiahulian.live.ui.utils.JsonUtils;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.valravia.android.zenberix_basesdk.mvp.BaseRouter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPMicrollActiveUserModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserInModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.responsedebug.LPResRoomDebugModel;
import com.zenberix.livecore.models.roomresponse.LPResMediaUserModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollStartModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.wrapper.impl.LPPlayerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * 教室界面逻辑
 * Presenter: 仅处理 RxJava 事件及状态
 * 更新 View:
 * - 麦序变化
 * - 课堂开始/结束
 * - 倒计时
 * - 教师音/视频状态 更新
 */

public class ClassroomPresenter implements BasePresenter {
    /**
     * Set only through setRouter, which casts any BaseRouter to LiveActivity, so a router of
     * another type fails there with ClassCastException. destroy sets it back to null, which is why
     * many handlers check it before calling it.
     */
    private LiveActivity router;
    //老师音/视频状态及上下课状态
    private boolean videoOn = false, audioOn = false, classEnded = false, classStarted = false, allChatForbiddenUnused = false;
    /**
     * Index 0 counts all-chat ban status events and index 1 counts teacher ban events, repeats
     * included; hasReceivedForbidStates reads both.
     */
    private int[] forbidCounts = {0, 0};
    /**
     * Last value from each ban stream, used to drop repeats before the router is notified.
     */
    private boolean allChatForbidden = false, teacherForbidden = false;
    private long countdownTargetTime = 0;  //距上课剩余秒数
    private boolean videoPlaying = false;  //是否已全屏播放视频
    private IMediaModel playingMedia; //当前在全屏播放的Model
    /**
     * Set by destroy and not cleared again.
     */
    boolean destroyed = false;
    /**
     * Latest iframe operation, stored by the iframe handler and read by reportIframeLog to add its
     * logData fields to every later report.
     */
    private LPJsonModel lastIframeModel;

    /**
     * Each field holds one subscription made by subscribe, subscribeVideoEvents or startCountdown;
     * reassigning a field without disposing it first leaves the earlier stream running.
     */
    private Disposable classStartSub, classEndSub, forbidAllChatStatusSub, mediaStateSub, userInSub, userOutSub, reservedSub1, reservedSub2, reservedSub3, reservedSub4, debugSub, classSwitchSub, iframeOperationSub,
            iframeCacheSub, cloudRecordSub, activeUsersSub, forbidByTeacherSub, videoSizeSub, speakMediaSub, microllStartSub, microllEndSub, countdownSub,
            microllTypeSub, fastVideoSub, classBellSub, forbidAllChatSub, announcementSub, drawBoardSub, brushAuthSub,startTalkSub, firstFrameSub;

    /**
     * Counts down once per timeUnit toward startTimeString and returns whether a countdown
     * started. The target is the parsed start time in seconds minus the room's server timestamp.
     * Tick n (0, 1, 2, ...) reports target - n: for a target of 3 the ticks report 3, 2 and 1, and
     * the tick with n = 3 disposes the timer and reports the original 3 with the finished flag
     * set. Returns false for an empty string or a target of zero or less.
     */
    boolean startCountdown(String startTimeString, TimeUnit timeUnit) {
        // Any running countdown is cancelled first, so two timers never report at once, even when
        // this call then returns false.
        if (countdownSub != null && !countdownSub.isDisposed()) {
            countdownSub.dispose();
            countdownSub = null;
        }
        if (TextUtils.isEmpty(startTimeString)) return false;
        Date date = DateUtils2.parseDate(startTimeString);
        if (date != null) {
            // getTime is in milliseconds; dividing by 1000 gives seconds before the room timestamp
            // is subtracted.
            countdownTargetTime = date.getTime() / 1000 - router.getLiveRoom().getJSInfoRS().timestamp;
        }
        if (countdownTargetTime <= 0) return false;
        // interval emits its first value, 0, only after one full period, so the first report comes
        // one unit after the call.
        countdownSub = io.reactivex.Observable.interval(1,
                timeUnit).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<Long>() {
            @Override
            public void call(Long aLong) {
                // The disposed check makes the final finished notice fire only once.
                if (countdownTargetTime - aLong <= 0 && countdownSub != null && !countdownSub.isDisposed()) {
                    countdownSub.dispose();
                    countdownSub = null;
                    router.onClassTimeChanged(countdownTargetTime, true);
                    return;
                }
                if (router != null)
                    router.onClassTimeChanged(countdownTargetTime - aLong, false);
            }
        });
        return true;
    }

    @Override
    public void setRouter(BaseRouter router) {
        this.router = (LiveActivity) router;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public boolean isClassEnded() {
        return classEnded;
    }


    public boolean isVideoOn() {
        return videoOn;
    }

    public boolean isPlayingMedia() {
        return videoPlaying;
    }

    /**
     * 更新音视频状态
     */
    void updateMediaState(IMediaModel media) {
        // Called after each teacher media event is handled, so the next event is compared with
        // this one.
        videoOn = media.isVideoOn();
        audioOn = media.isAudioOn();
    }

    @Override
    public void subscribe() {
        // Forwards each mic-roll type update. Like the other speak-queue streams here, it
        // subscribes on the io scheduler and delivers on the main thread.
        microllTypeSub = router.getLiveRoom().getSpeakQueueVM().getObservableOfMicrollType().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPMicrollActiveUserModel>() {
            @Override
            public void call(LPMicrollActiveUserModel microllActiveUserModel) {
                if (router != null)
                    router.onMicrollActiveUser(microllActiveUserModel);
            }
        });
        // Each active-user list redraws the presenter's full-screen video, unless the fast-video
        // path already set videoPlaying.
        activeUsersSub = router.getLiveRoom().getSpeakQueueVM().getObservableOfActiveUsers().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<List<IMediaModel>>() {
            @Override
            public void call(List<IMediaModel> mediaModels) {
                if (router != null && !videoPlaying)
                    showPresenterVideo();
                // This applies only while fast-video playback runs. If the presenter's current
                // pull address differs from playingMedia, the old user's stream is closed and the
                // router is told. The presenter video is then shown again, and playingMedia is
                // replaced by the presenter's current model.
                if (isPresenterStreamChanged()) {
                    //主讲人的流已切换，需要重置
                    router.getLiveRoom().getPlayer().playAVClose(playingMedia.getUser().getUserId());
                    router.onPresenterStreamChanged();
                    showPresenterVideo();
                    playingMedia = findMediaModel(router.getLiveRoom().getPresenterUser().getUserId());
                }
            }
        });
        // New and changed speaker media share one handler, and only media belonging to the current
        // presenter triggers anything.
        speakMediaSub = router.getLiveRoom().getSpeakQueueVM().getObservableOfMediaNew().mergeWith(router.getLiveRoom().getSpeakQueueVM().getObservableOfMediaChange()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<IMediaModel>() {
            @Override
            public void call(IMediaModel media) {
                if (router.getLiveRoom().getPresenterUser() != null && media.getUser().getUserId().equals(router.getLiveRoom().getPresenterUser().getUserId())) {
                    //发现主讲人
                    if (media.isVideoOn()) {
                        // Connect_Video is shown at once. showPresenterVideo then chooses the
                        // waiting type again from the presenter's model.
                        router.showWaitingView(LPConstants.WaitType.Connect_Video);
                    }
                    showPresenterVideo();
                }
            }
        });
        //主讲人视频首帧：等待视图让位给视频
        firstFrameSub = router.getLiveRoom().getPlayer().getObservableOfFirstFrame().observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<LPVideoSizeModel>() {
            @Override
            public void accept(LPVideoSizeModel videoSizeModel) throws Exception {
                // After destroy the router is null, so presenter stays null and nothing is hidden.
                IUserModel presenter = router == null ? null : router.getLiveRoom().getPresenterUser();
                // The waiting view is hidden only when the frame is from the presenter and the
                // presenter's model still reports video on.
                if (presenter != null && videoSizeModel.userId.equals(presenter.getUserId()) && findMediaModel(presenter.getUserId()).isVideoOn())
                    router.hideWaitingView();
            }
        });
        // Requested only after activeUsersSub is attached, so the answer reaches the handler
        // above.
        router.getLiveRoom().getSpeakQueueVM().requestActiveUsers();
        classStartSub = router.getLiveRoom().getObservableOfClassStart().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<String>() {
            @Override
            public void call(String s) {
                classStarted = true;
                classEnded = false;
                router.onClassBegin();
            }
        });
        classEndSub = router.getLiveRoom().getObservableOfClassEnd().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<String>() {
            @Override
            public void call(String s) {
                // Clearing the teacher flags at class end makes the first teacher media event of
                // the next class count as a fresh start; both flags on then calls onVideoStarted.
                classStarted = false;
                classEnded = true;
                videoOn = false;
                audioOn = false;
                router.onClassEnd();
            }
        });
        // The delay is drawn once, when subscribe runs. nextInt(2) gives 0 or 1, so every class
        // switch in this subscription arrives 1 or 2 seconds late, with the same delay for all
        // events.
        classSwitchSub = router.getLiveRoom().getObservableOfClassSwitch().delay(new Random().nextInt(2) + 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<String>() {
            @Override
            public void call(String s) {
                router.onClassSwitch(true);
            }
        });
        //全员禁言
        forbidAllChatStatusSub = router.getLiveRoom().getObservableOfForbidAllChatStatus().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // A repeated value only adds to the count. The router hears only real changes,
                // with true as the second argument for this all-chat stream and false for the
                // teacher ban below.
                if (allChatForbidden == aBoolean) {
                    forbidCounts[0]++;
                    return;
                }
                allChatForbidden = aBoolean;
                router.onForbidChatChanged(aBoolean, true);
                forbidCounts[0]++;
            }
        });
        //禁言
        forbidByTeacherSub = router.getLiveRoom().getObservableOfForbidByTeacher().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Same repeat handling as the all-chat stream, counted in forbidCounts[1].
                if (teacherForbidden == aBoolean) {
                    forbidCounts[1]++;
                    return;
                }
                teacherForbidden = aBoolean;
                router.onForbidChatChanged(aBoolean, false);
                forbidCounts[1]++;
            }
        });
        // Forwarded on every event, with no repeat check, unlike the two ban streams above.
        forbidAllChatSub = router.getLiveRoom().getObservableOfForbiddenChatAll().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (router != null) router.onForbiddenChatAll(aBoolean);
            }
        });
        //云录制状态
        cloudRecordSub = router.getLiveRoom().getObservableOfCloudRecordStatus().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (router != null) router.onCloudRecordStatusChanged(aBoolean);
            }

        });
        //老师上麦，下麦，音视频关闭等
        mediaStateSub = router.getLiveRoom().getSpeakQueueVM().getObservableOfMediaNew()
                .mergeWith(router.getLiveRoom().getSpeakQueueVM().getObservableOfMediaChange())
                .mergeWith(router.getLiveRoom().getSpeakQueueVM().getObservableOfMediaClose()).filter(new Predicate<IMediaModel>() {
                    @Override
                    public boolean test(IMediaModel iMediaModel) {
                        return !router.shouldIgnoreTeacherMedia() && iMediaModel.getUser().getType() ==
                                LPConstants.LPUserType.Teacher;
                    }
                }).throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<IMediaModel>() {
                    @Override
                    public void call(IMediaModel iMediaModel) {
                        // Before class starts, events are dropped without updating videoOn and
                        // audioOn. The first event after start is therefore compared with the
                        // flags cleared at class end, or with their initial false.
                        if (!router.getLiveRoom().isClassStarted()) return;
                        // Each branch compares the new flags with the previous ones. Previous both
                        // on and new video only calls onAudioClosed. Previous video off and new
                        // video only calls onVideoOpened. Previous both on and new audio only
                        // calls onVideoClosed.
                        if (iMediaModel.isVideoOn() && iMediaModel.isAudioOn()) {
                            if (!videoOn || !audioOn) {
                                router.onVideoStarted();
                            }
                        } else if (iMediaModel.isVideoOn()) {
                            if (audioOn && videoOn) {
                                router.onAudioClosed();
                            } else if (!videoOn) {
                                router.onVideoOpened();
                            }
                        } else if (iMediaModel.isAudioOn()) {
                            if (audioOn && videoOn) {
                                //从双开变成话音开
                                router.onVideoClosed();
                            } else if (!audioOn) {
                                // Inside this branch video is off, so audio turning on from off
                                // shows the Teacher_Close_Video waiting view.
                                if (iMediaModel.isVideoOn()) {
                                    router.onAudioOpened();
                                } else {
                                    router.showWaitingView(LPConstants.WaitType.Teacher_Close_Video);
                                }
                            }
                        } else {
                            // Both flags off calls onTeacherCloseAv whatever the previous state
                            // was.
                            router.onTeacherCloseAv();
                        }
                        updateMediaState(iMediaModel);
                    }
                });
        //老师进入
        userInSub = router.getLiveRoom().getObservableOfUserIn().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<IUserInModel>() {
            @Override
            public void call(IUserInModel iUserInModel) {
                // Only a teacher's entry reaches the router; other users are ignored.
                if (iUserInModel.getUser().getType() == LPConstants.LPUserType.Teacher) {
                    router.onTeacherEnterClass();

                }
            }
        });
        //老师退出
        userOutSub = router.getLiveRoom().getObservableOfUserOut().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<String>() {
            @Override
            public void call(String userId) {
                // Compared against whoever is the teacher at the moment the event arrives; empty
                // ids and rooms without a teacher are ignored.
                if (TextUtils.isEmpty(userId)) return;
                if (router.getLiveRoom().getTeacherUser() == null) return;
                if (userId.equals(router.getLiveRoom().getTeacherUser().getUserId())) {
                    router.onTeacherLeaveClass();
                }
            }
        });
        //调试指令
        debugSub = router.getLiveRoom().getObservableOfDebug().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPResRoomDebugModel>() {
            @Override
            public void call(LPResRoomDebugModel resRoomDebugModel) {
                // A debug command needs data and a non-empty command_type key, or it is ignored.
                if (resRoomDebugModel == null || resRoomDebugModel.data == null) {
                    return;
                }
                if (JsonUtils.isKeyEmpty(resRoomDebugModel.data, "command_type")) {
                    return;
                }
                // A praise iframe operation is recognised by its key value and goes down the
                // iframe path instead of the command_type dispatch below.
                if (resRoomDebugModel.data.get("key") != null && resRoomDebugModel.data.get("key").getAsString().equals("iframe_operation_praise")) {
                    LPJsonModel lpJsonModel = new LPJsonModel();
                    lpJsonModel.data = resRoomDebugModel.data;
                    router.onRecordingStarted();
                    router.onIframeMessage(lpJsonModel);
                    return;
                }
                String type = resRoomDebugModel.data.get("command_type").getAsString();
                if ("logout".equals(type)) {
                    router.onLiveError(LPError.getNewError(-21, "您已被踢出房间"));
                } else if ("runtime_info_req".equals(type)) {
                    // The event's to and from are passed back unchanged for the runtime and link
                    // info replies.
                    router.getLiveRoom().requestRuntimeInfo(resRoomDebugModel.to, resRoomDebugModel.from);
                } else if ("link_info_req".equals(type)) {
                    router.getLiveRoom().requestLinkInfo(resRoomDebugModel.to, resRoomDebugModel.from);
                } else if ("user_media_control_trigger".equals(type)) {
                    // Audio is attached or detached only when the recorder's current state
                    // differs, so a repeated command does nothing.
                    if (resRoomDebugModel.data.get("audio_on").getAsBoolean()) {
                        if (!router.getLiveRoom().getRecorder().isAudioAttached()) {
                            router.attachAudio();
                        }
                    } else {
                        if (router.getLiveRoom().getRecorder().isAudioAttached()) {
                            router.getLiveRoom().getRecorder().detachAudio();
                        }
                    }
                } else if ("uplink_link_type_change_trigger".equals(type)) {
                    // link_type "1" selects TCP and any other value selects UDP; the downlink
                    // branch below applies the same rule to the player.
                    if (resRoomDebugModel.data.get("link_type").getAsString().equals("1")) {
                        router.getLiveRoom().getRecorder().setLinkType(LPConstants.LPLinkType.TCP);
                    } else {
                        router.getLiveRoom().getRecorder().setLinkType(LPConstants.LPLinkType.UDP);
                    }
                } else if ("downlink_link_type_change_trigger".equals(type)) {
                    if (resRoomDebugModel.data.get("link_type").getAsString().equals("1")) {
                        router.getLiveRoom().getPlayer().setLinkType(LPConstants.LPLinkType.TCP);
                    } else {
                        router.getLiveRoom().getPlayer().setLinkType(LPConstants.LPLinkType.UDP);
                    }
                } else if ("refresh_browser_trigger".equals(type)) {
                    router.refreshBrowser();
                }
            }
        });
        //IFrame 指令
        iframeOperationSub = router.getLiveRoom().getObservableOfIFrameOperation().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPJsonModel>() {
            @Override
            public void call(LPJsonModel lpJsonModel) {
                if (router != null)
                    router.reportLog("直播教室,下游收到iframe开始");
                reportIframeLog("316", (lpJsonModel != null && lpJsonModel.data != null) ?
                        lpJsonModel.data.toString() : "");
                // A null model is still reported as 316, with an empty json string, before
                // returning.
                if (lpJsonModel == null) {
                    return;
                }
                if (router != null) {
                    try {
                        // The router gets onRecordingStarted and then the message. The model is
                        // stored only after both, so if the router throws, lastIframeModel keeps
                        // the previous model.
                        router.onRecordingStarted();
                        router.onIframeMessage(lpJsonModel);
                        lastIframeModel = lpJsonModel;
                        // Reads value.operation. "open" and "close" each send a report that
                        // includes the model just stored, while any other operation sends none. A
                        // missing key throws into the catch below.
                        String operation=lastIframeModel.data.get("value").getAsJsonObject().get("operation").getAsString();
                        if(operation.equals("open")) {
                            reportIframeLog("317", lpJsonModel.data.toString());
                        }else if(operation.equals("close")){
                            reportIframeLog("328", lpJsonModel.data.toString());
                        }
                    } catch (Exception e) {
                        router.reportLog("直播教室,下游抛异常" + e.toString());
                        reportIframeLog("321", e.toString());
                        e.printStackTrace();
                    } finally {
                        router.reportLog("直播教室,下游收到iframe结束");
                        reportIframeLog("322", "");
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reports the stream error, then rethrows it wrapped in a RuntimeException instead
                // of swallowing it.
                reportIframeLog("320", e.toString());
                throw new RuntimeException(e);
            }
        });
        //开始启动接麦
        startTalkSub= router.getLiveRoom().getObservableOfStartTalkOperation().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPJsonModel>() {
            @Override
            public void call(LPJsonModel lpJsonModel) {
                try {
                    // Exceptions from handleStartTalk are printed here and do not leave this
                    // handler.
                    router.handleStartTalk(lpJsonModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //IFrame cache 指令
        iframeCacheSub = router.getLiveRoom().getObservableOfIFrameCacheOperation().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPJsonModel>() {
            @Override
            public void call(LPJsonModel lpJsonModel) {
                if (lpJsonModel != null && router != null) {
                    try {
                        // Cache operations go to the same onIframeMessage. They do not call
                        // onRecordingStarted, replace lastIframeModel or send reports.
                        router.onIframeMessage(lpJsonModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The mic roll's listeners register here, on this thread, so they are in place once the room is ready (registered
        // later on the io scheduler, a roll the teacher started at once went unheard).
        microllStartSub = router.getLiveRoom().getObservableOfMicrollStart().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPResRoomMicrollStartModel>() {
            @Override
            public void call(LPResRoomMicrollStartModel lpResRoomMicrollStartModel) {
                if (router != null) {
                    // Passes the roll type and roll id from the start event to the router.
                    router.onMicrollStart(lpResRoomMicrollStartModel.rollingType, lpResRoomMicrollStartModel.microllId);
                }
            }
        });
        microllEndSub = router.getLiveRoom().getObservableOfMicrollEnd().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPRoomMicrollEndModel>() {
            @Override
            public void call(LPRoomMicrollEndModel lpRoomMicrollEndModel) {
                if (router != null) {
                    router.onMicrollEnd(lpRoomMicrollEndModel);
                }
            }
        });

        // value.status drives the bell. Status 1 turns the bell on. Status 3 ends rest and turns
        // the bell off. Status 2 sets rest from value.rest: 1 means resting, 0 means not. Other
        // status or rest values change nothing, and a missing key throws and is printed.
        classBellSub = router.getLiveRoom().getObservableOfClassBell().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPJsonModel>() {
            @Override
            public void call(LPJsonModel announcement) {
                try {
                    // Events whose value serializes to an empty string are skipped before any key
                    // is read.
                    if (router != null && !announcement.data.get("value").toString().equals("")) {
                        int status = announcement.data.get("value").getAsJsonObject().get("status").getAsInt();
                        int rest = 0;
                        if (status == 2) {
                            rest = announcement.data.get("value").getAsJsonObject().get("rest").getAsInt();//1为休息
                        }
                        if (status == 1) {
                            router.onClassBellStatus(true);
                        } else if (status == 3) {
                            router.onClassRest(false);
                            router.onClassBellStatus(false);
                        } else if (status == 2 && rest == 1) {
                            router.onClassRest(true);
                        } else if (status == 2 && rest == 0) {
                            router.onClassRest(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        announcementSub = router.getLiveRoom().getObservableOfAnnouncementChange().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<IAnnouncementModel>() {
            @Override
            public void call(IAnnouncementModel announcement) {
                // Null announcements are skipped.
                if (announcement == null) return;
                router.onAnnouncementReceived(announcement);
            }
        });
        // Both brush streams carry LPResRoomBrushAuthInfo but go to different router methods:
        // draw-board changes to handleBrushAuthChange, auth info to setBrushAuthInfo.
        drawBoardSub = router.getLiveRoom().getObservableOfDrawBoard().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPResRoomBrushAuthInfo>() {
            @Override
            public void call(LPResRoomBrushAuthInfo object) {
                if (router != null) {
                    router.handleBrushAuthChange(object);
                }
            }
        });
        brushAuthSub = router.getLiveRoom().getObservableOfBrushAuthInfo().observeOn(AndroidSchedulers.mainThread()).subscribeWith(new LPErrorPrintSubscriber<LPResRoomBrushAuthInfo>() {
            @Override
            public void call(LPResRoomBrushAuthInfo object) {
                if (router != null) {
                    router.setBrushAuthInfo(object);
                }
            }
        });
    }

    @Override
    public void unSubscribe() {
        // Disposes the stored subscriptions, timers included. The fields keep their references, so
        // the isDisposed checks elsewhere then see a disposed subscription rather than null.
        DisposableUtils.dispose(classStartSub);
        DisposableUtils.dispose(classEndSub);
        DisposableUtils.dispose(forbidAllChatStatusSub);
        DisposableUtils.dispose(mediaStateSub);
        DisposableUtils.dispose(userInSub);
        DisposableUtils.dispose(userOutSub);
        DisposableUtils.dispose(reservedSub1);
        DisposableUtils.dispose(reservedSub2);
        DisposableUtils.dispose(reservedSub3);
        DisposableUtils.dispose(reservedSub4);
        DisposableUtils.dispose(debugSub);
        DisposableUtils.dispose(classSwitchSub);
        DisposableUtils.dispose(iframeOperationSub);
        DisposableUtils.dispose(startTalkSub);
        DisposableUtils.dispose(iframeCacheSub);
        DisposableUtils.dispose(cloudRecordSub);
        DisposableUtils.dispose(activeUsersSub);
        DisposableUtils.dispose(videoSizeSub);
        DisposableUtils.dispose(speakMediaSub);
        DisposableUtils.dispose(microllStartSub);
        DisposableUtils.dispose(microllEndSub);
        DisposableUtils.dispose(autoHideSub);
        DisposableUtils.dispose(countdownSub);
        DisposableUtils.dispose(microllTypeSub);
        DisposableUtils.dispose(fastVideoSub);
        DisposableUtils.dispose(classBellSub);
        DisposableUtils.dispose(forbidAllChatSub);
        DisposableUtils.dispose(forbidByTeacherSub);
        DisposableUtils.dispose(announcementSub);
        DisposableUtils.dispose(drawBoardSub);
        DisposableUtils.dispose(brushAuthSub);
        DisposableUtils.dispose(firstFrameSub);
    }

    /**
     * The pending auto-hide timer, if any.
     */
    private Disposable autoHideSub;

    /**
     * With autoHide false, any pending timer is replaced by a single 5-second timer (interval plus
     * take(1)) that calls onRecordingStarted. With autoHide true, the pending timer is only
     * cancelled. Either way at most one timer is pending.
     */
    void setAutoHideTimer(boolean autoHide) {
        if (!autoHide) {
            if (autoHideSub != null && !autoHideSub.isDisposed())
                autoHideSub.dispose();
            autoHideSub = io.reactivex.Observable.interval(5, TimeUnit.SECONDS).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Long>() {
                @Override
                public void accept(Long along) throws Exception {
                    if (router != null) {
                        router.onRecordingStarted();
                        // Disposing inside the tick comes on top of take(1), which already ends
                        // the stream after one value.
                        if (autoHideSub != null && !autoHideSub.isDisposed()) {
                            autoHideSub.dispose();
                        }
                    }
                }
            });
        } else {
            if (autoHideSub != null && !autoHideSub.isDisposed())
                autoHideSub.dispose();
        }
    }

    /**
     * Copies seven user fields into a media-user record, so a user outside the speak queue can be
     * wrapped in an LPMediaModel.
     */
    private LPResMediaUserModel toMediaUserModel(LPUserModel model) {
        LPResMediaUserModel mediaUserModel = new LPResMediaUserModel();
        mediaUserModel.userId = model.userId;
        mediaUserModel.number = model.number;
        mediaUserModel.type = model.type;
        mediaUserModel.name = model.name;
        mediaUserModel.avatar = model.avatar;
        mediaUserModel.endType = model.endType;
        mediaUserModel.status = model.status;
        return mediaUserModel;
    }

    /**
     * Searches the speak queue first. Failing that, it builds an LPMediaModel around the presenter
     * or, after that, around the online user with this id, instead of returning null. Fallback
     * models carry no queue media state, so their flags are whatever LPMediaModel starts with.
     * Both casts need the room's user objects to be LPUserModel.
     */
    private IMediaModel findMediaModel(String userId) {
        for (IMediaModel media : router.getLiveRoom().getSpeakQueueVM().getSpeakQueueList()) {
            if (userId.equals(media.getUser().getUserId())) {
                return media;
            }
        }
        if (router.getLiveRoom().getPresenterUser() != null &&
                userId.equals(router.getLiveRoom().getPresenterUser().getUserId())) {
            LPMediaModel mediaModel = new LPMediaModel();
            mediaModel.user = toMediaUserModel((LPUserModel) router.getLiveRoom().getPresenterUser());
            return mediaModel;
        }
        LPMediaModel mediaModel = new LPMediaModel();
        mediaModel.user = toMediaUserModel((LPUserModel) router.getLiveRoom().getOnlineUserVM().getUserById(userId));
        return mediaModel;
    }

    /**
     * Only this path sets videoPlaying. showPresenterVideo sets neither it nor playingMedia.
     */
    private void playVideoIfOn(IMediaModel media) {
        // Only a model with video on starts full-screen playback; otherwise no field or view
        // changes.
        if (media.isVideoOn()) {
            LPPlayerView view = router.createPlayerView();
            playingMedia = media;
            router.setFullScreenView(view);
            // playAVClose for the user runs before playVideo into the new view; showPresenterVideo
            // runs the same pair.
            router.getLiveRoom().getPlayer().playAVClose(media.getUser().getUserId());
            router.getLiveRoom().getPlayer().playVideo(media.getUser().getUserId(), view);
            videoPlaying = true;
        }
    }

    /**
     * With no presenter, only Teacher_Not_In_Class is shown and nothing plays. Otherwise the
     * waiting view follows the presenter's flags: neither on gives Wait_Teacher_Open_AV, audio
     * only gives Wait_Teacher_Open_Video, and video on gives Connect_Video. A new player view is
     * then built and the presenter is played into it whatever the flags say.
     */
    private void showPresenterVideo() {
        if (router.getLiveRoom().getPresenterUser() != null) {
            IUserModel presenter = router.getLiveRoom().getPresenterUser();
            IMediaModel mediaModel = findMediaModel(presenter.getUserId());
            if (router.getLiveRoom().getPresenterUser() == null) {
                router.showWaitingView(LPConstants.WaitType.Teacher_Not_In_Class);
            } else {
                if (!mediaModel.isVideoOn() && !mediaModel.isAudioOn()) {
                    router.showWaitingView(LPConstants.WaitType.Wait_Teacher_Open_AV);
                } else if (mediaModel.isAudioOn() && !mediaModel.isVideoOn()) {
                    //仅开启音频，等待视频
                    router.showWaitingView(LPConstants.WaitType.Wait_Teacher_Open_Video);
                } else {
                    router.showWaitingView(LPConstants.WaitType.Connect_Video);
                }
                LPPlayerView view = router.createPlayerView();
                router.setFullScreenView(view);
                router.getLiveRoom().getPlayer().playAVClose(presenter.getUserId());
                router.getLiveRoom().getPlayer().playVideo(presenter.getUserId(), view);
            }
        } else {
            router.showWaitingView(LPConstants.WaitType.Teacher_Not_In_Class);
        }


    }

    public boolean hasReceivedForbidStates() {
        // True only once each ban stream has delivered at least one event, repeats included.
        return forbidCounts[0] > 0 && forbidCounts[1] > 0;
    }

    /**
     * Kept apart from subscribe, so the caller chooses when video events start. Fast-video users
     * go to playVideoIfOn. Once that sets videoPlaying, active-user lists stop redrawing the
     * presenter and the stream-change check becomes active.
     */
    public void subscribeVideoEvents() {
        fastVideoSub = router.getLiveRoom().getObservableOfFastVideoUser().observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<IMediaModel>() {
            @Override
            public void accept(IMediaModel iMediaModel) throws Exception {
                playVideoIfOn(iMediaModel);
            }
        });
        // The filter keeps only the presenter's size events, and the consumer also requires the
        // teacher's id, so the router hears only sizes where presenter and teacher share that user
        // id.
        videoSizeSub = router.getLiveRoom().getObservableOfVideoSizeChange().observeOn(AndroidSchedulers.mainThread()).filter(new Predicate<LPVideoSizeModel>() {
            @Override
            public boolean test(LPVideoSizeModel videoSizeModel) {
                return router.getLiveRoom().getPresenterUser() != null &&
                        videoSizeModel.userId.equals(router.getLiveRoom().getPresenterUser().getUserId());
            }
        }).subscribe(new io.reactivex.functions.Consumer<LPVideoSizeModel>() {
            @Override
            public void accept(LPVideoSizeModel videoSizeModel) throws Exception {
                if (router != null && router.getLiveRoom().getTeacherUser() != null) {
                    //宽高按先高后宽的顺序传入
                    if (router.getLiveRoom().getTeacherUser().getUserId().equals(videoSizeModel.userId)) {
                        router.onVideoSizeChanged(videoSizeModel.height, videoSizeModel.width);
                    }
                }
            }
        });
    }

    /**
     * True only while fast playback runs with a known presenter and playingMedia, and the
     * presenter's current model (from the queue or a fallback) has a different pull address from
     * playingMedia.
     */
    private boolean isPresenterStreamChanged() {
        if (!videoPlaying) return false;
        IUserModel presenter = router.getLiveRoom().getPresenterUser();
        if (presenter == null || playingMedia == null) return false;
        IMediaModel newMedia = findMediaModel(presenter.getUserId());
        if (newMedia == null) return false;
        return !newMedia.isSamePullAddressWith(playingMedia);
    }

    @Override
    public void destroy() {
        // The destroyed flag is set and subscriptions are disposed before the router is cleared;
        // handlers that check router then skip any later event.
        destroyed = true;
        unSubscribe();
        router = null;
    }

    /**
     * Same cancellation as at the top of startCountdown. Nulling the field means the next start
     * sees no running timer.
     */
    public void cancelCountdown() {
        if (countdownSub != null && !countdownSub.isDisposed()) {
            countdownSub.dispose();
            countdownSub = null;
        }
    }

    /**
     * Builds a flat string map with json, sub_class_id, cur_class_type, info_type and any logData
     * entries. The finally block always sends it through iFrameLinkReport, even when building
     * fails partway.
     */
    public void reportIframeLog(String infoType, String iframeLogData ) {
        HashMap<String, String> params = new HashMap<String, String>();
        try {

            params.put("json",iframeLogData);
            params.put("sub_class_id", String.valueOf(router.getLiveRoom().getEnterRoomConfig().roomInfo.roomId));
            // "1" marks a parent room and "2" any other room.
            params.put("cur_class_type", router.getLiveRoom().isParentRoom()?"1":"2");
            params.put("info_type", infoType);
            // logData comes from lastIframeModel, so it describes the latest stored iframe, not
            // necessarily the json being reported. If no model is stored yet, or value is missing,
            // this lookup throws and the exception text is added instead.
            if(lastIframeModel.data != null && lastIframeModel.data.get("value").getAsJsonObject().get("logData")!=null){

                JsonParser parser = new JsonParser ();
                JsonObject json = parser.parse(lastIframeModel.data.get("value").getAsJsonObject().get("logData").getAsJsonObject().toString()).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry:json.entrySet()) {
                    // Every double quote is removed from each value's JSON text: the string "abc"
                    // arrives as "\"abc\"" and is stored as abc, a number 5 stays 5, and nested
                    // objects lose their inner quotes too.
                    params.put(entry.getKey().toString(), entry.getValue().toString().replace("\"",""));
                }
            }

        } catch (Exception e) {
            // Entries put before the failure stay in the map, so a failed lookup still reports
            // json, the room fields and info_type, plus exception.
            params.put("exception", e.toString());
            e.printStackTrace();
        } finally {
            // Sent in finally, so a report goes out for every call that still has a router.
            router.getLiveRoom().iFrameLinkReport(params);
        }
    }
}
