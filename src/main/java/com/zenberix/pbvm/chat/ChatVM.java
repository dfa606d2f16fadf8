package com.zenberix.pbvm.chat;

import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

/**
 * Contract for a chat message pool that keeps at most a set number of the newest messages. It
 * reports single additions and whole-list replacements on separate streams.
 */
public interface ChatVM {

    /**
     * 设置消息池的size
     */
    void setMessagePoolSize(int size);

    /**
     * 获取消息
     *
     * @param index 消息index
     * @return 返回消息
     */
    IPBMsgModel getMessage(int index);

    /**
     * 获取消息池中的消息数量
     */
    int getMessageCount();

    /**
     * 获取消息池
     *
     * @return 返回消息池
     */
    List<IPBMsgModel> getMessagePool();

    /**
     * 获取消息列表变化 Observable
     *
     * @return Observable(新增消息)
     */
    Observable<IPBMsgModel> getObservableOfNotifyDataChange();

    /**
     * 获取消息列表变化 Observable
     *
     * @return Observable(消息列表)
     */
    Observable<List<IPBMsgModel>> getObservableOfNotifyListDataChange();

    /**
     * quick stats 更新
     */
    Flowable<PBQuickStatsUpdateModel> getObservableOfQuickStatsUpdate();

    /**
     * 清屏
     */
    void clearChat();

    /**
     * 是否正在滚动
     */
    void setScrolling(boolean scrolling);

    /**
     * 销毁消息事件分发
     */
    void destroy();
}
