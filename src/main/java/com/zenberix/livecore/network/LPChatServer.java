/*
 * Runs the chat connection over a websocket. Outgoing requests are JSON objects tagged with a
 * message_type field, and all of them pass through sendRequest. sendRequest drops identical queued
 * login requests, hands the text to the socket client and records it in a replay buffer that holds
 * the last 100 requests. Incoming traffic reaches callers through lazily built streams, each made
 * from this server, a model class and one message_type key, and delivered on the Android main
 * thread. login saves its arguments so that onFailure can reconnect and log in again after a delay
 * that doubles up to 128 seconds. A Connected state resets that delay and starts a 30-second
 * heartbeat, and any other state stops the heartbeat.
 */
package com.zenberix.livecore.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPDeleteMessageModel;
import com.zenberix.livecore.models.LPIpAddress;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.livecore.models.LPMessageModel;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPWhisperMessageModel;
import com.zenberix.livecore.models.chatresponse.LPResChatLoginModel;
import com.zenberix.livecore.utils.LPJsonUtils;
import com.zenberix.livecore.utils.LPRxUtils;
import com.zenberix.livecore.utils.LPWSResponseBackPressureOnSubscribe;
import com.zenberix.livecore.utils.LPWSResponseOnSubscribe;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import lib.websocket.client.core.WSMessage;
import lib.websocket.client.core.WebSocketClient;

public class LPChatServer extends LPWSServer implements ChatServer {

    /**
     * Values of the message_type field: the send, login_req, heart_beat and update_app_group_id
     * values go out in requests, and the remaining values pick the incoming stream a message
     * feeds; login_req is also matched as a substring inside sendRequest.
     */
    private static final String LP_CHAT_SERVER_LOGIN_REQ = "login_req";                  // 登录聊天室
    private static final String LP_CHAT_SERVER_MESSAGE_SEND = "message_send";            // 发送消息
    private static final String LP_CHAT_SERVER_LOGIN_RES = "login_res";
    private static final String LP_CHAT_SERVER_MESSAGE_RECEIVE = "message_receive";
    private static final String LP_CHAT_SERVER_HEART_BEAT = "heart_beat";
    private static final String LP_CHAT_SERVER_UPDATE_APP_GROUP_ID = "update_app_group_id";

    private static final String LP_QUICK_STATS_UPDATE = "quick_stats_update";

    private static final String LP_ROOM_SERVER_UNRELIABLE_BROADCAST_RECEIVE = "unreliable_broadcast_receive";
    private static final String LP_ROOM_SERVER_UNRELIABLE_BROADCAST_SEND = "unreliable_broadcast_send";

    private static final String LP_CHAT_SERVER_MESSAGE_WHISPER_SEND = "message_whisper_send";              // 发送消息
    private static final String LP_CHAT_SERVER_MESSAGE_WHISPER_RECEIVE = "message_whisper_receive";        // 接收消息
    private static final String LP_CHAT_SERVER_NOTICE_MESSAGE_RECEIVE = "notice_message_receive";  // 接收通知消息
    private static final String LP_CHAT_SERVER_MESSAGE_DELETE_TRIGGER = "message_delete_trigger";// trigger to delete message
    private static final String LP_CHAT_SERVER_MESSAGE_DELETE = "message_delete";  // delete message

    /**
     * Both constructors cap this at 100 entries, so a late subscriber receives at most the 100
     * most recent strings passed to sendRequest, heartbeats included.
     */
    private ReplaySubject<String> replaySubjectOfAllControlData;

    /**
     * Each stream stays null until its getter first runs, and is then cached so every later call
     * returns the same instance.
     */
    private Observable<LPResChatLoginModel> observableOfLogin;
    private Observable<LPJsonModel> observableOfUnreliableBroadcastReceive;
    private Flowable<LPMessageModel> observableOfReceiveMessage;
    private Flowable<LPMessageModel> observableOfNoticeReceiveMessage;
    private Observable<LPDeleteMessageModel> observableOfDeleteMessage;
    private Observable<LPDeleteMessageModel> observableOfDeleteMessageTrigger;
    private Observable<LPWhisperMessageModel> observableOfReceiveWhisperMessage;
    private Observable<LPQuickStatsUpdateModel> observableOfQuickStatsUpdate;

    /**
     * These three are filled by login and reused unchanged by the reconnect timer in onFailure to
     * send the same login again.
     */
    private LPUserModel loginUser;
    private String classId;
    private String token;

    /**
     * Created by onStateChanged on Connected and disposed there on any other state.
     */
    private Disposable heartSubscription;
    private Disposable disposableOfReconnect;
    /**
     * Seconds the next reconnect waits; doubled each time the timer fires and capped at 128, so
     * repeated failures wait 1, 2, 4, 8, 16, 32, 64, 128, 128… until a Connected state sets it
     * back to 1.
     */
    private int reconnectStartInterval = 1;
    /**
     * Built only by getSubjectOfReconnect; onReconnect emits into it only after that getter has
     * run at least once.
     */
    private PublishSubject<WebSocketClient> subjectOfReconnect;
    private Context context;

    public LPChatServer(Context context, String serverAddress, int port, ArrayList<LPIpAddress> backupIpAddrs) {
        super(context, serverAddress, port, backupIpAddrs);
        replaySubjectOfAllControlData = ReplaySubject.createWithSize(100);
    }

    /**
     * Leaves the address to a later setAddress call, names the socket client after this class and
     * attaches the User-Agent header built by getHeaders.
     */
    public LPChatServer(Context context) {
        super(context);
        setClientName(LPChatServer.class.getSimpleName());
        setCustomerHeaders(getHeaders(context));

        replaySubjectOfAllControlData = ReplaySubject.createWithSize(100);
    }

    /**
     * 发送心跳包，固定在30秒时间点
     */
    private Disposable subscribeHeartBeat() {
        // The first tick comes 30 seconds after subscribing, not at once; each tick moves to the
        // main thread before requestHeart sends heart_beat, and the returned Disposable is the one
        // onStateChanged disposes.
        return Observable.interval(30, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                LPChatServer.this.requestHeart();
            }
        });
    }

    @Override
    public Observable<LPDeleteMessageModel> getObservableOfDeleteMessage() {
        // The on-subscribe helper receives this server, the model class and the message_delete
        // key; results are moved to the main thread before subscribers see them.
        if (observableOfDeleteMessage == null) {
            observableOfDeleteMessage = Observable.create(new LPWSResponseOnSubscribe<LPDeleteMessageModel>(
                    this, LPDeleteMessageModel.class, LP_CHAT_SERVER_MESSAGE_DELETE))
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return observableOfDeleteMessage;
    }

    @Override
    public Observable<LPDeleteMessageModel> getObservableOfDeleteMessageTrigger() {
        if (observableOfDeleteMessageTrigger == null) {
            // Same model class as the delete stream, but keyed on message_delete_trigger.
            observableOfDeleteMessageTrigger = Observable.create(new LPWSResponseOnSubscribe<LPDeleteMessageModel>(
                    this, LPDeleteMessageModel.class, LP_CHAT_SERVER_MESSAGE_DELETE_TRIGGER))
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return observableOfDeleteMessageTrigger;
    }

    public Observable<LPResChatLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            // Emits the server's login_res answer parsed into the login response model.
            observableOfLogin = Observable.create(new LPWSResponseOnSubscribe<LPResChatLoginModel>(
                    this, LPResChatLoginModel.class, LP_CHAT_SERVER_LOGIN_RES))
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return observableOfLogin;
    }

    @Override
    public Flowable<LPMessageModel> getObservableOfNoticeReceiveMessage() {
        if (observableOfNoticeReceiveMessage == null) {
            // Notices use a Flowable with BUFFER, so a slow subscriber makes items queue without
            // bound instead of being dropped.
            observableOfNoticeReceiveMessage = Flowable.create(
                    new LPWSResponseBackPressureOnSubscribe<LPMessageModel>(this, LPMessageModel.class, LP_CHAT_SERVER_NOTICE_MESSAGE_RECEIVE),
                    BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return observableOfNoticeReceiveMessage;
    }

    @Override
    public Flowable<LPMessageModel> getObservableOfReceiveMessage() {
        if (observableOfReceiveMessage == null) {
            // Ordinary chat messages share the buffered Flowable setup of the notice stream, keyed
            // on message_receive.
            observableOfReceiveMessage = Flowable.create(
                    new LPWSResponseBackPressureOnSubscribe<LPMessageModel>(this, LPMessageModel.class, LP_CHAT_SERVER_MESSAGE_RECEIVE),
                    BackpressureStrategy.BUFFER)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return observableOfReceiveMessage;
    }

    @Override
    public Observable<LPWhisperMessageModel> getObservableOfReceiveWhisperMessage() {
        if (observableOfReceiveWhisperMessage == null) {
            // Private messages arrive under message_whisper_receive and are parsed into the
            // whisper model.
            observableOfReceiveWhisperMessage = Observable.create(new LPWSResponseOnSubscribe<LPWhisperMessageModel>(
                    this, LPWhisperMessageModel.class, LP_CHAT_SERVER_MESSAGE_WHISPER_RECEIVE))
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return observableOfReceiveWhisperMessage;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfUnreliableBroadcastReceive() {
        if (observableOfUnreliableBroadcastReceive == null) {
            // LPJsonModel is special-cased by the base onMessage, which wraps the raw JSON body
            // instead of parsing it into fields.
            observableOfUnreliableBroadcastReceive = Observable.create(new LPWSResponseOnSubscribe<LPJsonModel>(
                    this, LPJsonModel.class, LP_ROOM_SERVER_UNRELIABLE_BROADCAST_RECEIVE))
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return observableOfUnreliableBroadcastReceive;
    }

    @Override
    public Observable<LPQuickStatsUpdateModel> getObservableQuickStatsUpdate() {
        if (observableOfQuickStatsUpdate == null) {
            // Keyed on quick_stats_update and parsed into the quick stats model.
            observableOfQuickStatsUpdate = Observable.create(new LPWSResponseOnSubscribe<LPQuickStatsUpdateModel>(
                    this, LPQuickStatsUpdateModel.class, LP_QUICK_STATS_UPDATE))
                    .observeOn(AndroidSchedulers.mainThread());
        }

        return observableOfQuickStatsUpdate;
    }

    @Override
    public ReplaySubject<String> getReplaysubjectAllNotify() {
        // Returns the shared subject itself, not a copy, so anything subscribing replays up to 100
        // sent requests.
        return this.replaySubjectOfAllControlData;
    }

    public PublishSubject<WebSocketClient> getSubjectOfReconnect() {
        // Created on first call and kept, so every caller shares one subject.
        if (subjectOfReconnect == null) {
            subjectOfReconnect = PublishSubject.create();
        }

        return subjectOfReconnect;
    }

    /**
     * For example, a call produces {"message_type":"login_req","class_id":…,"token":…,"user":{…}},
     * with the user nested as an object.
     */
    public void login(String classId, LPUserModel userModel, String token) {
        this.classId = classId;
        loginUser = userModel;
        this.token = token;

        JsonObject body = new JsonObject();
        body.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_LOGIN_REQ);
        body.addProperty("class_id", classId);
        body.addProperty("token", token);
        // Serializing the model and parsing the text back yields a JSON tree, so "user" nests as
        // an object rather than as a quoted string.
        body.add("user", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(userModel)));

        String bodyStr = LPJsonUtils.toString(body);
        // Going through sendRequest removes an identical login still waiting in the client queue
        // before this one is added.
        sendRequest(bodyStr);
    }

    @Override
    public void onFailure(WebSocketClient webSocket, Throwable t) {
        // Only one reconnect timer may be pending; failures that arrive while it waits start no
        // second timer.
        if (disposableOfReconnect == null || disposableOfReconnect.isDisposed()) {
            // 断线重连 1 2 4 8 16 32 64 128
            disposableOfReconnect = Observable.timer(reconnectStartInterval, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // The delay is doubled before this attempt runs, so a failure right
                            // after it waits twice as long, up to 128 seconds.
                            reconnectStartInterval = Math.min(reconnectStartInterval * 2, 128);
                            // The old socket is closed first; connect then picks the primary or a
                            // backup address through getCurrentIpAddress, and the saved login is
                            // sent again.
                            disconnect();
                            connect();
                            login(classId, loginUser, token);
                        }
                    });
        }
    }

    @Override
    public void onReconnect(WebSocketClient webSocket) {
        // super advances the backup index and reconnect counter before this socket is closed and
        // subscribers are told.
        super.onReconnect(webSocket);
        disconnect();
        if (subjectOfReconnect != null) {
            subjectOfReconnect.onNext(webSocket);
        }
    }

    @Override
    public void onStateChanged(WebSocketClient webSocket, WebSocketClient.State newState) {
        // A successful connection restarts backoff at 1 second and starts a fresh heartbeat.
        if (newState == WebSocketClient.State.Connected) {
            reconnectStartInterval = 1;
            heartSubscription = subscribeHeartBeat();
        } else if (heartSubscription != null) {
            heartSubscription.dispose();
        }
    }

    public void release() {
        // Closes the socket and cancels a reconnect timer that may still be pending.
        disconnect();
        LPRxUtils.dispose(disposableOfReconnect);
    }

    protected void requestHeart() {
        // The heartbeat body carries only its message_type.
        JsonObject body = new JsonObject();
        body.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_HEART_BEAT);
        sendRequest(LPJsonUtils.toString(body));
    }

    @Override
    public void sendAppGroupId(String applicationId, String token) {
        JsonObject body = new JsonObject();
        body.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_UPDATE_APP_GROUP_ID);
        // The token argument goes under "number", and applicationId goes under "app_group_id".
        body.addProperty("number", token);
        body.addProperty("app_group_id", applicationId);
        sendRequest(LPJsonUtils.toString(body));
    }

    public void sendMessage(String content, String to, LPUserModel from, LPChatExtension extension, String channel) {
        JsonObject body = new JsonObject();
        body.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_MESSAGE_SEND);
        body.addProperty("content", content);
        // A null or empty channel leaves the "channel" key out of the body.
        if (!TextUtils.isEmpty(channel)) {
            body.addProperty("channel", channel);
        }
        body.addProperty("to", to);
        // from and extension are nested as JSON objects through the same serialize-then-parse step
        // used in login.
        body.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(from)));
        body.add("extension", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(extension)));
        sendRequest(LPJsonUtils.toString(body));
    }

    public void sendRequest(String bodyStr) {
        // 去掉队列中重复的登录请求
        for (Iterator<WSMessage> iterator = wsClient.getMessageQueue().iterator(); iterator.hasNext(); ) {
            WSMessage message = iterator.next();
            if (message.getMessage().equals(bodyStr)) {
                if (bodyStr.contains(LP_CHAT_SERVER_LOGIN_REQ)) {
                    iterator.remove();
                }
            }
        }
        // Every request is recorded in the replay buffer right after it is handed to the client.
        wsClient.sendMessage(bodyStr);
        replaySubjectOfAllControlData.onNext(bodyStr);
    }

    @Override
    public void sendUnreliableBroadcastMessage(String classId, String content, LPUserModel userModel, String key) {
        JsonObject body = new JsonObject();
        body.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(userModel)));
        body.addProperty("class_id", classId);
        body.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, LP_ROOM_SERVER_UNRELIABLE_BROADCAST_SEND);
        body.addProperty("key", key);
        body.add("value", LPJsonUtils.jsonParser.parse(content).getAsJsonObject());
        sendRequest(body.toString());
    }

    @Override
    public void sendMessage(String content, LPUserModel to, LPUserModel from) {
        JsonObject body = new JsonObject();
        body.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_MESSAGE_WHISPER_SEND);
        body.addProperty("content", content);
        body.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(from)));
        body.add("to", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(to)));
        sendRequest(LPJsonUtils.toString(body));
    }

    @Override
    public void sendMessage(LPMessageDataModel msgDataModel, LPUserModel to, LPUserModel from) {
        JsonObject body = new JsonObject();
        body.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_MESSAGE_WHISPER_SEND);
        body.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(from)));
        // The visible text is the data key in brackets; for example, key "smile" gives content
        // "[smile]".
        body.addProperty("content", "[" + msgDataModel.key + "]");
        body.add("to", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(to)));
        body.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(msgDataModel)));
        sendRequest(LPJsonUtils.toString(body));
    }

    @Override
    public void sendMessage(String content, LPMessageDataModel msgDataModel, LPUserModel to, LPUserModel from) {
        JsonObject body = new JsonObject();
        body.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_MESSAGE_WHISPER_SEND);
        body.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(from)));
        body.addProperty("content", content);
        body.add("to", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(to)));
        body.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(msgDataModel)));
        sendRequest(LPJsonUtils.toString(body));
    }

    @Override
    public void sendMessage(String content, LPUserModel from, LPChatExtension extension, String channel) {
        // Delegates with "-1" as the to field, the same value the data variant writes.
        sendMessage(content, "-1", from, extension, channel);
    }

    @Override
    public void sendMessage(String content, LPMessageDataModel msgDataModel, LPUserModel from, LPChatExtension extension, String channel) {
        // Without data the plain variant runs, so the body has no "data" key.
        if (msgDataModel == null) {
            sendMessage(content, from, extension, channel);
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, LP_CHAT_SERVER_MESSAGE_SEND);
        body.addProperty("content", content);
        if (!TextUtils.isEmpty(channel)) {
            body.addProperty("channel", channel);
        }
        body.addProperty("to", "-1");
        body.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(from)));
        body.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(msgDataModel)));
        body.add("extension", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(extension)));
        sendRequest(LPJsonUtils.toString(body));
    }
}
