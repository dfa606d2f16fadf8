/*
 * Base class for a chat message list panel. The constructor builds the RecyclerView, the adapter
 * and the pull-to-refresh layout once. After that the panel keeps its in-memory `items` list in
 * step with three sources: the IM SDK observers (status, attachment progress, revoke, team
 * receipts, quick comments, user info), EventBus events, and messages sent locally. A single
 * message is found by uuid or server id, and its row is repainted by posting a per-row notify
 * through `uiHandler`; larger changes call notifyDataSetChanged. Every panel must end with
 * onDestroy, which unregisters the same observer instances and the EventBus subscription and
 * disposes the stored Rx requests.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.common.event.PointOrNotEvent;
import com.ixtavan.ei.common.event.QuickCommentAddOrDelEvent;
import com.ixtavan.ei.common.event.SelectMoreMessageEvent;
import com.ixtavan.ei.common.socket.TeamMessageReceiptResponseMapWrapper;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.common.utils.WaterMarkUtil;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.NetUtil;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.utils.StringUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.library.widget.recyclerview.SwipeMenuItem;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.library.widget.recyclerview.adapter.IRecyclerView;
import com.ixtavan.ei.library.widget.recyclerview.listener.OnItemClickListener;
import com.ixtavan.ei.library.widget.recyclerview.loadmore.MsgListFetchLoadMoreView;
import com.ixtavan.ei.library.widget.recyclerview.util.RecyclerViewUtil;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.repo.ChatApiRepository;
import com.ixtavan.ei.message.data.repo.CustomEmoticonApiRepository;
import com.ixtavan.ei.message.data.repo.PointApiRepository;
import com.ixtavan.ei.message.data.vo.AddExistingEmoticonRequest;
import com.ixtavan.ei.message.data.vo.AddExistingEmoticonResponse;
import com.ixtavan.ei.message.data.vo.AddProcessedUrlRequest;
import com.ixtavan.ei.message.data.vo.AddProcessedUrlResponse;
import com.ixtavan.ei.message.data.vo.CollectionEmoticonItem;
import com.ixtavan.ei.message.data.vo.MessageForceRevokeRequest;
import com.ixtavan.ei.message.session.PointManager;
import com.ixtavan.ei.message.utils.MessageUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.demo.session.extension.ReactiveCardAttachment;
import com.netease.nim.demo.session.extension.reactive.NotifyResponse;
import com.netease.nim.demo.session.extension.reactive.ReactiveCard;
import com.netease.nim.demo.session.extension.reactive.ReactiveCardManager;
import com.netease.nim.demo.team.receipt.AckData;
import com.netease.nim.demo.team.receipt.TeamReceiptHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.robot.parser.elements.group.LinkElement;
import com.netease.nim.uikit.business.session.activity.VoiceTrans;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.fragment.MessageSender;
import com.netease.nim.uikit.business.session.helper.CollectionHelper;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.SendForwardMessagesEvent;
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentUtils;
import com.netease.nim.uikit.business.session.speech.SpeechHelper;
import com.netease.nim.uikit.business.session.viewholder.robot.RobotLinkView;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.HandleQuickCommentOption;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageKey;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jalnedex.TeamMessageReceiptResponseDto;
import jalnedex.TeamMessageReceiptResponseMap;

/**
 * 消息收发模块
 */
public abstract class MessageListPanelExBase {
    protected static final String TAG = "MessageListPanelEx";

    /**
     * Window in milliseconds used by onIncomingMessage. A batch that arrives within this time of
     * the previous batch never triggers an auto-scroll. The field is static and not final, so one
     * value is shared by every panel.
     */
    protected static int INCOMING_TIME_INTERVAL = 50;

    // container
    protected Container container;
    /**
     * Layout looked up by id in initListView and setChattingBackground; every view field below
     * comes from it.
     */
    protected View rootView;


    // data
    protected List<IMMessage> items;

    /**
     * Starts true. It is only read and written through the getter and setter below.
     */
    private boolean isUpdateRoamMsgHasMoreTag = true;
    protected boolean isFromSearch = false;

    /**
     * Created in initListView through the overridable createMsgAdapter, which runs inside the
     * superclass constructor. Subclass overrides of it therefore run before the subclass's own
     * field initializers.
     */
    private MsgAdapter adapter;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructed the panel. All row refreshes and scroll-to-bottom calls are posted through
     * it.
     */
    protected Handler uiHandler;

    protected ImageView ivBackground;
    protected TextView refreshHeaderTv;
    protected SwipeRecyclerView messageListView;
    protected SmartRefreshLayout smartRefreshLayout;

    /**
     * Created last in init; it receives every SendForwardMessagesEvent this panel gets from
     * EventBus.
     */
    protected ForwardMessagePrompt forwardMessagePrompt;

    // 未读消息提示
    protected IncomingMsgPrompt incomingMsgPrompt;

    // 开关控制是否是查看或者搜索消息模式
    protected boolean recordOnly;

    /**
     * Unread count given at construction. checkNewMessagePrompt compares it with the number of
     * rows laid out after the first layout pass.
     */
    protected int unread = 0;


    // 背景
    protected static Pair<String, Bitmap> background;
    /**
     * Set to true by onPause and to false by onResume. While true, incoming messages never
     * auto-scroll the list; the unread tip is offered instead.
     */
    protected boolean isInBackgroundNow;

    /**
     * Vertical scroll distance added up since the list was last at its bottom; it goes negative
     * while the user scrolls toward older messages. onIncomingMessage and setDyCount reset it.
     */
    protected int dyCount;

    /**
     * Time in milliseconds of the last onIncomingMessage call, compared with
     * INCOMING_TIME_INTERVAL.
     */
    protected long recordLastIncomingMessageTime = 0;

    // 翻译页面
    protected VoiceTrans voiceTrans;

    /**
     * Session panel with no anchor message; chains to the full constructor with anchor null and
     * unread 0.
     */
    public MessageListPanelExBase(Container container, View rootView, boolean recordOnly) {
        this(container, rootView, null, recordOnly);
    }

    public MessageListPanelExBase(Container container, View rootView, IMMessage anchor, boolean recordOnly) {
        this(container, rootView, anchor, recordOnly, 0);
    }

    /**
     * Stores the arguments before init runs, because initListView and IncomingMsgPrompt read
     * container, rootView and recordOnly.
     */
    public MessageListPanelExBase(Container container, View rootView, IMMessage anchor, boolean recordOnly, int unread) {
        this.container = container;
        this.rootView = rootView;
        this.recordOnly = recordOnly;
        this.unread = unread;
        init(anchor);
    }


    /**
     * Running count of checked messages in multi-select mode. quickSelectMore and
     * resetSelectMessage set it back to zero, and setSelectMessage moves it up or down by one.
     */
    private int selectMessageSize = 0;

    /**
     * Checks every selectable message at or after position and unchecks the ones before it, then
     * returns how many were checked. Messages that do not support select-more keep their current
     * state and are not counted. Example: five selectable rows, position 2, all-members team, rows
     * 3 and 4 sharing a uuid: rows 2 and 3 are checked, row 4 is not, and the result is 2.
     */
    @SuppressLint("NotifyDataSetChanged")
    public int quickSelectMore(int position) {
        resetSelectMessage();
        for (int i = 0; i < items.size(); i++) {
            IMMessage item = items.get(i);
            if (MessageHelper.isSupportSelectMore(item)) {
                if (i >= position) {
                    //校验当前Item和上一个Item Uuid是否相等
                    if (!MessageHelper.isAllMembersTeam(item.getSessionId()) || i - 1 < 0 || !TextUtils.equals(items.get(i - 1).getUuid(), item.getUuid())) {
                        selectMessageSize++;
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                } else {
                    item.setChecked(false);
                }
            }
        }
        // Any row's check state may have changed, so the whole list is repainted.
        getAdapter().notifyDataSetChanged();
        return selectMessageSize;
    }

    /**
     * 从触摸位置所在的条目开始选择更多消息
     */
    public void quickSelectMore(int position, int touchY) {
        // Walks adapter positions from position and stops at the first laid-out row whose bottom
        // edge on screen is at or below touchY. It converts that row to a data index by
        // subtracting the header count, clamped at 0. Example: 1 header, adapter position 5, data
        // index 4. Rows that are not laid out are logged and skipped; if no row matches, nothing
        // is selected and no event is posted.
        for (; position < getAdapter().getItemCount(); position++) {
            View view = findViewByPosition(position);
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                if (touchY <= location[1] + view.getHeight()) {
                    int dataPosition = position - getAdapter().getHeaderLayoutCount();
                    int selectedCount = quickSelectMore(dataPosition < 0 ? 0 : dataPosition);
                    EventBus.getDefault().post(new SelectMoreMessageEvent(selectedCount));
                    return;
                }
            } else {
                Blog.d("quickSelectMore", "position :" + position + " is null!");
            }
        }
    }

    public MsgAdapter getAdapter() {
        return adapter;
    }

    /**
     * True unless the panel was built with recordOnly, which is used for browsing or searching
     * history.
     */
    public boolean isSessionMode() {
        return !recordOnly;
    }

    public boolean getUpdateRoamMsgHasMoreTag() {
        return isUpdateRoamMsgHasMoreTag;
    }

    public void setUpdateRoamMsgHasMoreTag(boolean isUpdateRoamMsgHasMoreTag) {
        this.isUpdateRoamMsgHasMoreTag = isUpdateRoamMsgHasMoreTag;
    }

    public void setIsFromSearch(boolean isFromSearch) {
        this.isFromSearch = isFromSearch;
    }

    /**
     * Delegates to the adapter, which exists once the constructor has returned.
     */
    public void setFirstUnreadMessage(IMMessage message) {
        adapter.setFirstUnreadMessage(message);
    }

    public IMMessage getFirstUnreadMessage() {
        return adapter.getFirstUnreadMessage();
    }

    /**
     * Clears the adapter's data if there is an adapter, then installs a fresh MessageLoader for
     * the new anchor. The loader does the actual fetching.
     */
    public void reload(IMMessage anchor) {
        if (adapter != null) {
            adapter.clearData();
        }
        initFetchLoadListener(anchor);
    }

    public void setDyCount(int dy) {
        this.dyCount = dy;
    }

    /**
     * A new MessageLoader replaces the previous listeners. In record-only mode it serves both
     * fetch-more and load-more; in session mode it serves only fetch-more.
     */
    protected void initFetchLoadListener(IMMessage anchor) {
        MessageLoader loader = new MessageLoader(this, anchor);
        if (recordOnly) {
            adapter.setOnFetchMoreListener(loader);
            adapter.setOnLoadMoreListener(loader);
        } else {
            adapter.setOnFetchMoreListener(loader);
        }
    }

    /**
     * The order is required. initListView creates messageListView and the adapter, which
     * IncomingMsgPrompt takes as arguments. The prompt exists only in session mode and stays null
     * in record-only mode. Observers and EventBus are registered only after the list can handle
     * their callbacks.
     */
    public void init(IMMessage anchor) {
        // view
        initListView(anchor);
        uiHandler = new Handler();
        if (!recordOnly) {
            incomingMsgPrompt = new IncomingMsgPrompt(this, container.activity, rootView,  messageListView, adapter, uiHandler);
        }
        // register
        registerObservers(true);
        // Makes the @Subscribe methods below live; onDestroy unregisters this same instance.
        EventBus.getDefault().register(this);
        forwardMessagePrompt = new ForwardMessagePrompt(this.container, this);
    }

    /**
     * Waits for one global layout pass; the listener removes itself at once so it runs only that
     * one time. If the unread count is larger than the number of attached rows, the prompt shows a
     * tip for the older unread messages. Example: unread 30 with 12 rows laid out shows the tip;
     * unread 8 does not. It calls incomingMsgPrompt, so it is meant for session mode.
     */
    protected void checkNewMessagePrompt(){
        messageListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                messageListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LinearLayoutManager layoutManager = (LinearLayoutManager) messageListView.getLayoutManager();
                int firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                int childCount = layoutManager.getChildCount();
                if (unread > childCount) {
                    incomingMsgPrompt.processOldUnreadTip(unread, container.getForcePushInfo(), childCount);
                }
            }
        });
    }

    /**
     * Empty hook that subclasses override to handle activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Factory that subclasses override. It receives the panel's items list, which this class later
     * appends to and sorts before notifying the adapter.
     */
    protected MsgAdapter createMsgAdapter() {
        return new MsgAdapter(messageListView, items, container);
    }

    /**
     * Wires the views and the adapter together. The refresh layout allows only pull-down, and a
     * pull-down runs pullRemoteMessage. items is created before createMsgAdapter so the factory
     * never sees null. When the adapter provides a team receipt helper, its loop starts here and
     * onDestroy releases it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListView(IMMessage anchor) {
        ivBackground = (ImageView) rootView.findViewById(R.id.message_activity_background);
        refreshHeaderTv = rootView.findViewById(R.id.refreshHeader);
        smartRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setDragRate(0.8f);
        smartRefreshLayout.setReboundDuration(700);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> pullRemoteMessage());
        messageListView = rootView.findViewById(R.id.messageListView);
        messageListView.setLayoutManager(new LinearLayoutManager(container.activity));
        messageListView.requestDisallowInterceptTouchEvent(true);
        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A list that shrinks (the team point banner shows above it) keeps its bottom, so the newest row stays whole.
        messageListView.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            // Example: if the list height drops from 1200 to 900 px, the content is scrolled up by
            // 300 px after the layout pass. Heights that stay the same or grow cause no scroll.
            if (b - t < oldB - oldT) {
                messageListView.post(() -> messageListView.scrollBy(0, oldB - oldT - b + t));
            }
        });
        // The swipe-menu creator runs only when rows are built, which happens after the adapter is
        // set below, so its getAdapter calls have a value.
        setSwipeMenu();
        // Must exist before createMsgAdapter runs on the next line.
        items = new ArrayList<>();
        adapter = createMsgAdapter();
        adapter.setFetchMoreView(new MsgListFetchLoadMoreView());
        adapter.setLoadMoreView(new MsgListFetchLoadMoreView());
        adapter.setEventListener(makeEventListener());
        initFetchLoadListener(anchor);
        messageListView.setAdapter(adapter);

        messageListView.addOnItemTouchListener(listener);
        messageListView.addOnScrollListener(onScrollListener);
        Blog.d("TeamReceiptHelper", "sessionId= " + container.account + ", isCustomReceiptTeam: " + (adapter.getTeamReceiptHelper() != null ? "true" : "false"));
        if (adapter.getTeamReceiptHelper() != null) {
            // Starts the periodic team receipt work. onDestroy calls release on the same helper.
            adapter.getTeamReceiptHelper().startLoop();
        }
    }


    /**
     * Overridable factory for the listener that handles row-level events.
     */
    protected MsgItemEventListener makeEventListener() {
        return new MsgItemEventListener(this);
    }


    /**
     * True only for a batch of exactly one message that is a revoke message. onIncomingMessage
     * uses it to avoid showing an unread tip for a revoke.
     */
    private boolean isRevokeMessageIncoming(List<IMMessage> messages) {
        return (messages.size() == 1 && MessageHelper.isRevokeMessage(messages.get(0)));
    }


    /**
     * The 200 ms delay lets pending layout, such as a row that just grew, finish before scrolling.
     * doScrollToBottom scrolls at once.
     */
    public void scrollToBottom() {
        uiHandler.postDelayed(this::doScrollToBottom, 200);
    }

    protected void doScrollToBottom() {
        messageListView.scrollToPosition(adapter.getBottomDataPosition());
    }

    /**
     * First deletes the message from local history through the SDK. Then it finds the newest
     * peer-read outgoing message among the remaining items, skipping any with the same uuid, and
     * uses it as the read mark. Only after that does it remove the row from the adapter.
     * isRelocateTime is passed on to the adapter unchanged.
     */
    protected void deleteItem(IMMessage messageItem, boolean isRelocateTime) {
        NIMClient.getService(MsgService.class).deleteChattingHistory(messageItem); // 删除本地消息记录
        List<IMMessage> messages = new ArrayList<>();
        for (IMMessage message : items) {
            if (message.getUuid().equals(messageItem.getUuid())) {
                continue;
            }
            messages.add(message);
        }
        updateReceipt(messages);

        adapter.deleteItem(messageItem, isRelocateTime);
    }

    /**
     * Scans from the newest message back and stops at the first outgoing P2P message the peer has
     * read; that message's time becomes the adapter's read mark. If no message qualifies, the
     * previous mark stays.
     */
    protected void updateReceipt(List<IMMessage> items) {
        for (int i = items.size() - 1; i >= 0; --i) {
            if (receiveReceiptCheck(items.get(i))) {
                this.adapter.setLastReadMsgTime(items.get(i).getTime());
                break;
            }
        }
    }

    /**
     * Returns null for a position outside the adapter's range, and also for one that is in range
     * but not laid out on screen.
     */
    public View findViewByPosition(int position) {
        int count = this.adapter.getItemCount();
        if (position >= 0 && position < count) {
            LinearLayoutManager layoutMgr = (LinearLayoutManager) this.messageListView.getLayoutManager();
            return layoutMgr != null ? layoutMgr.findViewByPosition(position) : null;
        } else {
            return null;
        }
    }

    /**
     * Returns -1 when there is no layout manager; RecyclerView uses the same value for no
     * position.
     */
    public int firstVisibleItemPosition() {
        LinearLayoutManager layoutMgr = (LinearLayoutManager) messageListView.getLayoutManager();
        if (layoutMgr != null) {
            return layoutMgr.findFirstVisibleItemPosition();
        } else {
            return -1;
        }
    }

    /**
     * One method both registers and unregisters, so onDestroy removes exactly the instances added
     * in init. Add and remove quick-comment events share one observer, because that observer
     * re-queries the comments either way. attachmentProgressObserver also receives progress events
     * from MessageSender.
     */
    protected void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeAttachmentProgress(attachmentProgressObserver, register);
        service.observeRevokeMessage(revokeMessageObserver, register);
        service.observeTeamMessageReceipt(teamMessageReceiptObserver, register);

        service.observeAddQuickComment(addQuickCommentObserver, register);
        service.observeRemoveQuickComment(addQuickCommentObserver, register);

        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register);

        MessageListPanelHelper.getInstance().registerObserver(incomingLocalMessageObserver, register);
        MessageSender.getInstance().registerProgressChanged(attachmentProgressObserver, register);

    }

    /**
     * Sets the time up to which outgoing messages count as read, then posts a full repaint.
     */
    public void receiveReceipt(long time) {
        adapter.setLastReadMsgTime(time);
        refreshMessageList();
    }

    /**
     * Drops status changes for other sessions before touching the list.
     */
    @SuppressWarnings("unchecked")
    protected final Observer<IMMessage> messageStatusObserver = message -> {
        if (isMyMessage(message)) {
            onMessageStatusChange(message);
        }
    };

    /**
     * If the SDK delivers a different object with the same uuid, its state is copied onto the
     * object the list holds. Status is never moved off read. Attachment status is copied only
     * until the held item reaches transferred, and audio and avchat messages also take the new
     * attachment. The item's time label is then recomputed and its row repainted. A uuid that is
     * not loaded is ignored.
     */
    private void onMessageStatusChange(IMMessage message) {
        int index = getItemIndex(message.getUuid());

        if (index >= 0 && index < items.size()) {
            IMMessage item = items.get(index);

            if (item != message) {
                // replace
                if (item.getStatus() != MsgStatusEnum.read) {
                    item.setStatus(message.getStatus());
                }
                if (item.getAttachStatus() != AttachStatusEnum.transferred) {
                    item.setAttachStatus(message.getAttachStatus());
                    if (item.getMsgType() == MsgTypeEnum.audio || item.getMsgType() == MsgTypeEnum.avchat) {
                        item.setAttachment(message.getAttachment());
                    }
                }
            }
            List<IMMessage> messages = new ArrayList<>(1);
            messages.add(item);
            adapter.updateShowTimeItem(messages, false, true);
            refreshViewHolderByIndex(index);
        }
    }

    /**
     * Receives messages inserted locally from elsewhere in the app. onAddMessage keeps only
     * messages whose session id matches this account and sends them through the same path as a
     * local send.
     */
    private final MessageListPanelHelper.LocalMessageObserver incomingLocalMessageObserver = new MessageListPanelHelper.LocalMessageObserver() {

        @Override
        public void onAddMessage(IMMessage message) {
            if (message == null || !container.account.equals(message.getSessionId())) {
                return;
            }

            onMsgSend(message);//本地消息，直接调用onMsgSend
            refreshMessageList();
        }

        @Override
        public void onClearMessages(String account) {
            // Empties the list and tells the adapter fetch-more has ended, so no older page is
            // requested. It does not read the account argument.
            items.clear();
            adapter.notifyDataSetChanged();
            adapter.fetchMoreEnd(null, true);
        }
    };

    /**
     * Posted to uiHandler, so it is safe to call from SDK callbacks and runs after the current
     * work.
     */
    public void refreshMessageList() {
        uiHandler.post(() -> adapter.notifyDataSetChanged());
    }

    protected final Observer<AttachmentProgress> attachmentProgressObserver = this::onAttachmentProgressChange;

    /**
     * Stores the progress on the adapter for the item with the matching uuid, then repaints only
     * that row. Unknown uuids are ignored.
     */
    private void onAttachmentProgressChange(AttachmentProgress progress) {
        int index = getItemIndex(progress.getUuid());
        if (index >= 0 && index < items.size()) {
            IMMessage item = items.get(index);
            adapter.putProgress(item, progress);

            refreshViewHolderByIndex(index);
        }
    }

    protected final Observer<RevokeMsgNotification> revokeMessageObserver = this::onRevokeMsg;

    /**
     * Only repaints rows whose uuid matches a receipt's message id; it stores no receipt data
     * itself.
     */
    private final Observer<List<TeamMessageReceipt>> teamMessageReceiptObserver
            = new Observer<List<TeamMessageReceipt>>() {
        @Override
        public void onEvent(List<TeamMessageReceipt> messages) {
            for (TeamMessageReceipt message : messages) {
                int index = getItemIndex(message.getMsgId());
                if (index >= 0 && index < items.size()) {
                    refreshViewHolderByIndex(index);
                }
            }
        }
    };
    /**
     * In a P2P chat, it repaints only when the peer's or the current user's info changed. In any
     * other session type, every change repaints the whole list.
     */
    protected final UserInfoObserver userInfoObserver = new UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            if (container.sessionType == SessionTypeEnum.P2P) {
                if (accounts.contains(container.account) || accounts.contains(NimUIKit.getAccount())) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Linear scan that returns the first index whose uuid matches, or -1.
     */
    private int getItemIndex(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            IMMessage message = items.get(i);
            if (TextUtils.equals(message.getUuid(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Handles team notifications that end this chat. On a kick that names the current user, the
     * conversation entry is deleted and a dialog whose button closes the activity is shown. When
     * the team is dismissed by the current user, the activity closes without a dialog; otherwise a
     * dialog is shown. The entry is deleted in both dismiss cases. On a leave, action is taken
     * only when the current user is the one leaving. The kick case casts the attachment to
     * MemberChangeAttachment.
     */
    private void onIncomingNotificationMessage(IMMessage message) {
        NotificationAttachment notificationAttachment = (NotificationAttachment) message.getAttachment();
        switch (notificationAttachment.getType()) {
            case KickMember:
                List<String> targets = ((MemberChangeAttachment) notificationAttachment).getTargets();
                for (String uAccount : targets) {
                    if (uAccount.equals(NimUIKit.getAccount())) {
                        deleteRecentContact(message);
                        DialogUtils.INSTANCE.showAlertDialog(container.activity, view -> {
                            VdsAgent.lambdaOnClick(view);
                            container.activity.finish();
                        }, "你已被移出该群", true);
                    }
                }
                break;
            case DismissTeam:
                if (message.getFromAccount().equals(NimUIKit.getAccount())) {
                    container.activity.finish();
                } else {
                    DialogUtils.INSTANCE.showAlertDialog(container.activity, view -> {
                        VdsAgent.lambdaOnClick(view);
                        container.activity.finish();
                    }, "群主已解散该群", true);
                }
                deleteRecentContact(message);
                break;
            case LeaveTeam:
                if (message.getFromAccount().equals(NimUIKit.getAccount())) {
                    container.activity.finish();
                    deleteRecentContact(message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Removes the conversation entry for the message's session, using both its id and its type.
     */
    private void deleteRecentContact(IMMessage message) {
        NIMClient.getService(MsgService.class).deleteRecentContact2(message.getSessionId(),message.getSessionType());
    }

    /**
     * Ignores null notifications and messages from other session ids. It removes the revoked
     * message without relocating time labels.
     */
    protected void onRevokeMsg(RevokeMsgNotification notification) {
        if (notification == null || notification.getMessage() == null) {
            return;
        }
        IMMessage imMessage = notification.getMessage();

        Log.i(TAG, "notification type = " + notification.getNotificationType());
        if (!container.account.equals(imMessage.getSessionId())) {
            return;
        }

        deleteItem(imMessage, false);
    }

    /**
     * Appends this session's messages, re-sorts the whole list and repaints it, then recomputes
     * time labels for the new ones. Other sessions' messages are skipped, and an empty batch
     * changes nothing.
     */
    public void onIncomingMessage(List<IMMessage> messages) {

        Blog.i(TAG, "onMessageIncoming receiveSize = " + messages.size());

        // The bottom check runs only when more than INCOMING_TIME_INTERVAL ms have passed since
        // the previous batch. Example: a second batch 20 ms after the first gets false, so it
        // shows the tip instead of scrolling.
        boolean needScrollToBottom = System.currentTimeMillis() - recordLastIncomingMessageTime > INCOMING_TIME_INTERVAL ? isListScrollBottom() : false;
        recordLastIncomingMessageTime = System.currentTimeMillis();
        // Auto-scroll also requires the panel to be in the foreground.
        boolean resetScrollPosition = !isInBackgroundNow && needScrollToBottom;
        dyCount = 0;
        boolean noChange = true;
        List<IMMessage> receiveCurrentSessionMessages = new ArrayList(messages.size());
        for (IMMessage message : messages) {
            if (isMyMessage(message)) {
                if (message.getMsgType() == MsgTypeEnum.notification) {
                    onIncomingNotificationMessage(message);
                }
                items.add(message);
                receiveCurrentSessionMessages.add(message);

                Blog.i(TAG, "onMessageIncoming receiveCurrentSessionSize = " + receiveCurrentSessionMessages.size());

                noChange = false;
            }
        }

        final int receiveSize = messages.size();
        if (receiveSize == 0) {
            return;
        }

        if (!noChange) {
            // Sorting after the appends keeps the list in time order even when a batch arrives out
            // of order.
            MessageUtils.INSTANCE.sortMessages(items);
            adapter.notifyDataSetChanged();
        }

        adapter.updateShowTimeItem(receiveCurrentSessionMessages, false, true);

        // incoming messages tip
        IMMessage lastMsg = messages.get(receiveSize - 1);
        if (isMyMessage(lastMsg)) {
            if (resetScrollPosition) {
                doScrollToBottom();
            } else {
                // incomingMsgPrompt is null in record-only mode, so nothing is shown there. Chat
                // rooms and a lone revoke never get the tip, and the tip always adds 1 whatever
                // the batch size.
                if (incomingMsgPrompt == null) {
                } else if (lastMsg.getSessionType() != SessionTypeEnum.ChatRoom && !isRevokeMessageIncoming(receiveCurrentSessionMessages)) {
                    incomingMsgPrompt.showNewUnreadTip(1);
                }
            }
        }

    }

    /**
     * Does nothing for a negative index. The bottom position is read before the notify, because
     * after a row grows it may no longer be fully visible.
     */
    private void refreshViewHolderByIndex(final int index) {
        uiHandler.post(() -> {
            if (index < 0) {
                return;
            }
            // A list at its end stays there when the row grows (its 未读 line shows once the send is confirmed).
            boolean atEnd = isListScrollBottom();
            adapter.notifyDataItemChanged(index);
            if (atEnd) {
                messageListView.post(this::doScrollToBottom);
            }
        });
    }

    /**
     * Both the session type and the session id must match the container; a message with a null
     * session id never matches.
     */
    protected boolean isMyMessage(IMMessage message) {
        return message != null && message.getSessionType() == container.sessionType 
            && message.getSessionId() != null 
            && message.getSessionId().equals(container.account);
    }

    /**
     * Compares the last fully visible position with the adapter's bottom data position. Example:
     * bottom position 40 and last fully visible 39 gives false; 40 gives true.
     */
    protected boolean isListScrollBottom() {
        int lastPosition = ((LinearLayoutManager) messageListView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
        return lastPosition >= adapter.getBottomDataPosition();
    }

    /**
     * Always stops audio playback. Returns true, meaning the back press was consumed, only when
     * the voice translation view was showing and has just been hidden.
     */
    public boolean onBackPressed() {
        MessageAudioControl.getInstance(container.activity).stopAudio();

        if(voiceTrans != null && voiceTrans.isShow()){
            voiceTrans.hide();
            return true;
        }
        return false;
    }

    /**
     * Matches only the session id, not the session type. The time label is decided before the
     * message is appended, and the list scrolls to the bottom at once.
     */
    public void onMsgSend(IMMessage message) {
        if (!container.account.equals(message.getSessionId())) {
            return;
        }

        List<IMMessage> addedListItems = new ArrayList<>(1);
        addedListItems.add(message);
        adapter.updateShowTimeItem(addedListItems, false, true);

        adapter.appendData(message);
        doScrollToBottom();
    }

    /**
     * Reapplies the saved ear-phone mode without writing it back, because update is false.
     */
    public void onResume() {
        isInBackgroundNow = false;
        setEarPhoneMode(UserPreferences.isEarPhoneModeEnable(), false);
    }

    public void onPause() {
        isInBackgroundNow = true;
        MessageAudioControl.getInstance(container.activity).stopAudio();
    }

    /**
     * Disposes pending Rx requests first, then removes SDK observers and the EventBus
     * subscription, then releases the speech and team receipt helpers if the adapter has them.
     */
    public void onDestroy() {
        dispose();
        registerObservers(false);
        EventBus.getDefault().unregister(this);
        SpeechHelper speechHelper = adapter.getSpeechHelper();
        if (speechHelper != null) {
            speechHelper.release();
        }

        if (adapter.getTeamReceiptHelper() != null) {
            adapter.getTeamReceiptHelper().release();
        }
    }

    /**
     * With update true the choice is also saved to preferences; either way the audio control
     * switches its output mode.
     */
    protected void setEarPhoneMode(boolean earPhoneMode, boolean update) {
        if (update) {
            UserPreferences.setEarPhoneModeEnable(earPhoneMode);
        }

        MessageAudioControl.getInstance(container.activity).setEarPhoneModeEnable(earPhoneMode);
    }

    /**
     * If the message is loaded, it is marked sending, removed (including from local history) and
     * re-appended, so it moves to the bottom with a fresh time label. The send through the proxy
     * happens whether or not it was found.
     */
    public void resendMessage(IMMessage message) {
        int index = getItemIndex(message.getUuid());
        if (index >= 0 && index < items.size()) {
            IMMessage item = items.get(index);
            item.setStatus(MsgStatusEnum.sending);
            deleteItem(item, true);
            onMsgSend(item);
        }

        container.proxy.sendMessage(message, true);
    }

    /**
     * 强制撤回
     */
    @SuppressLint("CheckResult")
    public void forceRevokeMessage(IMMessage item) {
        // Force-revokes through the app's own API and requires team management rights; without
        // them it shows a toast and stops. The collapse id comes from the push payload's
        // apns-collapse-id entry and falls back to the uuid when that is empty. The request runs
        // on the io scheduler, and its result or error is only logged; the list is not changed
        // here.
        String operator = item.getFromAccount();
        String targetId = item.getSessionId();
        String clientId = item.getUuid();
        long serverId = item.getServerId();
        String serverIdString = String.valueOf(serverId);
        long createTime = item.getTime();
        String collapseIdTmp = "";
        String collapseId = "";
        if(!TeamHelper.isEnableManageTeamMySelf(item.getSessionId())){
            ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission);
            return;
        }
        Map<String, Object> payload = item.getPushPayload();
        if (payload != null) {
            collapseIdTmp = (String) payload.get("apns-collapse-id");
        }

        collapseId = TextUtils.isEmpty(collapseIdTmp) ? item.getUuid() : collapseIdTmp;

        MessageForceRevokeRequest request = new MessageForceRevokeRequest(2, operator, targetId, clientId, serverIdString, createTime, collapseId);
        ChatApiRepository.Companion
                .getInstance()
                .messageForceRevoke(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(o -> {
                    Blog.d("forceRevoke:" + o);
                }, e -> {
                    e.printStackTrace();
                    Blog.d("throwable:" + e.getMessage());
                });
    }

    /*
      撤回消息
     */
    public void revokeMessage(IMMessage selectedItem) {
        // Revokes through the SDK, adding a push payload when a custom push provider is
        // configured. On success, the message is removed from the list, added to the adapter's
        // revoked set and reported to MessageHelper. Failure code 508 shows the revoke_failed
        // toast; other codes are logged, and exceptions are ignored.
        CustomPushContentProvider customPushContentProvider = NimUIKitImpl.getCustomPushContentProvider();
        Map<String, Object> pushPayload = customPushContentProvider != null ? customPushContentProvider.getPushPayload(selectedItem) : null;
        NIMClient.getService(MsgService.class).revokeMessage(
                selectedItem, getRevokePushContent(selectedItem), pushPayload, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                deleteItem(selectedItem, false);
                getAdapter().addRevokedMessage(selectedItem);
                MessageHelper.getInstance().onRevokeMessage(selectedItem, NimUIKit.getAccount(), false);
            }

            @Override
            public void onFailed(int code) {
                if (code == 508) {
                    ToastUtils.showToast(container.activity, R.string.revoke_failed);
                } else {
                    Blog.i("revokeMessage", "revoke msg failed, code:" + code);
                }
            }

            @Override
            public void onException(Throwable exception) {

            }
        });
    }

    /**
     * In a team, the team nick of the current user is put in front of the base text, or the user
     * name when the nick is empty. Example: a nick "A" gives "A" followed by the base text. Other
     * session types get the base text alone.
     */
    private String getRevokePushContent(IMMessage message) {
        String pushContent = "撤回了一条消息";
        if (message.getSessionType() == SessionTypeEnum.Team) {
            String nick = TeamHelper.getTeamNick(message.getSessionId(), NimUIKit.getAccount());
            if (StringUtil.isEmpty(nick)) {
                nick = UserInfoHelper.getUserName(NimUIKit.getAccount());
            }
            pushContent = nick + pushContent;
        }

        return pushContent;
    }

    /**
     * Holds the latest cancel request so dispose() can stop it; each new call replaces the
     * reference.
     */
    private Disposable pointCancelDisposable;

    /**
     * 取消点赞
     */
    void cancelPoint(String teamId, long messageIdServer, String messageIdClient) {
        // Rejects an empty team id, a zero server id or an empty client id with an error log. When
        // offline, it shows a toast and sends nothing. On success, the client id is removed from
        // the team's cached point map, the map is written back, and a PointOrNotEvent with false
        // is posted. Failures are only logged.
        if (TextUtils.isEmpty(teamId) || messageIdServer == 0 || TextUtils.isEmpty(messageIdClient)) {
            Blog.e(TAG, "setPoint method params are not right! "
                    + "teamId:" + teamId + " messageIdServer:" + messageIdServer + " messageIdClient:" + messageIdClient);
            return;
        }
        /*取消点攒*/
        if (NetUtil.INSTANCE.isConnected()) {
            pointCancelDisposable = PointApiRepository.Companion.getInstance().cancelPoint(teamId, messageIdServer, messageIdClient)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        /* 把PointMap缓存中的messageIdClient删除*/
                        HashMap pointMap = PointManager.getInstance().getPointMap(teamId);
                        Blog.d(TAG, "cancelPoint pointMap before remove:" + pointMap.toString());
                        pointMap.remove(messageIdClient);
                        Blog.d(TAG, "cancelPoint pointMap after remove:" + pointMap.toString());
                        PointManager.getInstance().setPointMap(teamId, pointMap);
                        EventBus.getDefault().post(new PointOrNotEvent(false, teamId, messageIdServer, messageIdClient));
                        Blog.d(TAG, "cancelPoint code:" + response.getCode() + " msg:" + response.getMsg());
                    }, throwable -> Blog.e(TAG, "cancelPoint failed:" + throwable.getMessage()));
        } else {
            Blog.e(TAG, "showToast(R.string.common_connect_fail)");
            ToastUtils.showToast(R.string.common_connect_fail);
        }
    }

    /**
     * Holds the latest set-point request for dispose().
     */
    private Disposable pointSetDisposable;

    /**
     * 点赞
     */
    void setPoint(String teamId, long messageIdServer, String messageIdClient, long messageTime, String messageFrom) {
        // Uses the same checks as cancelPoint, plus a non-zero message time and a non-empty
        // sender. On success it only logs; it neither changes the point cache nor posts an event.
        if (TextUtils.isEmpty(teamId) || messageIdServer == 0 || TextUtils.isEmpty(messageIdClient)
                || messageTime == 0 || TextUtils.isEmpty(messageFrom)) {
            Blog.e(TAG, "setPoint method params are not right! "
                    + "teamId:" + teamId + " messageIdServer:" + messageIdServer + " messageIdClient:" + messageIdClient + " messageTime:" + messageTime + " messageFrom:" + messageFrom);
            return;
        }
        /*点攒*/
        if (NetUtil.INSTANCE.isConnected()) {
            pointSetDisposable = PointApiRepository.Companion.getInstance().setPoint(teamId, messageIdServer, messageIdClient, messageTime, messageFrom)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(response -> Blog.d(TAG, "setPoint code:" + response.getCode() + " msg:" + response.getMsg()),
                            throwable -> Blog.e(TAG, "setPoint failed:" + throwable.getMessage()));
        } else {
            ToastUtils.showToast(R.string.common_connect_fail);
        }
    }

    private Disposable addCollectionDisposable;

    /**
     * CollectionHelper does the work; the returned disposable is kept so dispose() can stop it.
     */
    void addCollection(IMMessage messageItem) {
        addCollectionDisposable = CollectionHelper.INSTANCE.addCollection(messageItem);
    }

    /**
     * 添加到自定义表情
     */
    @SuppressLint("CheckResult")
    public void addExistingEmoticon(IMMessage message) {
        // Offline calls show a toast and stop. Image messages need a URL and an extension, a size
        // within limits, positive dimensions and an aspect ratio of at most 5. They are sent as an
        // unprocessed URL. Collected emoticon messages are sent by their existing id. Any other
        // message type does nothing. In both paths an empty error list shows a success toast;
        // otherwise an explanatory dialog is shown when the activity is still present.
        if (!NetUtil.INSTANCE.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail);
            return;
        }
        if (message.getMsgType() == MsgTypeEnum.image) {
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            if (TextUtils.isEmpty(attachment.getUrl()) || TextUtils.isEmpty(attachment.getExtension())) {
                Blog.i(TAG, "addProcessedUrlItem,error:" + attachment.getUrl() + "," + attachment.getExtension());
                ToastUtils.showFailImageToast(R.string.message_add_emoticon_toast_fail);
                return;
            }
            if (ImageUtil.isGif(attachment.getExtension())) {
                // 5 * 1024 * 1024 = 5,242,880 bytes is the GIF limit; other images may be up to 20
                // MiB.
                if (attachment.getSize() > 5 * 1024 * 1024) {
                    Blog.i(TAG, "gif图片过大，收藏失败,size:" + attachment.getSize());
                    ToastUtils.showFailImageToast(R.string.choose_image_size_max_tip_);
                    return;
                }
            } else {
                if (attachment.getSize() > 20 * 1024 * 1024) {
                    Blog.i(TAG, "图片过大，收藏失败,size:" + attachment.getSize());
                    ToastUtils.showFailImageToast(R.string.choose_image_size_max_tip_);
                    return;
                }
            }

            int width = attachment.getWidth();
            int height = attachment.getHeight();
            /*
            1. 宽高比应满足1:5到5:1
            2. gif类型的时候，size应<=5m
            3. 其他类型的时候，size应<=20m
             */
            if (width <= 0 || height <= 0
                    || (Math.max(width, height) * 1.0 / Math.min(width, height)) > 5) {
                Blog.i(TAG, "addProcessedUrlItem,图片长宽比不符合，添加表情失败:" + width + "," + height);
                ToastUtils.showFailImageToast(R.string.message_add_emoticon_aspect_ratio_fail);
                return;
            }
            AddProcessedUrlRequest.RequestData requestData = new AddProcessedUrlRequest.RequestData(
                    width,
                    height,
                    attachment.getUrl(),
                    attachment.getExtension()
            );
            CustomEmoticonApiRepository.Companion.getInstance().addUntreatedUrl(new AddProcessedUrlRequest(Collections.singletonList(requestData)))
                    .subscribe(response -> {
                        List<AddProcessedUrlResponse.AddProcessedUrlItem> errorList = response.getErrorList();
                        if (errorList == null || errorList.isEmpty()) {
                            ToastUtils.showSuccessImageToast(R.string.message_add_emoticon_toast_add_success);
                        } else {
                            Activity activity = container.activity;
                            if (activity != null) {
                                DialogUtils.INSTANCE.showIconAlertDialog(activity,
                                        null,
                                        activity.getString(R.string.message_custom_emoticon_add_dialog_title),
                                        container.activity.getString(R.string.message_custom_emoticon_add_dialog_content),
                                        true,
                                        container.activity.getString(R.string.iknow));
                            }
                        }
                        Blog.i(TAG, "addProcessedUrlItem:" + response);
                    }, Throwable::printStackTrace);
        } else if (MessageHelper.isCollectEmoticonMessage(message)) {
            EmoticonAttachment attachment = (EmoticonAttachment) message.getAttachment();
            CollectionEmoticonItem emoticonItem = attachment.getCollectionEmoticonInfo();
            if (emoticonItem == null || TextUtils.isEmpty(emoticonItem.getId())) {
                Blog.i(TAG, "addExistingEmoticonItem,error:" + emoticonItem);
                ToastUtils.showFailImageToast(R.string.message_add_emoticon_toast_fail);
                return;
            }
            CustomEmoticonApiRepository.Companion.getInstance().addExisting(new AddExistingEmoticonRequest(Collections.singletonList(new AddExistingEmoticonRequest.RequestData(emoticonItem.getId()))))
                    .subscribe(response -> {
                        List<AddExistingEmoticonResponse.AddExistingEmoticonItem> errorList = response.getErrorList();
                        if (errorList == null || errorList.isEmpty()) {
                            ToastUtils.showSuccessImageToast(R.string.message_add_emoticon_toast_add_success);
                        } else {
                            Activity activity = container.activity;
                            if (activity != null) {
                                DialogUtils.INSTANCE.showIconAlertDialog(activity,
                                        null,
                                        activity.getString(R.string.message_custom_emoticon_add_dialog_title),
                                        container.activity.getString(R.string.message_custom_emoticon_add_dialog_content),
                                        true,
                                        container.activity.getString(R.string.iknow));
                            }
                        }
                        Blog.i(TAG, "addExistingEmoticonItem:" + response);
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * Stops only the requests still running; each reference may be null when that action was never
     * used.
     */
    private void dispose() {
        if (pointCancelDisposable != null && !pointCancelDisposable.isDisposed()) {
            pointCancelDisposable.dispose();
        }
        if (pointSetDisposable != null && !pointSetDisposable.isDisposed()) {
            pointSetDisposable.dispose();
        }
        if (addCollectionDisposable != null && !addCollectionDisposable.isDisposed()) {
            addCollectionDisposable.dispose();
        }
    }

    /**
     * A message can get a read receipt when it is incoming and is neither a tip nor a
     * notification.
     */
    private boolean sendReceiptCheck(IMMessage message) {
        if (message != null && message.getDirect() == MsgDirectionEnum.In && message.getMsgType() != MsgTypeEnum.tip && message.getMsgType() != MsgTypeEnum.notification) {
            return true;
        }
        return false;
    }

    /**
     * A message sets the read mark when it is an outgoing P2P message, is neither a tip nor a
     * notification, and the SDK reports the peer has read it.
     */
    private boolean receiveReceiptCheck(IMMessage message) {
        if (message != null && message.getSessionType() == SessionTypeEnum.P2P && message.getDirect() == MsgDirectionEnum.Out && message.getMsgType() != MsgTypeEnum.tip && message.getMsgType() != MsgTypeEnum.notification && message.isRemoteRead()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the newest message that can get a read receipt, or null.
     */
    private IMMessage getLastReceivedMessage() {
        for (int i = (items.size() - 1); i >= 0; i--) {
            if (sendReceiptCheck(items.get(i))) {
                return items.get(i);
            }
        }
        return null;
    }

    /**
     * Sends a read receipt for the newest incoming message, and only when receipt handling is
     * enabled and the session is P2P with a known account. If no incoming message is loaded,
     * nothing is sent.
     */
    public void sendReceipt() {
        if (!NimUIKitImpl.getOptions().shouldHandleReceipt) {
            return;
        }
        if (container.account == null || container.sessionType != SessionTypeEnum.P2P) {
            return;
        }
        IMMessage message = getLastReceivedMessage();
        if (message == null || !sendReceiptCheck(message)) {
            return;
        }
        NIMClient.getService(MsgService.class).sendMessageReceipt(container.account, message);
    }


    /**
     * Always applies the watermark first. A file URI shows the decoded, cached bitmap. An
     * android.resource URI must have exactly two path segments, type then name, with the host as
     * package: for example host pkg with path /drawable/bg resolves to getIdentifier("bg",
     * "drawable", "pkg"), and an id of 0 is ignored. With no URI, a non-zero color is applied; 0
     * leaves the background unchanged.
     */
    public void setChattingBackground(String uriString, int color) {
        ImageView ivBg = (ImageView) rootView.findViewById(R.id.message_activity_waterMarkBg);
        WaterMarkUtil.setWaterMarkBg(ivBg);

        if (uriString != null) {
            Uri uri = Uri.parse(uriString);
            if (uri.getScheme().equalsIgnoreCase("file") && uri.getPath() != null) {
                ivBackground.setImageBitmap(getBackground(uri.getPath()));
            } else if (uri.getScheme().equalsIgnoreCase("android.resource")) {
                List<String> pathSegments = uri.getPathSegments();
                if (pathSegments == null || pathSegments.size() != 2) {
                    return;
                }
                String type = pathSegments.get(0);
                String name = pathSegments.get(1);
                String packageName = uri.getHost();

                int id = container.activity.getResources().getIdentifier(name, type, packageName);
                if (id != 0) {
                    ivBackground.setBackgroundResource(id);
                }
            }
        } else if (color != 0) {
            ivBackground.setBackgroundColor(color);
        }
    }

    /**
     * Single-entry cache shared by all panels and keyed by path. A different path replaces it, and
     * a null bitmap is decoded again on the next call. An asset path loses its first segment:
     * "/android_asset/x/y.png" opens "x/y.png". Images are sampled down toward the screen size.
     */
    private Bitmap getBackground(String path) {
        if (background != null && path.equals(background.first)
                && background.second != null) {
            return background.second;
        }

        Bitmap bitmap;
        if (path.startsWith("/android_asset")) {
            String asset = path.substring(path.indexOf("/", 1) + 1);
            try {
                InputStream ais = container.activity.getAssets().open(asset);
                bitmap = BitmapDecoder.decodeSampled(ais, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
                ais.close();
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }
        } else {
            bitmap = BitmapDecoder.decodeSampled(path, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        }

        background = new Pair<>(path, bitmap);

        return bitmap;
    }


    /**
     * Builds a new history loader for each pull, with no anchor. The loader is given the refresh
     * layout so it can end the refresh.
     */
    public void pullRemoteMessage() {
        new MessageHistoryLoader(this, this.smartRefreshLayout, null)
                .pullHistoryMessage();
    }

    /**
     * Rows that shouldIgnore rejects get no menu. Every other row gets one left-side item 80 dp
     * wide and full height, which opens fully and allows a drag start area of 56 dp. When the
     * swipe finishes, that row becomes the reply target.
     */
    protected void setSwipeMenu() {
        messageListView.setSwipeMenuCreator((swipeLeftMenu, swipeRightMenu, viewType) -> {

            if (shouldIgnore(viewType)) {
                return;
            }
            SwipeMenuItem deleteItem = new SwipeMenuItem(container.activity)
                    .setIconSize(27, 27)
                    .setImage(R.drawable.message_swipe_reply)
                    .setImageMargin(10, 0, 0, 0)
                    .setWidth(container.activity.getResources().getDimensionPixelSize(R.dimen.dp_80))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeLeftMenu.setOpenPercent(1.0f);
            swipeLeftMenu.setScrollerDuration(800);
            swipeLeftMenu.setCanScrollerActionDownWidth(CommonUtilKt.dp2px(56.0f));
            swipeLeftMenu.setOnItemMoveFinishListener((view, position) -> setSwipeMenuReplyMsg(position));
            swipeLeftMenu.addMenuItem(deleteItem); // 添加菜单到左侧。
        });
    }

    /**
     * Converts the adapter position to an index in items by subtracting the fetch-more view count.
     * Example: 1 fetch view and adapter position 6 selects items[5]. Indexes out of range are
     * ignored.
     */
    private void setSwipeMenuReplyMsg(int position) {
        position = position - getAdapter().getFetchMoreViewCount();
        if (items != null && items.size() > position && position > -1) {
            IMMessage imMessage = items.get(position);
            if (imMessage != null) {
                container.proxy.setReplyMessage(imMessage);
            }
        }
    }

    /**
     * Uses the same offset as setSwipeMenuReplyMsg. Out-of-range values return false, so such rows
     * keep the menu. Rows are rejected when MessageHelper ignores the message or it does not
     * support reply.
     */
    private boolean shouldIgnore(int position) {
        position = position - getAdapter().getFetchMoreViewCount();
        if (items != null && position >= 0 && items.size() > position) {
            IMMessage imMessage = items.get(position);
            return MessageHelper.shouldIgnore(imMessage) || !MessageHelper.isSupportReply(imMessage);
        }
        return false;
    }


    /**
     * checked is unboxed, so it must not be null. Each call moves the count by one and posts the
     * new total.
     */
    public void setSelectMessage(Boolean checked) {
        if (checked) {
            selectMessageSize++;
        } else {
            selectMessageSize--;
        }
        EventBus.getDefault().post(new SelectMoreMessageEvent(selectMessageSize));
    }

    /**
     * Only zeroes the counter; the messages' checked flags are left as they are.
     */
    public void resetSelectMessage() {
        selectMessageSize = 0;
    }

    /**
     * On becoming idle with the last adapter item fully visible, it clears the unread count. While
     * scrolling, dyCount is reset at the bottom and then adds dy, which is negative when moving
     * toward older messages. Example: with a 1500 px list, scrolling up 1600 px gives -1600, below
     * -1500, so back-to-new is shown. When the list can no longer scroll down, the prompt is
     * hidden.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastPosition = ((LinearLayoutManager) messageListView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                Log.d(TAG, "onScrollStateChanged: maxReadPosition = " + adapter.getDataSize());
                // 滑到最后一条时清除未读计数
                if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                    incomingMsgPrompt.clearUnreadCount();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (RecyclerViewUtil.isVisBottom(messageListView)) {
                dyCount = 0;
            }
            dyCount += dy;
            // 向上滑动超过一屏时显示回到最新
            if (dyCount < -messageListView.getMeasuredHeight()) {
                incomingMsgPrompt.showBackToNew();
            }
            if (!recyclerView.canScrollVertically(1)) {
                incomingMsgPrompt.hide();
            }
        }
    };

    /**
     * Never consumes touches, because the intercept method returns false. Every touch collapses
     * the input panel. A touch inside a row's quick-comment area stops parents from intercepting,
     * so that area can take the gesture.
     */
    private final OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
            container.proxy.shouldCollapseInputPanel();
            // 根据点击位置，判断能否滑动recyclerView，当在nsv区域时，不能滑动recyclerView
            if(event != null && rv != null){
                View child = rv.findChildViewUnder(event.getX(), event.getY());
                if(child != null){
                    boolean intercept = QuickCommentUtils.isTouchNsv(child, event.getRawX(), event.getRawY());
                    rv.requestDisallowInterceptTouchEvent(intercept);
                }
            }

            return false;
        }

        // The position is used directly as an index into items, with no header offset.
        @Override
        public void onItemClick(IRecyclerView adapter, View view, int position) {
            IMMessage message = items.get(position);
            if (message != null && MsgTypeEnum.tip.equals(message.getMsgType())) {
                MessageHelper.isRevokeMessage(message);
            }
        }

        @Override
        public void onItemLongClick(IRecyclerView adapter, View view, int position) {

        }

        // Does nothing in record-only mode. A robot link of type url opens an ACTION_VIEW intent
        // and shows a toast when no app can handle it. A link of type block builds a robot message
        // from that row's robot account and the link's target and params, then sends it and adds
        // it to the panel.
        @Override
        public void onItemChildClick(IRecyclerView adapter, View view, int position) {
            if (!isSessionMode()) {
                return;
            }
            if (view instanceof RobotLinkView) {
                RobotLinkView robotLinkView = (RobotLinkView) view;
                LinkElement element = robotLinkView.getElement();
                if (element == null) {
                    return;
                }
                if ("url".equals(element.getType())) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(element.getTarget());
                    intent.setData(uri);
                    try {
                        container.activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showToast(container.activity, "路径错误");
                    }
                } else if ("block".equals(element.getType())) {
                    IMMessage lastMsg = MessageListPanelExBase.this.adapter.getItem(position);
                    if (lastMsg != null) {
                        String robotAccount = ((RobotAttachment) lastMsg.getAttachment()).getFromRobotAccount();
                        IMMessage message = MessageBuilder.createRobotMessage(lastMsg.getSessionId(),
                                lastMsg.getSessionType(), robotAccount,
                                robotLinkView.getShowContent(),
                                "03", "",
                                element.getTarget(), element.getParams());
                        container.proxy.sendMessageAndAddToPanel(message);
                    }
                }
            }
        }
    };

    /**
     * Overridable step that passes the forward request to the prompt created in init.
     */
    protected void sendForwardMessage(SendForwardMessagesEvent event) {
        forwardMessagePrompt.onSendForwardMessage(event);
    }

    /**
     * Subscribed with the default thread mode, so it runs on the thread that posted the event.
     */
    @Subscribe
    public void onSendForwardMessage(SendForwardMessagesEvent event) {
        sendForwardMessage(event);
    }

    // TeamMessageReceiptEvent
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetReceiptsEvent(TeamMessageReceiptResponseMapWrapper event) {
        // Responses with an unsuccessful header are dropped. For each server id in the map, stored
        // ack data is replaced and the row repainted only when the ack count rose or the total
        // changed from 0 to a known value. Example: stored ack 3 of 10 and incoming ack 3 of 10
        // changes nothing; incoming ack 4 saves and repaints.
        TeamMessageReceiptResponseMapWrapper responseMapWrapper = event.getHeader().isSuccessful() ? event : null;
        if (responseMapWrapper == null) {
            return;
        }
        TeamMessageReceiptResponseMap response = responseMapWrapper.getResponse();
        Blog.d(TAG, "onGetReceiptsEvent: " + response.getTeamMessageReceiptResponseMapCount());
        for (Map.Entry<String, TeamMessageReceiptResponseDto> entry : response.getTeamMessageReceiptResponseMapMap().entrySet()) {
            int index = getItemByServerId(entry.getKey());
            if (index >= 0 && index < items.size()) {
                IMMessage message = items.get(index);
                AckData originAckProgress = TeamReceiptHelper.getTeamMsgAckData(message);
                if (originAckProgress.getAck() < entry.getValue().getAck() || (originAckProgress.getTotal() == 0 && entry.getValue().getTotal() != 0)) {
                    //ack status changed
                    TeamReceiptHelper.saveTeamMsgAckCount(message, entry.getValue());
                    refreshViewHolderByIndex(index);
                    Blog.d(TAG, "refreshViewHolderByIndex: " + index);
                }
            }
        }
    }

    /**
     * Compares the server id as a decimal string; returns the first match or -1.
     */
    private int getItemByServerId(String serverId) {
        for (int i = 0; i < items.size(); i++) {
            IMMessage message = items.get(i);
            if (String.valueOf(message.getServerId()).equals(serverId)) {
                return i;
            }
        }
        return -1;
    }

    // ReactiveCard
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReactiveCardResponse(NotifyResponse notifyResponse) {
        // Checks every row rather than stopping at the first, so all loaded messages with the
        // matching card id save the new status and repaint.
        for (int i = 0; i < items.size(); i++) {
            IMMessage message = items.get(i);
            if (message.getAttachment() instanceof ReactiveCardAttachment) {
                ReactiveCard attachment = ((ReactiveCardAttachment) message.getAttachment()).getReactiveCard();
                if (attachment != null && attachment.getCardId().equals(notifyResponse.getCardId())) {
                    ReactiveCardManager.getInstance().saveCardStatus(message, notifyResponse);
                    refreshViewHolderByIndex(i);
                    Blog.d(TAG, "refreshViewHolderByIndex: " + i);
                }
            }
        }
    }

    /**
     * Looks for the uuid only among loaded items and ignores unknown ones. It then asks the SDK
     * for that message's current quick comments, stores the first result in the message's local
     * extension and repaints the whole list.
     */
    protected final Observer<HandleQuickCommentOption> addQuickCommentObserver = option -> {
        MessageKey key = option.getKey();//sessionId sessionType uuid
        Blog.i(TAG, "addQuickCommentObserver,"+option.getCommentOption().getReplyType());
        //查询
        IMMessage message = null;
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getUuid(), key.getUuid())) {
                message = items.get(i);
                break;
            }
        }
        if (message == null) {
            return;
        }
        IMMessage imMessage = message;
        NIMClient.getService(MsgService.class).queryQuickComment(Collections.singletonList(imMessage)).setCallback(new RequestCallbackWrapper<List<QuickCommentOptionWrapper>>() {
            @Override
            public void onResult(int code, List<QuickCommentOptionWrapper> result, Throwable exception) {
                Blog.i(TAG, "queryQuickComment->code:" + code+",message.type:"+imMessage.getMsgType().name());
                if (result != null && result.size() > 0) {
                    MessageHelper.saveQuickCommentToLocalExtension(imMessage, result.get(0));
                    refreshMessageList();
                }
            }
        });
    };

    /**
     * Searches from the newest message, updates the first uuid match and repaints only that row.
     * When it is the last row, scrollToBottom's delay lets the grown row lay out first. Uses the
     * default thread mode.
     */
    @Subscribe
    public void notifyMessageFragmentUpdate(QuickCommentAddOrDelEvent event) {
        Blog.i(TAG, "notifyMessageFragmentUpdate");
        for (int i = items.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(items.get(i).getUuid(), event.getUuid())) {
                MessageHelper.saveQuickCommentToLocalExtension(items.get(i), event.getData());
                adapter.notifyDataItemChanged(i);
                if (i == items.size() - 1) {
                    //快捷评价在最后一条消息时，滑动到底部
                    scrollToBottom();
                }
                break;
            }
        }
    }
}
