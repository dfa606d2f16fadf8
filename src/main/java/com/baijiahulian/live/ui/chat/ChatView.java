/*
 * Callbacks through which the chat presenter updates the chat list: full refresh, insertion,
 * removal and delete triggers for integers from the delete streams, a message-sent notice, quick
 * stats and shortcut replies.
 */
package com.baijiahulian.live.ui.chat;

import com.valravia.android.zenberix_basesdk.mvp.BaseView;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;

import java.util.List;

public interface ChatView extends BaseView<ChatPresenter> {

    void notifyDataChanged();

    void notifyItemInserted(int position);

    void removeMessage(int position);

    void onDeleteTrigger(int messageId);

    void onMessageSent();

    void showQuickStats(LPQuickStatsUpdateModel model);

    void showShortcutReplies(List<String> replies);
}
