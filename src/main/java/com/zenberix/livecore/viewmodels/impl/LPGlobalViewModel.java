/*
 * Room-wide view model that listens to the room server's signalling streams and to network
 * connectivity, turns them into local state holders and re-published subjects, and sends the
 * teacher-only room commands. The constructor calls subscribeObservers. It creates every
 * PublishSubject and, when an Android Context exists, links each server stream to a handler. Each
 * handler either forwards the event to a subject or updates an LPSubscribeObject holder. Live
 * broadcasts, cached broadcasts and multicasts are sorted by their "key" field into the
 * forbid-chat, cloud-record, raise-hand, iframe, class-bell and whitelist paths.
 * onRoomLaunchSuccess runs after launch and again on every relogin event. onDestroy disposes every
 * subscription field and completes every subject, after which the subjects emit nothing more.
 */
package com.zenberix.livecore.viewmodels.impl;

import android.content.res.Resources;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenberix.livecore.R;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LPSDKContext;
import com.zenberix.livecore.context.LPSDKContextImpl;
import com.zenberix.livecore.listener.OnPhoneRollCallListener;
import com.zenberix.livecore.models.LPDebugDownLinkTypeChangeModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPKVModel;
import com.zenberix.livecore.models.LPMessageModel;
import com.zenberix.livecore.models.LPSpeakInviteModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.imodels.IAnnouncementModel;
import com.zenberix.livecore.models.imodels.IUserModel;
import com.zenberix.livecore.models.responsedebug.LPResRoomDebugModel;
import com.zenberix.livecore.models.roomresponse.LPMockClearCacheModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomBrushAuthInfo;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserInModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.zenberix.livecore.models.roomresponse.LPResRoomUserStateModel;
import com.zenberix.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.zenberix.livecore.models.roomresponse.LPRoomRollCallModel;
import com.zenberix.livecore.models.roomresponse.LPSetNextStageModel;
import com.zenberix.livecore.network.LPChatServer;
import com.zenberix.livecore.network.LPRoomServer;
import com.zenberix.livecore.network.ZenberixDNS;
import com.zenberix.livecore.utils.LPBackPressureBufferedSubscriber;
import com.zenberix.livecore.utils.LPBroadcastWhiteListUtil;
import com.zenberix.livecore.utils.LPCommonErrorObserver;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;
import com.zenberix.livecore.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPSubscribeObject;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description:
 * 不和某个业务相关的的功能，都可以放在这里
 */
public class LPGlobalViewModel extends LPBaseViewModel {
    /**
     * Holder for the courseware display mode, starting at full screen; its observable is exposed
     * through getObservableOfPPTShowWay.
     */
    private LPSubscribeObject<LPConstants.LPPPTShowWay> pptShowWay = new LPSubscribeObject<>(LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN);
    private LPSubscribeObject<String> pageInfo = new LPSubscribeObject<>("");
    private LPSubscribeObject<String> messageContent = new LPSubscribeObject<>("");
    private LPSubscribeObject<LPMessageModel> mNewMessage = new LPSubscribeObject<>(null);
    /**
     * Room-wide "everyone muted" flag. Both the live and the cached forbid_all_change broadcasts
     * write it, and it starts as false until one of them arrives.
     */
    private LPSubscribeObject<Boolean> forbidAllChatSubscribe = new LPSubscribeObject<>(false);
    /**
     * Set only by handleSelfForbidChatWithTime and the user-state handler. True while the current
     * user is muted, reset to false when the mute timer fires.
     */
    private LPSubscribeObject<Boolean> forbidSelfChatSubscribe = new LPSubscribeObject<>(false);
    /**
     * Cloud recording on/off, written by the live and cached cloud_record broadcasts.
     */
    private LPSubscribeObject<Boolean> cloudRecordSubscribe = new LPSubscribeObject<>(false);
    /**
     * Raise-hand ban flag, written by the live and cached forbid_raise_hand_change broadcasts.
     */
    private LPSubscribeObject<Boolean> forbidRaiseHandSubscribe = new LPSubscribeObject<>(false);
    /**
     * Each Disposable below belongs to exactly one stream subscription opened in
     * subscribeObservers or onRoomLaunchSuccess, and unSubscribeObservers releases each of them.
     */
    private Disposable networkSubscription;
    private Disposable subscriptionOfUserIn;
    private Disposable subscriptionOfUserOut;
    private Disposable subscriptionOfUserCount;
    private Disposable broadcastSubscription;
    private Disposable cacheBroadcastSubscription;
    private Disposable setNextStageSubscription;
    private Disposable announcementSubscription;
    private Disposable mockClearCacheSubscription;
    private Disposable subscriptionOfForbidChat;
    private Disposable subscriptionOfUserStatus;
    /**
     * Countdown that lifts the current user's mute. It is replaced, not stacked, each time a new
     * mute duration arrives.
     */
    private Disposable subscriptionOfForbidChatTimer;
    private Disposable subscriptionOfReconnectSuccess;
    private Disposable subscriptionOfRollCall;
    private Disposable subscriptionOfClassStart;
    private Disposable subscriptionOfClassEnd;
    private Disposable subscriptionOfDebug;
    private Disposable subscriptionOfLoginConflict;
    private Disposable subscriptionOfSpeakInvite;
    private Disposable subscriptionOfClassSwitch;
    private Disposable subscriptionOfMultiCastReceive;
    /**
     * Re-created on each onRoomLaunchSuccess call; the previous one is disposed first so relogins
     * do not pile up listeners.
     */
    private Disposable disposableOfRSHubbleEvent;
    private Disposable subscriptionOfBrushAuthInfo;
    private Disposable subscriptionOfBrushAuth;

    /**
     * Written from the connectivity callback on the main thread and readable from any thread. It
     * starts as true, so the room counts as online until the first connectivity event says
     * otherwise.
     */
    private AtomicBoolean isNetworkConnected = new AtomicBoolean(true);
    /**
     * Optional. Without it, incoming roll calls are ignored and no answer or timeout is produced.
     */
    private OnPhoneRollCallListener rollCallListener;

    /**
     * Set from the login model in onRoomLaunchSuccess, then flipped by the class start and class
     * end events or by setClassStarted.
     */
    private boolean isClassStarted = false;// 教室是否已开课，默认为否

    /**
     * Subjects are created in subscribeObservers, not at declaration, so they are non-null only
     * after the constructor has run.
     */
    private PublishSubject<LPResRoomUserOutModel> publishSubjectUserOut;
    private PublishSubject<LPResRoomUserInModel> publishSubjectUserIn;
    private PublishSubject<LPResRoomUserCountModel> publishSubjectUserCount;
    private PublishSubject<LPResRoomBrushAuthInfo> publishSubjectOfBrushAuthInfo;
    private PublishSubject<LPResRoomBrushAuthInfo> publishSubjectOfBrushAuth;
    private PublishSubject<IAnnouncementModel> publishSubjectAnnouncement;
    private PublishSubject<LPMockClearCacheModel> publishSubjectMockClearCache;
    private PublishSubject<LPRoomForbidChatModel> publishSubjectForbidChatUser;//广播禁言信息
    private PublishSubject<Boolean> publishSubjectForbidChatSelf;//是否被老师禁言
    /**
     * Carries only broadcasts whose key and value match an entry of whiteList, from both the live
     * and the cached stream.
     */
    private PublishSubject<LPKVModel> publishSubjectForBroadcastRev;
    private PublishSubject<String> publishSubjectClassStart;
    private PublishSubject<String> publishSubjectClassEnd;
    private PublishSubject<LPResRoomDebugModel> publishSubjectDebug;
    private PublishSubject<LPResRoomLoginConflictModel> publishSubjectOfLoginConflict;
    private PublishSubject<Boolean> publishSubjectOfShareDesktop;
    private PublishSubject<Boolean> publishSubjectOfPlayMedia;
    private PublishSubject<String> publishSubjectClassSwitch;
    private PublishSubject<LPJsonModel> publishSubjectOfIFrameOperation;
    //缓存广播中的 iframe 信令
    private PublishSubject<LPJsonModel> publishSubjectOfIFrameCacheOperation;
    private PublishSubject<LPJsonModel> publishSubjectOfStartTalkOperation;
    private PublishSubject<String> publishSubjectOfSwitchNextLesson;
    private PublishSubject<Boolean> publishSubjectForbidChatAll;
    private PublishSubject<LPSpeakInviteModel> publishSubjectOfSpeakInvite;
    /**
     * Created and completed here, but the shown handlers do not emit on it.
     */
    private PublishSubject<NetworkInfo.State> publishSubjectOfGlobalNetStatus;
    private PublishSubject<LPJsonModel> publishSubjectOfClassBell;
    /**
     * Emits the link type from a downlink_type_change broadcast, but only when this device and
     * user pass the end-type and user-id-suffix filters.
     */
    private PublishSubject<LPConstants.LPLinkType> publishSubjectOfDownLinkTypeChangeCommand;

    /**
     * Fetched once at construction. It decides both which extra keys are requested from the
     * broadcast cache and which unmatched broadcasts are forwarded.
     */
    private List<LPKVModel> whiteList = LPBroadcastWhiteListUtil.getList();

    /**
     * Subscribes right away, so the SDK context and its room server must already be usable when
     * this view model is constructed.
     */
    public LPGlobalViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        subscribeObservers();
    }

    /**
     * Needs a non-null Context. It is used only to build localized error texts for the role
     * checks.
     */
    private Resources getResources() {
        return getLPSDKContext().getContext().getResources();
    }

    /**
     * Duration is in seconds. For example, duration 300 sets the self-mute flag to true and starts
     * a 300 second timer that sets it back to false. Duration 0 or less clears the flag at once
     * and cancels any running timer.
     */
    private void handleSelfForbidChatWithTime(long duration) {
        boolean isTimeout = duration > 0;
        forbidSelfChatSubscribe.setParameter(isTimeout);
        // Dispose the previous countdown first, so that a newer mute order, such as 60 seconds
        // arriving while 300 are running, restarts the clock instead of an older timer clearing
        // the flag early.
        LPRxUtils.unSubscribe(subscriptionOfForbidChatTimer);
        if (isTimeout) {
            // The single emission of timer arrives on a new thread, so the flag is cleared off the
            // main thread.
            subscriptionOfForbidChatTimer = Observable.timer(duration, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .subscribeWith(new LPErrorPrintSubscriber<Long>() {
                        @Override
                        public void call(Long aLong) {
                            forbidSelfChatSubscribe.setParameter(false);
                        }
                    });
        }
    }

    /**
     * Builds a log map for an iframe broadcast and always sends it from the finally block. The map
     * is sent even after an early return or a parse failure, holding whatever fields were
     * collected up to that point.
     */
    private void iframeLinkReport(LPJsonModel lpJsonModel) {

        // String keys and values only; JSON values from logData are flattened to text below.
        HashMap<String, String> logMap = new HashMap<String, String>();

        try {
            // Recorded first so that every report, even one cut short, says whether anyone was
            // subscribed to the live iframe subject.
            logMap.put("has_observers", publishSubjectOfIFrameOperation.hasObservers() ? "1" : "0");
            // Expects data.value to be a JSON object with a string "operation". A missing field
            // throws, is caught below, and the report goes out with only has_observers.
            String operation = lpJsonModel.data.get("value").getAsJsonObject().get("operation").getAsString();
            // Returning inside try still runs finally, so an "update" operation produces a report
            // holding only the has_observers entry.
            if (operation.equals("update")) return;
            // The room id comes from the enter-room configuration, and the class type is 1 for a
            // parent room and 2 otherwise.
            logMap.put("sub_class_id", String.valueOf(getLPSDKContext().getEnterRoomConfig().roomInfo.roomId));
            logMap.put("cur_class_type", getLPSDKContext().isParentRoom() ? "1" : "2");
            // Only "open" and "close" get an info_type; any other operation is reported without
            // one.
            if ("open".equals(operation)) {
                logMap.put("info_type", "315");
            } else if ("close".equals(operation)) {
                logMap.put("info_type", "329");
            }

            // Copies each entry of value.logData into the map. For example, {"a":"x","b":2} adds
            // a=x and b=2, because Gson's toString quotes strings and the quotes are then
            // stripped.
            if (lpJsonModel.data != null && lpJsonModel.data.get("value").getAsJsonObject().get("logData") != null) {
                // Serializes logData and parses it back into a JsonObject before iterating.
                // getAsJsonObject already throws if logData is not an object.
                JsonObject logDataObject = new JsonParser().parse(lpJsonModel.data.get("value").getAsJsonObject().get("logData").getAsJsonObject().toString()).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : logDataObject.entrySet()) {
                    // Entries whose key matches a key set earlier, such as info_type, overwrite
                    // the earlier value.
                    logMap.put(entry.getKey().toString(), entry.getValue().toString().replace("\"", ""));
                }
            }
        } catch (Exception e) {
            // Failures are only printed; the finally block still sends the partial map.
            e.printStackTrace();
        } finally {
            getLPSDKContext().getHubbleManager().singleReport().iFrameLineReport(logMap);
        }
    }

    /**
     * Asks the room server for the stored value of the fixed state keys, and then of every
     * whitelist key, so a client that joins late can rebuild the current room state.
     */
    private void requestBroadcastCache(){
        getLPSDKContext().getRoomServer().requestBroadcastCache("forbid_all_change");
        getLPSDKContext().getRoomServer().requestBroadcastCache("cloud_record");
        getLPSDKContext().getRoomServer().requestBroadcastCache("forbid_raise_hand_change");
        getLPSDKContext().getRoomServer().requestBroadcastCache("iframe_operation_lottery");
        getLPSDKContext().getRoomServer().requestBroadcastCache("iframe_operation_recommendCourse");
        getLPSDKContext().getRoomServer().requestBroadcastCache("iframe_operation_showReward");
        getLPSDKContext().getRoomServer().requestBroadcastCache("class_status_change");

        // Requests one cache entry per whitelist entry, in list order; duplicate keys in the list
        // are requested again.
        int whiteSize = whiteList.size();
        for (int i = 0; i < whiteSize; i ++) {
            getLPSDKContext().getRoomServer().requestBroadcastCache(whiteList.get(i).key);
        }
    }

    /**
     * Disposes first so no upstream handler is still pushing into a subject while it completes.
     * After onComplete, later onNext calls on these subjects are ignored.
     */
    private void unSubscribeObservers() {
        LPRxUtils.unSubscribe(networkSubscription);
        LPRxUtils.unSubscribe(subscriptionOfUserOut);
        LPRxUtils.unSubscribe(subscriptionOfUserIn);
        LPRxUtils.unSubscribe(broadcastSubscription);
        LPRxUtils.unSubscribe(cacheBroadcastSubscription);
        LPRxUtils.unSubscribe(setNextStageSubscription);
        LPRxUtils.unSubscribe(subscriptionOfUserCount);
        LPRxUtils.unSubscribe(announcementSubscription);
        LPRxUtils.unSubscribe(mockClearCacheSubscription);
        LPRxUtils.unSubscribe(subscriptionOfForbidChat);
        LPRxUtils.unSubscribe(subscriptionOfUserStatus);
        LPRxUtils.unSubscribe(subscriptionOfForbidChatTimer);
        LPRxUtils.unSubscribe(subscriptionOfReconnectSuccess);
        LPRxUtils.unSubscribe(subscriptionOfRollCall);
        LPRxUtils.unSubscribe(subscriptionOfClassStart);
        LPRxUtils.unSubscribe(subscriptionOfClassEnd);
        LPRxUtils.unSubscribe(subscriptionOfDebug);
        LPRxUtils.unSubscribe(subscriptionOfLoginConflict);
        LPRxUtils.unSubscribe(subscriptionOfSpeakInvite);
        LPRxUtils.unSubscribe(subscriptionOfClassSwitch);
        LPRxUtils.unSubscribe(subscriptionOfMultiCastReceive);
        LPRxUtils.unSubscribe(disposableOfRSHubbleEvent);
        LPRxUtils.unSubscribe(subscriptionOfBrushAuthInfo);
        LPRxUtils.unSubscribe(subscriptionOfBrushAuth);

        // Completing sends onComplete to current subscribers. A subscriber that joins later
        // receives only that terminal event.
        publishSubjectUserOut.onComplete();
        publishSubjectUserIn.onComplete();
        publishSubjectUserCount.onComplete();
        publishSubjectAnnouncement.onComplete();
        publishSubjectMockClearCache.onComplete();
        publishSubjectForbidChatUser.onComplete();
        publishSubjectForbidChatSelf.onComplete();
        publishSubjectForBroadcastRev.onComplete();
        publishSubjectClassStart.onComplete();
        publishSubjectClassEnd.onComplete();
        publishSubjectDebug.onComplete();
        publishSubjectOfLoginConflict.onComplete();
        publishSubjectOfPlayMedia.onComplete();
        publishSubjectOfShareDesktop.onComplete();
        publishSubjectOfIFrameOperation.onComplete();
        publishSubjectOfStartTalkOperation.onComplete();
        publishSubjectOfSwitchNextLesson.onComplete();
        publishSubjectOfIFrameCacheOperation.onComplete();
        publishSubjectForbidChatAll.onComplete();
        publishSubjectOfSpeakInvite.onComplete();
        publishSubjectClassSwitch.onComplete();
        publishSubjectOfClassBell.onComplete();
        publishSubjectOfDownLinkTypeChangeCommand.onComplete();
        publishSubjectOfBrushAuthInfo.onComplete();
        publishSubjectOfBrushAuth.onComplete();
        publishSubjectOfGlobalNetStatus.onComplete();
    }

    /**
     * Only a teacher or assistant may mute a single user. Any other role gets error -13 with a
     * localized hint on the room listener, and nothing is sent.
     */
    public void forbidSingleChat(IUserModel user, long second) {
        if (getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher
                && getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant) {
            LPError error = new LPError(-13L,
                    getResources().getString(R.string.lp_forbid_chat_hint, getResources().getString(R.string.lp_override_role_teacher_or_assistant)));
            getLPSDKContext().getRoomListener().onError(error);

        } else {
            // Sends the request as the current user, with the target turned into an LPUserModel
            // and the duration in seconds as given. The resulting mute comes back through the
            // forbid-chat stream handled in subscribeObservers.
            getLPSDKContext().getRoomServer().requestForbidChat(getLPSDKContext().getCurrentUser(),
                    LPUserModel.newLPUserModel(user),
                    second);
        }
    }

    /**
     * Returns the last value stored by a cloud_record broadcast, or false before any broadcast has
     * arrived.
     */
    public boolean getCloudRecordStatus() {
        return cloudRecordSubscribe.getParameter();
    }

    public boolean getForbidAllStatus() {
        return forbidAllChatSubscribe.getParameter();
    }

    public boolean getForbidRaiseHandStatus() {
        return forbidRaiseHandSubscribe.getParameter();
    }

    public Observable<LPJsonModel> getObserableOfStartTalkOperation() {
        return publishSubjectOfStartTalkOperation;
    }

    public Observable<String> getObserableOfSwitchNextLesson() {
        return publishSubjectOfSwitchNextLesson;
    }

    public Observable<LPResRoomBrushAuthInfo> getObservableOfBrushAuthInfo() {
        return publishSubjectOfBrushAuthInfo;
    }

    public Observable<LPJsonModel> getObservableOfClassBell() {
        return publishSubjectOfClassBell;
    }

    /**
     * Observables from an LPSubscribeObject holder are created anew on each call from the holder;
     * the plain subjects below are returned as the same shared instance each time.
     */
    public Observable<Boolean> getObservableOfCloudRecordStatus() {
        return cloudRecordSubscribe.newObservableOfParameterChanged();
    }

    public Observable<LPResRoomBrushAuthInfo> getObservableOfDrawBoard() {
        return publishSubjectOfBrushAuth;
    }

    public Observable<Boolean> getObservableOfForbidAllChatStatus() {
        return forbidAllChatSubscribe.newObservableOfParameterChanged();
    }

    /**
     * Tracks the current user's own mute state, as set by handleSelfForbidChatWithTime and the
     * user-state handler.
     */
    public Observable<Boolean> getObservableOfForbidByTeacher() {
        return forbidSelfChatSubscribe.newObservableOfParameterChanged();
    }

    public Observable<Boolean> getObservableOfForbidRaiseHand() {
        return forbidRaiseHandSubscribe.newObservableOfParameterChanged();
    }

    /**
     * Emits only from the cached forbid_all_change path, and only when forbidAll is numeric. Live
     * broadcasts update the holder behind getObservableOfForbidAllChatStatus instead.
     */
    public Observable<Boolean> getObservableOfForbiddenChatAll() {
        return publishSubjectForbidChatAll;
    }

    /**
     * Cached iframe broadcasts arrive here with isCache set to true, kept apart from live ones.
     */
    public Observable<LPJsonModel> getObservableOfIFrameCacheOperation() {
        return publishSubjectOfIFrameCacheOperation;
    }

    /**
     * Receives both live broadcasts and multicasts whose key contains "iframe_operation".
     */
    public Observable<LPJsonModel> getObservableOfIFrameOperation() {
        return publishSubjectOfIFrameOperation;
    }

    public Observable<String> getObservableOfMessageContent() {
        return messageContent.newObservableOfParameterChanged();
    }

    public Observable<LPMessageModel> getObservableOfNewMessage() {
        return mNewMessage.newObservableOfParameterChanged();
    }

    public Observable<LPConstants.LPPPTShowWay> getObservableOfPPTShowWay() {
        return pptShowWay.newObservableOfParameterChanged();
    }

    public Observable<String> getObservableOfPageInfo() {
        return pageInfo.newObservableOfParameterChanged();
    }

    public Observable<Boolean> getObservableOfPlayMedia() {
        return publishSubjectOfPlayMedia;
    }

    public Observable<Boolean> getObservableOfShareDesktop() {
        return publishSubjectOfShareDesktop;
    }

    public PublishSubject<IAnnouncementModel> getPublishSubjectAnnouncement() {
        return publishSubjectAnnouncement;
    }

    public PublishSubject<String> getPublishSubjectClassEnd() {
        return publishSubjectClassEnd;
    }

    public PublishSubject<String> getPublishSubjectClassStart() {
        return publishSubjectClassStart;
    }

    public PublishSubject<String> getPublishSubjectClassSwitch() {
        return publishSubjectClassSwitch;
    }

    public PublishSubject<LPResRoomDebugModel> getPublishSubjectDebug() {
        return publishSubjectDebug;
    }

    public PublishSubject<LPKVModel> getPublishSubjectForBroadcastRev() {
        return publishSubjectForBroadcastRev;
    }

    public PublishSubject<Boolean> getPublishSubjectForbidChatSelf() {
        return publishSubjectForbidChatSelf;
    }

    public PublishSubject<LPRoomForbidChatModel> getPublishSubjectForbidChatUser() {
        return publishSubjectForbidChatUser;
    }

    public PublishSubject<LPMockClearCacheModel> getPublishSubjectMockClearCache() {
        return publishSubjectMockClearCache;
    }

    /**
     * Emits only after the end-type and user-id-suffix filters in the broadcast handler have
     * passed.
     */
    public Observable<LPConstants.LPLinkType> getPublishSubjectOfDownLinkTypeChangeCommand() {
        return publishSubjectOfDownLinkTypeChangeCommand;
    }

    public PublishSubject<NetworkInfo.State> getPublishSubjectOfGlobalNetStatus() {
        return publishSubjectOfGlobalNetStatus;
    }

    public PublishSubject<LPResRoomLoginConflictModel> getPublishSubjectOfLoginConflict() {
        return publishSubjectOfLoginConflict;
    }

    public Observable<LPSpeakInviteModel> getPublishSubjectOfSpeakInvite() {
        return publishSubjectOfSpeakInvite;
    }

    public PublishSubject<LPResRoomUserCountModel> getPublishSubjectUserCount() {
        return publishSubjectUserCount;
    }

    public PublishSubject<LPResRoomUserInModel> getPublishSubjectUserIn() {
        return publishSubjectUserIn;
    }

    public Observable<LPResRoomUserOutModel> getPublishSubjectUserOut() {
        return publishSubjectUserOut;
    }

    /**
     * Despite its name, reports the current user's own mute flag, not the room-wide one.
     */
    public boolean getSelfForbidAllStatus() {
        return forbidSelfChatSubscribe.getParameter();
    }

    /**
     * Reflects the login model after launch, then the latest class start or class end event.
     */
    public boolean isClassStarted() {
        return isClassStarted;
    }

    /**
     * True when the last connectivity event was CONNECTED, and also before any event has been
     * seen.
     */
    public boolean isNetworkConnected() {
        return isNetworkConnected.get();
    }

    /**
     * Tears down every subscription and completes the subjects; this view model cannot be reused
     * afterwards.
     */
    @Override
    public void onDestroy() {
        unSubscribeObservers();
    }

    /**
     * Runs once after launch and again on each relogin event, so every step here has to be safe to
     * repeat.
     */
    @Override
    public void onRoomLaunchSuccess() {
        // The reply lands in the user-state handler, which resets or restarts the self-mute
        // countdown.
        getLPSDKContext().getRoomServer().requestUserState(getLPSDKContext().getCurrentUser().getNumber());
        requestBroadcastCache();
        // Overwrites any value set before launch with the server's started flag from the login
        // model.
        isClassStarted = getLPSDKContext().getRoomLoginModel().started;
        if (!(getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Teacher ||
                getLPSDKContext().getCurrentUser().type == LPConstants.LPUserType.Assistant)) {
            //非老师、助教发送答题卡请求
            getLPSDKContext().getRoomServer().sendQuizReq(getLPSDKContext().getCurrentUser().getNumber());
        }
        // Dispose the listener from an earlier launch or relogin before subscribing again, so
        // hubble events are not reported twice.
        LPRxUtils.unSubscribe(disposableOfRSHubbleEvent);
        disposableOfRSHubbleEvent = getLPSDKContext().getRoomServer().getObservableOfHubbleEvent().subscribe(new Consumer<String>() {
            @Override
            public void accept(String event) throws Exception {
                // Each hubble event is forwarded to the hubble manager with fixed tag arguments
                // and the DNS address currently held by ZenberixDNS.
                getLPSDKContext().getHubbleManager().onRSErrorReport(event, "5327028541679616", "checkHeartbeatEcho", ZenberixDNS.getInstance().getDnsAddress());
            }
        });

        //请求画笔权限信息
        getLPSDKContext().getRoomServer().requestBrushAuthInfo(String.valueOf(getLPSDKContext().getRoomInfo().roomId), getLPSDKContext().getCurrentUser().getUserId());
    }

    /**
     * The same teacher-or-assistant check as forbidSingleChat. Other roles get error -13 with a
     * recording hint, and no request is sent.
     */
    public void requestCloudRecord(boolean open) {
        if (getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher
                && getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant) {
            LPError error = new LPError(-13L,
                    getResources().getString(R.string.lp_recorder_hint,
                            getResources().getString(R.string.lp_override_role_teacher_or_assistant),
                            getResources().getString(R.string.lp_override_cloud_record)));
            getLPSDKContext().getRoomListener().onError(error);

        } else {
            getLPSDKContext().getRoomServer().requestRecordCourse(open);
        }
    }

    /**
     * 禁言功能
     */
    public void requestForbidAllChat(boolean forbidALl) {
        // Non-teacher, non-assistant callers get error -13; otherwise the flag is published as a
        // room broadcast instead of being set locally.
        if (getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher
                && getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant) {
            LPError error = new LPError(-13L,
                    getResources().getString(R.string.lp_forbid_chat_hint, getResources().getString(R.string.lp_override_role_teacher_or_assistant)));
            getLPSDKContext().getRoomListener().onError(error);

        } else {
            // Builds {forbidAll:1} or {forbidAll:0} with an unquoted key, relying on the parser's
            // lenient mode. Every client, this one included, then updates from the broadcast
            // handler.
            JsonElement jsonElement = LPJsonUtils.jsonParser.parse("{forbidAll:" + (forbidALl ? 1 : 0) + "}");
            getLPSDKContext().getRoomServer().requestBroadcastSend(
                    "forbid_all_change",
                    jsonElement,
                    true, true);
        }
    }

    /**
     * Same role check as the other commands, but the error carries only the code, with no
     * localized message.
     */
    public void requestForbidRaiseHand(boolean forbid) {
        if (getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Teacher
                && getLPSDKContext().getCurrentUser().getType() != LPConstants.LPUserType.Assistant) {
            getLPSDKContext().getRoomListener().onError(new LPError(-13L));

        } else {
            // The payload {forbid:1} or {forbid:0} matches the "forbid" field read by the
            // forbid_raise_hand_change handlers.
            JsonElement jsonElement = LPJsonUtils.jsonParser.parse("{forbid:" + (forbid ? 1 : 0) + "}");
            getLPSDKContext().getRoomServer().requestBroadcastSend(
                    "forbid_raise_hand_change",
                    jsonElement,
                    true, true);
        }
    }

    /**
     * Passes the caller's answer type straight to the room server without checking it.
     */
    public void sendSpeakInviteRes(int type) {
        getLPSDKContext().getRoomServer().sendSpeakInviteRes(type);
    }

    /**
     * Local override only; the next class start, class end or relogin event replaces it.
     */
    public void setClassStarted(boolean classStarted) {
        isClassStarted = classStarted;
    }

    /**
     * Replaces any earlier listener. Roll calls already being handled keep using the field, so
     * they pick up the new listener too.
     */
    public void setOnRollCallListener(OnPhoneRollCallListener onRollCallListener) {
        this.rollCallListener = onRollCallListener;
    }

    /**
     * Public, but the constructor already calls it; each call creates new subjects and overwrites
     * the subscription fields.
     */
    public void subscribeObservers() {
        publishSubjectUserOut = PublishSubject.create();
        publishSubjectUserIn = PublishSubject.create();
        publishSubjectUserCount = PublishSubject.create();
        publishSubjectAnnouncement = PublishSubject.create();
        publishSubjectMockClearCache = PublishSubject.create();
        publishSubjectForbidChatSelf = PublishSubject.create();
        publishSubjectForbidChatUser = PublishSubject.create();
        publishSubjectForBroadcastRev = PublishSubject.create();
        publishSubjectClassStart = PublishSubject.create();
        publishSubjectClassEnd = PublishSubject.create();
        publishSubjectDebug = PublishSubject.create();
        publishSubjectOfLoginConflict = PublishSubject.create();
        publishSubjectOfShareDesktop = PublishSubject.create();
        publishSubjectOfIFrameOperation = PublishSubject.create();
        publishSubjectOfStartTalkOperation = PublishSubject.create();
        publishSubjectOfSwitchNextLesson = PublishSubject.create();
        publishSubjectOfIFrameCacheOperation = PublishSubject.create();
        publishSubjectForbidChatAll = PublishSubject.create();
        publishSubjectOfPlayMedia = PublishSubject.create();
        publishSubjectOfSpeakInvite = PublishSubject.create();
        publishSubjectClassSwitch = PublishSubject.create();
        publishSubjectOfClassBell = PublishSubject.create();
        publishSubjectOfDownLinkTypeChangeCommand = PublishSubject.create();
        publishSubjectOfBrushAuthInfo = PublishSubject.create();
        publishSubjectOfBrushAuth = PublishSubject.create();
        publishSubjectOfGlobalNetStatus = PublishSubject.create();

        // Subjects are created before this check, so the getters never return null, even when no
        // server stream gets subscribed.
        if (getLPSDKContext().getContext() == null) {//没有 Context 时不订阅其余事件
            return;
        }
        // Connectivity is watched on the io scheduler and handled on the main thread, where the
        // connected flag and error callbacks are updated.
        networkSubscription = com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork.observeNetworkConnectivity(getLPSDKContext().getContext().getApplicationContext())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new LPCommonErrorObserver<com.github.pwittchen.reactivenetwork.library.rx2.Connectivity>() {
                    @Override
                    protected void call(com.github.pwittchen.reactivenetwork.library.rx2.Connectivity networkEvent) {
                        // Any state other than CONNECTED marks the room offline. The -1 error is
                        // raised only for DISCONNECTED, so states such as CONNECTING change the
                        // flag without an error.
                        if (networkEvent.state() == NetworkInfo.State.CONNECTED) {
                            isNetworkConnected.set(true);
                            int type = networkEvent.type();
                            // Connection types 0 and 4 raise error -2 on reconnect; other types
                            // raise nothing.
                            if (type == 0 || type == 4) {
                                getLPSDKContext().getRoomListener().onError(new LPError(-2L));
                            }
                        } else {
                            isNetworkConnected.set(false);
                            if (networkEvent.state() == NetworkInfo.State.DISCONNECTED) {
                                getLPSDKContext().getRoomListener().onError(new LPError(-1L, "请检查手机网络是否连接"));
                            }
                        }
                    }
                });
        // No scheduler is set here, so user-in events are forwarded on whatever thread the room
        // server emits them.
        subscriptionOfUserIn = getLPSDKContext().getRoomServer().getObservableOfUserIn()
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomUserInModel>() {
                    @Override
                    public void call(LPResRoomUserInModel lpResRoomUserInModel) {
                        publishSubjectUserIn.onNext(lpResRoomUserInModel);
                    }
                });

        // User-out events are forwarded on the io scheduler; subscribers must switch threads
        // before touching UI.
        subscriptionOfUserOut = getLPSDKContext().getRoomServer().getObservableOfUserOut()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomUserOutModel>() {
                    @Override
                    public void call(LPResRoomUserOutModel lpResRoomUserOutModel) {
                        publishSubjectUserOut.onNext(lpResRoomUserOutModel);
                    }
                });

        // Brush auth info and brush auth events are moved to the main thread before being
        // re-published.
        subscriptionOfBrushAuthInfo = getLPSDKContext().getRoomServer().getObservableOfBrushAuthInfo()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomBrushAuthInfo>() {
                    @Override
                    public void call(LPResRoomBrushAuthInfo lpResRoomBrushAuthInfo) {
                        publishSubjectOfBrushAuthInfo.onNext(lpResRoomBrushAuthInfo);
                    }
                });

        subscriptionOfBrushAuth = getLPSDKContext().getRoomServer().getObservableOfBrushAuth()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomBrushAuthInfo>() {
                    @Override
                    public void call(LPResRoomBrushAuthInfo lpResRoomBrushAuthInfo) {
                        publishSubjectOfBrushAuth.onNext(lpResRoomBrushAuthInfo);
                    }
                });

        // distinctUntilChanged drops a count model that equals the previous one by equals, so
        // repeated identical counts are not re-published.
        subscriptionOfUserCount = getLPSDKContext().getRoomServer().getObservableOfUserCountChange()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .distinctUntilChanged()
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPResRoomUserCountModel>() {
                    @Override
                    public void call(LPResRoomUserCountModel count) {
                        publishSubjectUserCount.onNext(count);
                    }
                });

        // Dispatches each live broadcast by its key. Exact keys are checked first, then substring
        // matches in order, and anything left goes to the whitelist. An exception thrown out of
        // accept ends this subscription and reaches the error consumer.
        broadcastSubscription = getLPSDKContext().getRoomServer().getObservableOfBroadcastReceive()
                .subscribe(new Consumer<LPJsonModel>() {
                    @Override
                    public void accept(LPJsonModel jsonModel) throws Exception {
                        // data.key must be present. A missing key throws outside every try block
                        // and so goes to the error consumer.
                        String key = jsonModel.data.get("key").getAsString();
                        if ("forbid_all_change".equals(key)) {
                            try {
                                // A string value that is empty means the flag was cleared and is
                                // ignored. An object value makes getAsString throw, which is
                                // caught so parsing can go on.
                                if (TextUtils.isEmpty(jsonModel.data.get("value").getAsString())) {
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Numeric form: {"forbidAll":1} sets the flag to true and any
                                // other number sets it to false. A boolean value makes getAsInt
                                // throw, which falls through to the boolean branch below.
                                int forbidAll = jsonModel.data.get("value").getAsJsonObject().get("forbidAll").getAsInt();
                                forbidAllChatSubscribe.setParameter(forbidAll == 1);

                            } catch (Exception e) {
                                try {
                                    // A missing value stops here instead of throwing again in the
                                    // boolean read.
                                    if (jsonModel.data.get("value") == null) {
                                        return;
                                    }
                                    // 处理 forbidAll 字段为 boolean 类型的情况
                                    final boolean forbidStatus = jsonModel.data.get("value").getAsJsonObject().get("forbidAll").getAsBoolean();
                                    forbidAllChatSubscribe.setParameter(forbidStatus);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else if ("downlink_type_change".equals(key)) {//下行链路类型切换
                            try {
                                // value is mapped to LPDebugDownLinkTypeChangeModel; any parse or
                                // field error is caught at the bottom of this branch and nothing
                                // is emitted.
                                LPDebugDownLinkTypeChangeModel downLinkTypeChangeModel = LPJsonUtils.parseJsonObject(jsonModel.data.get("value").getAsJsonObject(), LPDebugDownLinkTypeChangeModel.class);
                                String endType = String.valueOf(LPConstants.LPEndType.Android.getType());
                                // endTypes is a comma-separated list of end-type codes and is
                                // compared as text against Android's code.
                                List<String> endTypeList = Arrays.asList(downLinkTypeChangeModel.endTypes.split(","));
                                // A non-empty endTypes list that lacks Android's code means the
                                // command is for other platforms and is skipped.
                                if (!TextUtils.isEmpty(downLinkTypeChangeModel.endTypes) && !endTypeList.contains(endType)) {
                                    return;
                                }
                                // With a suffix list, only users whose id ends with one of the
                                // suffixes get the command. For example, suffixes "3,7" and user
                                // id "1007" match on "7" and emit once.
                                if (!TextUtils.isEmpty(downLinkTypeChangeModel.userIdSuffix)) {
                                    String userId = getLPSDKContext().getCurrentUser().getUserId();
                                    String[] userIdSuffixList = downLinkTypeChangeModel.userIdSuffix.split(",");
                                    for (String userIdSuffix : userIdSuffixList) {
                                        // break stops after the first matching suffix, so
                                        // overlapping suffixes never emit twice.
                                        if (userId.endsWith(userIdSuffix)) {
                                            publishSubjectOfDownLinkTypeChangeCommand.onNext(downLinkTypeChangeModel.linkType);
                                            break;
                                        }
                                    }
                                } else {
                                    // No suffix filter means every user on a matching platform
                                    // gets the new link type.
                                    publishSubjectOfDownLinkTypeChangeCommand.onNext(downLinkTypeChangeModel.linkType);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if ("cloud_record".equals(key)) {
                            try {
                                // Same empty-string guard as forbid_all_change, but errors here
                                // are swallowed without printing.
                                if (TextUtils.isEmpty(jsonModel.data.get("value").getAsString())) {
                                    return;
                                }
                            } catch (Exception e) {

                            }
                            try {
                                // status 1 turns recording on; a boolean status is handled by the
                                // fallback below.
                                int forbidStatus = jsonModel.data.get("value").getAsJsonObject().get("status").getAsInt();
                                cloudRecordSubscribe.setParameter(forbidStatus == 1);
                            } catch (Exception e) {
                                try {
                                    // Without a value there is nothing to read, so the boolean
                                    // retry is skipped.
                                    if (jsonModel.data.get("value") == null) {
                                        return;
                                    }
                                    // 处理 status 字段为 boolean 类型的情况
                                    final boolean forbidStatus = jsonModel.data.get("value").getAsJsonObject().get("status").getAsBoolean();
                                    cloudRecordSubscribe.setParameter(forbidStatus);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else if ("forbid_raise_hand_change".equals(key)) {
                            try {
                                // Unlike the other two flags there is no empty-string guard. An
                                // empty or missing value fails both reads and is only printed,
                                // leaving the flag as it was.
                                int forbidStatus = jsonModel.data
                                        .get("value")
                                        .getAsJsonObject()
                                        .get("forbid")
                                        .getAsInt();
                                forbidRaiseHandSubscribe.setParameter(forbidStatus == 1);
                            } catch (Exception e) {
                                try {
                                    // 处理 forbid 字段为 boolean 类型的情况
                                    final boolean forbidStatus = jsonModel.data
                                            .get("value")
                                            .getAsJsonObject()
                                            .get("forbid")
                                            .getAsBoolean();
                                    forbidRaiseHandSubscribe.setParameter(forbidStatus);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else if ("share_desktop".equals(key)) {
                            try {
                                // Share-desktop and play-media broadcasts need a boolean field,
                                // "sharing" or "playing". A numeric value is parsed as the text
                                // "1", which is not "true", so it gives false.
                                boolean shareDesktop = jsonModel.data.get("value").getAsJsonObject().get("sharing").getAsBoolean();
                                publishSubjectOfShareDesktop.onNext(shareDesktop);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("play_media".equals(key)) {
                            try {
                                boolean playMedia = jsonModel.data.get("value").getAsJsonObject().get("playing").getAsBoolean();
                                publishSubjectOfPlayMedia.onNext(playMedia);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("class_status_change".equals(key)) {
                            try {
                                // The whole class_status_change model is forwarded, with no
                                // parsing here.
                                publishSubjectOfClassBell.onNext(jsonModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (key.contains("iframe_operation")) {
                            // The room listener is told first whether a downstream iframe
                            // subscriber exists, then the event is emitted and logged.
                            getLPSDKContext().getRoomListener().iframeReport("直播教室, 上游收到iframe信令" + (publishSubjectOfIFrameOperation.hasObservers() ? "下游有注册" : "下游无注册"));
                            publishSubjectOfIFrameOperation.onNext(jsonModel);
                            //上报 iframe 信令统计
                            iframeLinkReport(jsonModel);
                        } else if (key.contains("chant_invite")) {
                            try {
                                publishSubjectOfStartTalkOperation.onNext(jsonModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (key.contains("switch_next_lesson")) { //切换下一节课
                            try {
                                // toString gives JSON text, so a string value keeps its quotes,
                                // for example "\"L2\"" rather than L2.
                                String value = jsonModel.data.get("value").toString();
                                publishSubjectOfSwitchNextLesson.onNext(value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else { //其他类型仅传递白名单中的广播
                            try {
                                // The JSON text of value becomes the LPKVModel value; a missing
                                // value throws and is printed.
                                String value = jsonModel.data.get("value").toString();
                                if(TextUtils.isEmpty(value)) {
                                    return;
                                }

                                LPKVModel kvModel = new LPKVModel(key, value);
                                // Forwarded only when the key and value pair equals a whitelist
                                // entry under LPKVModel's equals.
                                if (whiteList.contains(kvModel)) {
                                    publishSubjectForBroadcastRev.onNext(kvModel);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Receives any exception that escaped the live handler or came from the
                    // stream. It logs it as an iframe-line report and through the room listener,
                    // and by then the subscription has ended.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //上报广播接收异常
                        HashMap<String, String> logMap = new HashMap<String, String>();
                        logMap.put("info_type", "323");
                        logMap.put("throwable", throwable.toString());
                        getLPSDKContext().getHubbleManager().singleReport().iFrameLineReport(logMap);
                        getLPSDKContext().getRoomListener().iframeReport("直播教室, 上游收到异常" + throwable.toString());
                        throwable.printStackTrace();
                    }
                });

        // A new session from a set-next-stage event is applied on the main thread through
        // resetSession.
        setNextStageSubscription = getLPSDKContext().getRoomServer()
                .getObservableOfSetNextStage()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<LPSetNextStageModel>() {
                            @Override
                            public void accept(LPSetNextStageModel forwardModel) {
                                getLPSDKContext().resetSession(forwardModel.session);
                            }
                        });

        // Handles the answers to requestBroadcastCache. It shares the keys of the live handler,
        // but drops the raise-hand status broadcasts, marks iframe events as cached and sends them
        // to a separate subject.
        cacheBroadcastSubscription = getLPSDKContext().getRoomServer().getObservableOfBroadcastCache()
                .subscribeWith(new LPBackPressureBufferedSubscriber<LPJsonModel>() {
                    @Override
                    public void call(LPJsonModel jsonModel) {
                        String key = jsonModel.data.get("key").getAsString();
                        if ("forbid_all_change".equals(key)) {
                            try {
                                if (TextUtils.isEmpty(jsonModel.data.get("value").getAsString())) {
                                    return;
                                }
                            } catch (Exception e) {
                            }
                            try {
                                // The numeric form updates the holder and also emits on
                                // publishSubjectForbidChatAll. The boolean fallback below updates
                                // only the holder.
                                int forbidALl = jsonModel.data.get("value").getAsJsonObject().get("forbidAll").getAsInt();
                                forbidAllChatSubscribe.setParameter(forbidALl == 1);
                                publishSubjectForbidChatAll.onNext(forbidALl == 1);
                            } catch (Exception e) {
                                // Missing or JSON-null values mean no cached state, so the flag
                                // keeps its current value.
                                if(jsonModel.data.get("value") == null) {
                                    return;
                                }else if(jsonModel.data.get("value") instanceof JsonNull) {
                                    return;
                                }
                                // This fallback read is not wrapped in a try, so a malformed value
                                // throws out of call.
                                boolean forbidALl = jsonModel.data.get("value").getAsJsonObject().get("forbidAll").getAsBoolean();
                                forbidAllChatSubscribe.setParameter(forbidALl);
                            }

                        } else if ("cloud_record".equals(key)) {
                            try {
                                // A non-empty cached string counts as recording on and an empty
                                // string as off. An object value makes getAsString throw and moves
                                // on to the numeric status check.
                                String status = jsonModel.data.get("value").getAsString();
                                cloudRecordSubscribe.setParameter(!TextUtils.isEmpty(status));
                            } catch (Exception e) {
                                try {
                                    // Second form: {"status":1} means on. Third form, below: a
                                    // boolean status, after null and JsonNull values are ruled
                                    // out.
                                    int status = jsonModel.data.get("value").getAsJsonObject().get("status").getAsInt();
                                    cloudRecordSubscribe.setParameter(status == 1);
                                } catch (Exception ex) {
                                    // Null or JSON-null cached values leave the recording flag
                                    // unchanged.
                                    if(jsonModel.data.get("value") == null) {
                                        return;
                                    } else if(jsonModel.data.get("value") instanceof JsonNull) {
                                        return;
                                    }
                                    boolean forbidStatus = jsonModel.data.get("value").getAsJsonObject().get("status").getAsBoolean();
                                    cloudRecordSubscribe.setParameter(forbidStatus);
                                }
                            }

                        } else if ("forbid_raise_hand_change".equals(key)) {
                            try {
                                // An empty cached string means the ban is cleared and is ignored;
                                // an object value falls through to the int and then boolean reads.
                                if (TextUtils.isEmpty(jsonModel.data.get("value").getAsString())) {
                                    return;
                                }
                            } catch (Exception e) {
                            }
                            try {
                                int forbidStatus = jsonModel.data
                                        .get("value")
                                        .getAsJsonObject()
                                        .get("forbid")
                                        .getAsInt();
                                forbidRaiseHandSubscribe.setParameter(forbidStatus == 1);
                            } catch (Exception e) {
                                try {
                                    // 处理 forbid 字段为 boolean 类型的情况
                                    final boolean forbidStatus = jsonModel.data
                                            .get("value")
                                            .getAsJsonObject()
                                            .get("forbid")
                                            .getAsBoolean();
                                    forbidRaiseHandSubscribe.setParameter(forbidStatus);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        } else if ("class_status_change".equals(key)) {
                            try {
                                publishSubjectOfClassBell.onNext(jsonModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (key.contains("iframe_operation")) {
                            try {
                                // Cached iframe events are flagged with isCache = true, so
                                // consumers can tell a replay from a live operation.
                                jsonModel.isCache = true;
                                publishSubjectOfIFrameCacheOperation.onNext(jsonModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else { //其他类型仅传递白名单中的广播
                            try {
                                String value = jsonModel.data.get("value").toString();
                                // Besides a blank text, this also drops an empty JSON string,
                                // whose text is two quote characters.
                                if(TextUtils.isEmpty(value) || "\"\"".equals(value)) {
                                    return;
                                }

                                LPKVModel kvModel = new LPKVModel(key, value);
                                // Only whitelisted key and value pairs from the cache reach the
                                // shared broadcast subject.
                                if (whiteList.contains(kvModel)) {
                                    publishSubjectForBroadcastRev.onNext(kvModel);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        //仅观察组播
        subscriptionOfMultiCastReceive = getLPSDKContext().getRoomServer().getObservableOfMultiCastReceive()
                .subscribe(new Consumer<LPJsonModel>() {
                    @Override
                    public void accept(LPJsonModel jsonModel) {
                        // Only keys containing "iframe_operation" are acted on; every other
                        // multicast key is ignored.
                        String key = jsonModel.data.get("key").getAsString();
                        // Multicast iframe events go to the same live subject as broadcasts,
                        // without the listener report or hubble logging.
                        if (key.contains("iframe_operation")) {
                            try {
                                publishSubjectOfIFrameOperation.onNext(jsonModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // Notice changes and notice replies are merged into one announcement stream handled on the
        // io scheduler.
        announcementSubscription = getLPSDKContext().getRoomServer().getObservableOfNoticeChange()
                .mergeWith(getLPSDKContext().getRoomServer().getObservableOfNotice())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomNoticeModel>() {
                    @Override
                    public void call(LPResRoomNoticeModel lpResRoomNoticeModel) {
                        publishSubjectAnnouncement.onNext(lpResRoomNoticeModel);
                    }
                });

        // Mock clear-cache events are forwarded unchanged on the emitting thread.
        mockClearCacheSubscription = getLPSDKContext().getRoomServer().getObservableOfMockClearCache()
                .subscribe(new Consumer<LPMockClearCacheModel>() {
                    @Override
                    public void accept(LPMockClearCacheModel lpMockClearCacheModel) throws Exception {
                        publishSubjectMockClearCache.onNext(lpMockClearCacheModel);
                    }
                });

        // Every mute event is re-published to all subscribers. When it targets the current user,
        // the self-mute countdown is started or cleared first.
        subscriptionOfForbidChat = getLPSDKContext().getRoomServer().getObservableOfForbidChat()
                .subscribeWith(new LPErrorPrintSubscriber<LPRoomForbidChatModel>() {
                    @Override
                    public void call(LPRoomForbidChatModel lpRoomForbidChatModel) {
                        // Users are compared by number. A target with no number throws here,
                        // before the event is published.
                        if (lpRoomForbidChatModel.to.number.equals(getLPSDKContext().getCurrentUser().number)) {
                            handleSelfForbidChatWithTime(lpRoomForbidChatModel.duration);
                        }
                        publishSubjectForbidChatUser.onNext(lpRoomForbidChatModel);
                    }
                });

        subscriptionOfUserStatus = getLPSDKContext().getRoomServer().getObservableOfUserState()
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomUserStateModel>() {
                    @Override
                    public void call(LPResRoomUserStateModel lpResRoomUserStateModel) {
                        // A user state without forbidSendMessage means the user is not muted, so
                        // the flag is cleared; otherwise the remaining duration restarts the
                        // countdown.
                        if (lpResRoomUserStateModel.userState != null
                                && lpResRoomUserStateModel.userState.forbidSendMessage != null) {
                            handleSelfForbidChatWithTime(lpResRoomUserStateModel
                                    .userState
                                    .forbidSendMessage
                                    .duration);
                        } else {
                            forbidSelfChatSubscribe.setParameter(false);
                        }
                    }
                });

        // Each relogin event reruns the whole launch sequence, including the broadcast cache
        // requests and the user-state request.
        subscriptionOfReconnectSuccess = getLPSDKContext().getReLoginPublishSubject()
                .subscribeWith(new LPErrorPrintSubscriber<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        onRoomLaunchSuccess();
                    }
                });

        // Roll calls are handled on the main thread, so the listener callbacks and the timeout
        // timer run there.
        subscriptionOfRollCall = getLPSDKContext().getRoomServer().getObservableOfRollCall()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new LPErrorPrintSubscriber<LPRoomRollCallModel>() {
                    @Override
                    public void call(LPRoomRollCallModel lpRoomRollCallModel) {
                        // With no listener the roll call is dropped, so neither a timeout nor an
                        // answer is sent.
                        if (rollCallListener == null) {
                            return;
                        }
                        // One-shot timer of duration seconds. For example, duration 30 calls
                        // onRollCallTimeOut after 30 seconds unless the user answers first.
                        final Disposable subscription = Observable.timer(lpRoomRollCallModel.duration,
                                TimeUnit.SECONDS)
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeWith(new LPErrorPrintSubscriber<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        rollCallListener.onRollCallTimeOut();
                                        // The timer disposes its own subscriber once the timeout
                                        // has fired.
                                        dispose();
                                    }
                                });

                        // The listener gets the duration and a callback; calling it answers the
                        // server and cancels the pending timeout.
                        rollCallListener.onRollCall(lpRoomRollCallModel.duration, new OnPhoneRollCallListener.RollCall() {
                            @Override
                            public void call() {
                                getLPSDKContext().getRoomServer().responseRollCall();
                                LPRxUtils.unSubscribe(subscription);
                            }
                        });
                    }
                });

        // Class start and end both update isClassStarted before emitting the fixed string
        // "EMITTER_NULL", so subscribers read the new value.
        subscriptionOfClassStart = getLPSDKContext().getRoomServer().getObservableOfClassStart()
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomClassStartModel>() {
                    @Override
                    public void call(LPResRoomClassStartModel lpResRoomClassStartModel) {
                        isClassStarted = true;
                        publishSubjectClassStart.onNext("EMITTER_NULL");
                    }
                });

        subscriptionOfClassEnd = getLPSDKContext().getRoomServer().getObservableOfClassEnd()
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomClassEndModel>() {
                    @Override
                    public void call(LPResRoomClassEndModel lpResRoomClassEndModel) {
                        isClassStarted = false;
                        publishSubjectClassEnd.onNext("EMITTER_NULL");
                    }
                });

        // Command-receive events are re-published as debug models without any filtering.
        subscriptionOfDebug = getLPSDKContext().getRoomServer().getObservableOfCommandReceive()
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomDebugModel>() {
                    @Override
                    public void call(LPResRoomDebugModel lpResRoomDebugModel) {
                        publishSubjectDebug.onNext(lpResRoomDebugModel);
                    }
                });

        // On a login conflict, the room and chat sockets are closed, media is stopped and error
        // -12 is raised. Only then is the conflict published, so subscribers see a room that has
        // already been torn down.
        subscriptionOfLoginConflict = getLPSDKContext().getRoomServer().getObservableOfLoginConfict()
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomLoginConflictModel>() {
                    @Override
                    public void call(LPResRoomLoginConflictModel lpResRoomLoginConflictModel) {
                        //清掉 socket 资源
                        ((LPRoomServer) (getLPSDKContext().getRoomServer())).disconnect();
                        // Connection status "6" is reported between the two disconnects.
                        getLPSDKContext().onRSConnectStatusReport("6" ,"");
                        ((LPChatServer) (getLPSDKContext().getChatServer())).disconnect();

                        //停止推流、拉流操作
                        getLPSDKContext().getMediaVM().stop();

                        // The room listener gets error -12 before any subscriber of the conflict
                        // subject runs.
                        getLPSDKContext().getRoomListener().onError(new LPError(-12L, "login conflict"));

                        publishSubjectOfLoginConflict.onNext(lpResRoomLoginConflictModel);
                    }
                });

        subscriptionOfSpeakInvite = getLPSDKContext().getRoomServer().getObservableOfSpeakInvite()
                .subscribeWith(new LPErrorPrintSubscriber<LPSpeakInviteModel>() {
                    @Override
                    public void call(LPSpeakInviteModel lpSpeakInviteModel) {
                        publishSubjectOfSpeakInvite.onNext(lpSpeakInviteModel);
                    }
                });

        // On a class switch, media is told about a new block, room data is switched and both
        // sockets are disconnected, before "EMITTER_NULL" is emitted.
        subscriptionOfClassSwitch = getLPSDKContext().getRoomServer().getObservableOfClassSwitch()
                .subscribeWith(new LPErrorPrintSubscriber<LPResRoomModel>() {
                    @Override
                    public void call(LPResRoomModel lpResRoomModel) {
                        //处理直播间切换
                        getLPSDKContext().getMediaVM().onNewBlockEvent();

                        ((LPSDKContextImpl) (getLPSDKContext())).switchRoomData();

                        // Reported after switchRoomData and before the sockets are closed.
                        getLPSDKContext().onRSConnectStatusReport("6" ,"");

                        ((LPRoomServer) (getLPSDKContext().getRoomServer())).disconnect();
                        ((LPChatServer) (getLPSDKContext().getChatServer())).disconnect();

                        // Subscribers are notified last, after the room data has switched and both
                        // connections are closed.
                        publishSubjectClassSwitch.onNext("EMITTER_NULL");
                    }
                });
    }
}
