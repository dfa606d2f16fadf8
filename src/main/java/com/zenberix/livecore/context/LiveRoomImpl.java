/*
 * Wraps one LPSDKContextImpl as a live classroom session. enterRoom stores the room and user
 * identity in the context and runs its initial task queue, retrying failed steps with a doubling
 * delay, while switchRoom runs a lighter room queue on the same context. View models for chat,
 * documents, users, speaking, quizzes and surveys are built lazily from the context and cached in
 * fields until quitRoom or switchRoom destroys them. Nearly every other method forwards to the
 * context's global view model, room server, media view model, web server or hubble manager, many
 * of them returning its observables. The call order is construct, enterRoom, use, quitRoom;
 * quitRoom clears the context and nothing rebuilds it.
 */
package com.zenberix.livecore.context;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.ixtavan.wenzaizhibo.liveplayer.LivePlayerInfo;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.R;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.launch.LPRoomInfo;
import com.zenberix.livecore.launch.LaunchQueueExecuteProxy;
import com.zenberix.livecore.listener.OnPhoneRollCallListener;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.manager.LPNotificationManager;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPCheckRecordStatusModel;
import com.zenberix.livecore.models.LPDotInfo;
import com.zenberix.livecore.models.LPFeedbackInfo;
import com.zenberix.livecore.models.LPGiftModel;
import com.zenberix.livecore.models.LPGroupMapModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPKVModel;
import com.zenberix.livecore.models.LPLoginModel;
import com.zenberix.livecore.models.LPShortResult;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.models.LPSpeakInviteModel;
import com.zenberix.livecore.models.LPVideoSizeModel;
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.models.imodels.IForbidChatModel;
import com.zenberix.livecore.models.imodels.IFreeCallResultModel;
import com.zenberix.livecore.models.imodels.IGiftModel;
import com.zenberix.livecore.models.imodels.ILoginConflictModel;
import com.zenberix.livecore.models.imodels.IMediaModel;
import com.zenberix.livecore.models.imodels.IUserInModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.responsedebug.LPResRoomDebugModel;
import com.zenberix.livecore.models.responsedebug.LPRoomDebugDataLinkInfoModel;
import com.zenberix.livecore.models.responsedebug.LPRoomDebugDataRuntimeInfoModel;
import com.zenberix.livecore.models.responsedebug.LPRuntimeInfoModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserInModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.zenberix.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.zenberix.livecore.network.RoomServer;
import com.zenberix.livecore.utils.DeviceInfoUtil;
import com.zenberix.livecore.utils.LPFileLog;
import com.zenberix.livecore.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSDKTaskQueue;
import com.zenberix.livecore.viewmodels.ChatVM;
import com.zenberix.livecore.viewmodels.DebugVM;
import com.zenberix.livecore.viewmodels.DocListVM;
import com.zenberix.livecore.viewmodels.OnlineUserVM;
import com.zenberix.livecore.viewmodels.PPTVM;
import com.zenberix.livecore.viewmodels.QuizVM;
import com.zenberix.livecore.viewmodels.ShapeVM;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;
import com.zenberix.livecore.viewmodels.SurveyVM;
import com.zenberix.livecore.viewmodels.impl.LPChatViewModel;
import com.zenberix.livecore.viewmodels.impl.LPDocListViewModel;
import com.zenberix.livecore.viewmodels.impl.LPOnlineUsersViewModel;
import com.zenberix.livecore.viewmodels.impl.LPPPTViewModel;
import com.zenberix.livecore.viewmodels.impl.LPQuizViewModel;
import com.zenberix.livecore.viewmodels.impl.LPShapeViewModel;
import com.zenberix.livecore.viewmodels.impl.LPSpeakQueueViewModel;
import com.zenberix.livecore.viewmodels.impl.LPSurveyViewModel;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPPlayerType;
import com.zenberix.livecore.wrapper.LPRecorder;
import com.zenberix.livecore.wrapper.model.LPAVMediaModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Implements LiveRoom by delegating almost every call to one LPSDKContextImpl, which holds the
 * room, user, server and media state. The fields below add the launch retry state and the cached
 * view models that quitRoom and switchRoom tear down.
 */
public class LiveRoomImpl implements LiveRoom {

    public static long time;
    /**
     * Set by setOnLiveRoomListener. requestClassStart and requestClassEnd report role and state
     * errors only through this listener, so when none is set those errors are not reported
     * anywhere.
     */
    private OnLiveRoomListener errorListener;
    /**
     * Created in the constructor and set to null only by quitRoom. Methods that read it without a
     * null check need a live room and must not be called after quitRoom.
     */
    private LPSDKContextImpl sdkContext;
    private ChatVM chatViewModel;
    private SpeakQueueVM speakQueueVM;
    private DocListVM mDocListVM;
    private OnlineUserVM onlineUserVM;
    private SurveyVM surveyVM;
    private QuizVM quizVM;

    /**
     * Starts false, is set by quitRoom and is read back by isQuit.
     */
    private boolean isQuit = false;
    private DebugVM debugVM;
    /**
     * Pending retry timer from the launch backoff. It is kept here so the give-up path and
     * quitRoom can dispose it before it fires launchQueue.retry().
     */
    private Disposable subscriptionOfPauseTimer;//reconnect subscription
    /**
     * Retry delay in seconds for the launch queue. It doubles on each failed item and resets to 1
     * on each successful one, so consecutive failures wait 2, 4 and 8 seconds and the fourth gives
     * up.
     */
    private int reconnectTimer = 1;

    /**
     * Queue built by launch. The retry timer calls retry() on this field rather than on the
     * callback's argument, so the field must keep holding the queue that launch started.
     */
    private LPSDKTaskQueue launchQueue;

    /**
     * Builds the SDK context for the deploy type read from LiveSDK. It then starts file logging
     * and writes the device model, manufacturer, brand and product to the log, so later entries
     * can be tied to the device.
     */
    public LiveRoomImpl(Context context) {
        if (sdkContext == null) {
            sdkContext = new LPSDKContextImpl(context, LiveSDK.getDeployType());
            isQuit = false;
        }

        // Logging is started here and stopped again at the end of quitRoom.
        LPFileLog.start();
        LPFileLog.d(LiveRoomImpl.class, "LiveRoomImpl<Init>");

        LPFileLog.d(LiveRoomImpl.class, "device model : " + DeviceInfoUtil.getDeviceModel());
        LPFileLog.d(LiveRoomImpl.class, "device manufacturer : " + DeviceInfoUtil.getDeviceManufacturer());
        LPFileLog.d(LiveRoomImpl.class, "device brand : " + DeviceInfoUtil.getDeviceBrand());
        LPFileLog.d(LiveRoomImpl.class, "device product : " + DeviceInfoUtil.getDeviceProduct());

    }

    /**
     * Resolves strings through the context's Android Context, so it only works while sdkContext is
     * non-null.
     */
    private Resources getResources() {
        return sdkContext.getContext().getResources();
    }

    /**
     * Progress counters for the launch listener. totalLaunchSteps is filled from the queue's task
     * count just before the queue starts, and launchSteps is reset each time the queue starts.
     */
    private int launchSteps;
    private int totalLaunchSteps;

    /**
     * Builds the initial task queue from the context and runs it, turning queue callbacks into
     * LPLaunchListener events: progress through onLaunchSteps, per-item start and finish, timed
     * retries with a doubling delay on errors, and onLaunchSuccess when the queue completes. The
     * context holds the listener from here until success clears it.
     */
    private void launch(final LPLaunchListener listener) {
        LPFileLog.d(LiveRoomImpl.class, "launch");
        // Registered before the queue is created, and cleared again in onTaskQueueFinished once
        // launch succeeds.
        sdkContext.setLaunchListener(listener);
        launchQueue = sdkContext.createInitialTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {
                // Each start of the queue resets the step counter and tells the listener which
                // item the queue is pointing at.
                launchSteps = 0;
                String msg = taskQueue.getPointTaskItem().msg;
                LPFileLog.d(LiveRoomImpl.class, "onTaskQueueShouldStart execute task : " + msg);
                if (listener != null) {
                    listener.onItemStart(taskQueue.getPointTaskItem().msg);
                }
            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem item) {
                // Called after each item runs. Progress is reported first, for failed and
                // successful items alike, as the item's index in the queue against
                // totalLaunchSteps together with the item's message.
                if (listener != null) {
                    listener.onLaunchSteps(
                            taskQueue.getIndexOfTask(item),
                            totalLaunchSteps,
                            item.msg);
                }

                // Returning true pauses the queue. An item with an error always pauses it, either
                // until a timed retry or for good.
                boolean shouldPause = item.getError() != null;
                if (shouldPause) {
                    // Backoff trace starting from reconnectTimer = 1. The first error gives 2, the
                    // second 4 and the third 8, and each of these schedules a retry. The fourth
                    // gives 16, which is over 8, so the launch is abandoned. A success in between
                    // resets the timer to 1 and the count starts again.
                    reconnectTimer *= 2;
                    if (reconnectTimer > 8) {
                        if (listener != null) {
                            listener.onReconnectTimes(item.msg, reconnectTimer);
                        }
                        // On giving up, any pending retry timer is disposed, the listener gets the
                        // current timer value (16 on this path) and the item's error, and the
                        // queue is stopped.
                        LPRxUtils.unSubscribe(subscriptionOfPauseTimer);
                        listener.onLaunchError(item.getError(), item.msg);
                        taskQueue.stop();
                        return true;
                    }
                    // The retry fires on the Android main thread after reconnectTimer seconds and
                    // re-runs the paused queue through the launchQueue field.
                    subscriptionOfPauseTimer = Observable.timer(reconnectTimer,
                            TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    launchQueue.retry();
                                }
                            });
                } else {
                    // A clean item resets the backoff, so the failure budget counts only
                    // consecutive errors.
                    reconnectTimer = 1;
                    if (listener != null) {
                        listener.onItemFinish(item.msg);
                    }

                }
                return shouldPause;
            }

            // Fires the context's first-frame event with the item's step code, unless the shared
            // LaunchQueueExecuteProxy instance already reports the tag as executed. Tags with no
            // step code map to an empty string and are skipped. Example: an "ms" item not yet
            // recorded is recorded with the proxy and reports step "21".
            @Override
            public void onItemStart(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem item) {
                boolean executed = LaunchQueueExecuteProxy.getInstance().isExecuted(item.tag);
                String step = findStepByTag(item.tag);
                if (!executed && sdkContext != null && !TextUtils.isEmpty(step)) {
                    // The tag is recorded with the proxy before the event fires, and later items
                    // with the same tag are checked against that record by isExecuted.
                    LaunchQueueExecuteProxy.getInstance().execute(item.tag);
                    sdkContext.onFirstFrameEvent(step);
                }
            }

            // Maps the three queue tags to step codes. Any other tag yields an empty string, which
            // onItemStart treats as having no step.
            private String findStepByTag(String tag) {
                String step = "";
                switch (tag) {
                    case "php":
                        step = "11";
                        Log.i("findStepByTag", "php");
                        break;
                    case "ms":
                        step = "21";
                        Log.i("findStepByTag", "ms");
                        break;
                    case "rs":
                        step = "31";
                        Log.i("findStepByTag", "rs");
                        break;
                }
                return step;
            }

            // Runs once all items have passed. First the queue is stopped and the client-ready
            // time and room entry go to the hubble manager. Next the online-user view model is
            // created, and through it the speak-queue one. Then the global view model is told that
            // launch succeeded. Only after that is the listener told, and finally the context
            // drops its reference to the listener.
            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue taskQueue) {
                LPFileLog.d(LiveRoomImpl.class, "onTaskQueueFinished");
                taskQueue.stop();
                if (sdkContext != null) {
                    sdkContext.getHubbleManager().enterRoomPayloadPut("time_client_ready", String.valueOf(System.currentTimeMillis()));
                    sdkContext.getHubbleManager().enterRoom();
                }
                if (sdkContext != null) {
                    getOnlineUserVM();
                }
                if (sdkContext != null) {
                    sdkContext.getGlobalVM().onRoomLaunchSuccess();
                }
                // The listener gets this room and a fixed message string.
                listener.onLaunchSuccess(LiveRoomImpl.this, "进入教室");
                if (sdkContext != null) {
                    sdkContext.setLaunchListener(null);
                }
            }
        });

        // Set before start(), because areYouNeedPauseTheTaskQueue reads it as soon as items
        // finish.
        totalLaunchSteps = launchQueue.getTaskCount();
        launchQueue.start();
    }

    /**
     * Stores the room id, enter sign, partner id and user identity in the context, then launches.
     * The LPRoomInfo built here carries only roomId; its other fields keep their defaults at this
     * point.
     */
    public void enterRoom(long roomId, String userNumber, String userName, String userAvatar, LPConstants.LPUserType type,
            String userGroup, String sign, String partnerId, LPLaunchListener listener) {
        LPRoomInfo roomInfo = new LPRoomInfo();
        roomInfo.roomId = roomId;
        sdkContext.setRoomInfo(roomInfo);
        sdkContext.setEnterRoomSign(sign);
        sdkContext.setPartnerId(partnerId);
        sdkContext.setUser(userNumber, userName, userAvatar, userGroup, type);
        // A teacher who enters is also recorded as the room's teacher user, so getTeacherUser and
        // getPresenterUser can resolve to the caller.
        if (type == LPConstants.LPUserType.Teacher) {
            sdkContext.setTeacherUser(sdkContext.getCurrentUser());
        }
        launch(listener);
    }

    /**
     * Built lazily and cached. The same instance is returned until quitRoom or switchRoom destroys
     * it and clears the field, after which the next call builds a new one.
     */
    @Override
    public ChatVM getChatVM() {
        if (chatViewModel == null) {
            chatViewModel = new LPChatViewModel(sdkContext);
        }
        return chatViewModel;
    }

    /**
     * Cached like the chat view model. The PPT and shape view models below are bound to this same
     * instance.
     */
    @Override
    public DocListVM getDocListVM() {
        if (mDocListVM == null) {
            mDocListVM = new LPDocListViewModel(sdkContext);
        }
        return mDocListVM;
    }

    /**
     * Returns a new PPT view model on every call. Each instance is separate but shares the one
     * cached document list view model.
     */
    @Override
    public PPTVM newPPTVM(PPTVM.LPPPTFragmentInterface lpPPTFragmentInterface) {
        return new LPPPTViewModel(lpPPTFragmentInterface, sdkContext, getDocListVM());
    }

    /**
     * Like newPPTVM, each call builds a fresh shape view model tied to the shared document list
     * view model and the given listener.
     */
    @Override
    public ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener) {
        return new LPShapeViewModel(sdkContext, getDocListVM(), listener);
    }

    /**
     * Built and started on first use with the context's media view model. It returns null only
     * when there is no context and no instance was cached.
     */
    @Override
    public SpeakQueueVM getSpeakQueueVM() {
        if (speakQueueVM == null) {
            if (sdkContext == null) return null;
            speakQueueVM = new LPSpeakQueueViewModel(sdkContext, sdkContext.getMediaVM());
            speakQueueVM.start();
        }
        return speakQueueVM;
    }

    /**
     * Creating this view model also forces the speak-queue view model into existence, because that
     * view model is passed to its constructor.
     */
    @Override
    public OnlineUserVM getOnlineUserVM() {
        if (onlineUserVM == null) {
            onlineUserVM = new LPOnlineUsersViewModel(sdkContext, sdkContext.getGlobalVM(), getSpeakQueueVM());
        }
        return onlineUserVM;
    }

    /**
     * Cached like the other lazily built view models and destroyed by quitRoom and switchRoom.
     */
    @Override
    public QuizVM getQuizVM() {
        if (quizVM == null) {
            quizVM = new LPQuizViewModel(sdkContext);
        }
        return quizVM;
    }

    @Override
    public SurveyVM getSurveyVM() {
        if (surveyVM == null) {
            surveyVM = new LPSurveyViewModel(sdkContext);
        }
        return surveyVM;
    }

    /**
     * Not cached here, because the context owns the debug view model.
     */
    @Override
    public DebugVM getDebugVM() {
        return sdkContext.getDebugVM();
    }

    /**
     * Falls back to an empty string after quitRoom.
     */
    @Override
    public String getSession() {
        return sdkContext != null ? sdkContext.getSession() : "";
    }

    @Override
    public void customSaveEvent() {
        if (sdkContext != null) {
            sdkContext.getHubbleManager().clickToCustomSaveEvent();
        }
    }

    @Override
    public void markDotEvent() {
        if (sdkContext != null) {
            sdkContext.getHubbleManager().clickToMarkDotEvent();
        }
    }

    @Override
    public void markDotTypeEvent(@LPConstants.DotType int dotType) {
        if (sdkContext != null) {
            sdkContext.getHubbleManager().clickMarkDotTypeEvent(dotType);
        }
    }

    @Override
    public void markDotTypeRepeatEvent() {
        if (sdkContext != null) {
            sdkContext.getHubbleManager().clickMarkDotRepeatTypeEvent();
        }
    }

    /**
     * Returns null after quitRoom, whereas the event methods above simply do nothing in that case.
     */
    @Override
    public LPHubbleManager getHubbleManager() {
        if (sdkContext != null) {
            return sdkContext.getHubbleManager();
        }
        return null;
    }

    @Override
    public void onStepEvent() {
        if (sdkContext != null) {
            sdkContext.onStepEvent();
        }
    }

    /**
     * Fixed answers for a live room: this method always returns true, getGroupId returns 0 and
     * tryLocalPPTFile returns null.
     */
    @Override
    public boolean isLiveRoom() {
        return true;
    }

    @Override
    public int getGroupId() {
        return 0;
    }

    @Override
    public RoomServer getRoomServer() {
        return sdkContext.getRoomServer();
    }

    @Override
    public LPNotificationManager getNotificationManager() {
        return sdkContext.getNotificationManager();
    }

    @Override
    public HashMap<String, String> tryLocalPPTFile() {
        return null;
    }

    @Override
    public LPLoginModel getJSInfoMS() {
        return sdkContext.getMasterInfo();
    }

    @Override
    public LPResRoomLoginModel getJSInfoRS() {
        return sdkContext.getRoomLoginModel();
    }

    @Override
    public String getPlayIndex() {
        return sdkContext.getPlayIndex();
    }

    /**
     * Reads the stream description from the media view model, or returns an empty string when
     * there is no context.
     */
    @Override
    public String getStreamInfo() {
        return sdkContext != null ? sdkContext.getMediaVM().getStreamInfo() : "";
    }

    @Override
    public void changeRoomAnnouncement(String topic, String content) {
        sdkContext.getRoomServer().requestNoticeChange(topic, content);
    }

    @Override
    public void requestAnnouncement() {
        sdkContext.getRoomServer().requestNotice();
    }

    /**
     * Passes the background state on to the context and is ignored after quitRoom.
     */
    @Override
    public void updateRoomBGState(boolean running) {
        if (sdkContext != null) {
            sdkContext.updateBGState(running);
        }
    }

    @Override
    public Observable<Boolean> getObservableOfPlayMedia() {
        return sdkContext.getGlobalVM().getObservableOfPlayMedia();
    }

    @Override
    public boolean isQuit() {
        return isQuit;
    }

    /**
     * 获得上课开始时间
     *
     * @return 上课开始时间
     */
    @Override
    public String getClazzStartTime() {
        if (sdkContext != null) {
            return sdkContext.getRoomInfo().startTime;
        }
        return "";
    }

    /**
     * 获取上课结束时间
     *
     * @return 上课结束时间
     */
    @Override
    public String getClassEndTime() {
        if (sdkContext != null) {
            return sdkContext.getRoomInfo().endTime;
        }
        return "";
    }

    /**
     * For a parent room this is the room's own start time. For any other room it comes from the
     * parent room info nested inside the enter-room config. Each link of
     * config.parentRoomInfo.parentRoomInfo is null-checked, and any missing link, or no context,
     * gives an empty string.
     */
    @Override
    public String getParentRoomClazzStartTime() {
        if (sdkContext != null) {
            if (isParentRoom()) {
                return sdkContext.getRoomInfo().startTime;
            } else {
                if (sdkContext.getEnterRoomConfig() != null &&
                        sdkContext.getEnterRoomConfig().parentRoomInfo != null &&
                        sdkContext.getEnterRoomConfig().parentRoomInfo.parentRoomInfo != null) {
                    return sdkContext.getEnterRoomConfig().parentRoomInfo.parentRoomInfo.startTime;
                } else {
                    return "";
                }
            }
        } else {
            return "";
        }
    }

    /**
     * Uses the same lookup as getParentRoomClazzStartTime but reads endTime instead.
     */
    @Override
    public String getParentRoomClazzEndTime() {
        if (sdkContext != null) {
            if (isParentRoom()) {
                return sdkContext.getRoomInfo().endTime;
            } else {
                if (sdkContext.getEnterRoomConfig() != null &&
                        sdkContext.getEnterRoomConfig().parentRoomInfo != null &&
                        sdkContext.getEnterRoomConfig().parentRoomInfo.parentRoomInfo != null) {
                    return sdkContext.getEnterRoomConfig().parentRoomInfo.parentRoomInfo.endTime;
                } else {
                    return "";
                }
            }
        } else {
            return "";
        }
    }

    @Override
    public String getPartnerId() {
        if (sdkContext != null) {
            return sdkContext.getPartnerId();
        }
        return "";
    }

    /**
     * Only a teacher can start class, and only once. If the room login model already says started,
     * error -15 goes to errorListener and nothing is sent. Otherwise a teacher's request goes to
     * the room server, and any other role gets error -13.
     */
    @Override
    public void requestClassStart() {
        if (sdkContext.getRoomLoginModel().started) {
            if (errorListener != null) {
                errorListener.onError(LPError.getNewError(
                        -15L,
                        getResources().getString(R.string.lp_class_already_start_hint, getResources().getString(R.string.lp_override_class_start))));
            }
            return;
        }
        if (sdkContext.getCurrentUser().type == LPConstants.LPUserType.Teacher) {
            sdkContext.getRoomServer().requestClassStart();
        } else {
            if (errorListener != null) {
                errorListener.onError(new LPError(
                        -13L,
                        getResources().getString(R.string.lp_class_start_hint, getResources().getString(R.string.lp_override_role_teacher), getResources().getString(R.string.lp_override_class_start))));
            }
        }
    }

    /**
     * Unlike requestClassStart, there is no already-started check here. A teacher's request is
     * always sent, and any other role gets error -13.
     */
    @Override
    public void requestClassEnd() {
        if (sdkContext.getCurrentUser().type == LPConstants.LPUserType.Teacher) {
            sdkContext.getRoomServer().requestClassEnd();
        } else {
            if (errorListener != null) {
                errorListener.onError(new LPError(
                        -13L,
                        getResources().getString(R.string.lp_class_end_hint, getResources().getString(R.string.lp_override_role_teacher), getResources().getString(R.string.lp_override_class_end))));
            }
        }
    }

    /**
     * False after quitRoom.
     */
    @Override
    public boolean isParentRoom() {
        if(sdkContext!=null){
            return sdkContext.isParentRoom();
        }
        return false;
    }

    /**
     * Returns true only when the enter-room config and its parentRoomInfo are both present, and
     * false when either is null. It reads the context without a check, so it needs a live room.
     */
    @Override
    public boolean isParentRoomInfoNull() {
        return sdkContext.getEnterRoomConfig() != null && sdkContext.getEnterRoomConfig().parentRoomInfo != null;
    }

    /**
     * False when there is no context or no global view model.
     */
    @Override
    public boolean isClassStarted() {
        if (sdkContext != null && sdkContext.getGlobalVM() != null) {
            return sdkContext.getGlobalVM().isClassStarted();
        }
        return false;
    }

    @Override
    public void forbidChat(IUserModel user, long duration) {
        sdkContext.getGlobalVM().forbidSingleChat(user, duration);
    }

    @Override
    public void requestForbidAllChat(boolean shouldForbid) {
        sdkContext.getGlobalVM().requestForbidAllChat(shouldForbid);
    }

    @Override
    public void requestForbidRaiseHand(boolean shouldForbidden) {
        sdkContext.getGlobalVM().requestForbidRaiseHand(shouldForbidden);
    }

    /**
     * Reports the room-wide forbid-all state, or false after quitRoom.
     */
    @Override
    public boolean getForbidStatus() {
        if (sdkContext != null) {
            return sdkContext.getGlobalVM().getForbidAllStatus();
        }
        return false;

    }

    /**
     * Tears down in a fixed order. It marks the room as quit, disposes any pending launch retry,
     * destroys and clears each cached view model, destroys the context, and then stops file
     * logging. Nothing here recreates the context, so the unguarded methods of this instance need
     * a new room afterwards.
     */
    @Override
    public void quitRoom() {
        isQuit = true;
        // Disposed first, so that a timer scheduled by the launch backoff does not call retry on a
        // queue whose context is being destroyed.
        LPRxUtils.unSubscribe(subscriptionOfPauseTimer);
        if (speakQueueVM != null) {
            speakQueueVM.destroy();
            speakQueueVM = null;
        }
        if (chatViewModel != null) {
            chatViewModel.destroy();
            chatViewModel = null;
        }
        if (mDocListVM != null) {
            mDocListVM.destroy();
            mDocListVM = null;
        }
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
            onlineUserVM = null;
        }
        if (surveyVM != null) {
            surveyVM.destroy();
            surveyVM = null;
        }
        if (quizVM != null) {
            quizVM.destroy();
            quizVM = null;
        }

        // The context is destroyed after the view models, which were all built from it.
        if (sdkContext != null) {
            sdkContext.onDestroy();
            sdkContext = null;
        }
        LPFileLog.i(LiveRoomImpl.class, "---------------> Live Room Quit " + this.toString());
        LPFileLog.stop();
        errorListener = null;
    }

    /**
     * Drops both the room-server and the chat-server connections. Does nothing after quitRoom.
     */
    @Override
    public void refreshRoom() {
        if (sdkContext == null) {
            return;
        }
        sdkContext.getRoomServer().disconnect();
        sdkContext.getChatServer().disconnect();
    }

    /**
     * Passes the command through to the room server unchanged.
     */
    @Override
    public void sendJSCommonRoomRequest(String command) {
        sdkContext.getRoomServer().sendCommonRequest(command);
    }

    /**
     * Returns a ReplaySubject, so a late subscriber also receives earlier commands that the
     * subject still holds.
     */
    @Override
    public io.reactivex.subjects.ReplaySubject<String> getObservableOfJSNotifier() {
        return sdkContext.getRoomServer().getObservableOfJSCommandNotifier();
    }

    @Override
    public Observable<IAnnouncementModel> getObservableOfAnnouncementChange() {
        return sdkContext.getGlobalVM().getPublishSubjectAnnouncement();
    }

    @Override
    public Observable<LPResRoomMicrollStartModel> getObservableOfMicrollStart() {
        return sdkContext.getRoomServer().getObservableOfMicrollStart();
    }

    @Override
    public Observable<LPRoomMicrollEndModel> getObservableOfMicrollEnd() {
        return sdkContext.getRoomServer().getObservableOfMicrollEnd();
    }

    @Override
    public Observable<LPResRoomMicrollOrderUpdate> getObservableOfMicrollOrderUpdate() {
        return sdkContext.getRoomServer().getObservableOfMicrollOrderUpdate();
    }

    /**
     * The map only widens each LPResRoomLoginConflictModel to its ILoginConflictModel interface;
     * no data changes.
     */
    @Override
    public Observable<ILoginConflictModel> getObservableOfLoginConflict() {
        return sdkContext.getGlobalVM().getPublishSubjectOfLoginConflict()
                .map(LiveRoomImpl::toLoginConflictModel);
    }

    @Override
    public Observable<LPResRoomDebugModel> getObservableOfDebug() {
        return sdkContext.getGlobalVM().getPublishSubjectDebug();
    }

    /**
     * Each relogin signal from the context becomes an empty string, so subscribers learn only that
     * a reconnect happened.
     */
    @Override
    public Observable<String> getObservableOfReconnected() {
        return sdkContext.getReLoginPublishSubject().map(LiveRoomImpl::toReconnectedString);
    }

    @Override
    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        return sdkContext.getGlobalVM().getPublishSubjectOfSpeakInvite();
    }

    @Override
    public Observable<LPKVModel> getObservableOfBroadcast() {
        return sdkContext.getGlobalVM().getPublishSubjectForBroadcastRev();
    }


    @Override
    public Observable<String> getObservableOfClassStart() {
        return sdkContext.getGlobalVM().getPublishSubjectClassStart();
    }

    @Override
    public Observable<String> getObservableOfClassEnd() {
        return sdkContext.getGlobalVM().getPublishSubjectClassEnd();
    }

    @Override
    public Observable<String> getObservableOfClassSwitch() {
        return sdkContext.getGlobalVM().getPublishSubjectClassSwitch();
    }

    /**
     * The listener is kept here for class start and end errors and is also handed to the context,
     * so both report to the same caller.
     */
    @Override
    public void setOnLiveRoomListener(OnLiveRoomListener errorListener) {
        this.errorListener = errorListener;
        sdkContext.setErrorListener(errorListener);
    }

    @Override
    public void setOnRollCallListener(OnPhoneRollCallListener listener) {
        sdkContext.getGlobalVM().setOnRollCallListener(listener);
    }

    /**
     * True only when speakCameraTurnOn is exactly 1.
     */
    @Override
    public boolean getAutoOpenCameraStatus() {
        return sdkContext.getRoomInfo().speakCameraTurnOn == 1;
    }

    @Override
    public String[] getShortcutReply() {
        if (sdkContext != null) {
            return sdkContext.getShortcutReply();
        }
        return null;
    }

    /**
     * Without a context, a fresh empty LPChatExtension is returned rather than null.
     */
    @Override
    public LPChatExtension getChatExtension() {
        if (sdkContext == null) return new LPChatExtension();
        return sdkContext.getChatExtension();
    }

    @Override
    public LPEnterRoomNative.LPPartnerConfig getPartnerConfig() {
        return sdkContext.getPartnerConfig();
    }

    @Override
    public int getAutoStartCloudRecordStatus() {
        return sdkContext.getRoomInfo().autoStartCloudRecord;
    }

    /**
     * Resolves the presenter id held by the speak-queue view model in three steps. If there is no
     * such view model, or the presenter id is empty, the result is the teacher user. Otherwise the
     * result is the speaker in the queue with that user id. Failing that, the online-user list is
     * searched by id. The view model is read from the field, not created, so before anything
     * builds it this method returns the teacher.
     */
    @Override
    public IUserModel getPresenterUser() {
        if (speakQueueVM == null) {
            return getTeacherUser();
        }

        if (TextUtils.isEmpty(speakQueueVM.getPresenter())) {
            return getTeacherUser();
        }

        for (IMediaModel iMediaModel : speakQueueVM.getSpeakQueueList()) {
            if (iMediaModel.getUser().getUserId().equals(speakQueueVM.getPresenter())) {
                return iMediaModel.getUser();
            }
        }
        // The cast holds because LPOnlineUsersViewModel is the only type ever assigned to
        // onlineUserVM.
        return ((LPOnlineUsersViewModel) getOnlineUserVM()).getUserById(speakQueueVM.getPresenter());
    }

    @Override
    public void changeExtension(LPChatExtension chatExtension) {
        if (sdkContext == null) return;
        sdkContext.changeChatExtension(chatExtension);
    }

    @Override
    public LPGroupMapModel getGroupMap() {
        if (sdkContext == null) return null;
        return sdkContext.getGroupMap();
    }

    @Override
    public void changeGroupMap(LPGroupMapModel groupMapModel) {
        if (sdkContext == null) return;
        sdkContext.changeGroupMap(groupMapModel);
    }

    /**
     * Returns null, not an empty Observable, when there is no context, so callers must check the
     * result before subscribing.
     */
    @Override
    public Observable<LPGroupMapModel> requestGroupMap(String userGroup) {
        if (sdkContext == null) return null;
        return sdkContext.getWebServer().requestGroupMap(userGroup);
    }

    @Override
    public LPPlayer getPlayer() {
        if (sdkContext == null) return null;
        return sdkContext.getAVManager().getPlayer();
    }

    @Override
    public LivePlayer getLivePlayer() {
        return sdkContext.getAVManager().getLivePlayer();
    }

    @Override
    public LPRecorder getRecorder() {
        if (sdkContext == null) return null;
        return sdkContext.getAVManager().getRecorder();
    }

    @Override
    public boolean hasRestSession() {
        return sdkContext != null && sdkContext.hasRestSession();
    }

    /**
     * Null when there is no context or no enter-room config; otherwise the message comes from the
     * partner config.
     */
    @Override
    public String getCustomerSupportDefaultExceptionMessage() {
        if (sdkContext == null || sdkContext.getEnterRoomConfig() == null) return null;
        return sdkContext.getPartnerConfig().customerDefaultExceptionMessage;
    }

    @Override
    public LPEnterRoomNative getEnterRoomConfig() {
        if (sdkContext != null && sdkContext.getEnterRoomConfig() != null) {
            return sdkContext.getEnterRoomConfig();
        }
        return null;
    }

    /**
     * Moves this instance to another room without rebuilding the context. All cached view models
     * are destroyed and cleared, the context switches room, and a room task queue is run. Unlike
     * launch, there is no retry backoff, no progress reporting and no first-frame event.
     */
    @Override
    public void switchRoom(LPLaunchListener listener) {


        if (speakQueueVM != null) {
            speakQueueVM.destroy();
            speakQueueVM = null;
        }
        if (chatViewModel != null) {
            chatViewModel.destroy();
            chatViewModel = null;
        }
        if (mDocListVM != null) {
            mDocListVM.destroy();
            mDocListVM = null;
        }
        if (onlineUserVM != null) {
            onlineUserVM.destroy();
            onlineUserVM = null;
        }
        if (surveyVM != null) {
            surveyVM.destroy();
            surveyVM = null;
        }
        if (quizVM != null) {
            quizVM.destroy();
            quizVM = null;
        }

        // The view models are cleared before this check, so without a context the call returns
        // after doing only that.
        if (sdkContext == null) {
            return;
        }

        sdkContext.switchRoom();
        sdkContext.setLaunchListener(listener);
        LPSDKTaskQueue roomQueue = sdkContext.createRoomTaskQueue(new LPSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue) {

            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem currentTaskItem) {
                // Any item error pauses the queue, and no retry timer is set here.
                return currentTaskItem.getError() != null;
            }

            @Override
            public void onItemStart(LPSDKTaskQueue taskQueue, LPSDKTaskQueue.TaskItem taskItem) {

            }

            // Follows the same completion sequence as launch, except that the success message is
            // the message of the item the queue points at when it finishes.
            @Override
            public void onTaskQueueFinished(LPSDKTaskQueue taskQueue) {
                taskQueue.stop();
                if (sdkContext != null) {
                    sdkContext.getHubbleManager().enterRoomPayloadPut(
                            "time_client_ready",
                            String.valueOf(System.currentTimeMillis()));
                    sdkContext.getHubbleManager().enterRoom();
                }
                if (sdkContext != null) {
                    getOnlineUserVM();
                }
                if (sdkContext != null) {
                    sdkContext.getGlobalVM().onRoomLaunchSuccess();
                }
                listener.onLaunchSuccess(LiveRoomImpl.this, taskQueue.getPointTaskItem().msg);
                if (sdkContext != null) {
                    sdkContext.setLaunchListener(null);
                }
            }
        });
        roomQueue.start();
    }

    @Override
    public LPSignalUserLoginModel getCurrentUser() {
        return sdkContext.getCurrentUser();
    }

    @Override
    public IUserModel getTeacherUser() {
        if (sdkContext != null) {
            return sdkContext.getTeacherUser();
        }
        return null;
    }

    /**
     * Returns -1 when there is no context, which tells a quit room apart from a real room id.
     */
    @Override
    public long getRoomId() {

        if (sdkContext == null) return -1;
        return sdkContext.getRoomInfo().roomId;
    }

    @Override
    public LPConstants.LPRoomType getRoomType() {

        return sdkContext.getRoomInfo().roomType;
    }

    @Override
    public String getRoomTitle() {

        return sdkContext.getRoomInfo().title;
    }

    @Override
    public LPConstants.LPMediaType getRoomMediaType() {

        return sdkContext.getRoomInfo().mediaType;
    }

    /**
     * Sends a gift from the current user to the teacher, and teachers themselves cannot send. The
     * float amount goes into gift.amount and the int ammount into gift.type, with the current time
     * as the timestamp. getCurrentUser reads the context without a check, so this needs a live
     * room.
     */
    @Override
    public void sendGift(float amount, int ammount) {
        if (getCurrentUser().getType() == LPConstants.LPUserType.Teacher) return;
        LPResRoomGiftReceiveModel model = new LPResRoomGiftReceiveModel();
        model.from = sdkContext.getCurrentUser();
        model.gift = new LPGiftModel();
        model.gift.amount = amount;
        model.gift.type = ammount;
        model.gift.timestamp = System.currentTimeMillis();
        model.to = sdkContext.getTeacherUser();
        sdkContext.getRoomServer().requestGiftSend(model);
    }

    /**
     * The map only narrows the declared type to IGiftModel; the same object is passed on.
     */
    @Override
    public Observable<IGiftModel> getObservableOfGift() {
        return sdkContext.getRoomServer()
                .getObservableOfGiftReceive()
                .map(new Function<LPResRoomGiftReceiveModel, IGiftModel>() {
                    @Override
                    public IGiftModel apply(LPResRoomGiftReceiveModel model) throws Exception {
                        return model;
                    }
                });
    }

    @Override
    public Observable<IMediaModel> getObservableOfFastVideoUser() {
        return sdkContext.getMediaVM().getObservableOfFastVideoUser();
    }

    @Override
    public Observable<LPResRoomUserCountModel> getObservableOfUserNumberChange() {
        return sdkContext.getGlobalVM().getPublishSubjectUserCount();
    }

    @Override
    public Observable<IUserInModel> getObservableOfUserIn() {
        return sdkContext.getGlobalVM()
                .getPublishSubjectUserIn()
                .map(LiveRoomImpl::toUserInModel);
    }

    /**
     * Emits only the leaving user's id, taken from each user-out model.
     */
    @Override
    public Observable<String> getObservableOfUserOut() {
        Observable<LPResRoomUserOutModel> publishSubject = sdkContext.getGlobalVM()
                .getPublishSubjectUserOut();
        return publishSubject
                .map(new Function<LPResRoomUserOutModel, String>() {
                    @Override
                    public String apply(LPResRoomUserOutModel model) throws Exception {
                        return model.userId;
                    }
                });
    }

    @Override
    public Observable<LPResRoomBrushAuthInfo> getObservableOfBrushAuthInfo() {
        return sdkContext.getGlobalVM().getObservableOfBrushAuthInfo();
    }

    @Override
    public Observable<LPResRoomBrushAuthInfo> getObservableOfDrawBoard() {
        return sdkContext.getGlobalVM().getObservableOfDrawBoard();
    }


    @Override
    public Observable<Boolean> getObservableOfShareDesktop() {
        return sdkContext.getGlobalVM().getObservableOfShareDesktop();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfClassBell() {
        return sdkContext.getGlobalVM().getObservableOfClassBell();
    }

    /**
     * Mapped to the interface type and then delivered on the Android main thread, so subscribers
     * can update views directly.
     */
    @Override
    public Observable<IForbidChatModel> getObservableOfForbidChat() {
        return sdkContext.getGlobalVM()
                .getPublishSubjectForbidChatUser()
                .map(LiveRoomImpl::toForbidChatModel)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> getObservableOfForbiddenChatAll() {
        return sdkContext.getGlobalVM().getObservableOfForbiddenChatAll();
    }

    @Override
    public Observable<Boolean> getObservableOfForbidByTeacher() {
        return sdkContext.getGlobalVM().getObservableOfForbidByTeacher();
    }

    @Override
    public Observable<LPJsonModel> getObservableOfIFrameOperation() {
        return sdkContext.getGlobalVM().getObservableOfIFrameOperation();
    }

    //*****************IframeCache******************
    @Override
    public Observable<LPJsonModel> getObservableOfIFrameCacheOperation() {
        return sdkContext.getGlobalVM().getObservableOfIFrameCacheOperation();
    }

    @Override
    public Observable<Boolean> getObservableOfForbidAllChatStatus() {
        return sdkContext.getGlobalVM().getObservableOfForbidAllChatStatus();
    }

    @Override
    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return sdkContext.getGlobalVM().getObservableOfForbidRaiseHand();
    }

    @Override
    public boolean getForbidRaiseHandStatus() {
        return sdkContext.getGlobalVM().getForbidRaiseHandStatus();
    }

    @Override
    public boolean getSelfForbidStatus() {
        return sdkContext != null && sdkContext.getGlobalVM().getSelfForbidAllStatus();
    }

    /**
     * Also delivered on the main thread, like getObservableOfForbidChat. The other
     * global-view-model streams here are returned without a change of scheduler.
     */
    @Override
    public Observable<Boolean> getObservableOfIsSelfChatForbid() {
        return sdkContext.getGlobalVM().getPublishSubjectForbidChatSelf()
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        return sdkContext.getGlobalVM().getObservableOfCloudRecordStatus();
    }

    /**
     * Returns the room server's call-service stream with each code-only result widened to
     * IFreeCallResultModel. The method itself sends nothing.
     */
    @Override
    public Observable<IFreeCallResultModel> requestFreeCall() {
        return sdkContext.getRoomServer()
                .getObservableOfCallService()
                .map(new Function<LPResRoomCodeOnlyModel, IFreeCallResultModel>() {
                    @Override
                    public IFreeCallResultModel apply(LPResRoomCodeOnlyModel model) throws Exception {
                        return model;
                    }
                });
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStartTalkOperation() {
        return sdkContext.getGlobalVM().getObserableOfStartTalkOperation();
    }

    @Override
    public Observable<String> getObservableOfSwitchNextLesson() {
        return sdkContext.getGlobalVM().getObserableOfSwitchNextLesson();
    }

    @Override
    public boolean isPlayBackOffline() {
        return false;
    }

    /**
     * Launch step messages come from the context's observable, separately from the
     * LPLaunchListener callbacks in launch.
     */
    @Override
    public Observable<String> getObservableOfLaunchSteps() {
        return sdkContext.getLpLaunchStepObservable();
    }

    @Override
    public Observable<LPVideoSizeModel> getObservableOfVideoSizeChange() {
        return sdkContext.getVideoSizeChangePublishSubject();
    }

    /**
     * Returns 0 when the room engine is XStream_SDK and 3 otherwise, including when there is no
     * context.
     */
    @Override
    public int getAudioType() {
        return sdkContext != null && sdkContext.getRoomInfo().roomEngineType == LPPlayerType.XStream_SDK ? 0 : 3;
    }

    /**
     * Wraps the single value under the key info_type and sends it as a common click report. Does
     * nothing without a context.
     */
    @Override
    public void commonReport(String infoType) {
        if (sdkContext != null) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("info_type", infoType);
            sdkContext.getHubbleManager().singleReport().commonClickReport(hashMap);
        }
    }

    @Override
    public void commonClickReport(HashMap<String, String> hashMap) {
        if (sdkContext != null) {
            sdkContext.getHubbleManager().singleReport().commonClickReport(hashMap);
        }
    }

    /**
     * Passed to the hubble single report's iFrameLineReport. Nothing is sent without a context.
     */
    @Override
    public void iFrameLinkReport(HashMap<String, String> hashMap) {
        if (sdkContext != null) {
            sdkContext.getHubbleManager().singleReport().iFrameLineReport(hashMap);
        }
    }

    /**
     * Forwards the record request to the global view model. It needs a live context, unlike
     * getCloudRecordStatus, which returns false without one.
     */
    @Override
    public void requestCloudRecord(boolean isRecord) {
        sdkContext.getGlobalVM().requestCloudRecord(isRecord);
    }

    @Override
    public boolean getCloudRecordStatus() {
        if (sdkContext == null) return false;
        return sdkContext.getGlobalVM().getCloudRecordStatus();
    }

    /**
     * The room id is sent as its decimal string, so 12345 becomes "12345".
     */
    @Override
    public Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed() {
        return sdkContext.getWebServer().requestCheckRecordStatus(String.valueOf(sdkContext.getRoomInfo().roomId));
    }

    @Override
    public void sendSpeakInvite(int status) {
        sdkContext.getGlobalVM().sendSpeakInviteRes(status);
    }

    @Override
    public void startStudentUpLinkReport() {
        if (sdkContext != null) {
            sdkContext.getMediaVM().startStudentUpLinkReport();
        }
    }

    @Override
    public void closeStudentUpLinkReport() {
        if (sdkContext != null) {
            sdkContext.getMediaVM().closeStudentUpLinkReport();
        }
    }

    /**
     * Fills the device and app version into the caller's feedback object before submitting it, so
     * the object passed in is modified. With brand B, model M and system version 13, deviceVersion
     * becomes "B M android13", with no space before the version. Returns null without a context.
     */
    @Override
    public Observable<LPShortResult> submitFeedback(LPFeedbackInfo feedbackInfo) {
        if (sdkContext != null) {
            //拼接机型信息
            feedbackInfo.deviceVersion = sdkContext.getDeviceBrand() + " " + sdkContext.getSystemModel() + " " + "android"
                    + sdkContext.getSystemVersion();
            //拼接应用版本
            feedbackInfo.appVersion = sdkContext.getAppVersion();
            return sdkContext.getWebServer().submitFeedback(feedbackInfo);

        }
        return null;
    }


    @Override
    public Observable<LPShortResult> setLiveDotInfo(LPDotInfo dotInfo) {

        return sdkContext.getWebServer().setLiveDotInfo(dotInfo);
    }

    /**
     * Reports the local uplink state. When the player holds any user streams, it also reports
     * statistics for the teacher's stream. In that case the teacher user id must parse as an int.
     * With a null or empty map, or no stream for the teacher in it, buffer stays a default
     * StreamInfo.
     */
    @Override
    public void requestLinkInfo(String tag, String commandType) {
        LPRoomDebugDataLinkInfoModel linkInfoModel = new LPRoomDebugDataLinkInfoModel();
        LPRoomDebugDataLinkInfoModel.LinkInfo linkInfo = new LPRoomDebugDataLinkInfoModel.LinkInfo();
        // The recorder and player come from getters that return null without a context, so this
        // method needs a live room.
        linkInfo.setAudioOn(getRecorder().isAudioAttached());
        linkInfo.setVideoOn(getRecorder().isVideoAttached());
        linkInfo.setLinkType(getPlayer().getLinkType());
        linkInfo.setPublishServer(sdkContext.getMediaInfo().publishServer);
        linkInfo.setUplinkServerList(sdkContext.getMasterInfo().uplinkServerList);
        linkInfo.setUserId(sdkContext.getRoomLoginModel().userId);
        linkInfo.setUserRole(sdkContext.getCurrentUser().getType());
        linkInfo.setUplinkStreamName(getRecorder().getStreamName());
        LPRoomDebugDataLinkInfoModel.StreamInfo buffer = new LPRoomDebugDataLinkInfoModel.StreamInfo();
        ConcurrentHashMap<Integer, LPAVMediaModel> chmUserStream = getPlayer().getChmUserStream();
        // The teacher id is parsed twice, once for the check and once for the lookup, and it must
        // be numeric both times.
        if (chmUserStream != null && chmUserStream.size() > 0
                && chmUserStream.get(Integer.parseInt(getTeacherUser().getUserId())) != null) {
            LPAVMediaModel data = chmUserStream.get(Integer.parseInt(getTeacherUser().getUserId()));
            LivePlayerInfo streamInfo = getLivePlayer().getStreamInfo(data.streamId);
            // Every statistic is read from the nested "stream" map of the player info object,
            // except connectStatus, which comes from the top level of that object. The two byte
            // rates are cast to int, while the other values are read as Integer or Double.
            int videoBytesPerSecond = ((int) ((HashMap) streamInfo.getPlayInfoObject().get("stream")).get("videoBytesPerSecond"));
            int audioBytesPerSecond = ((int) ((HashMap) streamInfo.getPlayInfoObject().get("stream")).get("audioBytesPerSecond"));
            Integer videoLossRate = (Integer) ((HashMap) streamInfo.getPlayInfoObject().get("stream")).get("videoLossRate");
            Double videoBufferLength = (Double) ((HashMap) streamInfo.getPlayInfoObject().get("stream")).get("videoBufferLength");
            Double audioBufferLength = (Double) ((HashMap) streamInfo.getPlayInfoObject().get("stream")).get("audioBufferLength");
            Integer connectStatus = (Integer) ((HashMap) streamInfo.getPlayInfoObject()).get("connectStatus");
            Double bufferTimeMax = (Double) ((HashMap) streamInfo.getPlayInfoObject().get("stream")).get("bufferTimeMax");
            String tcpOrUdp = "";
            // Link types other than TCP and UDP leave tcpOrUdp empty.
            switch (data.userLinkType) {
                case TCP:
                    tcpOrUdp = "TCP";
                    break;
                case UDP:
                    tcpOrUdp = "UDP";
                    break;
            }

            // Bytes per second become kilobits per second, using 1024 as the divisor with integer
            // truncation. For example, 128000 B/s gives 128000 * 8 / 1024 = 1000, and 100 B/s
            // gives 800 / 1024 = 0.
            buffer.videoBytesPerSecond = videoBytesPerSecond * 8 / 1024;
            buffer.audioBytesPerSecond = audioBytesPerSecond * 8 / 1024;
            buffer.videoLossRate = videoLossRate;
            buffer.videoBufferLength = videoBufferLength;
            buffer.audioBufferLength = audioBufferLength;
            buffer.connectStatus = connectStatus;
            buffer.bufferTimeMax = bufferTimeMax;
            buffer.tcpOrUdp = tcpOrUdp;
        }

        // Attached whether or not it was filled, so the reply always carries a buffer object.
        linkInfo.buffer = buffer;
        linkInfoModel.setLinkInfo(linkInfo);

        // Passes the caller's tag and commandType back unchanged alongside the model.
        sdkContext.getRoomServer().responseCommandSendLinkInfo(linkInfoModel, tag, commandType);
    }

    @Override
    public void requestRuntimeInfo(String tag, String command) {
        Log.i("LiveRoomImpl", "requestRuntimeInfo" + tag + ":" + command);

        // Parses the partner config afresh from the native info's JSON string instead of using
        // getPartnerConfig.
        LPEnterRoomNative.LPPartnerConfig partnerConfig = LPJsonUtils.parseJsonObject(sdkContext.getNativeInfo().partnerConfig, LPEnterRoomNative.LPPartnerConfig.class);

        LPRoomDebugDataRuntimeInfoModel runtimeInfoModel = new LPRoomDebugDataRuntimeInfoModel();
        LPRuntimeInfoModel runtimeInfo = new LPRuntimeInfoModel();
        LPRuntimeInfoModel.RoomInfo roomInfo = new LPRuntimeInfoModel.RoomInfo();

        LPRuntimeInfoModel.PartnerConfig runtimePartnerConfig = new LPRuntimeInfoModel.PartnerConfig();
        LPRuntimeInfoModel.Device device = new LPRuntimeInfoModel.Device();

        // Only avConfig, customerDefaultExceptionMessage and ms are copied into the runtime
        // partner config.
        runtimePartnerConfig.setAvConfig(partnerConfig.avConfig);
        runtimePartnerConfig.setCustomerDefaultExceptionMessage(partnerConfig.customerDefaultExceptionMessage);
        runtimePartnerConfig.setMs(partnerConfig.ms);

        roomInfo.setRoomInfo(sdkContext.getNativeInfo().roomInfo);
        roomInfo.setPartnerConfig(runtimePartnerConfig);

        device.setSystemMode(sdkContext.getSystemModel());
        // The device's systemName field receives the device brand, and systemMode receives the
        // system model.
        device.setSystemName(sdkContext.getDeviceBrand());
        device.setSystemVersion(sdkContext.getSystemVersion());

        runtimeInfo.setRoomInfo(roomInfo);
        // The network details (CDN domains, room server, its proxy list, user IP and uplink
        // servers) all come from the master info.
        runtimeInfo.setCdnDomains(sdkContext.getMasterInfo().cdnDomains);
        runtimeInfo.setAudio_on(getRecorder().isAudioAttached());
        runtimeInfo.setVideo_on(getRecorder().isVideoAttached());
        runtimeInfo.setRoomServer(sdkContext.getMasterInfo().roomServer);
        runtimeInfo.setRoomServerProxyList(sdkContext.getMasterInfo().roomServerProxyList);
        runtimeInfo.setUserIp(sdkContext.getMasterInfo().userIp);
        runtimeInfo.setUplinkServerList(sdkContext.getMasterInfo().uplinkServerList);
        runtimeInfo.setVersionCode(sdkContext.getVersion());
        runtimeInfo.setDevice(device);

        runtimeInfoModel.setRuntimeInfo(runtimeInfo);
        // Sent back with the tag and command as received, as requestLinkInfo does.
        sdkContext.getRoomServer().responseCommandSendRuntimeInfo(runtimeInfoModel, tag, command);
    }


    /**
     * Identity helper used as a method reference in map(). It returns its argument typed as the
     * interface, and its throws clause matches the RxJava Function signature it stands in for.
     */
    static IUserInModel toUserInModel(LPResRoomUserInModel lpResRoomUserInModel) throws Exception {
        return lpResRoomUserInModel;
    }

    /**
     * Same identity upcast as toUserInModel, used for the forbid-chat stream.
     */
    static IForbidChatModel toForbidChatModel(LPRoomForbidChatModel lpResRoomForbidChatModel) throws Exception {
        return lpResRoomForbidChatModel;
    }


    /**
     * Ignores its argument and always returns an empty string.
     */
    static String toReconnectedString(Integer integer) throws Exception {
        return "";
    }

    /**
     * Same identity upcast, used for the login-conflict stream.
     */
    static ILoginConflictModel toLoginConflictModel(LPResRoomLoginConflictModel pubMsgModel) throws Exception {
        return pubMsgModel;
    }


}
