/*
 * Declares the contract for a live-classroom room connection through two kinds of member. Getters
 * hand out RxJava streams, one for each kind of incoming message, covering pages and shapes,
 * users, media, speak and microll requests, quizzes, surveys, notices and roll calls. Void
 * request, send and response methods push outgoing messages. Because every outgoing method returns
 * void, any reply can reach a caller only through one of the streams.
 */
package com.zenberix.livecore.network;

import com.google.gson.JsonElement;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.livecore.models.LPGraffitiShapeModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPPresenterChangeModel;
import com.zenberix.livecore.models.LPSpeakInviteModel;
import com.zenberix.livecore.models.LPSurveyAnswerModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.responsedebug.LPResRoomDebugModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomPreviousSurveyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomStuSpeakApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomSurveyReceiveModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomSurveyStatisticWrapModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserInModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserStateModel;
import com.zenberix.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.zenberix.livecore.models.roomresponse.LPRoomRollCallModel;
import com.zenberix.livecore.models.roomresponse.LPSetNextStageModel;
import com.zenberix.livecore.ppt.whiteboard.shape.Shape;

import io.reactivex.subjects.ReplaySubject;
import io.reactivex.Flowable;
import io.reactivex.Observable;

/**
 * Streams use three RxJava types. ReplaySubject replays earlier items to late subscribers and also
 * accepts items pushed into it. Flowable supports backpressure and is used for busier feeds such
 * as pages, shapes and user in or out. Observable carries no backpressure.
 */
public interface RoomServer {

    // the current ip address.
    String getCurrentIpAddress();

    //Notify

    ReplaySubject<String> getObservableOfAllNotify();

    // Base
    // 收到一条cache广播消息
    Flowable<LPJsonModel> getObservableOfBroadcastCache();

    // 收到一条广播消息
    Observable<LPJsonModel> getObservableOfBroadcastReceive();

    // With multicast, not cache.
    // 收到一条组播消息
    Observable<LPJsonModel> getObservableOfMultiCastReceive();

    /**
     * content is a raw Gson JsonElement rather than a typed model, so the caller builds the
     * payload's JSON shape itself, and room names the target.
     */
    void requestBroadcastSend(String room, JsonElement content, boolean mute, boolean cache);

    void requestBroadcastCache(String room);

    /**
     * Takes the operating user and the user to silence as separate models, plus a long duration.
     */
    void requestForbidChat(LPUserModel operateUser, LPUserModel forbidUser, long time);

    void requestClassStart();

    void requestClassEnd();

    // PPT
    Flowable<LPResRoomPageChangeModel> getObservableOfPageChange();

    Flowable<LPResRoomDocAllModel> getObservableOfDocAll();

    Flowable<LPResRoomDocAddModel> getObservableOfDocAdd();

    Flowable<LPResRoomDocDelModel> getObservableOfDocDel();

    /**
     * Shape add and laser events share LPResRoomShapeSingleModel, the same type that
     * requestShapeAdd sends out.
     */
    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAdd();

    Flowable<LPResRoomShapeSingleModel> getObservableOfShapeLaser();

    /**
     * Unlike the other shape streams, this full-shape feed is an Observable rather than a
     * Flowable, so it has no backpressure; it shares LPResRoomShapeMultipleModel with
     * getObservableOfShapeUpdate.
     */
    Observable<LPResRoomShapeMultipleModel> getObservableOfShapeAll();

    Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate();

    Flowable<LPResRoomShapeDelModel> getObservableOfShapeDel();

    /**
     * A page is addressed by a document id plus an int page number; requestShapeAll takes the same
     * pair.
     */
    void requestPageChange(String docId, int page);

    void requestDocAll();

    void requestDocAdd(LPDocumentModel document);

    void requestDocDel(String docId);

    void requestShapeAdd(LPResRoomShapeSingleModel shapeSingle);

    void requestShapeAll(String docId, int page);

    /**
     * Deletion sends the same LPResRoomShapeDelModel type that getObservableOfShapeDel emits, so a
     * received model has the shape an outgoing one needs.
     */
    void requestShapeDel(LPResRoomShapeDelModel shapeDel);

    // User
    Observable<LPResRoomModel> getObservableOfClassSwitch();

    Observable<LPResRoomClassStartModel> getObservableOfClassStart();

    Observable<LPResRoomClassEndModel> getObservableOfClassEnd();

    Observable<LPResRoomUserStateModel> getObservableOfUserState();

    Observable<LPResRoomUserMoreModel> getObservableOfUserMore();

    /**
     * Join and leave events, like the user count stream, are Flowables, while the other user
     * streams are plain Observables.
     */
    Flowable<LPResRoomUserInModel> getObservableOfUserIn();

    Flowable<LPResRoomUserOutModel> getObservableOfUserOut();

    Observable<LPResRoomLoginConflictModel> getObservableOfLoginConfict();

    Observable<LPResRoomActiveUserListModel> getObservableOfUserActive();

    Flowable<LPResRoomUserCountModel> getObservableOfUserCountChange();

    Observable<LPRoomForbidChatModel> getObservableOfForbidChat();

    Observable<LPPresenterChangeModel> getObservableOfPresenterChange();

    /**
     * Emits the generic LPResRoomModel rather than a dedicated model, the same type as
     * getObservableOfClassSwitch.
     */
    Observable<LPResRoomModel> getObservableOfPresenterClear();

    Observable<LPResRoomLinkTypeChangeModel> getObservableOfLinkTypeChange();

    /**
     * Both this getter and getObservableOfBrushAuth emit LPResRoomBrushAuthInfo, so the element
     * type alone does not show which feed a value came from.
     */
    Observable<LPResRoomBrushAuthInfo> getObservableOfBrushAuthInfo();

    void requestUserState(String userId);

    void requestUserMore(int page);

    void requestUserActive();

    // Live
    Flowable<LPMediaModel> getObservableOfMedia();

    /**
     * The media, common publish and republish streams all carry LPMediaModel, the type passed to
     * the three media publish requests below.
     */
    Flowable<LPMediaModel> getObservableOfCommonMediaPublish();

    /**
     * LPResRoomMediaControlModel is used both to trigger remote control and to receive it, and
     * getObservableOfSpeakApplyRes emits it too.
     */
    Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControl();

    Flowable<LPMediaModel> getObservableOfMediaRepublish();

    void requestMediaPublish(LPMediaModel media);

    void requestStartTalkMediaPublish(LPMediaModel media);

    void requestMediaRepublish(LPMediaModel media);

    void requestMediaRemoteControlTrigger(LPResRoomMediaControlModel mediaControl);

    // Talk
    Observable<LPSpeakInviteModel> getObservableOfSpeakInvite();

    Observable<LPResRoomMediaControlModel> getObservableOfSpeakApplyRes();

    Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApply();

    /**
     * Both speak-apply calls take the whole user model; the response adds a boolean that chooses
     * whether to open.
     */
    void requestStuSpeakApply(LPUserModel user);

    void responseStuSpeakApply(LPUserModel user, boolean open);

    /**
     * 语音邀请结果接口
     */
    void sendSpeakInviteRes(int result);

    // Game
    Observable<LPResRoomGiftReceiveModel> getObservableOfGiftReceive();

    /**
     * Sending a gift reuses the received-gift model, so the outgoing payload has the same shape as
     * what getObservableOfGiftReceive emits.
     */
    void requestGiftSend(LPResRoomGiftReceiveModel giftReceive);

    // Other
    Observable<String> getObservableOfHubbleEvent();

    /**
     * A second ReplaySubject of strings besides getObservableOfAllNotify; a subscriber added late
     * still sees every string emitted before it subscribed.
     */
    ReplaySubject<String> getObservableOfJSCommandNotifier();

    Observable<LPResRoomDebugModel> getObservableOfCommandReceive();

    /**
     * A single boolean selects whether recording starts (true) or stops (false).
     */
    void requestRecordCourse(boolean isStart);

    void requestNotice();

    /**
     * Carries the new notice text and a uid string. Notices and notice changes each have their own
     * stream, and both streams emit LPResRoomNoticeModel.
     */
    void requestNoticeChange(String text, String uid);

    Observable<LPResRoomNoticeModel> getObservableOfNotice();

    Observable<LPResRoomNoticeModel> getObservableOfNoticeChange();

    /**
     * Takes a free-form type string and the two flags turnOn and all, instead of a typed model
     * like requestMediaRemoteControlTrigger.
     */
    void sendRemoteControl(String type, boolean turnOn, boolean all);

    /**
     * 学生申请发言
     */
    void requestStuMicrollApply(LPUserModel user, int controlType);


    /**
     * 取消学生申请发言
     */
    void requestStuMicrollApplyCancel(LPUserModel user);


    /**
     * controlType and rangeType are plain ints; requestStuMicrollApply takes the same controlType.
     */
    void requestStuMicrollPick(LPUserModel user, int controlType, int rangeType);


    /**
     * 申请发言接口回调
     */
    Observable<LPResRoomMicrollApplyModel> getObservableOfMicrollApplyRes();


    Observable<LPResRoomMicrollStartModel> getObservableOfMicrollStart();

    /**
     * Pick and pick-notice both emit LPResRoomMicrollPickModel, so a subscriber tells them apart
     * only by which getter it subscribed to.
     */
    Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPick();

    Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPickNotice();

    /**
     * 通知问答状态结束
     */
    Observable<LPJsonModel> getObservableOfQuizEnd();

    /**
     * 通知自由作答状态开始
     */
    Observable<LPJsonModel> getObservableOfQuizStart();

    /**
     * 下发自由作答解答
     */
    Observable<LPJsonModel> getObservableOfQuizSolution();

    /**
     * 通知有新的问答结果
     */
    Observable<LPJsonModel> getObservableOfQuizRes();

    /**
     * 通知更新显示麦序
     */
    Observable<LPResRoomMicrollOrderUpdate> getObservableOfMicrollOrderUpdate();


    /**
     * The element type carries only a code, through LPResRoomCodeOnlyModel.
     */
    Observable<LPResRoomCodeOnlyModel> getObservableOfCallService();

    Observable<LPResRoomPreviousSurveyModel> getObservableOfPreviousSurvey();

    /**
     * Surveys are named by a string id, and answers go out separately through sendSurveyAnswer as
     * an LPSurveyAnswerModel.
     */
    void requestPreviousSurvey(String surveyId);

    Observable<LPResRoomSurveyReceiveModel> getObservableOfSurveyReceived();

    void sendSurveyAnswer(LPSurveyAnswerModel answer);

    Observable<LPResRoomSurveyStatisticWrapModel> getObservableOfSurveyStatistic();

    Flowable<LPMockClearCacheModel> getObservableOfMockClearCache();

    // 学生画笔权限切换事件
    Observable<LPResRoomBrushAuthInfo> getObservableOfBrushAuth();

    // 学生画笔权限变更接口
    void requestBrushAuthAdd(String roomId, String receiver, LPGraffitiShapeModel shape);
    /**
     * Every brush-authorization call names a room and a receiver. Add takes an
     * LPGraffitiShapeModel, update takes a whiteboard Shape, and delete takes an array of message
     * ids so that several marks go in one call.
     */
    void requestBrushAuthDelete(String roomId, String receiver, String[] messageId);
    void requestBrushAuthUpdate(String roomId, String receiver, Shape shape);
    void requestBrushAuthInfo(String roomId, String receiver);

    // 点名
    Observable<LPRoomRollCallModel> getObservableOfRollCall();

    // 学生响应点名
    void responseRollCall();

    // 设置当前阶段
    Observable<LPSetNextStageModel> getObservableOfSetNextStage();

    // JSAPI ---------------------------------------------------------------------------------------
    /**
     * 发送课程时间信息
     */
    void sendClassTime(long startTime, long endTime);

    /**
     * 发送通用模式互动问答的请求消息
     */
    void sendCommonRequest(String type);

    /**
     * 发送问答请求
     */
    void sendQuizReq(String type);

    /**
     * 提交新答案
     */
    void sendQuizSubmit(String data);
}
