package com.netease.nim.uikit.business.session.module.list;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.message.R;

/**
 * The tips over a chat's list: "n new messages" at the bottom while the user reads older ones,
 * "n unread messages" at the top when the chat opens with unread messages off screen, and "back to
 * the latest" after scrolling far up. A tap on either scrolls there.
 */
public class IncomingMsgPrompt {

    private final MessageListPanelExBase panel;
    private final Activity activity;
    private final RecyclerView messageListView;
    private final MsgAdapter adapter;
    private final Handler uiHandler;
    private final TextView newMessageTip;
    private final TextView oldUnreadTip;
    private int newCount;

    public IncomingMsgPrompt(MessageListPanelExBase panel, Activity activity, View rootView, RecyclerView messageListView,
                             MsgAdapter adapter, Handler uiHandler) {
        this.panel = panel;
        this.activity = activity;
        this.messageListView = messageListView;
        this.adapter = adapter;
        this.uiHandler = uiHandler;
        this.newMessageTip = rootView.findViewById(R.id.message_new_tip);
        this.oldUnreadTip = rootView.findViewById(R.id.message_old_unread_tip);
        newMessageTip.setOnClickListener(v -> {
            hide();
            clearUnreadCount();
            panel.scrollToBottom();
        });
        oldUnreadTip.setOnClickListener(v -> {
            oldUnreadTip.setVisibility(View.GONE);
            int target = Math.max(0, adapter.getBottomDataPosition() - (Integer) oldUnreadTip.getTag() + 1);
            ((LinearLayoutManager) messageListView.getLayoutManager()).scrollToPositionWithOffset(target, 0);
        });
    }

    /** The chat opened with more unread messages than fit: offer to jump to the first of them. */
    public void processOldUnreadTip(int unread, boolean forcePush, int childCount) {
        oldUnreadTip.setTag(unread);
        oldUnreadTip.setText(activity.getString(R.string.nim_message_unread_count, unread));
        oldUnreadTip.setVisibility(View.VISIBLE);
    }

    /** Messages came in while the user reads older ones. */
    public void showNewUnreadTip(int count) {
        newCount += count;
        newMessageTip.setText(activity.getString(R.string.nim_message_new_count, newCount));
        newMessageTip.setVisibility(View.VISIBLE);
    }

    public void showBackToNew() {
        if (newCount == 0) {
            newMessageTip.setText(R.string.nim_message_back_to_new);
            newMessageTip.setVisibility(View.VISIBLE);
        }
    }

    public void clearUnreadCount() {
        newCount = 0;
    }

    /** The list has reached its end: the tip hides and its count starts again. */
    public void hide() {
        newCount = 0;
        newMessageTip.setVisibility(View.GONE);
    }
}
