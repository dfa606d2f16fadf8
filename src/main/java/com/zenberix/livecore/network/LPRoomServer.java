/*
 * Runs the room signalling protocol over a WebSocket, with JSON objects tagged by message_type in
 * both directions. Most request methods build a JsonObject and pass it to sendRequest(JsonObject),
 * which adds the shared parameters and hands the text to sendRequest(String). That method removes
 * a queued identical login, sends the frame and records it. Incoming frames reach onMessage, which
 * resets the silence counter, parses the frame into the model class of the listener found for its
 * message_type, calls that listener and records the frame in two replay logs. Stream getters build
 * each Observable or Flowable once and cache it in a field. Liveness uses a 30-second heartbeat
 * plus a one-minute silence checker that sends an echo heartbeat and reports failure if no echo
 * returns within five seconds.
 */
package com.zenberix.livecore.network;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPCloudRecordModel;
import com.zenberix.livecore.models.LPDataModel;
import com.zenberix.livecore.models.LPDocumentModel;
import com.zenberix.livecore.models.LPGraffitiShapeModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMediaModel;
import com.zenberix.livecore.models.LPPresenterChangeModel;
import com.zenberix.livecore.models.LPSignalUserLoginModel;
import com.zenberix.livecore.models.LPSpeakInviteModel;
import com.zenberix.livecore.models.LPSurveyAnswerModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.chatresponse.LPRoomMicrollEndModel;
import com.zenberix.livecore.models.responsedebug.LPResRoomDebugModel;
import com.zenberix.livecore.models.responsedebug.LPRoomDebugDataLinkInfoModel;
import com.zenberix.livecore.models.responsedebug.LPRoomDebugDataRuntimeInfoModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocAttachModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocDetachModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomDocLibraryListModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollApplyModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollOrderUpdate;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollPickModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMicrollStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomMyGiftModel;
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
import com.zenberix.livecore.utils.LPFileLog;
import com.zenberix.livecore.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPLogger;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPWSResponseBackPressureOnSubscribe;
import com.zenberix.livecore.utils.LPWSResponseOnSubscribe;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 公用的 RoomServer.
 */
public class LPRoomServer extends LPWSServer implements RoomServer {

    /**
     * Key read from every incoming frame in onMessage to pick its listener, and written into
     * outgoing payloads to name the request.
     */
    private static final String LP_KEY_MESSAGE_TYPE = "message_type";

    /**
     * Wire values of message_type. Some are only sent, some only matched against incoming frames,
     * and some are both: speak_apply_req is sent by requestStuSpeakApply and also listened for by
     * getObservableOfStuSpeakApply. The login_req value is also used as a substring test, both to
     * keep login frames out of logs and to drop a queued duplicate login.
     */
    private static final String LP_ROOM_SERVER_LOGIN_REQ = "login_req";
    /**
     * onMessage tests this with startsWith rather than equals, so any type whose text begins with
     * login_res is kept out of replaySubjectOfRoomServer.
     */
    private static final String LP_ROOM_SERVER_LOGIN_RES = "login_res";
    private static final String LP_ROOM_SERVER_LOGIN_CONFLICT = "login_conflict";
    private static final String LP_ROOM_SERVER_USER_IN = "user_in";
    private static final String LP_ROOM_SERVER_USER_OUT = "user_out";
    /**
     * The one incoming type that onMessage leaves out of replaySubjectOfAllNotify; it still
     * reaches replaySubjectOfRoomServer.
     */
    private static final String LP_ROOM_SERVER_USER_COUNT_CHANGE = "user_count_change";
    private static final String LP_ROOM_SERVER_USER_ACTIVE_REQ = "user_active_req";
    private static final String LP_ROOM_SERVER_USER_ACTIVE_RES = "user_active_res";
    private static final String LP_ROOM_SERVER_USER_MORE_REQ = "user_more_req";
    private static final String LP_ROOM_SERVER_USER_MORE_RES = "user_more_res";
    private static final String LP_ROOM_SERVER_USER_STATE_REQ = "user_state_req";
    private static final String LP_ROOM_SERVER_USER_STATE_RES = "user_state_res";
    private static final String LP_ROOM_SERVER_SPEAK_INVITE_REQ = "speak_invite_req";
    private static final String LP_ROOM_SERVER_SPEAK_INVITE_RES = "speak_invite_res";
    private static final String LP_ROOM_SERVER_SPEAK_APPLY_REQ = "speak_apply_req";
    private static final String LP_ROOM_SERVER_SPEAK_APPLY_RES = "speak_apply_res";
    private static final String LP_ROOM_SERVER_MICROLL_APPLY_REQ = "microll_apply_req";
    private static final String LP_ROOM_SERVER_MICROLL_APPLY_RES = "microll_apply_res";
    /**
     * Despite the RES suffix, this is the type requestStuMicrollPick sends.
     */
    private static final String LP_ROOM_SERVER_MICROLL_PICK_RES = "microll_pick_res";
    private static final String LP_ROOM_SERVER_ROLL_CALL = "roll_call";
    private static final String LP_ROOM_SERVER_ROLL_CALL_RES = "roll_call_res"; //点名
    private static final String LP_ROOM_SERVER_FORBID_CHAT = "message_send_forbid";
    private static final String LP_ROOM_SERVER_FORBID_CHAT_TRIGGER = "message_send_forbid_trigger";
    private static final String LP_ROOM_SERVER_SURVEY_PREVIOUS_REQ = "survey_prev_req";    //上份问卷
    private static final String LP_ROOM_SERVER_SURVEY_PREVIOUS_RES = "survey_prev_res";    //上份问卷
    private static final String LP_ROOM_SERVER_SURVEY_SEND_ANSWER = "survey_answer_send"; //发送问卷答案
    private static final String LP_ROOM_SERVER_SURVEY_RECEIVE = "survey_receive";   //推送问卷
    private static final String LP_ROOM_SERVER_SURVEY_STATISTIC_REVEIVE = "survey_answer_count"; //推送收集问卷统计结果
    private static final String LP_ROOM_SERVER_NOTICE_REQ = "notice_req";
    private static final String LP_ROOM_SERVER_NOTICE_RES = "notice_res";
    private static final String LP_ROOM_SERVER_NOTICE_CHANGE_REQ = "notice_change_trigger";
    private static final String LP_ROOM_SERVER_NOTICE_CHANGE_RES = "notice_change";
    private static final String LP_ROOM_SERVER_PAGE_CHANGE_REQ = "page_change_trigger";
    private static final String LP_ROOM_SERVER_PAGE_CHANGE_RES = "page_change";
    private static final String LP_ROOM_SERVER_DOC_ALL_REQ = "doc_all_req";
    private static final String LP_ROOM_SERVER_DOC_ALL_RES = "doc_all_res";
    private static final String LP_ROOM_SERVER_DOC_ATTACH_REQ = "doc_attach_req";
    private static final String LP_ROOM_SERVER_DOC_ATTACH_RES = "doc_attach_res";
    private static final String LP_ROOM_SERVER_DOC_DETACH_REQ = "doc_detach_req";
    private static final String LP_ROOM_SERVER_DOC_DETACH_RES = "doc_detach_res";
    private static final String LP_ROOM_SERVER_DOC_DEL_RES = "doc_del";
    private static final String LP_ROOM_SERVER_DOC_DEL_REQ = "doc_del_trigger";
    private static final String LP_ROOM_SERVER_DOC_ADD_RES = "doc_add";
    private static final String LP_ROOM_SERVER_DOC_ADD_REQ = "doc_add_trigger";
    private static final String LP_ROOM_SERVER_DOC_LIBRARY_LIST_REQ = "doc_library_list_req";
    private static final String LP_ROOM_SERVER_DOC_LIBRARY_LIST_RES = "doc_library_list_res";
    private static final String LP_ROOM_SERVER_SHAPE_ALL_REQ = "shape_all_req"; //画笔全量请求
    private static final String LP_ROOM_SERVER_SHAPE_ALL_RES = "shape_all_res"; //画笔全量应答
    private static final String LP_ROOM_SERVER_SHAPE_ADD = "shape_add";  //画笔增加-推送
    private static final String LP_ROOM_SERVER_SHAPE_ADD_TRIGGER = "shape_add_trigger";  //画笔增加请求
    private static final String LP_ROOM_SERVER_SHAPE_UPDATE = "shape_update"; //画笔更新-推送
    private static final String LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER = "shape_update_trigger";
    private static final String LP_ROOM_SERVER_SHAPE_DEL = "shape_del"; //画笔删除-推送
    private static final String LP_ROOM_SERVER_SHAPE_DEL_TRIGGER = "shape_del_trigger";
    private static final String LP_ROOM_SERVER_SHAPE_LASER = "shape_laser";
    private static final String LP_ROOM_SERVER_SHAPE_LASER_TRIGGER = "shape_laser_trigger";
    private static final String LP_ROOM_SERVER_CLASS_START_RES = "class_start";
    private static final String LP_ROOM_SERVER_CLASS_START_REQ = "class_start_trigger";
    private static final String LP_ROOM_SERVER_CLASS_END_RES = "class_end";
    private static final String LP_ROOM_SERVER_CLASS_END_REQ = "class_end_trigger";
    /**
     * Both heartbeat kinds use this type. The echo variant only adds echo=1.
     */
    private static final String LP_ROOM_SERVER_HEART_BEAT = "heart_beat"; //心跳 - 发送
    /**
     * The reply that checkHeartbeatEcho waits for after an echo heartbeat.
     */
    private static final String LP_ROOM_SERVER_HEART_BEAT_ECHO = "heart_beat_echo"; //心跳的回声
    private static final String LP_ROOM_SERVER_USER_MEDIA_CONTROL_REQ = "user_media_control_trigger";
    private static final String LP_ROOM_SERVER_GIFT_SEND_REQ = "gift_send";
    private static final String LP_ROOM_SERVER_GIFT_RECEIVE_RES = "gift_receive";
    private static final String LP_ROOM_SERVER_MOCK_CLEAR_CACHE = "mock_clear_cache";
    private static final String LP_ROOM_SERVER_MY_GIFT_REQ = "my_gift_req";
    private static final String LP_ROOM_SERVER_MY_GIFT_RES = "my_gift_res";
    private static final String LP_ROOM_SERVER_CALL_SERVICE_REQ = "call_service_req"; // 客服
    private static final String LP_ROOM_SERVER_CALL_SERVICE_RES = "call_service_res"; // 客服应答
    private static final String LP_ROOM_SERVER_CLASS_SWITCH = "class_switch"; // 切换视频


    //互动模块更新 新增信令
    private static final String LP_ROOM_SERVER_MEDIA_PUBLISH_TRIGGER = "media_publish_trigger"; // 互动模块发送用户状态（麦卢克，奖杯）
    private static final String LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST = "media_publish"; // 用户状态推送
    private static final String LP_ROOM_SERVER_MEDIA_REPUBLISH_TRIGGER = "media_republish_trigger"; // 互动模块发送旧版本兼容用户状态
    private static final String LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST = "media_republish"; // 旧版本兼容用户状态推送

    //互动模块更新 新增跟读信令
    private static final String LP_ROOM_SERVER_COMMON_MEDIA_PUBLISH_TRIGGER = "common_media_publish_trigger"; // 互动模块发送普通用户状态（跟读）
    private static final String LP_ROOM_SERVER_COMMON_MEDIA_PUBLISH_BROADCAST = "common_media_publish"; // 普通用户状态推送（跟读）

    private static final String LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL_TRIGGER = "media_remote_control_trigger"; //上下麦指令
    private static final String LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL = "media_remote_control"; //无需用户确认上下麦指令
    private static final String LP_ROOM_SERVER_MEDIA_REMOTE_RES = "media_remote_control_res"; //无需用户确认上下麦指令

    //互动模块更新 新增跟麦信令
    private static final String LP_ROOM_SERVER_MICROLL_ORDER_UPDATE = "microll_order_update"; // 麦序推送
    private static final String LP_ROOM_SERVER_CLASS_MICROLL_END = "microll_end"; //教师结束麦序指令
    private static final String LP_ROOM_SERVER_CLASS_MICROLL_PICK = "microll_pick"; //学生抽取到麦序指令
    /**
     * Listened for by getObservableOfMicrollPick; getObservableOfMicrollPickNotice listens for
     * microll_pick instead, with the same model class.
     */
    private static final String LP_ROOM_SERVER_CLASS_MICROLL_PICK_REQ = "microll_pick_req"; //教师抽取学生到麦序指令
    private static final String LP_ROOM_SERVER_CLASS_MICROLL_START = "microll_start"; //教师开始麦序
    private static final String LP_ROOM_SERVER_CLASS_MICROLL_CANCEL_REQ = "microll_cancel_req"; //学生撤销麦序


    private static final String LP_ROOM_SERVER_USER_LINK_SWITCH_REQ = "user_link_switch_trigger";//客户端发送点对点链路切换
    private static final String LP_ROOM_SERVER_UPLINK_LINK_TYPE_CHANGE_REQ = "uplink_link_type_change_trigger";//客户端发送上行链路切换
    private static final String LP_ROOM_SERVER_DOWNLINK_LINK_TYPE_CHANGE_REQ = "downlink_link_type_change_trigger";//客户端发送下行链路切换
    private static final String LP_ROOM_SERVER_UDP_UPLINK_SERVER_SWITCH_REQ = "udp_uplink_server_switch_trigger";//客户端上行udp命令上报
    private static final String LP_ROOM_SERVER_UDP_DOWNLINK_SERVER_SWITCH_REQ = "udp_downlink_server_switch_trigger";//客户端下行udp命令上报
    private static final String LP_ROOM_SERVER_BROADCAST_SEND = "broadcast_send";
    private static final String LP_ROOM_SERVER_BROADCAST_CACHE_REQ = "broadcast_cache_req";
    private static final String LP_ROOM_SERVER_BROADCAST_CACHE_RES = "broadcast_cache_res";
    private static final String LP_ROOM_SERVER_BROADCAST_RECEIVE = "broadcast_receive";
    private static final String LP_ROOM_SERVER_MULTICAST_RECEIVE = "multicast_receive";
    private static final String LP_ROOM_SERVER_SET_NEXT_STAGE = "set_next_stage";//设置课程状态

    private static final String LP_ROOM_SERVER_AV_PLAY_BUFFER_ADD_REQ = "av_play_buffer_add_trigger";
    /**
     * Despite the RES suffix, this holds command_receive, the incoming type behind
     * getObservableOfCommandReceive.
     */
    private static final String LP_ROOM_SERVER_COMMAND_SEND_RES = "command_receive";
    /**
     * Despite the REQ suffix, this holds command_send_result, the type used when sending link
     * feedback and the debug link and runtime info replies.
     */
    private static final String LP_ROOM_SERVER_COMMAND_SEND_REQ = "command_send_result";

    private static final String LP_ROOM_SERVER_LINK_INFO_REQ = "link_info_req";
    private static final String LP_ROOM_SERVER_LINK_INFO_RES = "link_info_res";
    private static final String LP_ROOM_SERVER_RUNTIME_INFO_REQ = "runtime_info_req";
    private static final String LP_ROOM_SERVER_RUNTIME_INFO_RES = "runtime_info_res";


    private static final String LP_ROOM_BRUSH_AUTH = "brush_auth";
    private static final String LP_ROOM_BRUSH_AUTH_INFO_REQ = "brush_auth_info_req";
    private static final String LP_ROOM_BRUSH_AUTH_INFO_RES = "brush_auth_info_res";

    private static final String LP_ROOM_STU_SHAPE_ADD_TRIGGER = "stu_shape_add_trigger";
    private static final String LP_ROOM_STU_SHAPE_UPDATE_TRIGGER = "stu_shape_update_trigger";
    private static final String LP_ROOM_STU_SHAPE_DELETE_TRIGGER = "stu_shape_delete_trigger";

    private static final String LP_ROOM_QUIZ_REQ = "quiz_req";//答题
    private static final String LP_ROOM_QUIZ_RES = "quiz_res";
    private static final String LP_ROOM_QUIZ_SUBMIT = "quiz_submit";
    private static final String LP_ROOM_QUIZ_START = "quiz_start";
    private static final String LP_ROOM_QUIZ_END = "quiz_end";

    //互动题被教师公布答案
    private static final String LP_ROOM_QUIZ_SOLUTION = "quiz_solution";
    private static final String LP_ROOM_LINK_TYPE_CHANGE = "link_type_change";
    private static final String LP_ROOM_PRESENTER_CHANGE = "presenter_change";
    private static final String LP_ROOM_PRESENTER_CLEAR = "presenter_clear";


    /**
     * Extra key/value pairs that sendRequest(JsonObject) merges into each JSON request, and that
     * sendRequestOrigin reads for class_id and user_id. While null, requests go out with no
     * additions.
     */
    private HashMap<String, Object> mCommonParams;
    /**
     * Emits the client passed to onReconnect. It is created only by getSubjectOfReconnect, so
     * reconnects before that call are reported to no one. It is completed in release.
     */
    private PublishSubject<lib.websocket.client.core.WebSocketClient> subjectOfReconnect;

    /**
     * Each getter below builds its stream on the first call and returns the same instance
     * afterwards. The Flowable fields are the types created with a BUFFER strategy, which keeps
     * undelivered items without a limit until the subscriber requests them.
     */
    private Observable<LPResRoomLoginConflictModel> observableOfLoginConfict;
    private Observable<LPResRoomLoginModel> observableOfLogin;
    private Observable<LPResRoomActiveUserListModel> observableOfActiveUser;
    private Flowable<LPResRoomUserCountModel> observableOfUserCount;
    private Flowable<LPResRoomUserInModel> observableOfUserIn;
    private Flowable<LPResRoomUserOutModel> observableOfUserOut;
    private Observable<LPResRoomUserMoreModel> observableOfMoreUser;
    private Observable<LPResRoomMicrollApplyModel> observableOfMicrollApply;
    private Observable<LPResRoomLinkTypeChangeModel> observableOfLinkTypeChange;
    private Observable<LPResRoomMicrollPickModel> observableOfMicrollPickNotice;

    private Observable<LPResRoomMicrollPickModel> observableOfMicrollPick;
    private Observable<LPResRoomUserStateModel> observableOfUserState;
    private Observable<LPRoomForbidChatModel> observableOfForbidChat;
    private Observable<LPSpeakInviteModel> observableOfSpeakInvite;
    private Observable<LPResRoomStuSpeakApplyModel> observableOfStuSpeakApply;
    private Observable<LPResRoomMediaControlModel> observableOfSpeakApplyRes;
    private Observable<LPRoomRollCallModel> observableOfRollCall;
    private Observable<LPSetNextStageModel> observableOfSetNextStage;
    private Observable<LPResRoomSurveyReceiveModel> observableOfSurveyReceived;
    private Observable<LPResRoomSurveyStatisticWrapModel> observableOfSurveyStatistic;
    private Observable<LPResRoomPreviousSurveyModel> observableOfPreviousSurvey;
    private Observable<LPResRoomNoticeModel> observableOfNotice;
    private Observable<LPResRoomNoticeModel> observableOfNoticeChange;
    private Flowable<LPResRoomPageChangeModel> observableOfPageChange;
    private Flowable<LPResRoomDocAllModel> observableOfDocAll;
    private Observable<LPResRoomDocAttachModel> observableOfDocAttach;
    private Observable<LPResRoomDocDetachModel> observableOfDocDetach;
    private Flowable<LPResRoomDocDelModel> observableOfDocDel;
    private Flowable<LPResRoomDocAddModel> observableOfDocAdd;
    private Observable<LPResRoomDocLibraryListModel> observableOfDocLibraryList;
    private Observable<LPResRoomShapeMultipleModel> observableOfShapeAll;
    private Flowable<LPResRoomShapeSingleModel> observableOfShapeAdd;
    private Flowable<LPResRoomShapeMultipleModel> observableOfShapeUpdate;
    private Flowable<LPResRoomShapeDelModel> observableOfShapeDel;
    private Flowable<LPResRoomShapeSingleModel> observableOfShapeLaser;
    private Observable<LPResRoomClassStartModel> observableOfClassStart;
    private Observable<LPResRoomClassEndModel> observableOfClassEnd;
    private Observable<LPResRoomMicrollStartModel> observableOfMicrollStart;
    private Observable<LPRoomMicrollEndModel> observableOfMicrollEnd;
    private Observable<LPResRoomModel> observableOfClassSwitch;

    private Observable<LPResRoomMicrollOrderUpdate>  observableOfMicrollOrderUpdate;
    private Observable<LPPresenterChangeModel> observableOfPresenterChange;
    private Observable<LPResRoomModel> observableOfPresenterClear;
    //互动模块更新 修改
    private Flowable<LPMediaModel> observableOfMedia;
    private Flowable<LPMediaModel> observableOfMediaRepublish;

    //互动模块更新 新增跟读
    private Flowable<LPMediaModel> observableOfCommonMediaPublish;
    private Observable<LPResRoomMediaControlModel> observableOfMediaRemoteControl;

    private Observable<LPResRoomCodeOnlyModel> observableOfCallServiceRes;
    private Observable<LPResRoomGiftReceiveModel> observableOfGiftReceive;
    private Flowable<LPMockClearCacheModel> observableOfMockClearCache;

    private Observable<LPResRoomBrushAuthInfo> observableOfBrushAuth;
    private Observable<LPResRoomBrushAuthInfo> observableOfBrushAuthInfo;

    /**
     * 心跳订阅
     */
    private Disposable heartSubscription;
    /**
     * The one-shot wait for heart_beat_echo. Either callback in checkHeartbeatEcho ends it, and
     * release disposes it.
     */
    private Disposable disposableOfHeartbeatEcho;
    /**
     * A non-null value means the checker is running. createMessageChecker uses this to start at
     * most one, and release resets it to null so a later connection starts a fresh checker.
     */
    private Disposable disposableOfMessageChecker; //用于检查是否存在未收到的消息
    private Observable<LPResRoomDebugModel> observableOfCommandReceive;
    private Observable<LPJsonModel> observableOfQuizStart;
    private Observable<LPJsonModel> observableOfQuizEnd;
    private Observable<LPJsonModel> observableOfQuizRes;
    private Observable<LPJsonModel> observableOfQuizSolution;

    /**
     * Counts the checker's one-minute ticks since the last incoming frame. onMessage resets it to
     * 0. It stays null until the first Connected state creates the checker, which is why onMessage
     * checks for null.
     */
    private AtomicInteger messageReceiveSemaphore; //标志信号量
    private Flowable<LPJsonModel> observableOfBroadcastCache;
    private Observable<LPJsonModel> observableOfBroadcastReceive;
    private Observable<LPJsonModel> observableOfMultiCastReceive;
    private Observable<LPResRoomMyGiftModel> observableOfMyGift;
    /**
     * Receives the wall-clock milliseconds of each 30-second heartbeat, but only after
     * getmSubjectOfHeartbeat has created it.
     */
    private PublishSubject<Long> mSubjectOfHeartbeat;


    /**
     * onFailure emits the fixed text EMITTER_NULL here on each failure, without the cause. The
     * cause goes to subjectOfRoomErrorInfo.
     */
    private PublishSubject<String> subjectOfFailure;
    /**
     * Receives String.valueOf of the failure's throwable, which is the text "null" when onFailure
     * is called without one, as the heartbeat check does.
     */
    private PublishSubject<String> subjectOfRoomErrorInfo;
    /**
     * Carries CONNECTING from connect, CONNECT_SUCCESS from onStateChanged and CONNECT_FAILURE
     * from onFailure. Each is emitted only after getSubjectOfRoomStateChange has created the
     * subject.
     */
    private PublishSubject<LPConstants.RoomConnectState> subjectOfRoomStateChange;

    /**
     * Log of incoming frames, except login responses, as raw text. A new subscriber first receives
     * at most the last 100 frames, then live ones.
     */
    private io.reactivex.subjects.ReplaySubject<String> replaySubjectOfRoomServer;
    /**
     * Log of incoming frames except user_count_change, mixed with every frame sent through
     * sendRequest(String). At most the last 100 entries are replayed to a new subscriber.
     */
    private io.reactivex.subjects.ReplaySubject<String> replaySubjectOfAllNotify;
    //  增加房间各链接状态的发布者
    private PublishSubject<String> publishSubjectOfHubbleEvent;

    /**
     * The two replay subjects and the event subject are made here, not lazily, because onMessage,
     * sendRequest(String), release and the heartbeat check use them without null checks. The
     * headers come from the inherited getHeaders for this context.
     */
    public LPRoomServer(Context context) {
        super(context);
        setClientName(LPRoomServer.class.getSimpleName());
        setCustomerHeaders(getHeaders(context));
        replaySubjectOfRoomServer = io.reactivex.subjects.ReplaySubject.createWithSize(100);
        replaySubjectOfAllNotify = io.reactivex.subjects.ReplaySubject.createWithSize(100);
        publishSubjectOfHubbleEvent = PublishSubject.create();
    }

    //  检查 心跳 - 心跳回声  是否接收成功，
    private void checkHeartbeatEcho() {
        // The listener for heart_beat_echo is subscribed before the echo request is sent at the
        // end of this method, so a fast reply cannot arrive unobserved. The timeout turns five
        // seconds without an echo into an error.
        disposableOfHeartbeatEcho = Observable.create(new LPWSResponseOnSubscribe<>(LPRoomServer.this, LPResRoomModel.class, LP_ROOM_SERVER_HEART_BEAT_ECHO))
                .timeout(5, TimeUnit.SECONDS)
                .subscribe(new Consumer<LPResRoomModel>() {
                    @Override
                    public void accept(LPResRoomModel lpResRoomModel) throws Exception {
                        // A matching echo within five seconds publishes success on the event
                        // stream and ends this one-shot wait, so a later echo is not counted
                        // twice.
                        publishSubjectOfHubbleEvent.onNext("success");
                        LPRxUtils.unSubscribe(disposableOfHeartbeatEcho);
                        return;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Reached on the five-second timeout or any other stream error. The event
                        // stream receives the throwable's text, for example a TimeoutException
                        // description.
                        LPRxUtils.unSubscribe(disposableOfHeartbeatEcho);
                        publishSubjectOfHubbleEvent.onNext(String.valueOf(throwable));
                        // Passing null for both arguments makes onFailure emit CONNECT_FAILURE and
                        // the error text "null". onFailure in this class only logs and emits, so
                        // this line does not close the socket itself.
                        LPRoomServer.this.onFailure(null, null);
                    }
                });
        // Sent only after the subscription above exists. Sending first could let the echo reach
        // onMessage before any listener is registered for it.
        requestHeartBeatWithEcho();

    }

    //  创建计时器， 查看是否有未收到的消息
    private void createMessageChecker() {
        // The null guard keeps repeated Connected states from stacking checkers. The counter is
        // recreated at 0 together with the checker. The first tick comes one minute after the
        // start and then once a minute.
        if (disposableOfMessageChecker == null) {
            messageReceiveSemaphore = new AtomicInteger(0);
            disposableOfMessageChecker = Observable.interval(1, 1, TimeUnit.MINUTES)
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            int value = messageReceiveSemaphore.incrementAndGet();
                            // The check fires only on the tick that takes the count to exactly 2.
                            // Example: a frame resets the count just after a tick, the next tick
                            // gives 1 and the one after gives 2, so the echo check runs after one
                            // to two minutes of silence. Later silent ticks give 3, 4 and so on
                            // without another check. The echo reply itself passes through
                            // onMessage and resets the count to 0.
                            if (value == 2) {
                                checkHeartbeatEcho();
                            }
                        }
                    });
        }
    }

    /**
     * Plain heartbeat sent every 30 seconds by subscribeHeartBeat. It goes through
     * sendRequest(JsonObject), so the common parameters are added to it too.
     */
    private void requestHeart() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_HEART_BEAT);
        sendRequest(jsonObject);
    }

    /**
     * Used only by checkHeartbeatEcho. The echo=1 flag is the only difference from requestHeart,
     * and the reply is expected as heart_beat_echo.
     */
    private void requestHeartBeatWithEcho() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_HEART_BEAT);
        jsonObject.addProperty("echo", 1);
        sendRequest(jsonObject);
    }

    @Override
    public void connect() {
        // CONNECTING is emitted before the inherited connect starts, and only if a subscriber has
        // already created the subject.
        if (this.subjectOfRoomStateChange != null)
            this.subjectOfRoomStateChange.onNext(LPConstants.RoomConnectState.CONNECTING);
        super.connect();
    }

    @Override
    public void disconnect() {
        super.disconnect();
    }

    /**
     * Disconnects first, then completes the subjects. Completed subjects end their subscribers'
     * streams and ignore later onNext calls. It also disposes the echo wait and the silence
     * checker. The cached stream fields are left in place.
     */
    public void release() {
        disconnect();
        if (this.subjectOfReconnect != null) this.subjectOfReconnect.onComplete();
        if (this.subjectOfFailure != null) this.subjectOfFailure.onComplete();
        if (this.subjectOfRoomErrorInfo != null) this.subjectOfRoomErrorInfo.onComplete();
        if (this.replaySubjectOfRoomServer != null) this.replaySubjectOfRoomServer.onComplete();
        if (this.replaySubjectOfAllNotify != null) this.replaySubjectOfAllNotify.onComplete();
        // No null check is needed because the constructor always creates this subject.
        publishSubjectOfHubbleEvent.onComplete();
        LPRxUtils.dispose(disposableOfHeartbeatEcho);
        LPRxUtils.dispose(disposableOfMessageChecker);
        // dispose does not clear the field, so it is reset to null here to let
        // createMessageChecker start a new checker on a later Connected state.
        disposableOfMessageChecker = null;
    }

    @Override
    public void onClose(lib.websocket.client.core.WebSocketClient conn) {
        super.onClose(conn);
    }

    /**
     * Handles one incoming text frame. The silence counter is reset before parsing, so every frame
     * counts as a sign of life, including one with no listener or one whose processing fails
     * later.
     */
    @Override
    public void onMessage(lib.websocket.client.core.WebSocketClient conn, String jsonString) {
        //接收服务信息
        if (messageReceiveSemaphore != null) {
            // Setting the count to 0, rather than decrementing it, means one frame clears any
            // number of silent ticks.
            messageReceiveSemaphore.set(0);
        }

        // The frame must be a JSON object with a message_type entry. Without that entry get
        // returns null and getAsString throws before any listener runs.
        JsonObject jsonObject = (JsonObject) LPJsonUtils.toJsonObject(jsonString);
        String messageType = jsonObject.get(LP_KEY_MESSAGE_TYPE).getAsString();
        // responseListeners is the inherited map from message type to listener. No entry means
        // nothing currently listens for this type: the frame is logged and dropped, and neither
        // replay log records it.
        ResponseListener responseListener = responseListeners.get(messageType);
        if (responseListener == null) {
            LPLogger.w("已被取消订阅:" + LPJsonUtils.toString(jsonObject));
            return;
        }
        // A listener with no model class receives nothing, and the frame is then also kept out of
        // both replay logs.
        Class clazz = responseListener.clazz;
        if (clazz != null) {
            LPDataModel dataModel;
            // LPJsonModel listeners get the whole raw JsonObject wrapped instead of a parse into
            // fields. The quiz, broadcast and multicast streams receive frames in this form.
            if (LPJsonModel.class.equals(clazz)) {
                dataModel = new LPJsonModel();
                ((LPJsonModel) dataModel).data = jsonObject;
            } else
                dataModel = (LPDataModel) LPJsonUtils.parseJsonObject(jsonObject, clazz);
            // The listener runs on the thread that delivered the frame. Streams built without
            // observeOn therefore also emit on that thread.
            if (responseListener.listener != null) {
                responseListener.listener.onResponseModel(dataModel);
            }
            // Example: login_res is left out of this log, while login_conflict is recorded.
            if (!messageType.startsWith(LP_ROOM_SERVER_LOGIN_RES)) {
                replaySubjectOfRoomServer.onNext(jsonString);
            }

            // user_count_change is left out of this log, while every other frame that reaches this
            // point is recorded.
            if (!messageType.equals(LP_ROOM_SERVER_USER_COUNT_CHANGE)) {
                replaySubjectOfAllNotify.onNext(jsonString);
            }
        }
    }

    /**
     * Does not call the inherited onFailure. It only logs and emits on the subjects that already
     * exist, in this order: EMITTER_NULL, then CONNECT_FAILURE, then the throwable's text.
     */
    @Override
    public void onFailure(lib.websocket.client.core.WebSocketClient conn, Throwable ex) {
        Log.e("reconnectTask", "onFailure");
        LPFileLog.d(LPRoomServer.class, "room server connect state onFailure");
        // The text is fixed and does not depend on ex. Subscribers that need the cause read
        // subjectOfRoomErrorInfo.
        if (this.subjectOfFailure != null) this.subjectOfFailure.onNext("EMITTER_NULL");
        if (this.subjectOfRoomStateChange != null)
            this.subjectOfRoomStateChange.onNext(LPConstants.RoomConnectState.CONNECT_FAILURE);
        if (this.subjectOfRoomErrorInfo != null)
            this.subjectOfRoomErrorInfo.onNext(String.valueOf(ex));
    }

    /**
     * Reconnect subscribers are told only after the inherited handling has run and the socket has
     * been disconnected. Nothing here connects again.
     */
    @Override
    public void onReconnect(lib.websocket.client.core.WebSocketClient cconn) {
        super.onReconnect(cconn);
        // Closes the current socket before subscribers are told, so whatever they do in response
        // starts from a disconnected client.
        disconnect();
        LPFileLog.d(LPRoomServer.class, "room server reconnect");
        if (subjectOfReconnect != null) subjectOfReconnect.onNext(cconn);
    }

    /**
     * Connected starts a new 30-second heartbeat, starts the silence checker if none is running,
     * and reports CONNECT_SUCCESS. Any other state stops the heartbeat, but the silence checker
     * keeps ticking until release.
     */
    @Override
    public void onStateChanged(lib.websocket.client.core.WebSocketClient cconn, lib.websocket.client.core.WebSocketClient.State state) {
        super.onStateChanged(cconn, state);
        Log.e("reconnectTask", "onStateChanged: " + state.name());
        if (state == lib.websocket.client.core.WebSocketClient.State.Connected) {
            heartSubscription = subscribeHeartBeat();
            createMessageChecker();
            if (this.subjectOfRoomStateChange != null)
                this.subjectOfRoomStateChange.onNext(LPConstants.RoomConnectState.CONNECT_SUCCESS);
        } else {
            // Only the heartbeat is stopped here. The checker and its counter keep running across
            // reconnects.
            LPRxUtils.dispose(heartSubscription);
        }
    }


    // 关键订阅
    // 每 30s ，自己发送一条心跳信息。
    private Disposable subscribeHeartBeat() {
        // Observable.interval first emits after 30 seconds, not at once, and runs on RxJava's
        // computation scheduler. The returned subscription is stored by onStateChanged and
        // disposed there on any state other than Connected.
        return Observable.interval(30, TimeUnit.SECONDS)   // 每 30sPing
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Sends the plain heartbeat, then publishes the current time if a
                        // heartbeat subscriber has created the subject.
                        requestHeart();
                        if (mSubjectOfHeartbeat != null) {
                            mSubjectOfHeartbeat.onNext(System.currentTimeMillis());
                        }
                    }
                });
    }

    /**
     * 发送请求登录
     */
    public void login(String className,
                      LPConstants.LPSpeakState speakState,
                      LPSignalUserLoginModel user,
                      String token,
                      int preferType, int linkTypeConsistency,
                      String partnerId,
                      String lessonId) {
        // speakState must be non-null because getType is called on it. The support block carries
        // the caller's preferred link type and consistency flag plus a fixed points_decoder value.
        // The frame passes through sendRequest(JsonObject), where common parameters can add or
        // replace keys, and then through sendRequest(String), which removes an identical login
        // still waiting in the client's queue.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_LOGIN_REQ);
        jsonObject.addProperty("speak_state", speakState.getType());
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("class_name", className);
        jsonObject.addProperty("partner_id", partnerId);
        jsonObject.addProperty("lesson_id", lessonId);
        // Nested object under the support key. Its three values go to the server as they are
        // given.
        JsonObject support = new JsonObject();
        support.addProperty("points_decoder", 2);
        support.addProperty("teacher_preferred_link_type", preferType);
        support.addProperty("link_type_consistency", linkTypeConsistency);
        jsonObject.add("support", support);
        // The user model is serialized to text and parsed back, so it nests as a JSON object under
        // user instead of as a quoted string.
        JsonElement jsonElement = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(user));
        jsonObject.add("user", jsonElement);

        //  把数据转换成json结构，发送
        sendRequest(jsonObject);
    }

    /**
     * 发送呼叫客服信令
     */
    public void requestServiceCall(String userNumber, String userId, String classId) {
        // Sends the three identifiers as given. The answer arrives as call_service_res through
        // getObservableOfCallService.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_CALL_SERVICE_REQ);
        jsonObject.addProperty("user_number", userNumber);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("user_id", userId);
        sendRequest(jsonObject);
    }

    /**
     * Observable.create runs its subscribe helper once for each subscriber, so callers share this
     * cached instance while each subscription registers separately. There is no observeOn, so
     * login results arrive on the thread that delivers frames.
     */
    public Observable<LPResRoomLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            observableOfLogin = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomLoginModel.class, LP_ROOM_SERVER_LOGIN_RES));
        }
        return observableOfLogin;
    }

    /**
     * Same caching as the login stream, but observeOn moves delivery to the Android main thread.
     */
    @Override
    public Observable<LPResRoomLoginConflictModel> getObservableOfLoginConfict() {
        if (observableOfLoginConfict == null) {
            observableOfLoginConfict = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomLoginConflictModel.class, LP_ROOM_SERVER_LOGIN_CONFLICT))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfLoginConfict;
    }

    /**
     * Answer stream for requestUserActive. Without observeOn it emits on the frame-delivering
     * thread.
     */
    @Override
    public Observable<LPResRoomActiveUserListModel> getObservableOfUserActive() {
        if (observableOfActiveUser == null) {
            observableOfActiveUser = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomActiveUserListModel.class, LP_ROOM_SERVER_USER_ACTIVE_RES));
        }
        return observableOfActiveUser;
    }

    /**
     * BUFFER keeps every undelivered count change in memory until the subscriber requests it, so
     * no update is dropped under backpressure.
     */
    @Override
    public Flowable<LPResRoomUserCountModel> getObservableOfUserCountChange() {
        if (observableOfUserCount == null) {
            observableOfUserCount = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomUserCountModel.class, LP_ROOM_SERVER_USER_COUNT_CHANGE), io.reactivex.BackpressureStrategy.BUFFER);
        }
        return observableOfUserCount;
    }

    /**
     * Same buffered, unthreaded pattern as the user count stream, for user_in frames.
     */
    @Override
    public Flowable<LPResRoomUserInModel> getObservableOfUserIn() {
        if (observableOfUserIn == null) {
            observableOfUserIn = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomUserInModel.class, LP_ROOM_SERVER_USER_IN), io.reactivex.BackpressureStrategy.BUFFER);
        }
        return observableOfUserIn;
    }

    /**
     * Answer stream for requestUserMore, delivered on the main thread.
     */
    @Override
    public Observable<LPResRoomUserMoreModel> getObservableOfUserMore() {
        if (observableOfMoreUser == null) {
            observableOfMoreUser = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomUserMoreModel.class, LP_ROOM_SERVER_USER_MORE_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMoreUser;
    }


    /**
     * Answers to requestStuMicrollApply arrive here on the main thread.
     */
    @Override
    public Observable<LPResRoomMicrollApplyModel> getObservableOfMicrollApplyRes() {
        if (observableOfMicrollApply == null) {
            observableOfMicrollApply = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMicrollApplyModel.class, LP_ROOM_SERVER_MICROLL_APPLY_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMicrollApply;
    }

    /**
     * Listens for link_type_change and emits on the frame-delivering thread, not the main thread.
     */
    @Override
    public Observable<LPResRoomLinkTypeChangeModel> getObservableOfLinkTypeChange() {
        if (observableOfLinkTypeChange == null) {
            observableOfLinkTypeChange = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomLinkTypeChangeModel.class,  LP_ROOM_LINK_TYPE_CHANGE));
        }
        return observableOfLinkTypeChange;
    }


    /**
     * Listens for microll_pick, while getObservableOfMicrollPick listens for microll_pick_req.
     * Both parse into the same model class and are delivered on the main thread.
     */
    @Override
    public Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPickNotice() {
        if (observableOfMicrollPickNotice == null) {
            observableOfMicrollPickNotice = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMicrollPickModel.class, LP_ROOM_SERVER_CLASS_MICROLL_PICK)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMicrollPickNotice;
    }

    /**
     * The microll_pick_req counterpart of the notice stream above, also on the main thread.
     */
    @Override
    public Observable<LPResRoomMicrollPickModel> getObservableOfMicrollPick() {
        if (observableOfMicrollPick == null) {
            observableOfMicrollPick = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMicrollPickModel.class, LP_ROOM_SERVER_CLASS_MICROLL_PICK_REQ)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMicrollPick;
    }

    /**
     * Answer stream for requestUserState, delivered on the main thread.
     */
    @Override
    public Observable<LPResRoomUserStateModel> getObservableOfUserState() {
        if (observableOfUserState == null) {
            observableOfUserState = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomUserStateModel.class, LP_ROOM_SERVER_USER_STATE_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfUserState;
    }

    /**
     * Combines an unbounded BUFFER at the source with observeOn's own bounded queue. observeOn
     * requests items in batches, and anything beyond that waits in the source buffer.
     */
    @Override
    public Flowable<LPResRoomUserOutModel> getObservableOfUserOut() {
        if (observableOfUserOut == null) {
            observableOfUserOut = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomUserOutModel.class, LP_ROOM_SERVER_USER_OUT), io.reactivex.BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfUserOut;
    }

    /**
     * Answer stream for requestShapeAll. It has no observeOn, unlike the document streams.
     */
    @Override
    public Observable<LPResRoomShapeMultipleModel> getObservableOfShapeAll() {
        if (observableOfShapeAll == null) {
            observableOfShapeAll = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_ALL_RES));
        }
        return observableOfShapeAll;
    }

    /**
     * The whiteboard add, update, delete and laser streams are all buffered Flowables without
     * observeOn, so their items arrive on the frame-delivering thread.
     */
    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAdd() {
        if (observableOfShapeAdd == null) {
            observableOfShapeAdd = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_ADD), io.reactivex.BackpressureStrategy.BUFFER);
        }
        return observableOfShapeAdd;
    }

    @Override
    public Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        if (observableOfShapeUpdate == null) {
            observableOfShapeUpdate = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_UPDATE), io.reactivex.BackpressureStrategy.BUFFER);
        }
        return observableOfShapeUpdate;
    }

    @Override
    public Flowable<LPResRoomShapeDelModel> getObservableOfShapeDel() {
        if (observableOfShapeDel == null) {
            observableOfShapeDel = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeDelModel.class, LP_ROOM_SERVER_SHAPE_DEL), io.reactivex.BackpressureStrategy.BUFFER);
        }
        return observableOfShapeDel;
    }

    /**
     * Laser pointer frames use the same single-shape model as shape_add and only differ in message
     * type.
     */
    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeLaser() {
        if (observableOfShapeLaser == null) {
            observableOfShapeLaser = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_LASER), io.reactivex.BackpressureStrategy.BUFFER);
        }
        return observableOfShapeLaser;
    }

    /**
     * class_switch frames are parsed only into the base room model, so only its common fields are
     * filled.
     */
    @Override
    public Observable<LPResRoomModel> getObservableOfClassSwitch() {
        if (observableOfClassSwitch == null) {
            observableOfClassSwitch = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomModel.class, LP_ROOM_SERVER_CLASS_SWITCH));
        }
        return observableOfClassSwitch;
    }

    /**
     * Result of requestClassStart, delivered on the main thread. getObservableOfClassEnd follows
     * the same pattern for class_end.
     */
    @Override
    public Observable<LPResRoomClassStartModel> getObservableOfClassStart() {
        if (observableOfClassStart == null) {
            observableOfClassStart = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomClassStartModel.class, LP_ROOM_SERVER_CLASS_START_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfClassStart;
    }

    @Override
    public Observable<LPResRoomClassEndModel> getObservableOfClassEnd() {
        if (observableOfClassEnd == null) {
            observableOfClassEnd = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomClassEndModel.class, LP_ROOM_SERVER_CLASS_END_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfClassEnd;
    }

    /**
     * Sent as a broadcast, not as its own message type. Example: isOpen true gives status 1 and
     * isOpen false gives 0. The options all and cache and the is_sdk flag are always true.
     * message_type is added after serialization, replacing any value the model wrote.
     */
    @Override
    public void requestRecordCourse(boolean isOpen) {
        LPCloudRecordModel recordModel = new LPCloudRecordModel();
        recordModel.options = new LPCloudRecordModel.LPRecordOptionModel();
        recordModel.value = new LPCloudRecordModel.LPRecordValueModel();
        recordModel.options.all = true;
        recordModel.options.cache = true;
        recordModel.value.is_sdk = true;
        recordModel.value.status = isOpen ? 1 : 0;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(recordModel);
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LPRoomServer.LP_ROOM_SERVER_BROADCAST_SEND);
        sendRequest(jsonObject);
    }


    //发送上下台权限指令（上下麦指令）
    @Override
    public void requestMediaRemoteControlTrigger(LPResRoomMediaControlModel data) {
        // The model is serialized first and then tagged. addProperty replaces a key that already
        // exists, so any message_type in the model's JSON is overwritten.
        JsonObject jsonObject = LPJsonUtils.toJsonObject(data);
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL_TRIGGER);
        sendRequest(jsonObject);
    }

    //  互动模块更新 新增
    @Override
    public void requestMediaPublish(LPMediaModel data) {
        // The type is written into the caller's model before serialization, so that object keeps
        // media_publish_trigger as its messageType afterwards.
        data.messageType = LP_ROOM_SERVER_MEDIA_PUBLISH_TRIGGER;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(data);
        sendRequest(jsonObject);
    }

    /**
     * Listens for speak_apply_res but parses it into the media control model, on the main thread.
     */
    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfSpeakApplyRes() {
        if (observableOfSpeakApplyRes == null) {
            observableOfSpeakApplyRes = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMediaControlModel.class, LP_ROOM_SERVER_SPEAK_APPLY_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfSpeakApplyRes;
    }

    //  互动模块更新 新增
    @Override
    public void requestStartTalkMediaPublish(LPMediaModel data) {
        // Like requestMediaPublish, this changes the caller's model. The type entry is added after
        // serialization, so it overwrites any type field the model produced.
        data.messageType = LP_ROOM_SERVER_COMMON_MEDIA_PUBLISH_TRIGGER;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(data);
        // Marks this common publish as the chant kind.
        jsonObject.addProperty("type", "chant");
        sendRequest(jsonObject);
    }

    //  互动模块更新 新增
    @Override
    public void requestMediaRepublish(LPMediaModel data) {
        // Same model mutation as requestMediaPublish, with the republish trigger type.
        data.messageType = LP_ROOM_SERVER_MEDIA_REPUBLISH_TRIGGER;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(data);
        sendRequest(jsonObject);
    }

    //  互动模块更新 新增
    @Override
    public void requestStuMicrollApply(LPUserModel user, int continuation) {
        // The user is nested under from as a JSON object, and continuation is sent unchanged.
        JsonObject jsonObject = new JsonObject();
        JsonElement userJson = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(user));
        jsonObject.add("from", userJson);
        jsonObject.addProperty("continuation", continuation);
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_MICROLL_APPLY_REQ);
        sendRequest(jsonObject);
    }

    //  互动模块更新 新增
    @Override
    public void requestStuMicrollApplyCancel(LPUserModel user) {
        // Cancels through microll_cancel_req. Only the user under from is sent, with no
        // continuation value.
        JsonObject jsonObject = new JsonObject();
        JsonElement userJson = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(user));
        jsonObject.add("from", userJson);
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_CLASS_MICROLL_CANCEL_REQ);
        sendRequest(jsonObject);
    }

    //  互动模块更新 新增
    @Override
    public void requestStuMicrollPick(LPUserModel user, int continuation, int microll) {
        // user must be non-null because getNumber is read from it. continuation is sent under code
        // and microll under mode, with the type held in LP_ROOM_SERVER_MICROLL_PICK_RES.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("student_num", user.getNumber());
        jsonObject.addProperty("code", continuation);
        jsonObject.addProperty("mode", microll);
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_MICROLL_PICK_RES);
        sendRequest(jsonObject);
    }

    /**
     * Sent with the type command_send_result, with from and to beside a data object.
     */
    public void requestUserLinkFeedback(String from, String to, JsonObject object) {
        JsonObject jsonObject = new JsonObject();
        // This adds command_type to the caller's object itself before it is nested under data, so
        // the caller sees that key afterwards.
        object.addProperty("command_type", "link_feedback");
        jsonObject.add("data", object);
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_COMMAND_SEND_REQ);

        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        sendRequest(jsonObject);
    }

    /**
     * The text is parsed into an object and then gets the common parameters like any other
     * request. No message_type is added here, so it must already be in the text.
     */
    @Override
    public void sendCommonRequest(String commandString) {
        sendRequest(LPJsonUtils.toJsonObject(commandString));
    }

    //  互动模块更新 新增
    @Override
    public void sendSpeakInviteRes(int confirm) {
        // confirm is sent as the given integer under speak_invite_res, in reply to
        // speak_invite_req frames from getObservableOfSpeakInvite.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_SPEAK_INVITE_RES);
        jsonObject.addProperty("confirm", confirm);
        sendRequest(jsonObject);
    }

    /**
     * Answer stream is getObservableOfUserActive.
     */
    @Override
    public void requestUserActive() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_USER_ACTIVE_REQ);
        sendRequest(jsonObject);
    }

    //  互动模块更新 新增
    @Override
    public void requestUserMore(int startIndex) {
        // The startIndex argument is sent under the key count.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_USER_MORE_REQ);
        jsonObject.addProperty("count", startIndex);
        sendRequest(jsonObject);
    }

    /**
     * Answer arrives as user_state_res through getObservableOfUserState.
     */
    @Override
    public void requestUserState(String userNumber) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_USER_STATE_REQ);
        jsonObject.addProperty("user_number", userNumber);
        sendRequest(jsonObject);
    }

    @Override
    public void sendRemoteControl(String userNumber, boolean audioOn, boolean videoOn) {
        // userNumber is sent under user_id. A common parameter also named user_id would replace it
        // in sendRequest(JsonObject), because common parameters are added last.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_MEDIA_REMOTE_RES);
        jsonObject.addProperty("user_id", userNumber);
        jsonObject.addProperty("audio_on", audioOn);
        jsonObject.addProperty("video_on", videoOn);
        sendRequest(jsonObject);
    }

    /**
     * The duration, sender and target are filled into a model, serialized, and then tagged with
     * the trigger type.
     */
    @Override
    public void requestForbidChat(LPUserModel from, LPUserModel to, long duration) {
        LPRoomForbidChatModel forbidChatModel = new LPRoomForbidChatModel();
        forbidChatModel.duration = duration;
        forbidChatModel.from = from;
        forbidChatModel.to = to;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(forbidChatModel);
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_FORBID_CHAT_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * Listens for message_send_forbid, the server's push, not for the trigger type this client
     * sends.
     */
    @Override
    public Observable<LPRoomForbidChatModel> getObservableOfForbidChat() {
        if (observableOfForbidChat == null) {
            observableOfForbidChat = Observable.create(new LPWSResponseOnSubscribe<>(this, LPRoomForbidChatModel.class, LP_ROOM_SERVER_FORBID_CHAT));
        }
        return observableOfForbidChat;
    }

    /**
     * The invite arrives as speak_invite_req, and the answer goes back through sendSpeakInviteRes.
     */
    @Override
    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        if (observableOfSpeakInvite == null) {
            observableOfSpeakInvite = Observable.create(new LPWSResponseOnSubscribe<>(this, LPSpeakInviteModel.class, LP_ROOM_SERVER_SPEAK_INVITE_REQ));
        }
        return observableOfSpeakInvite;
    }

    /**
     * Unlike the other getters, this subscribes to the source once and republishes through a
     * PublishSubject, so any number of callers share one underlying subscription. A caller misses
     * requests that arrive before it subscribes. The inner subscription's disposable is not kept.
     */
    @Override
    public Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApply() {
        //防止多次订阅
        if (observableOfStuSpeakApply == null) {
            // The field's declared type is Observable but it holds the subject. The consumer casts
            // it back so it can push items.
            observableOfStuSpeakApply = PublishSubject.create();
            Observable.create(new LPWSResponseOnSubscribe<LPResRoomStuSpeakApplyModel>(this, LPResRoomStuSpeakApplyModel.class, LP_ROOM_SERVER_SPEAK_APPLY_REQ))
                    .subscribe(new Consumer<LPResRoomStuSpeakApplyModel>() {
                        @Override
                        public void accept(LPResRoomStuSpeakApplyModel lpResRoomStuSpeakApplyModel) throws Exception {
                            ((PublishSubject<LPResRoomStuSpeakApplyModel>) observableOfStuSpeakApply).onNext(lpResRoomStuSpeakApplyModel);
                        }
                    });
        }

        return observableOfStuSpeakApply;
    }

    /**
     * Sent with the same speak_apply_req type that getObservableOfStuSpeakApply listens for.
     */
    @Override
    public void requestStuSpeakApply(LPUserModel user) {
        JsonObject jsonObject = new JsonObject();
        JsonElement userJson = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(user));
        jsonObject.add("from", userJson);
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_SPEAK_APPLY_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void responseStuSpeakApply(LPUserModel user, boolean isAgree) {
        JsonObject jsonObject = new JsonObject();
        JsonElement userJson = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(user));

        jsonObject.add("user", userJson);
        // The flag is inverted into a number: isAgree true sends speak_state 0 and false sends 1.
        jsonObject.addProperty("speak_state", isAgree ? 0 : 1);

        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_SPEAK_APPLY_RES);
        sendRequest(jsonObject);
    }

    /**
     * Bare roll_call_res reply with no payload, in answer to roll_call frames from
     * getObservableOfRollCall.
     */
    @Override
    public void responseRollCall() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_ROLL_CALL_RES);
        sendRequest(jsonObject);
    }

    /**
     * Roll calls arrive on the main thread. getObservableOfSetNextStage follows the same pattern
     * for set_next_stage.
     */
    @Override
    public Observable<LPRoomRollCallModel> getObservableOfRollCall() {
        if (observableOfRollCall == null) {
            observableOfRollCall = Observable.create(new LPWSResponseOnSubscribe<>(this, LPRoomRollCallModel.class, LP_ROOM_SERVER_ROLL_CALL)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfRollCall;
    }

    @Override
    public Observable<LPSetNextStageModel> getObservableOfSetNextStage() {
        if (observableOfSetNextStage == null) {
            observableOfSetNextStage = Observable.create(new LPWSResponseOnSubscribe<>(this, LPSetNextStageModel.class, LP_ROOM_SERVER_SET_NEXT_STAGE)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfSetNextStage;
    }

    @Override
    public void sendSurveyAnswer(LPSurveyAnswerModel answerModel) {
        // The whole answer model is nested under the survey_list key.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_SURVEY_SEND_ANSWER);
        jsonObject.add("survey_list", LPJsonUtils.toJsonObject(answerModel));
        sendRequest(jsonObject);
    }

    /**
     * surveyNumber is sent under number, and the answer arrives as survey_prev_res through
     * getObservableOfPreviousSurvey.
     */
    @Override
    public void requestPreviousSurvey(String surveyNumber) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_SURVEY_PREVIOUS_REQ);
        jsonObject.addProperty("number", surveyNumber);
        sendRequest(jsonObject);
    }

    /**
     * Survey pushes and answer-count statistics are two separate unthreaded streams for
     * survey_receive and survey_answer_count.
     */
    @Override
    public Observable<LPResRoomSurveyReceiveModel> getObservableOfSurveyReceived() {

        if (observableOfSurveyReceived == null) {
            observableOfSurveyReceived = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomSurveyReceiveModel.class, LP_ROOM_SERVER_SURVEY_RECEIVE));
        }
        return observableOfSurveyReceived;
    }

    @Override
    public Observable<LPResRoomSurveyStatisticWrapModel> getObservableOfSurveyStatistic() {
        if (observableOfSurveyStatistic == null) {
            observableOfSurveyStatistic = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomSurveyStatisticWrapModel.class, LP_ROOM_SERVER_SURVEY_STATISTIC_REVEIVE));
        }
        return observableOfSurveyStatistic;
    }

    @Override
    public Observable<LPResRoomPreviousSurveyModel> getObservableOfPreviousSurvey() {
        if (observableOfPreviousSurvey == null) {
            observableOfPreviousSurvey = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomPreviousSurveyModel.class, LP_ROOM_SERVER_SURVEY_PREVIOUS_RES));
        }
        return observableOfPreviousSurvey;
    }

    /**
     * Answer arrives as notice_res through getObservableOfNotice.
     */
    @Override
    public void requestNotice() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_NOTICE_REQ);
        sendRequest(jsonObject);
    }

    /**
     * A changed notice comes back as notice_change through getObservableOfNoticeChange.
     */
    @Override
    public void requestNoticeChange(String content, String link) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_NOTICE_CHANGE_REQ);
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("link", link);
        sendRequest(jsonObject);
    }

    @Override
    public void sendClassTime(long start, long end) {
        // Sent as a broadcast under the key class_time, with no options object, unlike
        // requestBroadcastSend.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_BROADCAST_SEND);
        jsonObject.addProperty("key", "class_time");
        // The value is built as text and parsed. Example: start 1000 and end 5000 give the text
        // {start: 1000, end: 5000}, which becomes an object with two numbers.
        JsonElement value = LPJsonUtils.jsonParser.parse("{start: " + start + ", end: " + end + "}");
        jsonObject.add("value", value);
        sendRequest(jsonObject);
    }

    //互动模块更新  教师结束麦序
    public Observable<LPRoomMicrollEndModel> getObservableOfMicrollEnd() {
        // microll_end frames, emitted on the frame-delivering thread.
        if (observableOfMicrollEnd == null) {
            observableOfMicrollEnd = Observable.create(new LPWSResponseOnSubscribe<>(this, LPRoomMicrollEndModel.class, LP_ROOM_SERVER_CLASS_MICROLL_END));
        }
        return observableOfMicrollEnd;
    }

    //互动模块更新  教师开始麦序
    @Override
    public Observable<LPResRoomMicrollStartModel> getObservableOfMicrollStart() {
        // microll_start frames, with no observeOn.
        if (observableOfMicrollStart == null) {
            observableOfMicrollStart = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMicrollStartModel.class, LP_ROOM_SERVER_CLASS_MICROLL_START));
        }
        return observableOfMicrollStart;
    }

    //互动模块更新  麦序更新
    @Override
    public Observable<LPResRoomMicrollOrderUpdate> getObservableOfMicrollOrderUpdate() {
        // microll_order_update frames, with no observeOn.
        if (observableOfMicrollOrderUpdate == null) {
            observableOfMicrollOrderUpdate = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMicrollOrderUpdate.class, LP_ROOM_SERVER_MICROLL_ORDER_UPDATE));
        }
        return observableOfMicrollOrderUpdate;
    }

    //互动模块更新  清空讲台
    @Override
    public Observable<LPResRoomModel> getObservableOfPresenterClear() {
        // presenter_clear frames, parsed only into the base room model.
        if (observableOfPresenterClear == null) {
            observableOfPresenterClear = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomModel.class, LP_ROOM_PRESENTER_CLEAR));
        }
        return observableOfPresenterClear;
    }

    /**
     * Page changes are buffered without limit at the source and then delivered on the main thread.
     */
    @Override
    public Flowable<LPResRoomPageChangeModel> getObservableOfPageChange() {
        if (observableOfPageChange == null) {
            observableOfPageChange = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomPageChangeModel.class, LP_ROOM_SERVER_PAGE_CHANGE_RES), io.reactivex.BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread());

        }
        return observableOfPageChange;
    }

    /**
     * Sends doc_id and page as given.
     */
    @Override
    public void requestPageChange(String id, int page) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_PAGE_CHANGE_REQ);
        jsonObject.addProperty("doc_id", id);
        jsonObject.addProperty("page", page);
        sendRequest(jsonObject);
    }

    @Override
    public void requestGiftSend(LPResRoomGiftReceiveModel giftModel) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(giftModel);
        // Removes any message_type the gift model serialized, and then sets gift_send.
        jsonObject.remove("message_type");
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_GIFT_SEND_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Received gifts arrive on the main thread.
     */
    @Override
    public Observable<LPResRoomGiftReceiveModel> getObservableOfGiftReceive() {
        if (observableOfGiftReceive == null) {
            observableOfGiftReceive = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomGiftReceiveModel.class, LP_ROOM_SERVER_GIFT_RECEIVE_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfGiftReceive;
    }

    /**
     * Answer arrives as my_gift_res through getObservableOfMyGift.
     */
    public void requestMyGift() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_MY_GIFT_REQ);
        sendRequest(jsonObject);
    }

    /**
     * my_gift_res frames, delivered on the main thread.
     */
    public Observable<LPResRoomMyGiftModel> getObservableOfMyGift() {
        if (observableOfMyGift == null) {
            observableOfMyGift = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMyGiftModel.class, LP_ROOM_SERVER_MY_GIFT_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMyGift;
    }

    /**
     * notice_res and notice_change both parse into the notice model and differ only in message
     * type.
     */
    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNotice() {
        if (observableOfNotice == null) {
            observableOfNotice = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomNoticeModel.class, LP_ROOM_SERVER_NOTICE_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfNotice;
    }

    /**
     * Stream for notice_change, delivered on the main thread.
     */
    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNoticeChange() {
        if (observableOfNoticeChange == null) {
            observableOfNoticeChange = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomNoticeModel.class, LP_ROOM_SERVER_NOTICE_CHANGE_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfNoticeChange;
    }

    /**
     * Answer to requestDocAll, buffered and delivered on the main thread. The doc delete and doc
     * add streams follow the same pattern.
     */
    @Override
    public Flowable<LPResRoomDocAllModel> getObservableOfDocAll() {
        if (observableOfDocAll == null) {
            observableOfDocAll = Flowable.create(new LPWSResponseBackPressureOnSubscribe<LPResRoomDocAllModel>(this, LPResRoomDocAllModel.class, LP_ROOM_SERVER_DOC_ALL_RES), io.reactivex.BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocAll;
    }

    /**
     * Attach, detach and library list answers are plain Observables delivered on the main thread.
     */
    public Observable<LPResRoomDocAttachModel> getObservableOfDocAttach() {
        if (observableOfDocAttach == null) {
            observableOfDocAttach = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDocAttachModel.class, LP_ROOM_SERVER_DOC_ATTACH_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocAttach;
    }

    public Observable<LPResRoomDocDetachModel> getObservableOfDocDetach() {
        if (observableOfDocDetach == null) {
            observableOfDocDetach = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDocDetachModel.class, LP_ROOM_SERVER_DOC_DETACH_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocDetach;
    }

    /**
     * Answer stream for requestDocLibraryList.
     */
    public Observable<LPResRoomDocLibraryListModel> getObservableOfDocLibraryList() {
        if (observableOfDocLibraryList == null) {
            observableOfDocLibraryList = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDocLibraryListModel.class, LP_ROOM_SERVER_DOC_LIBRARY_LIST_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocLibraryList;
    }

    /**
     * doc_del frames, buffered and delivered on the main thread.
     */
    @Override
    public Flowable<LPResRoomDocDelModel> getObservableOfDocDel() {
        if (observableOfDocDel == null) {
            observableOfDocDel = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocDelModel.class, LP_ROOM_SERVER_DOC_DEL_RES), io.reactivex.BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocDel;
    }

    @Override
    public Flowable<LPResRoomDocAddModel> getObservableOfDocAdd() {
        if (observableOfDocAdd == null) {
            observableOfDocAdd = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPResRoomDocAddModel.class, LP_ROOM_SERVER_DOC_ADD_RES), io.reactivex.BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfDocAdd;
    }

    //互动模块更新 新增    媒体配置指令
    @Override
    public Flowable<LPMediaModel> getObservableOfMedia() {
        // Media publish, common publish and republish frames all parse into the media model, as
        // buffered Flowables on the frame-delivering thread.
        if (observableOfMedia == null) {
            observableOfMedia = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_PUBLISH_BROADCAST), io.reactivex.BackpressureStrategy.BUFFER);
        }
        return observableOfMedia;
    }

    /**
     * common_media_publish frames, the counterpart of requestStartTalkMediaPublish.
     */
    @Override
    public Flowable<LPMediaModel> getObservableOfCommonMediaPublish() {
        if (observableOfCommonMediaPublish == null) {
            observableOfCommonMediaPublish = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_COMMON_MEDIA_PUBLISH_BROADCAST), io.reactivex.BackpressureStrategy.BUFFER);
        }
        return observableOfCommonMediaPublish;
    }

    /**
     * Remote control frames parse into the same model that getObservableOfSpeakApplyRes uses, but
     * are not moved to the main thread.
     */
    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControl() {
        if (observableOfMediaRemoteControl == null) {
            observableOfMediaRemoteControl = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomMediaControlModel.class, LP_ROOM_SERVER_MEDIA_REMOTE_CONTROL));
        }
        return observableOfMediaRemoteControl;
    }

    /**
     * media_republish frames, the counterpart of requestMediaRepublish.
     */
    @Override
    public Flowable<LPMediaModel> getObservableOfMediaRepublish() {
        if (observableOfMediaRepublish == null) {
            observableOfMediaRepublish = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMediaModel.class, LP_ROOM_SERVER_MEDIA_REPUBLISH_BROADCAST), io.reactivex.BackpressureStrategy.BUFFER);
        }
        return observableOfMediaRepublish;
    }

    /**
     * mock_clear_cache frames, buffered and delivered on the main thread.
     */
    @Override
    public Flowable<LPMockClearCacheModel> getObservableOfMockClearCache() {
        if (observableOfMockClearCache == null) {
            observableOfMockClearCache = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPMockClearCacheModel.class, LP_ROOM_SERVER_MOCK_CLEAR_CACHE), io.reactivex.BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMockClearCache;
    }

    @Override
    public void requestDocDel(String id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_DOC_DEL_REQ);
        jsonObject.addProperty("doc_id", id);
        sendRequest(jsonObject);
    }

    @Override
    public void requestDocAdd(LPDocumentModel docAddReq) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_DOC_ADD_REQ);
        JsonObject docJson = LPJsonUtils.toJsonObject(docAddReq);
        // The id key is removed from the serialized document before it is nested under doc.
        docJson.remove("id");
        jsonObject.add("doc", docJson);
        sendRequest(jsonObject);
    }

    /**
     * Answer arrives through getObservableOfDocAll.
     */
    @Override
    public void requestDocAll() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_DOC_ALL_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Answer arrives through getObservableOfDocLibraryList.
     */
    public void requestDocLibraryList() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_DOC_LIBRARY_LIST_REQ);
        sendRequest(jsonObject);
    }

    /**
     * The library entry is nested whole under doc. requestDocDetach sends the same shape with the
     * detach type.
     */
    public void requestDocAttach(LPResRoomDocLibraryListModel.LPAttachDocModel attachDocModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_DOC_ATTACH_REQ);
        JsonElement obj = LPJsonUtils.toJsonObject(attachDocModel);
        jsonObject.add("doc", obj);
        sendRequest(jsonObject);
    }

    public void requestDocDetach(LPResRoomDocLibraryListModel.LPAttachDocModel attachDocModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_DOC_DETACH_REQ);
        JsonElement obj = LPJsonUtils.toJsonObject(attachDocModel);
        jsonObject.add("doc", obj);
        sendRequest(jsonObject);
    }

    /**
     * Answer arrives as shape_all_res through getObservableOfShapeAll.
     */
    @Override
    public void requestShapeAll(String id, int page) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_SHAPE_ALL_REQ);
        jsonObject.addProperty("doc_id", id);
        jsonObject.addProperty("page", page);
        sendRequest(jsonObject);
    }

    /**
     * The shape model is serialized whole and tagged with the add trigger, replacing any
     * message_type it carried.
     */
    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel shapeAddReq) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(shapeAddReq);
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_SHAPE_ADD_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * Same pattern as requestShapeAdd with the delete trigger.
     */
    @Override
    public void requestShapeDel(LPResRoomShapeDelModel shapeAddReq) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(shapeAddReq);
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_SHAPE_DEL_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * The results arrive as class_start and class_end through their streams. requestClassEnd
     * follows this same pattern.
     */
    @Override
    public void requestClassStart() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_CLASS_START_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void requestClassEnd() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_CLASS_END_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Broadcast, multicast and broadcast-cache frames use LPJsonModel, so subscribers get the raw
     * JSON object on the main thread.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfBroadcastReceive() {
        if (observableOfBroadcastReceive == null) {
            observableOfBroadcastReceive = Observable.create(new LPWSResponseOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_SERVER_BROADCAST_RECEIVE)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfBroadcastReceive;
    }

    /**
     * multicast_receive frames, delivered on the main thread.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfMultiCastReceive() {
        if (observableOfMultiCastReceive == null) {
            observableOfMultiCastReceive = Observable.create(new LPWSResponseOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_SERVER_MULTICAST_RECEIVE)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfMultiCastReceive;
    }

    /**
     * Answer to requestBroadcastCache, buffered and delivered on the main thread.
     */
    @Override
    public Flowable<LPJsonModel> getObservableOfBroadcastCache() {
        if (observableOfBroadcastCache == null) {
            observableOfBroadcastCache = Flowable.create(new LPWSResponseBackPressureOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_SERVER_BROADCAST_CACHE_RES), io.reactivex.BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfBroadcastCache;
    }

    @Override
    public void requestBroadcastSend(String key, JsonElement object, boolean cache, boolean all) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_BROADCAST_SEND);
        jsonObject.addProperty("key", key);
        jsonObject.add("value", object);
        // Options are built as text. Example: cache true and all false give {cache: true, all:
        // false}, which is parsed into an object beside key and value.
        jsonObject.add("options", LPJsonUtils.jsonParser.parse("{cache: " + cache + ", all: " + all + "}"));
        sendRequest(jsonObject);
    }

    /**
     * Asks for the cached value of one key. It arrives as broadcast_cache_res through
     * getObservableOfBroadcastCache.
     */
    @Override
    public void requestBroadcastCache(String key) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_BROADCAST_CACHE_REQ);
        jsonObject.addProperty("key", key);
        sendRequest(jsonObject);
    }

    /**
     * The quiz streams listen for quiz_solution, quiz_start, quiz_res and quiz_end as raw JSON,
     * with no observeOn.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfQuizSolution() {
        if (observableOfQuizSolution == null) {
            observableOfQuizSolution = Observable.create(new LPWSResponseOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_QUIZ_SOLUTION));
        }
        return observableOfQuizSolution;
    }

    /**
     * quiz_start frames, delivered on the frame-delivering thread.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfQuizStart() {
        if (observableOfQuizStart == null) {
            observableOfQuizStart = Observable.create(new LPWSResponseOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_QUIZ_START));
        }
        return observableOfQuizStart;
    }

    /**
     * Uses text appending instead of the JSON merge, so only class_id and user_id are added and
     * other common parameters are not. The text must already hold its own message_type.
     */
    @Override
    public void sendQuizSubmit(String submitJson) {
        sendRequestOrigin(submitJson);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizRes() {
        if (observableOfQuizRes == null) {
            observableOfQuizRes = Observable.create(new LPWSResponseOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_QUIZ_RES));
        }
        return observableOfQuizRes;
    }

    /**
     * The quizId argument is sent under the key user_number.
     */
    @Override
    public void sendQuizReq(String quizId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_QUIZ_REQ);
        jsonObject.addProperty("user_number", quizId);
        sendRequest(jsonObject);
    }

    /**
     * quiz_end frames, delivered on the frame-delivering thread.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfQuizEnd() {
        if (observableOfQuizEnd == null) {
            observableOfQuizEnd = Observable.create(new LPWSResponseOnSubscribe<>(this, LPJsonModel.class, LP_ROOM_QUIZ_END));
        }
        return observableOfQuizEnd;
    }

    /**
     * Created on first call. Failures that happen before any caller asks for this subject are not
     * kept.
     */
    public PublishSubject<String> getSubjectOfFailure() {
        if (subjectOfFailure == null) {
            this.subjectOfFailure = PublishSubject.create();
        }
        return subjectOfFailure;
    }

    /**
     * Lazy like the failure subject. onFailure writes to it only once it exists.
     */
    public PublishSubject<String> getSubjectOfRoomErrorInfo() {
        if (subjectOfRoomErrorInfo == null) {
            this.subjectOfRoomErrorInfo = PublishSubject.create();
        }
        return subjectOfRoomErrorInfo;
    }

    /**
     * Lazy, so connect, onStateChanged and onFailure emit states only after this first call.
     */
    public PublishSubject<LPConstants.RoomConnectState> getSubjectOfRoomStateChange() {
        if (subjectOfRoomStateChange == null) {
            this.subjectOfRoomStateChange = PublishSubject.create();
        }
        return subjectOfRoomStateChange;
    }

    /**
     * Lazy. The heartbeat timer publishes to it only once this has been called.
     */
    public PublishSubject<Long> getmSubjectOfHeartbeat() {
        if (mSubjectOfHeartbeat == null) {
            mSubjectOfHeartbeat = PublishSubject.create();
        }
        return mSubjectOfHeartbeat;
    }

    /**
     * Lazy. onReconnect reports only after this first call.
     */
    public PublishSubject<lib.websocket.client.core.WebSocketClient> getSubjectOfReconnect() {
        if (subjectOfReconnect == null) {
            this.subjectOfReconnect = PublishSubject.create();
        }
        return subjectOfReconnect;
    }

    public void sendRequest(JsonObject jsonObject) {
        try {
            // Common parameters are added last, and addProperty replaces existing keys, so they
            // win over the request's own values. Example: common {class_id: c1} with a payload
            // class_id of t9 sends class_id c1.
            if (mCommonParams != null) {
                for (String key : mCommonParams.keySet()) {
                    Object object = mCommonParams.get(key);
                    // Only String, Boolean, Integer and Long values are copied. A value of any
                    // other type, such as a Double, is skipped.
                    if (object instanceof String) {
                        jsonObject.addProperty(key, String.valueOf(object));
                    } else if (object instanceof Boolean) {
                        jsonObject.addProperty(key, (Boolean) object);
                    } else if (object instanceof Integer) {
                        jsonObject.addProperty(key, (Integer) object);
                    } else if (object instanceof Long) {
                        jsonObject.addProperty(key, (Long) object);
                    }
                }
            }
            // Any exception in merging or sending is caught and only logged, so callers are not
            // told when a send fails.
            sendRequest(LPJsonUtils.toString(jsonObject));
            // 登录请求含 token，不写入日志
            if (!LPJsonUtils.toString(jsonObject).contains(LP_ROOM_SERVER_LOGIN_REQ)) {
                Log.i("LPRoomSever", "--------------->" + LPJsonUtils.toString(jsonObject) + "---ok---");
            }
        } catch (Exception e) {
            LPLogger.e(e);
        }
    }

    // 在 JSON 字符串的结尾追加 class_id 和 user_id
    private void sendRequestOrigin(String commandString) {
        // Builds the extra fields by editing text. Example: {"a":1} with class_id c1 and user_id
        // u2 becomes {"a":1,"class_id":"c1","user_id":"u2"}. A missing key gives an empty string,
        // and a null parameter map sends the text unchanged.
        try {
            String classId = "";
            String userId = "";
            if (mCommonParams != null) {
                if (mCommonParams.containsKey("user_id")) {
                    userId = mCommonParams.get("user_id").toString();
                }
                if (mCommonParams.containsKey("class_id")) {
                    classId = mCommonParams.get("class_id").toString();
                }
                // The last character is assumed to be the closing brace. An empty string throws
                // inside the try block, so it is logged and nothing is sent.
                commandString = commandString.substring(0, commandString.length() - 1) + ",\"class_id\":\"" + classId + "\",\"user_id\":" + "\"" + userId + "\"}";
            }
            // This skips the common-parameter merge of sendRequest(JsonObject) and goes straight
            // to the text sender.
            sendRequest(commandString);
        } catch (Exception e) {
            LPLogger.e(e);
        }

    }

    /**
     * A null argument becomes an empty map, which still enables sendRequestOrigin's appending with
     * empty strings.
     */
    public void setInitCommonParams(HashMap<String, Object> params) {
        if (params == null) {
            mCommonParams = new HashMap<>();
        } else {
            // The caller's map is kept by reference, so entries the caller changes later affect
            // every request sent after that.
            mCommonParams = params;
        }
    }

    /**
     * Every send in this class ends here. It removes a queued duplicate login, logs non-login
     * frames, sends, and records the frame in replaySubjectOfAllNotify.
     */
    public void sendRequest(String data) {
        //移除队列中相同的登录请求
        Iterator<lib.websocket.client.core.WSMessage> iterator = wsClient.getMessageQueue().iterator();
        while (iterator.hasNext()) {
            // Only a queued message whose text is exactly equal to this one is removed, and only
            // when this frame contains login_req. A different login, such as one with a new token,
            // stays queued.
            if (iterator.next().getMessage().equals(data)) {
                if (data.contains(LP_ROOM_SERVER_LOGIN_REQ)) {
                    iterator.remove();
                }
            }
        }
        // 登录请求含 token，不写入日志
        if (!data.contains(LP_ROOM_SERVER_LOGIN_REQ)) {
            LPLogger.i("signal" + data);
        }
        // The queue clean-up above runs before this call, so the new copy replaces the removed one
        // instead of joining it.
        wsClient.sendMessage(data);
        // Outgoing frames share the incoming log, so subscribers see both directions in send and
        // receive order.
        replaySubjectOfAllNotify.onNext(data);
    }

    /**
     * presenter_change frames, emitted on the frame-delivering thread.
     */
    @Override
    public Observable<LPPresenterChangeModel> getObservableOfPresenterChange() {
        if (observableOfPresenterChange == null) {
            observableOfPresenterChange = Observable.create(new LPWSResponseOnSubscribe<>(this, LPPresenterChangeModel.class, LP_ROOM_PRESENTER_CHANGE));
        }
        return observableOfPresenterChange;
    }

    /**
     * brush_auth pushes and brush_auth_info_res answers share a model and are delivered on the
     * main thread.
     */
    @Override
    public Observable<LPResRoomBrushAuthInfo> getObservableOfBrushAuth() {
        if (observableOfBrushAuth == null) {
            observableOfBrushAuth = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomBrushAuthInfo.class, LP_ROOM_BRUSH_AUTH)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfBrushAuth;
    }

    @Override
    public Observable<LPResRoomBrushAuthInfo> getObservableOfBrushAuthInfo() {
        if (observableOfBrushAuthInfo == null) {
            observableOfBrushAuthInfo = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomBrushAuthInfo.class, LP_ROOM_BRUSH_AUTH_INFO_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfBrushAuthInfo;
    }

    /**
     * call_service_res frames, parsed into the code-only model with no observeOn.
     */
    @Override
    public Observable<LPResRoomCodeOnlyModel> getObservableOfCallService() {
        if (observableOfCallServiceRes == null) {
            observableOfCallServiceRes = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomCodeOnlyModel.class, LP_ROOM_SERVER_CALL_SERVICE_RES));
        }
        return observableOfCallServiceRes;
    }

    /**
     * teacherId is sent under class_id and studentId under user_id. Common parameters with those
     * keys replace both values in sendRequest(JsonObject).
     */
    @Override
    public void requestBrushAuthInfo(String teacherId, String studentId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("class_id", teacherId);
        jsonObject.addProperty("user_id", studentId);
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_BRUSH_AUTH_INFO_REQ);
        sendRequest(jsonObject);
    }

    /**
     * The shape is nested under shape, with the same class_id and user_id mapping and override as
     * requestBrushAuthInfo.
     */
    @Override
    public void requestBrushAuthAdd(String teacherId, String studentId, LPGraffitiShapeModel brushAuthAddReq) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("class_id", teacherId);
        jsonObject.addProperty("user_id", studentId);
        jsonObject.add("shape", LPJsonUtils.toJsonObject(brushAuthAddReq));
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_STU_SHAPE_ADD_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * Update variant. The Shape object is serialized under shape.
     */
    @Override
    public void requestBrushAuthUpdate(String teacherId, String studentId, Shape brushAuthUpdateReq) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("class_id", teacherId);
        jsonObject.addProperty("user_id", studentId);
        jsonObject.add("shape", LPJsonUtils.toJsonObject(brushAuthUpdateReq));
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_STU_SHAPE_UPDATE_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * The array of shape numbers is sent as a JSON array under shape_numbers.
     */
    @Override
    public void requestBrushAuthDelete(String teacherId, String studentId, String[] brushAuthUpdateReq) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("class_id", teacherId);
        jsonObject.addProperty("user_id", studentId);
        jsonObject.add("shape_numbers", LPJsonUtils.toJsonArray(brushAuthUpdateReq));
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_STU_SHAPE_DELETE_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * Sets command_type on the caller's info model, serializes it, parses it back into an element
     * under data, and sends it as command_send_result from fromId to targetId.
     */
    public void responseCommandSendLinkInfo(LPRoomDebugDataLinkInfoModel info, String fromId, String targetId) {
        info.setCommand_type(LP_ROOM_SERVER_LINK_INFO_RES);
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(info)));
        jsonObject.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_COMMAND_SEND_REQ);
        jsonObject.addProperty("from", fromId);
        jsonObject.addProperty("to", targetId);
        sendRequest(jsonObject);
    }

    /**
     * Same construction as the link info reply, with the runtime info type written into the
     * caller's model.
     */
    public void responseCommandSendRuntimeInfo(LPRoomDebugDataRuntimeInfoModel info, String fromId, String targetId) {
        info.setCommand_type(LP_ROOM_SERVER_RUNTIME_INFO_RES);
        JsonObject jsonElements = new JsonObject();
        jsonElements.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(info)));
        jsonElements.addProperty("from", fromId);
        jsonElements.addProperty("to", targetId);
        jsonElements.addProperty(LP_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_COMMAND_SEND_REQ);
        sendRequest(jsonElements);
    }

    /**
     * command_receive frames parsed into the debug model, delivered on the main thread.
     */
    @Override
    public Observable<LPResRoomDebugModel> getObservableOfCommandReceive() {
        if (observableOfCommandReceive == null) {
            observableOfCommandReceive = Observable.create(new LPWSResponseOnSubscribe<>(this, LPResRoomDebugModel.class, LP_ROOM_SERVER_COMMAND_SEND_RES)).observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfCommandReceive;
    }

    /**
     * Returns the incoming-only log, without login responses, and replays up to the last 100
     * frames to a new subscriber.
     */
    @Override
    public io.reactivex.subjects.ReplaySubject<String> getObservableOfJSCommandNotifier() {
        return replaySubjectOfRoomServer;
    }

    /**
     * Returns the mixed incoming and outgoing log, with up to 100 frames replayed.
     */
    @Override
    public io.reactivex.subjects.ReplaySubject<String> getObservableOfAllNotify() {
        return replaySubjectOfAllNotify;
    }

    /**
     * A plain subject with no replay: heartbeat check results emitted before a subscriber arrives
     * are lost, and the stream completes in release.
     */
    @Override
    public Observable<String> getObservableOfHubbleEvent(){
        return publishSubjectOfHubbleEvent;
    }
}
