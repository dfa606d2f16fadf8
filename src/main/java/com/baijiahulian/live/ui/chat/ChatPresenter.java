/*
 * Declares what the chat view needs from its presenter: message lists, the current user, sending,
 * forbid states, shortcut replies, opening a message's URL and the client type.
 */
package com.baijiahulian.live.ui.chat;

import com.baijiahulian.live.ui.LiveConstants.ClientType;
import com.valravia.android.zenberix_basesdk.mvp.BasePresenter;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.models.imodels.IUserModel;

import java.util.ArrayList;
import java.util.List;

public interface ChatPresenter extends BasePresenter {

    // 获取要显示的全部聊天消息
    List<IMessageModel> getAllMessages();

    List<IMessageModel> getImportantMessages();

    IUserModel getCurrentUser();

    ArrayList<IMessageModel> getMessagePool();

    void send(String message);

    boolean isForbidden();

    boolean isSelfForbidden();

    void loadShortcutReplies();

    void openShortcuts();

    boolean isParentRoom();

    /**
     * position indexes the important list when isImportantMessage is true, and the full message
     * list otherwise.
     */
    void openMessageUrl(int position, boolean isImportantMessage);

    boolean isChatAvailable();

    /**
     * 获取当前客户端类型
     */
    ClientType getClientType();
}
