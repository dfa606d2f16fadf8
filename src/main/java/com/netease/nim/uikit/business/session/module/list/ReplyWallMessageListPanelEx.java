/*
 * Shows the messages of one thread, fixed by an anchor message and the thread's root message. The
 * constructor builds a ReplyWallMessageLoader over the panel's items list and adapter and uses it
 * as both the fetch-more and load-more listener; pullRemoteMessage also goes through it. Incoming
 * messages pass through isMyMessage before they are appended, sorted and redrawn. Revoking the
 * root sets a flag that callers read through isThreadMessageRevoke, and swipe menus are switched
 * off.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.text.TextUtils;
import android.view.View;

import com.ixtavan.ei.message.utils.MessageUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.fragment.MessageSender;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.SendForwardMessagesEvent;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReplyWallMessageListPanelEx extends MessageListPanelExBase{

    /**
     * Decides which thread is shown: if the anchor is itself a thread root, its uuid is the thread
     * id; otherwise the thread id is its thread option's root client id.
     */
    private final IMMessage anchor;
    private final IMMessage threadMsg;
    private ReplyWallMessageLoader loader;
    //话题消息是否撤回
    private boolean isThreadMessageRevoke;

    public ReplyWallMessageListPanelEx(Container container, View rootView, IMMessage anchor, IMMessage threadMsg, boolean showImportMessageButton) {
        super(container, rootView, anchor,showImportMessageButton);
        this.anchor = anchor;
        this.threadMsg = threadMsg;
        // Loading is set up here, once both fields are assigned, because the one-argument override
        // below is empty.
        initFetchLoadListener(anchor, threadMsg);
    }

    private void initFetchLoadListener(IMMessage anchor, IMMessage threadMsg) {
        // The loader gets the same items list and adapter as the panel, so history it loads and
        // messages appended by onIncomingMessage end up in one list.
        loader = new ReplyWallMessageLoader(container.account, container.sessionType, anchor,threadMsg, items,
                getAdapter(), smartRefreshLayout, messageListView,refreshHeaderTv);
        getAdapter().setOnFetchMoreListener(loader);
        getAdapter().setOnLoadMoreListener(loader);
    }

    @Override
    protected void initFetchLoadListener(IMMessage anchor) {

    }

    @Override
    protected MsgAdapter createMsgAdapter() {
        return new ReplyWallMsgAdapter(messageListView, items, container);
    }

    @Override
    protected boolean isMyMessage(IMMessage message) {
        // Only messages that pass the base check are looked at. A revoke notice matches through
        // the root uuid in its local extension; any other non-root message matches when its thread
        // root id equals the anchor's thread id. For example, if the anchor is a reply whose root
        // client id is R, a new reply with root id R returns true.
        if (!super.isMyMessage(message)) {
            return false;
        } else {
            if (MessageHelper.isRevokeMessage(message)) {
                Map<String, Object> localExtension = message.getLocalExtension();
                // A revoke notice without this key falls through to the ordinary reply check
                // below.
                String threadMsgUuid = (String) localExtension.get("threadMsgUuid");
                if (threadMsgUuid != null) {
                    if (anchor.isThread()) {
                        if (threadMsgUuid.equals(anchor.getUuid())) {
                            return true;
                        }
                    } else {
                        if (TextUtils.equals(threadMsgUuid, anchor.getThreadOption().getThreadMsgIdClient())) {
                            return true;
                        }
                    }
                }
            }

            if (!message.isThread()) {
                if (anchor.isThread()) {
                    return TextUtils.equals(message.getThreadOption().getThreadMsgIdClient(), anchor.getUuid());
                }
                return TextUtils.equals(message.getThreadOption().getThreadMsgIdClient(),
                        anchor.getThreadOption().getThreadMsgIdClient());
            }
            // Thread roots fail this check, so onIncomingMessage never appends a root.
            return false;
        }
    }

    public boolean isThreadMessageRevoke() {
        return isThreadMessageRevoke;
    }

    @Override
    protected MsgItemEventListener makeEventListener() {
        return new ReplyWallMsgItemEventListener(this);
    }

    @Override
    public void pullRemoteMessage() {
        if(loader!=null){
            loader.loadOldMessageFromRefresh();
        }
    }

    @Override
    protected void sendForwardMessage(SendForwardMessagesEvent event) {

    }

    @Override
    public void onIncomingMessage(List<IMMessage> messages) {
        // Auto-scroll is possible only if more than INCOMING_TIME_INTERVAL has passed since
        // recordLastIncomingMessageTime and the list is already at the bottom; inside the interval
        // it is false.
        boolean needScrollToBottom = System.currentTimeMillis() - recordLastIncomingMessageTime > INCOMING_TIME_INTERVAL ? isListScrollBottom() : false;
        boolean needRefresh = false;
        List<IMMessage> addedListItems = new ArrayList<>(messages.size());
        for (IMMessage message : messages) {
            if (isMyMessage(message)) {
                items.add(message);
                addedListItems.add(message);
                needRefresh = true;
            }
        }
        // The count covers the whole batch, not only accepted messages, so only an empty batch
        // returns here.
        int count = messages.size();
        // 有新消息时，刷新，并且滚动到底部
        if (count == 0) {
            return;
        }

        // Accepted messages were appended at the end of items, so the list is re-sorted before the
        // full redraw.
        if (needRefresh) {
            MessageUtils.INSTANCE.sortMessages(items);
            getAdapter().notifyDataSetChanged();
        }

        // With ReplyWallMsgAdapter this call does nothing.
        getAdapter().updateShowTimeItem(addedListItems, false, true);

        // Whether to scroll depends only on the last message of the batch belonging to this
        // thread.
        if (isMyMessage(messages.get(count - 1))) {
            if (needScrollToBottom) {
                doScrollToBottom();
            }
        }
    }

    @Override
    protected void onRevokeMsg(RevokeMsgNotification notification) {
        super.onRevokeMsg(notification);
        // The flag is set only when the revoked message's uuid equals the root's uuid, and nothing
        // here clears it.
        if (notification!=null&&notification.getMessage() != null && TextUtils.equals(notification.getMessage().getUuid() , threadMsg.getUuid())) {
            isThreadMessageRevoke=true;
        }
    }

    @Override
    protected void registerObservers(boolean register) {
        // Both the add and the remove quick-comment events go to addQuickCommentObserver.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeAttachmentProgress(attachmentProgressObserver, register);
        service.observeRevokeMessage(revokeMessageObserver, register);
        service.observeAddQuickComment(addQuickCommentObserver, register);
        service.observeRemoveQuickComment(addQuickCommentObserver, register);

        // 用户信息观察
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register);

        // 发送消息观察者
        MessageSender.getInstance().registerProgressChanged(attachmentProgressObserver, register);

    }

    @Override
    protected void setSwipeMenu() {
        super.setSwipeMenu();
        // The base menu setup runs first, then swipe menus are switched off for this list.
        messageListView.setSwipeItemMenuEnabled(false);
    }
}
