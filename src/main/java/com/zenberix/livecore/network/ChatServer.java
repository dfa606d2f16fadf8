/*
 * Contract for the chat channel. The sendMessage overloads post a message, optionally with a room
 * id, a target user, or an extension with a message id. The getters expose received messages,
 * notices, deletions, whispers, quick-stats updates and unreliable broadcasts as RxJava streams.
 * The two message streams are Flowable, so subscribers can apply backpressure, while the rest are
 * Observable.
 */
package com.zenberix.livecore.network;

import com.zenberix.livecore.models.LPChatExtension;
import com.zenberix.livecore.models.LPDeleteMessageModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.livecore.models.LPMessageModel;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPWhisperMessageModel;

import io.reactivex.subjects.ReplaySubject;
import io.reactivex.Flowable;
import io.reactivex.Observable;

public interface ChatServer {

    /**
     * 发送聊天消息
     *
     * @param message
     * @param fromUser
     * @param toUser
     */
    void sendMessage(LPMessageDataModel message, LPUserModel fromUser, LPUserModel toUser);

    /**
     * 发送聊天消息
     *
     * @param roomId
     * @param message
     * @param fromUser
     * @param toUser
     */
    void sendMessage(String roomId, LPMessageDataModel message, LPUserModel fromUser, LPUserModel toUser);

    /**
     * 发送聊天消息
     *
     * @param roomId
     * @param message
     * @param fromUser
     * @param extension
     * @param msgId
     */
    void sendMessage(String roomId, LPMessageDataModel message, LPUserModel fromUser, LPChatExtension extension, String msgId);


    /**
     * 发送聊天消息
     *
     * @param roomId
     * @param fromUser
     * @param toUser
     */
    void sendMessage(String roomId, LPUserModel fromUser, LPUserModel toUser);

    /**
     * 发送聊天消息
     *
     * @param roomId
     * @param fromUser
     * @param extension
     * @param msgId
     */
    void sendMessage(String roomId, LPUserModel fromUser, LPChatExtension extension, String msgId);


    /**
     * A ReplaySubject hands the items it has kept to each new subscriber, so a late listener still
     * sees earlier notifications.
     */
    ReplaySubject<String> getReplaysubjectAllNotify();

    /**
     * Sends a broadcast under a method name to a user and socket id in a room. The call returns
     * nothing, so the caller gets no sign of delivery.
     */
    void sendUnreliableBroadcastMessage(String roomId, String method, LPUserModel toUser, String socketId );

    /**
     * Takes a token and the current app group id and returns nothing.
     */
    void sendAppGroupId(String token, String currentAppGroupId);

    /**
     * Received unreliable broadcasts arrive as raw LPJsonModel values, so subscribers parse the
     * payload themselves.
     */
    Observable<LPJsonModel> getObservableOfUnreliableBroadcastReceive();

    /**
     * Ordinary received messages and notice messages come on two separate Flowable streams, both
     * typed as LPMessageModel.
     */
    Flowable<LPMessageModel> getObservableOfReceiveMessage();

    Flowable<LPMessageModel> getObservableOfNoticeReceiveMessage();

    /**
     * Deletions come on two separate Observable streams, both typed as LPDeleteMessageModel.
     */
    Observable<LPDeleteMessageModel> getObservableOfDeleteMessage();

    Observable<LPDeleteMessageModel> getObservableOfDeleteMessageTrigger();

    /**
     * Whispers have their own stream and model type, separate from the public message streams.
     */
    Observable<LPWhisperMessageModel> getObservableOfReceiveWhisperMessage();

    Observable<LPQuickStatsUpdateModel> getObservableQuickStatsUpdate();

    /**
     * Returns the current IP address as a plain String.
     */
    String getCurrentIpAddress();
}
