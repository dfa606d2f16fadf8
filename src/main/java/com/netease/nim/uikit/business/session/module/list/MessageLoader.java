/*
 * Pages a chat session's messages from the local store into the message list panel, either
 * starting from the newest messages or around a given anchor message. It also answers the
 * adapter's requests for older pages (fetch) and newer pages (load). Each query first records its
 * direction and starts from the edge item that anchor() picks. One shared callback then branches
 * on that recorded direction. Before an older page is shown, the SDK's roaming time is checked,
 * and a gap between local and cloud history stops local paging and can start a remote pull.
 * Accepted pages get stale sending states marked failed and quick comments queried, and are added
 * to the adapter with time labels and receipts recomputed; the firstLoad and mIsInitFetchingLocal
 * flags coordinate the first page with later requests.
 */
package com.netease.nim.uikit.business.session.module.list;

import com.ixtavan.ei.library.config.AppConfig;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.NetworkUtil;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseFetchLoadAdapter;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.ixtavan.ei.message.utils.PicAndTextMsgSendingManager;
import com.netease.nim.demo.session.extension.reactive.ReactiveCardManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.fragment.MessageSender;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MessageLoader implements BaseFetchLoadAdapter.RequestLoadMoreListener, BaseFetchLoadAdapter.RequestFetchMoreListener {
    private static final String TAG = "MessageLoader-local";

    /**
     * Page size, read once from the UIKit options; a page shorter than this is taken to mean
     * nothing more exists in that direction.
     */
    private final int loadMsgCount = NimUIKitImpl.getOptions().messageCountLoadOnce;

    /**
     * Direction of the latest query. The shared callback reads it when the result arrives, so it
     * must be set before each query is issued. anchor() also uses it to choose the edge item, and
     * it is null until the first query.
     */
    private QueryDirectionEnum direction = null;
    /**
     * Stays true until a page has gone through onAnchorContextMessageLoaded or onMessageLoaded_.
     * It gates the anchor insertion, duplicate removal, unread marking, scrolling and receipt
     * sending.
     */
    private boolean firstLoad = true;

    /**
     * Message to open the list around, or null to start from the latest messages.
     */
    private final IMMessage anchor;
    private final MessageListPanelExBase messageListPanelExBase;

    /**
     * True while the initial page is in flight, and loadFromLocal ignores every request while it
     * is set. It is cleared by a failed query, by a discontinuous roaming check, or by
     * onMessageLoaded_.
     */
    protected boolean mIsInitFetchingLocal;

    public MessageLoader(MessageListPanelExBase messageListPanelExBase, IMMessage anchor) {
        this.anchor = anchor;
        this.messageListPanelExBase = messageListPanelExBase;

        // With no anchor, the first local load starts immediately. The flag is set only after
        // loadFromLocal, because that method returns early while the flag is true. Setting it
        // first would skip the initial load. Once set, fetch and load requests are ignored until
        // the first page is added (or the load fails).
        if (anchor == null) {
            loadFromLocal(QueryDirectionEnum.QUERY_OLD);
            mIsInitFetchingLocal = true;
        } else {
            // With an anchor the in-flight flag stays false, so fetch and load requests are not
            // blocked while the anchor context loads.
            loadAnchorContext();
        }
    }

    /**
     * Returns the message the next query is measured from. With an empty list this is the anchor,
     * or a placeholder for this session with time 0 when there is no anchor. Otherwise it is the
     * first item for older queries (and while direction is still null) and the last item for newer
     * ones, because the list is kept oldest first.
     */
    private IMMessage anchor() {
        if (messageListPanelExBase.items.size() == 0) {
            return anchor != null ? anchor : MessageBuilder.createEmptyMessage(messageListPanelExBase.container.account,
                    messageListPanelExBase.container.sessionType, 0);
        }

        int index = 0;
        if (direction == QueryDirectionEnum.QUERY_NEW) {
            index = messageListPanelExBase.items.size() - 1;
        }

        return messageListPanelExBase.items.get(index);
    }

    /**
     * Marks file and video messages as failed when they are still sending with a flag_compression
     * entry in their local extension but MessageSender has no task for them. Such a message would
     * otherwise keep showing as sending. Messages without a local extension are skipped.
     */
    private void checkFileMessageStatus(List<IMMessage> messageList) {
        for (IMMessage message : messageList) {
            if (message.getMsgType() == MsgTypeEnum.file || message.getMsgType() == MsgTypeEnum.video) {
                Map<String, Object> localExtension = message.getLocalExtension();
                if (localExtension == null) {
                    continue;
                }

                if (message.getStatus() == MsgStatusEnum.sending && localExtension.containsKey("flag_compression")) {
                    if (!MessageSender.getInstance().isInTask(message)) {
                        Blog.i(TAG, "checkFileMessageStatus :" + message.getUuid());
                        message.setStatus(MsgStatusEnum.fail);
                        // The flag is removed, and both the message and its status are written
                        // back so the stored copy matches the one in memory.
                        localExtension.remove("flag_compression");
                        message.setLocalExtension(localExtension);
                        NIMClient.getService(MsgService.class).updateIMMessage(message);
                        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                    }
                }
            }
        }
    }

    /**
     * 外发的图文消息若仍为sending状态，但本地并未在发送，则将其状态置为失败
     */
    private void checkPicAndTextMsgState(List<IMMessage> messageList) {
        for (IMMessage message : messageList) {
            if (!MessageHelper.isPictureWithTextMessage(message)) {
                continue; // 不是图文
            }

            if (message.getDirect() == MsgDirectionEnum.Out
                    && message.getStatus() == MsgStatusEnum.sending) {
                if (!PicAndTextMsgSendingManager.isPicAndTextMsgSending(message.getUuid())) {
                    message.setStatus(MsgStatusEnum.fail);
                    NIMClient.getService(MsgService.class).updateIMMessage(message);
                }
            }
        }
    }


    /**
     * Starts the first page when an anchor is given, querying up to loadMsgCount messages newer
     * than it; with an empty list, anchor() returns the anchor itself. Only a successful result is
     * handled, so on failure the list stays unchanged.
     */
    private void loadAnchorContext() {
        direction = QueryDirectionEnum.QUERY_NEW;
        final IMMessage anchor = anchor();
        Blog.i(TAG, "loadAnchorContext," + anchor.getTime() + "," + anchor.getSessionId());
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, direction, loadMsgCount, true)
                .setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                    @Override
                    public void onResult(int code, List<IMMessage> result, Throwable exception) {
                        if (code == ResponseCode.RES_SUCCESS && exception == null) {
                            onAnchorContextMessageLoaded(result);
                        }
                    }
                });
    }

    /**
     * Queries one page in the given direction from the current edge item, unless the initial page
     * is still loading. Overwriting the direction field before the query makes the shared callback
     * interpret the result for this request.
     */
    private void loadFromLocal(QueryDirectionEnum direction) {
        Blog.i(TAG, "loadFromLocal," + direction.name() + ",本地加载sessionID=" + messageListPanelExBase.container.account);
        if (mIsInitFetchingLocal) {
            return;
        }

        this.direction = direction;
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor(), direction, loadMsgCount, true)
                .setCallback(callback);
    }

    private final RequestCallback<List<IMMessage>> callback = new RequestCallbackWrapper<List<IMMessage>>() {
        @Override
        public void onResult(int code, List<IMMessage> messages, Throwable exception) {
            Blog.i(TAG, "本地加载" + "sessionID=" + messageListPanelExBase.container.account + " code=" + code);
            // A failed query clears the in-flight flag so later requests are not blocked, and
            // tells the adapter which side's paging failed.
            if (code != ResponseCode.RES_SUCCESS || exception != null) {
                mIsInitFetchingLocal = false;
                if (direction == QueryDirectionEnum.QUERY_OLD) {
                    messageListPanelExBase.getAdapter().fetchMoreFailed();
                } else if (direction == QueryDirectionEnum.QUERY_NEW) {
                    messageListPanelExBase.getAdapter().loadMoreFail();
                }
                return;
            }

            if (messages != null) {
                Blog.i(TAG, "messageNativeLoadCount:" + messages.size());
                if (direction == QueryDirectionEnum.QUERY_OLD) {
                    // Older pages go through the roaming check only when the network is available.
                    // Offline, the roaming tag is turned off and the local page is shown as it is,
                    // while newer pages always skip the check.
                    if (NetworkUtil.isNetAvailable(AppConfig.INSTANCE.getApplication())) {
                        queryRoamMsgHasMore(messages);
                    } else {
                        Blog.i(TAG, "network is not available，isUpdateRoamMsgHasMoreTag = false");
                        messageListPanelExBase.setUpdateRoamMsgHasMoreTag(false);
                        loadMessagesAndQueryQuickComment(messages);
                    }
                } else {
                    loadMessagesAndQueryQuickComment(messages);
                }
            }
        }
    };

    /**
     * Tip, deleted and red-packet-open messages are left out only when choosing which messages to
     * query quick comments for; the whole page is still passed to onMessageLoaded_. The TreeMap
     * keyed by UUID lets each result be written to its own message before the list refreshes.
     * onMessageLoaded_ runs right after the query is issued, without waiting for its callback.
     */
    private void loadMessagesAndQueryQuickComment(List<IMMessage> messages) {
        final List<IMMessage> temp_list = new ArrayList<>();
        final Map<String, IMMessage> temp_map = new TreeMap<>();
        for (IMMessage msg : messages) {
            if (msg.getMsgType() == MsgTypeEnum.tip || msg.isDeleted()
                    || MessageHelper.isRedPacketOpenMessage(msg)
            ) {
                continue;
            }
            temp_list.add(msg);
            temp_map.put(msg.getUuid(), msg);
        }
        if (!temp_list.isEmpty()) {
            NIMClient.getService(MsgService.class).queryQuickComment(temp_list)
                    .setCallback(new RequestCallbackWrapper<List<QuickCommentOptionWrapper>>() {
                        @Override
                        public void onResult(int code, List<QuickCommentOptionWrapper> result, Throwable exception) {
                            Blog.i(TAG, "QueryQuickComment->code:" + code);
                            // A missing or empty result leaves the list without a refresh.
                            if (result == null || result.size() <= 0) return;
                            for (QuickCommentOptionWrapper wrapper : result) {
                                MessageHelper.saveQuickCommentToLocalExtension(temp_map.get(wrapper.getKey().getUuid()), wrapper);
                            }
                            messageListPanelExBase.refreshMessageList();
                        }
                    });
        }

        onMessageLoaded_(messages);
    }


    /**
     * Handles the page that is newer than the anchor. count is taken before the anchor is
     * inserted, so only queried messages decide the end of the list. For example, with
     * loadMsgCount 20 and 15 results, 15 < 20, and loadMoreEnd receives 16 messages with the
     * anchor first.
     */
    private void onAnchorContextMessageLoaded(List<IMMessage> messages) {
        if (messages == null) {
            return;
        }
        int count = messages.size();
        if (firstLoad && anchor != null) {
            // The anchor is older than every queried message, so index 0 keeps the page oldest
            // first.
            messages.add(0, anchor);
        }
        messageListPanelExBase.getAdapter().updateShowTimeItem(messages, true, firstLoad);
        messageListPanelExBase.updateReceipt(messages);

        if (count < loadMsgCount) {
            messageListPanelExBase.getAdapter().loadMoreEnd(messages, true);
        } else {
            messageListPanelExBase.getAdapter().appendData(messages);
        }

        // When the list is opened from search, the anchor is marked as the search result once, and
        // the flag is cleared so later pages leave it alone.
        if (messageListPanelExBase.isFromSearch && anchor != null) {
            messageListPanelExBase.getAdapter().setSearchResultMessage(anchor);
            messageListPanelExBase.isFromSearch = false;
        }

        firstLoad = false;
    }

    /**
     * Adds a page from the local store to the adapter, appending it for newer queries and
     * prepending it for older ones. On the first page it also removes duplicates, places the
     * anchor, sets the first unread message and the prompt, scrolls, and sends receipts.
     */
    private void onMessageLoaded_(List<IMMessage> messages) {
        if (messages == null) {
            return;
        }

        Blog.i(TAG, "onMessageLoaded_ size=" + messages.size());
        // Cleared once the page is added: a fetch-more request before that would load the same page again.
        mIsInitFetchingLocal = false;

        // 与自己的会话，消息方向均设为发出
        if (messageListPanelExBase.container.account.equals(NimUIKit.getAccount())) {
            for (IMMessage msg : messages) {
                msg.setDirect(MsgDirectionEnum.Out);
            }
        }

        SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(messageListPanelExBase.container.account);
        if (userInfo != null && userInfo.isSystemNum()) {
            // 系统号会话，查询卡片消息状态并更新界面
            ReactiveCardManager.getInstance().queryReactiveCardStatus(messages, userInfo.getDisplayNumber(), messageListPanelExBase);
        }
        checkPicAndTextMsgState(messages);
        // Computed before the anchor is appended, so the anchor does not count toward a full page.
        boolean noMore = messages.size() < loadMsgCount;
        // Runs only on the first page when the panel already holds items. For each new message the
        // first matching item is removed through the adapter and the inner loop breaks, so at most
        // one item is removed per message.
        if (firstLoad && !messageListPanelExBase.items.isEmpty()) {
            // 移除面板中已存在的重复消息
            for (IMMessage message : messages) {
                int count = 0;
                for (IMMessage item : messageListPanelExBase.items) {
                    if (item.isTheSame(message)) {
                        messageListPanelExBase.getAdapter().remove(count);
                        break;
                    }

                    ++count;
                }
            }
        }

        if (firstLoad && anchor != null) {
            // On this path the page is older than the anchor, so the anchor goes last.
            messages.add(anchor);
        }

        // With the page oldest first, the first unread message sits unread places from the end: 20
        // messages and 5 unread give index 15. If fewer messages than unread were loaded, none is
        // set.
        if (firstLoad && messageListPanelExBase.unread != 0 && messages.size() >= messageListPanelExBase.unread) {
            int firstUnReadIndex = messages.size() - messageListPanelExBase.unread;
            IMMessage firstUnreadMessage = messages.get(firstUnReadIndex);
            messageListPanelExBase.setFirstUnreadMessage(firstUnreadMessage);
        }

        // 拉第一页消息，更新提醒栏跟踪消息
        if (firstLoad && messageListPanelExBase.unread != 0) {
            // 更新主动提醒
            messageListPanelExBase.checkNewMessagePrompt();
        }

        final boolean isQueryNew = (direction == QueryDirectionEnum.QUERY_NEW);
        // The merged copy only serves to recompute time labels and receipts across the page
        // boundary. The page itself is handed to the adapter by the complete or end calls below.
        List<IMMessage> allItems = new ArrayList<>(messageListPanelExBase.items);

        if (isQueryNew) {
            allItems.addAll(messages);
        } else {
            allItems.addAll(0, messages);
        }

        // 更新时间显示及回执
        messageListPanelExBase.getAdapter().updateShowTimeItem(allItems, true, firstLoad);
        messageListPanelExBase.updateReceipt(allItems);

        //检查file类型的消息的状态
        checkFileMessageStatus(messages);

        // A short page ends paging in that direction, while a full one leaves it open for another
        // request.
        if (isQueryNew) {
            if (noMore) {
                messageListPanelExBase.getAdapter().loadMoreEnd(messages, true);
            } else {
                messageListPanelExBase.getAdapter().loadMoreComplete(messages);
            }
        } else {
            if (noMore) {
                messageListPanelExBase.getAdapter().fetchMoreEnd(messages, true);
            } else {
                messageListPanelExBase.getAdapter().fetchMoreComplete(messages);
            }
        }

        if (firstLoad) {
            messageListPanelExBase.doScrollToBottom();
            messageListPanelExBase.sendReceipt();
        }

        // Team sessions also refresh the team read receipts for this page.
        if (messageListPanelExBase.container.sessionType == SessionTypeEnum.Team) {
            NIMSDK.getTeamService().refreshTeamMessageReceipt(messages);
        }

        firstLoad = false;
    }

    /**
     * Checks the session's roaming time before an older local page is shown. If that query fails
     * or throws, the roaming tag is turned off and the page is shown anyway.
     */
    private void queryRoamMsgHasMore(final List<IMMessage> messages) {
        NIMClient.getService(MsgService.class)
                .queryRoamMsgHasMoreTime(messageListPanelExBase.container.account, messageListPanelExBase.container.sessionType)
                .setCallback(new RequestCallback<Long>() {

                    private void onQueryFailed() {
                        messageListPanelExBase.setUpdateRoamMsgHasMoreTag(false);
                        loadMessagesAndQueryQuickComment(messages);
                        Blog.i(TAG, "roamMsg onQueryFailed setUpdateRoamMsgHasMoreTag->false");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Blog.i(TAG, "roamMsg onException " + exception.getMessage());
                        onQueryFailed();
                    }

                    @Override
                    public void onFailed(int code) {
                        Blog.i(TAG, "roamMsg onFailed code:" + code);
                        onQueryFailed();
                    }

                    @Override
                    public void onSuccess(Long roamTime) {
                        long topMessageTime = messages.isEmpty() ? -1 : messages.get(0).getTime();
                        Blog.i(TAG, "roamMsg roamTime=" + roamTime + ",topMessageTime=" + topMessageTime);
                        // A nonzero roaming time later than the oldest local message, or any
                        // nonzero time with an empty page, means local history is not continuous
                        // with the cloud. For example, with a roaming time of 1000 and the oldest
                        // message at 900, local fetching stops and the page is dropped. The
                        // in-flight flag is cleared here because onMessageLoaded_ will not run.
                        if (roamTime != 0 && (messages.isEmpty() || roamTime > messages.get(0).getTime())) {
                            Blog.i(TAG, "roamMsg 本地查询的数据不连续，停止本地fetchMore");
                            mIsInitFetchingLocal = false;
                            messageListPanelExBase.getAdapter().fetchMoreEnd(null, true);
                            // 如果首次加载的数据就不连续，主动调用一次拉取云端
                            if (messageListPanelExBase.items.isEmpty()) {
                                Blog.i(TAG, "roamMsg 首次加载的数据不连续，主动调用一次拉取云端消息");
                                messageListPanelExBase.pullRemoteMessage();
                            }
                        } else {
                            Blog.i(TAG, "roamMsg 本地查询的消息连续，本地加载");
                            loadMessagesAndQueryQuickComment(messages);
                            // An empty page gets here only with a roaming time of 0. It is still
                            // passed on so the adapter ends the request, and then a remote pull
                            // follows.
                            if (messages.isEmpty()) {
                                // 本地无数据，主动调用一次拉取云端
                                Blog.i(TAG, "roamMsg 本地无数据，主动调用一次拉取云端消息");
                                messageListPanelExBase.pullRemoteMessage();
                            }
                        }
                    }
                });
    }

    /**
     * Request for older messages, which is ignored while the initial page is loading.
     */
    @Override
    public void onFetchMoreRequested() {
        loadFromLocal(QueryDirectionEnum.QUERY_OLD);
    }

    /**
     * Request for newer messages, under the same guard.
     */
    @Override
    public void onLoadMoreRequested() {
        loadFromLocal(QueryDirectionEnum.QUERY_NEW);
    }
}
