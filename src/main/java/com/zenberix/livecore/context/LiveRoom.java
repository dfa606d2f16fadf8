/*
 * Contract for a live classroom session that callers drive through one object. It mixes snapshot
 * getters (room id, title, current user, forbid flags, class times) with void actions (class start
 * and end, gifts, announcements, forbid chat, cloud recording, dot marks, reports). It also has
 * accessors for the player, recorder, room server, managers and view models, and RxJava
 * Observables that push room events to subscribers. Several features have a getter and a stream
 * side by side, so state can be read once or followed over time. Listeners are attached through
 * the two setters, and quitRoom and isQuit cover teardown.
 */
package com.zenberix.livecore.context;

import com.ixtavan.wenzaizhibo.liveplayer.LivePlayer;
import com.zenberix.livecore.launch.LPEnterRoomNative;
import com.zenberix.livecore.launch.LPLaunchListener;
import com.zenberix.livecore.listener.OnPhoneRollCallListener;
import com.zenberix.livecore.manager.LPHubbleManager;
import com.zenberix.livecore.manager.LPNotificationManager;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPCheckRecordStatusModel;
import com.zenberix.livecore.models.LPDotInfo;
import com.zenberix.livecore.models.LPFeedbackInfo;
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
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.zenberix.livecore.network.RoomServer;
import com.zenberix.livecore.viewmodels.ChatVM;
import com.zenberix.livecore.viewmodels.DebugVM;
import com.zenberix.livecore.viewmodels.DocListVM;
import com.zenberix.livecore.viewmodels.OnlineUserVM;
import com.zenberix.livecore.viewmodels.PPTVM;
import com.zenberix.livecore.viewmodels.QuizVM;
import com.zenberix.livecore.viewmodels.ShapeVM;
import com.zenberix.livecore.viewmodels.SpeakQueueVM;
import com.zenberix.livecore.viewmodels.SurveyVM;
import com.zenberix.livecore.wrapper.LPPlayer;
import com.zenberix.livecore.wrapper.LPRecorder;

import io.reactivex.subjects.ReplaySubject;
import io.reactivex.Observable;

import java.util.HashMap;

public interface LiveRoom {

    boolean isLiveRoom();

    /**
     * OnLiveRoomListener mixes event callbacks with getters such as getSession and getCPUUsage, so
     * the listener passed here is also a source of host-side values, not only a sink.
     */
    void setOnLiveRoomListener(OnLiveRoomListener onLiveRoomListener);

    /**
     * Roll-call callbacks use their own listener type instead of going through OnLiveRoomListener.
     */
    void setOnRollCallListener(OnPhoneRollCallListener onRollCallListener);
    /**
     * 撤销播放器
     */
    void quitRoom();

    /**
     * 返回是否已经退出
     */

    boolean isQuit();
    /**
     * 获取房间信息
     *
     * @return 房间
     */
    String getSession();

    /**
     * 获取房间 id
     *
     * @return roomId
     */
    long getRoomId();

    /**
     * 获取用户
     *
     * @return 当前用户
     */
    LPSignalUserLoginModel getCurrentUser();

    /**
     * 获取房间的名字
     *
     * @return roomTitle
     */
    String getRoomTitle();


    /**
     * 获取房间类型
     *
     * @return roomType
     */
    LPConstants.LPRoomType getRoomType();

    /**
     * 获取房间流媒体类型
     *
     * @return roomMediaType
     */
    LPConstants.LPMediaType getRoomMediaType();

    /**
     * 获取老师实例
     *
     * @return teacher
     */
    IUserModel getTeacherUser();

    /**
     * 获取主讲人实例
     *
     * @return presenter
     */
    IUserModel getPresenterUser();

    /**
     * 获取play属性
     *
     * @return play
     */
    LPPlayer getPlayer();

    LPRecorder getRecorder();

    /**
     * 获取LivePlayer属性
     *
     * @return livePlayer
     */
    LivePlayer getLivePlayer();

    RoomServer getRoomServer();

    String getPartnerId();

    /**
     *  切换房间
     */
    void switchRoom(LPLaunchListener launchListener);

    /**
     * Takes only an event name, whereas commonClickReport and iFrameLinkReport take a
     * string-to-string map of fields.
     */
    void commonReport(String event_name);

    /**
     *刷新房间
     */
    void refreshRoom();


    void customSaveEvent();

    /**
     * 请求公告
     */
    void requestAnnouncement();

    /**
     * Returns nothing, so the outcome cannot be read from the call; isClassStarted,
     * getObservableOfClassStart and getObservableOfClassEnd are the members that expose class
     * state.
     */
    void requestClassStart();

    void requestClassEnd();

    /**
     * The amount is a float and the gift kind is an int code; gift events are read back as
     * IGiftModel from getObservableOfGift.
     */
    void sendGift(float amount, int giftType);

    /**
     * 邀请broker发起上麦流程
     */
    void sendSpeakInvite(int type);

    /**
     * 修改房间公告
     */
    void changeRoomAnnouncement(String title, String msg);

    /**
     * 禁言
     */
    void forbidChat(IUserModel userModel, long uid);

    /**
     * 全员禁言
     */
    void requestForbidAllChat(boolean forbid);

    /**
     * 禁止举手
     */
    void requestForbidRaiseHand(boolean forbid);

    /**
     * Snapshot counterpart to requestForbidRaiseHand and to the getObservableOfForbidRaiseHand
     * stream.
     */
    boolean getForbidRaiseHandStatus();

    /**
     * 是否全员禁言
     */
    boolean getForbidStatus();

    /**
     * Concerns the current user only, unlike the room-wide getForbidStatus;
     * getObservableOfIsSelfChatForbid is the matching stream.
     */
    boolean getSelfForbidStatus();

    boolean isPlayBackOffline();

    void sendJSCommonRoomRequest(String tag);

    /**
     * These view models are fetched by getters, while PPTVM and ShapeVM come from the new-prefixed
     * methods, which require a listener argument.
     */
    ChatVM getChatVM();

    QuizVM getQuizVM();

    SpeakQueueVM getSpeakQueueVM();

    SurveyVM getSurveyVM();

    void onStepEvent();

    DocListVM getDocListVM();

    /**
     * 画板 viewmodel
     *
     * @param listener listener
     * @return viewModel
     */
    PPTVM newPPTVM(PPTVM.LPPPTFragmentInterface listener);

    /**
     * 白板 viewmodel
     *
     * @param listener listener
     * @return viewModel
     */
    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener);

    // launch_steps 有关的流 (注册)
    Observable<String> getObservableOfLaunchSteps();

    /**
     * Each stream is typed by its payload; the String-typed ones such as user out, class start and
     * class end carry no richer model.
     */
    Observable<IAnnouncementModel> getObservableOfAnnouncementChange();
    Observable<IForbidChatModel> getObservableOfForbidChat();
    Observable<ILoginConflictModel> getObservableOfLoginConflict();
    Observable<IUserInModel> getObservableOfUserIn();
    Observable<String> getObservableOfUserOut();
    Observable<String> getObservableOfSwitchNextLesson();
    Observable<String> getObservableOfClassSwitch();
    Observable<String> getObservableOfClassStart();
    Observable<String> getObservableOfClassEnd();
    Observable<IGiftModel> getObservableOfGift();
    Observable<LPResRoomUserCountModel> getObservableOfUserNumberChange();
    Observable<String> getObservableOfReconnected();
    Observable<LPJsonModel> getObservableOfClassBell();
    Observable<LPResRoomMicrollStartModel> getObservableOfMicrollStart();
    Observable<LPRoomMicrollEndModel> getObservableOfMicrollEnd();
    Observable<LPResRoomMicrollOrderUpdate> getObservableOfMicrollOrderUpdate();
    /**
     * Three views of cloud recording: this Boolean stream, the synchronous getCloudRecordStatus,
     * and the requestIsCloudRecordAllowed check. requestCloudRecord(boolean) starts recording.
     */
    Observable<Boolean> getObservableOfCloudRecordStatus();
    /**
     * getObservableOfForbiddenChatAll and getObservableOfForbidAllChatStatus both emit Boolean
     * about room-wide chat; which one fires for which event is up to the implementation.
     */
    Observable<Boolean> getObservableOfForbiddenChatAll();
    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();
    /**
     * These are requests, not event streams, although they sit among them. Each result comes back
     * through the returned Observable.
     */
    Observable<IFreeCallResultModel> requestFreeCall();
    Observable<LPShortResult> submitFeedback(LPFeedbackInfo feedbackInfo);
    Observable<LPCheckRecordStatusModel> requestIsCloudRecordAllowed();
    /**
     * The group map can be fetched here, applied with changeGroupMap, and read back with
     * getGroupMap.
     */
    Observable<LPGroupMapModel> requestGroupMap(String api);
    Observable<LPKVModel> getObservableOfBroadcast();
    Observable<Boolean> getObservableOfIsSelfChatForbid();
    Observable<Boolean> getObservableOfForbidByTeacher();

    Observable<Boolean> getObservableOfForbidAllChatStatus();
    Observable<Boolean> getObservableOfForbidRaiseHand();
    Observable<LPResRoomDebugModel> getObservableOfDebug();
    /**
     * Also a request, despite its position here. The result comes through the returned Observable.
     */
    Observable<LPShortResult> setLiveDotInfo(LPDotInfo dotInfo);
    void markDotEvent();
    /**
     * The int is annotated with LPConstants.DotType, which marks the accepted constant values.
     */
    void markDotTypeEvent(@LPConstants.DotType int type);
    void markDotTypeRepeatEvent();

    /**
     * The brush-auth stream and the draw-board stream share the LPResRoomBrushAuthInfo payload
     * type.
     */
    Observable<LPResRoomBrushAuthInfo> getObservableOfBrushAuthInfo();
    Observable<LPResRoomBrushAuthInfo> getObservableOfDrawBoard();
    Observable<IMediaModel> getObservableOfFastVideoUser();
    Observable<Boolean> getObservableOfShareDesktop();
    Observable<LPVideoSizeModel> getObservableOfVideoSizeChange();

    /**
     * This returns a ReplaySubject instead of a plain Observable. A late subscriber therefore
     * receives the earlier strings the subject still holds, and anyone holding the reference can
     * also push values with onNext.
     */
    ReplaySubject<String> getObservableOfJSNotifier();
    Observable<Boolean> getObservableOfPlayMedia();
    Observable<LPJsonModel> getObservableOfIFrameCacheOperation();
    Observable<LPJsonModel> getObservableOfIFrameOperation();

    Observable<LPJsonModel> getObservableOfStartTalkOperation();

    String getPlayIndex();
    boolean isClassStarted();
    /**
     * Class times are returned as String, not as numeric timestamps, so callers must parse them in
     * whatever format the implementation supplies.
     */
    String getClassEndTime();
    void requestLinkInfo(String first, String second);
    void requestRuntimeInfo(String first, String second);
    boolean hasRestSession();

    /**
     * 判断当前班级是否为直播班级
     *
     * @return boolean
     */
    boolean isParentRoom();


    String getCustomerSupportDefaultExceptionMessage();

    LPNotificationManager getNotificationManager();

    LPHubbleManager getHubbleManager();

    OnlineUserVM getOnlineUserVM();

    void changeExtension(LPChatExtension chatExtension);

    LPChatExtension getChatExtension();

    /**
     * 切换线路
     *
     * @param groupGrayMap 分组数据
     */
    void changeGroupMap(LPGroupMapModel groupGrayMap);

    /**
     * 开启云录课
     */
    void requestCloudRecord(boolean start);

    /**
     * 云录课状态获取
     */
    boolean getCloudRecordStatus();

    /**
     * 自动开启视频
     */
    boolean getAutoOpenCameraStatus();

    /**
     * 自动开启云录课
     */
    int getAutoStartCloudRecordStatus();

    String getClazzStartTime();

    void startStudentUpLinkReport();

    void closeStudentUpLinkReport();

    /**
     * Interface methods are implicitly abstract, so the explicit modifier here changes nothing
     * compared with the unmarked declarations.
     */
    abstract LPEnterRoomNative getEnterRoomConfig();
    abstract LPEnterRoomNative.LPPartnerConfig getPartnerConfig();

    abstract void iFrameLinkReport(HashMap<String, String> log);

    abstract boolean isParentRoomInfoNull();

    abstract String getParentRoomClazzEndTime();

    abstract String getParentRoomClazzStartTime();

    abstract DebugVM getDebugVM();

    /**
     * 获取音频类型
     */
    int getAudioType();

    /**
     * Returns a string-to-string map instead of a file object.
     */
    HashMap<String, String> tryLocalPPTFile();


    /**
     * 切换直播，回放音视频控制
     */
    void updateRoomBGState(boolean status);

    /**
     * The public modifier is implicit for interface methods; like iFrameLinkReport, this takes a
     * string-to-string map.
     */
    public void commonClickReport(HashMap<String, String> log);

    int getGroupId();

    /**
     * JS info comes in two shapes: the room-server login response here and the LPLoginModel from
     * getJSInfoMS.
     */
    LPResRoomLoginModel getJSInfoRS();

    LPLoginModel getJSInfoMS();

    LPGroupMapModel getGroupMap();

    String[] getShortcutReply();

    String getStreamInfo();
}
