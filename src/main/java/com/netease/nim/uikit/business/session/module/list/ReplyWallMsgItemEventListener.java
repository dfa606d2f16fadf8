/*
 * Handles long presses on thread list items. It builds a popup of actions allowed by
 * MessageHelper's checks for that message. A tap is routed to copy, reply, forward, collect or
 * view-context by comparing the tapped entry's label with the string resources. The emoticon row
 * and quick comments depend on whether the session is an all-members team.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.widget.viewpager.popwindow.GridViewItem;
import com.ixtavan.ei.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity;
import com.netease.nim.uikit.business.session.helper.CollectionHelper;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import com.alibaba.android.arouter.launcher.ARouter;
import java.util.ArrayList;
import java.util.List;

public class ReplyWallMsgItemEventListener extends MsgItemEventListener {
    ReplyWallMsgItemEventListener(MessageListPanelExBase listPanel) {
        super(listPanel);
    }

    @SuppressLint("ResourceType")
    private List<GridViewItem> getGridViewList(IMMessage item) {
        List<GridViewItem> gridViewUrlList = new ArrayList<>();
        MsgTypeEnum msgType = item.getMsgType();
        boolean supportCopy = MessageHelper.isSupportCopy(item, msgType);
        if (supportCopy) {
            gridViewUrlList.add(new GridViewItem(container.activity.getString(R.string.message_copy), R.drawable.message_icon_popup_window_copy_default));
        }
        boolean supportReply = MessageHelper.isSupportReply(item);
        if (supportReply) {
            gridViewUrlList.add(new GridViewItem(container.activity.getString(R.string.message_reply), R.drawable.message_icon_popup_window_reply_default));

        }
        boolean supportForward = MessageHelper.isSupportForward(item, msgType);
        if (supportForward) {
            gridViewUrlList.add(new GridViewItem(container.activity.getString(R.string.message_forwarding), R.drawable.message_icon_popup_window_forwarding_default));
        }
        boolean supportCollect = MessageHelper.isSupportCollect(item);
        if (supportCollect) {
            gridViewUrlList.add(new GridViewItem(container.activity.getString(R.string.message_collection), R.drawable.message_icon_popup_window_collection));
        }
        // View context is always added as the last entry. Its label comes from the NimUIKit
        // context, and the tap handler compares against that same source.
        gridViewUrlList.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_view_context), R.drawable.message_icon_popup_window_view_context));
        return gridViewUrlList;
    }

    @Override
    public void onViewHolderLongClick(View clickView, View viewHolder, IMMessage item) {
        // A long press does nothing when the proxy has long clicks off or the message is still
        // sending.
        if (container.proxy.isLongClickEnabled() && !MsgStatusEnum.sending.equals(item.getStatus())) {
            showLongClickAction(item, clickView);
        }
    }

    public void showLongClickAction(IMMessage item, View viewHolder) {
        List<GridViewItem> gridViewList = getGridViewList(item);
        PopupWindowHelper popupWindowHelper = new PopupWindowHelper(viewHolder.getContext());
        popupWindowHelper.setAnchorView(viewHolder);
        popupWindowHelper.setIMMessage(item);
        popupWindowHelper.setModal(true);
        popupWindowHelper.setShowArrow(false);
        popupWindowHelper.setItemData(gridViewList);
        // 设置listview点击事件
        popupWindowHelper.setItemClickListener((parent, view, position, id) -> {
            VdsAgent.lambdaOnItemClick(parent, view, position, id);
            // Because positions change, the tapped entry is found by its label text; the first
            // branch whose string matches wins.
            GridViewItem item1 = gridViewList.get(position);
            String text = item1.name;
            if (text.equals(container.activity.getString(R.string.message_copy))) {
                MessageHelper.onCopyMessageItem(item);
            } else if (text.equals(container.activity.getString(R.string.message_reply))) {
                container.proxy.setReplyMessage(item);
            } else if (text.equals(container.activity.getString(R.string.message_forwarding))) {
                // Forwarding wraps the single message in a list and opens the conversation picker
                // as a single, non-merged forward, with request code 4099.
                ArrayList<IMMessage> imMessageList = new ArrayList<>();
                imMessageList.add(item);
                ARouter.getInstance()
                        .build("/contact/select/conversation")
                        .withSerializable(
                                "selectMessageList",
                                imMessageList)
                        .withBoolean("isMergeForward", false)
                        .withBoolean("isSingleForward", true)
                        .navigation(container.activity, 4099);
            } else if (text.equals(NimUIKit.getContext().getString(R.string.message_view_context))) {
                // Opens the search result view at this message's uuid and time; the anchor view's
                // context must be an Activity for this cast.
                SearchSessionResultActivity.start((Activity) viewHolder.getContext(), item.getSessionId(), item.getSessionType().getValue(), item.getUuid(),item.getTime());
            } else if (text.equals(container.activity.getString(R.string.message_collection))) {
                CollectionHelper.addCollection(item);
            }
            // The popup is hidden after every tap, even when no label matched.
            popupWindowHelper.hide();
        });
        // In an all-members team no emoticon listener is set and quick comments are off; elsewhere
        // isSupportQuickComment decides.
        if (MessageHelper.isAllMembersTeam(item.getSessionId())) {
            popupWindowHelper.showMessageEventPopupWindow(false);
        } else {
            // 设置表情按钮点击事件
            popupWindowHelper.setEmoticonClickListener(setEmoticonClickListener(item));
            popupWindowHelper.showMessageEventPopupWindow(isSupportQuickComment(item));
        }
    }
}
