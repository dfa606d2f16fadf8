package com.zenberix.livecore.viewmodels;

import com.zenberix.livecore.models.LPExpressionModel;
import com.zenberix.livecore.models.LPJsonModel;
import com.zenberix.livecore.models.LPMessageDataModel;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;
import com.zenberix.livecore.models.LPUserModel;
import com.zenberix.livecore.models.LPWhisperMessageModel;
import com.zenberix.livecore.models.imodels.IExpressionModel;
import com.zenberix.livecore.models.imodels.IMessageModel;

import io.reactivex.subjects.ReplaySubject;
import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public interface ChatVM {

    void setMessagePoolSize(int size);

    /**
     * 发送普通聊天消息
     */
    void sendMessage(String content);

    /**
     * A bare null as the second argument of a two-argument sendMessage with a String first does
     * not compile, because the String and LPUserModel overloads are equally specific; cast the
     * null.
     */
    void sendMessage(String content, String groupId);

    void sendMessage(String content, LPUserModel toUser);

    /**
     * 发送高级聊天信息
     *
     * @param content     普通message
     * @param replayModel 回复对象
     */
    void sendMessage(LPMessageDataModel content, LPUserModel replayModel);

    /**
     * 发送图片信息
     *
     * @param fileId 图片文件表情包Id
     * @param fileUrl 图片文件Url
     * @param userInput 消息发送者用户名
     */
    void sendEmojiMessage(String fileId, String fileUrl, String userInput);

    /**
     * 发送图片信息
     *
     * @param imageKey 上传文件Key
     * @param height 显示图片高度
     * @param width 显示图片宽度
     */
    void sendImageMessage(String imageKey, int height, int width);

    /**
     * 发送图片私信信息
     *
     * @param imageKey 上传文件Key
     * @param message 私信内容
     * @param toUser 消息接收者
     */
    void sendImageWhisper(String imageKey, LPMessageDataModel message, LPUserModel toUser);

    /**
     * 发送消息给指定appGroup
     * @param content 发送消息内容
     * @param appGroupId 指定群组Id
     */
    void sendAppGroupId(String content, String appGroupId);

    List<IExpressionModel> getExpressions();

    /**
     * This takes LPExpressionModel elements while getExpressions yields IExpressionModel, and Java
     * generics are invariant, so that list can't be passed straight back.
     */
    void setExpressions(List<LPExpressionModel> expressionLis);

    /**
     * 发送不可靠的结构体
     */
    void sendUnreliableBroadcastMessage(String method, String content, LPUserModel reviceRole, String event);

    /**
     * 获取普通消息Message
     */
    Observable<IMessageModel> getObservableOfReceiveMessage();

    /**
     * 获取删除消息列表逻辑
     */
    Observable<Integer> getObservableOfDeleteMessageTrigger();

    /**
     * 获取删除消息列表UI
     */
    Observable<Integer> getObservableOfDeleteMessage();

    /**
     * 获取私信Message
     */
    Observable<LPWhisperMessageModel> getObservableOfWhisperMessage();

    Observable<List<IMessageModel>> getObservableOfNotifyDataChange();

    /**
     * The pool is typed as ArrayList, not List, so callers may rely on ArrayList-only methods.
     */
    ArrayList<IMessageModel> getMessagePool();
    int getMessageCount();
    IMessageModel getMessage(int position);
    ReplaySubject<String> getReplaysubjectAllNotify();
    Observable<LPJsonModel> getObservableOfUnreliableBroadcastOperation();
    /**
     * Unlike the other message getters, this one returns Flowable rather than Observable.
     */
    Flowable<LPQuickStatsUpdateModel> getObservableOfQuickStatsUpdate();
    void setScrolling(boolean scrolling);
    void destroy();
}
