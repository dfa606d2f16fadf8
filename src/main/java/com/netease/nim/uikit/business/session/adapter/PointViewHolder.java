/*
 * Binds one row of a list of point records: it shows who created the point, who sent the message,
 * an optional robot label and the update date, and then the message itself. Text messages, and
 * rows with no content holder, go into a single text view. Other messages are inflated into a
 * container by the supplied MsgViewHolderBase delegate and then styled by type. A "more" button
 * opens a popup whose cancel action calls PointApiRepository on an IO thread. On success it drops
 * the entry from PointManager's per-team map and from the owning adapter. setViews is the entry
 * point and must run first, because findViews, initViews and initContent all read the fields it
 * sets.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.event.ShowEmptyViewEvent;
import com.ixtavan.ei.common.utils.ParseUtil;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.NetUtil;
import com.ixtavan.ei.library.utils.TimeUtil;
import com.ixtavan.ei.library.utils.ToastUtils;
import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.repo.PointApiRepository;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.ixtavan.ei.message.session.PointChanged;
import com.ixtavan.ei.message.session.PointManager;
import com.ixtavan.ei.message.utils.TextViewUtils;
import com.ixtavan.ei.message.widget.viewpager.popwindow.GridViewItem;
import com.ixtavan.ei.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.viewholder.MsgViewHolderFile;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLink;
import com.netease.nim.demo.session.viewholder.MsgViewHolderMarkdown;
import com.netease.nim.demo.session.viewholder.MsgViewHolderPicturesWithText;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity;
import com.netease.nim.uikit.business.session.activity.WatchMultiRetweetActivity;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.CollectionHelper;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAudio;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMultiRetweet;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.common.ClickUtilKt;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row holder for one point entry; the same instance is rebound as the list scrolls, so every bind
 * resets text, visibility, background and layout params it may have changed before.
 */
class PointViewHolder extends BaseViewHolder {
    private static final String TAG = "PointViewHolder";
    private RoundedImageView mAvatarIcon;
    private TextView mSessionNameTV;
    private TextView mDetailsTV;
    private TextView imFrom;
    private TextView mTimeTV;
    private TextView mDateTV;
    private FrameLayout mContentContainer;
    /**
     * Delegate that renders non-text content, replaced on each setViews call; null or a
     * MsgViewHolderText sends the row down the plain-text path in initContentInSimple.
     */
    private MsgViewHolderBase mContentViewHolder;
    private ImageView pointMore;
    private TextView mRobotLabel;
    /**
     * Owning adapter, whose message list and point-changed list are both shortened at the same
     * position when a cancel succeeds.
     */
    private final PointAdapter pointAdapter;

    /**
     * 取消 point 请求的 disposable
     */
    private Disposable pointCancelDisposable;

    /**
     * The container's width and right margin as declared in the layout, captured on the first
     * delegated bind; mContentParamsSaved stops later, already-styled values from being captured
     * as the defaults.
     */
    private int mDefaultContentWidth;
    private int mDefaultContentRightMargin;
    private boolean mContentParamsSaved;

    PointViewHolder(View itemView, PointAdapter pointAdapter) {
        super(itemView);
        this.pointAdapter = pointAdapter;
    }

    /**
     * Cancels the point on the server and, only once the call succeeds, removes the row locally; a
     * missing team id, a zero server id or a missing client id logs an error and does nothing.
     */
    private void cancelPoint(String teamId, long messageIdServer, String messageIdClient, int position) {
        if (TextUtils.isEmpty(teamId)
                || messageIdServer == 0
                || TextUtils.isEmpty(messageIdClient)) {
            Blog.e(TAG, "setPoint method params are not right!" + " teamId:" + teamId + " messageIdServer:" + messageIdServer + " messageIdClient:" + messageIdClient);
            return;
        }
        if (NetUtil.INSTANCE.isConnected()) {
            // Work is subscribed on the IO scheduler and observed on the main thread, so the
            // success lambda can safely touch the adapter and post UI events.
            pointCancelDisposable = PointApiRepository.Companion.getInstance().cancelPoint(teamId, messageIdServer, messageIdClient).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(response -> {
                        // PointManager keeps one map per team keyed by message client id; the
                        // entry is removed and the map written back so other readers see the
                        // change.
                        final HashMap<String, PointChanged> pointMap = PointManager.getInstance().getPointMap(teamId);
                        pointMap.remove(messageIdClient);
                        PointManager.getInstance().setPointMap(teamId, pointMap);
                        // Both adapter lists are trimmed at the same index to keep them aligned,
                        // then the whole list is redrawn; the position is the one captured when
                        // the popup was bound.
                        pointAdapter.remove(position);
                        pointAdapter.removePointChangedList(position);
                        pointAdapter.notifyDataSetChanged();
                        // When the last row goes, a ShowEmptyViewEvent is posted on the default
                        // EventBus so a subscriber can switch to its empty state.
                        if (pointAdapter.getItemCount() == 0) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ShowEmptyViewEvent());
                        }
                        Blog.d(TAG, "cancelPoint code:" + response.getCode() + " msg:" + response.getMsg()
                                + " pointAdapter.getItemCount():" + pointAdapter.getItemCount());
                    }, throwable -> Blog.e(TAG, "cancelPoint failed:" + throwable.getMessage()));
        } else {
            // With no connection the request is never sent; the user only sees the connect-failure
            // toast.
            Blog.e(TAG, "showToast(R.string.common_connect_fail)");
            ToastUtils.showToast(R.string.common_connect_fail);
        }
    }

    /**
     * Opens the modal action popup anchored on the given view and dispatches the chosen action by
     * matching its title string, because the item list varies per message and indexes are not
     * stable.
     */
    private void doClick(View msgView, final IMMessage selectedItem, int position, String sessionId) {
        final List<GridViewItem> itemList = getGridViewList(selectedItem);
        final PopupWindowHelper popupWindowHelper = new PopupWindowHelper(msgView.getContext());
        popupWindowHelper.setAnchorView(msgView);
        popupWindowHelper.setIMMessage(selectedItem);
        popupWindowHelper.setModal(true);
        popupWindowHelper.setItemData(itemList);
        popupWindowHelper.setShowArrow(false);
        popupWindowHelper.setItemClickListener((parent, view, index, id) -> {
            VdsAgent.lambdaOnItemClick(parent, view, index, id);
            String title = itemList.get(index).name;
            if (NimUIKit.getContext().getString(R.string.message_cancel_point).equals(title)) {
                // For a revoked message the ids are read from its local extension instead of from
                // the message itself.
                if (MessageHelper.isRevokeMessageForPointList(selectedItem)) {
                    if (selectedItem.getLocalExtension() != null) {
                        String team = "";
                        String uuid = "";
                        long serverId = 0;
                        Map<String, Object> map = selectedItem.getLocalExtension();
                        // A wrong value type makes the cast throw, which is caught, leaving the
                        // defaults ("" and 0) that the next check rejects.
                        try {
                            team = (String) map.get("message_team_id");
                            // The server id is stored as a string and parsed to a long; a result
                            // of 0 counts as invalid below.
                            serverId = ParseUtil.strParseToLong((String) map.get("message_server_id"));
                            uuid = (String) map.get("message_client_id");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.isEmpty(team) || TextUtils.isEmpty(uuid) || serverId == 0) {
                            Blog.e("PointViewHolder cancelPoint params are not right!");
                            return;
                        }
                        cancelPoint(team, serverId, uuid, position);
                    }
                } else {
                    // For a normal message the session id is used as the team id, together with
                    // the message's own server id and uuid.
                    cancelPoint(sessionId, selectedItem.getServerId(), selectedItem.getUuid(), position);
                }
            } else if (NimUIKit.getContext().getString(R.string.message_forwarding).equals(title)) {
                // Single-message forward: a one-element list goes to the conversation picker with
                // the merge flag off and the single flag on.
                ArrayList<IMMessage> selectMessageList = new ArrayList<>();
                selectMessageList.add(selectedItem);
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/contact/select/conversation")
                        .withSerializable("selectMessageList", selectMessageList)
                        .withBoolean("isMergeForward", false)
                        .withBoolean("isSingleForward", true)
                        .navigation(msgView.getContext());
            } else if (NimUIKit.getContext().getString(R.string.message_view_context).equals(title)) {
                // Assumes the anchor view's context is an Activity and opens the search result
                // screen at this message's session, uuid and time.
                SearchSessionResultActivity.start((Activity) msgView.getContext(), selectedItem.getSessionId(),
                        selectedItem.getSessionType().getValue(), selectedItem.getUuid(), selectedItem.getTime());
            } else if (NimUIKit.getContext().getString(R.string.message_collection).equals(title)) {
                CollectionHelper.INSTANCE.addCollection(selectedItem);
            }
            // Closes the popup after handling; only the invalid-id return above skips this.
            popupWindowHelper.hide();
        });
        popupWindowHelper.showMessageEventPopupWindow(false);
    }

    /**
     * Looks up every child view again on each bind; setViews calls it before any field is used.
     */
    private void findViews() {
        mAvatarIcon = (RoundedImageView) itemView.findViewById(R.id.pointCreateIcon);
        mSessionNameTV = (TextView) itemView.findViewById(R.id.pointCreateName);
        mDetailsTV = (TextView) itemView.findViewById(R.id.pointTextDetail);
        imFrom = (TextView) itemView.findViewById(R.id.pointImFrom);
        mTimeTV = (TextView) itemView.findViewById(R.id.pointTime);
        mDateTV = (TextView) itemView.findViewById(R.id.pointDate);
        mContentContainer = (FrameLayout) itemView.findViewById(R.id.fl_content_container);
        pointMore = (ImageView) itemView.findViewById(R.id.pointMore);
        mRobotLabel = (TextView) itemView.findViewById(R.id.tv_label_robot);
    }

    @SuppressLint("ResourceType")
    private List<GridViewItem> getGridViewList(IMMessage selectedItem) {
        List<GridViewItem> list = new ArrayList<>();
        list.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_cancel_point), R.drawable.message_icon_popup_window_cancel_point));
        Blog.d("DDD", "selectedItem:" + selectedItem.getMsgType());
        if (!MessageHelper.isRevokeMessageForPointList(selectedItem) &&
                MessageHelper.isSupportForward(selectedItem, selectedItem.getMsgType())) {
            list.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_forwarding), R.drawable.message_icon_popup_window_forwarding_default));
        }
        list.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_collection), R.drawable.message_icon_popup_window_collection));
        if (!MessageHelper.isRevokeMessageForPointList(selectedItem)) {
            list.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_view_context), R.drawable.message_icon_popup_window_view_context));
        }
        return list;
    }

    /**
     * Chooses how to render the message: the plain-text path when there is no delegate or it is a
     * text holder, otherwise the delegate inflates its own layout into mContentContainer.
     */
    private void initContent(IMMessage item, Activity mContext) {
        if (mContentViewHolder == null || mContentViewHolder instanceof MsgViewHolderText) {
            initContentInSimple(item, mContext);
        } else {
            // Once the multi-retweet viewer is already open the maximum number of times, the
            // retweet is shown as a plain text message instead, so it cannot be opened again.
            // Example: a session named "Team A" shows as "[Team A]".
            if (mContentViewHolder instanceof MsgViewHolderMultiRetweet
                    && WatchMultiRetweetActivity.getOpenCount() == WatchMultiRetweetActivity.OPEN_MAX_COUNT) {
                MultiRetweetAttachment attachment = (MultiRetweetAttachment) item.getAttachment();
                String str = String.format("[%s]", attachment.getSessionName());
                initContentInSimple(
                        MessageBuilder.createTextMessage(item.getSessionId(), item.getSessionType(), str), mContext);
                return;
            }

            // The text view and the container are mutually exclusive; the delegated path hides the
            // text view.
            mDetailsTV.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
            try {
                final int resId = mContentViewHolder.getContentResId();
                // Old children are cleared first because the row is reused; inflating with
                // attach=true adds the delegate's layout straight into the container.
                mContentContainer.removeAllViews();
                LayoutInflater.from(mContext).inflate(resId, mContentContainer, true);
                // The delegate must be given the row, context, message and position before it
                // inflates, and must inflate before it binds.
                mContentViewHolder.initParameter(itemView, mContext, item, getLayoutPosition());
                mContentViewHolder.inflateContentView();
                mContentViewHolder.bindContentView();

                // The width and right margin go back to the layout's own values before each type
                // applies its style, so a reused row starts clean.
                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                // Restoring the saved width and right margin first undoes any size a previous bind
                // of another type applied; each branch below then sets its own values.
                if (!mContentParamsSaved) {
                    mDefaultContentWidth = contentParams.width;
                    mDefaultContentRightMargin = contentParams.rightMargin;
                    mContentParamsSaved = true;
                }
                contentParams.width = mDefaultContentWidth;
                contentParams.rightMargin = mDefaultContentRightMargin;
                mContentContainer.setLayoutParams(contentParams);

                // Per-type styling follows. Pictures-with-text, multi-retweet and link rows are
                // fixed at 244dp wide with wrapped height. Audio wraps both sizes. Markdown only
                // widens its right margin.
                if (mContentViewHolder instanceof MsgViewHolderFile) {
                    mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                } else if (mContentViewHolder instanceof MsgViewHolderPicturesWithText) {
                    mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                    RelativeLayout.LayoutParams mContentViewLayoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                    mContentViewLayoutParams.width = CommonUtilKt.dp2px(244.0F);
                    mContentViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mContentContainer.setLayoutParams(mContentViewLayoutParams);
                    // This background replaces the file background set two lines earlier, so the
                    // earlier call has no lasting effect.
                    mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().picturesLeftMessageBackground);
                } else if (mContentViewHolder instanceof MsgViewHolderMultiRetweet) {
                    mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                    RelativeLayout.LayoutParams mContentViewLayoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                    mContentViewLayoutParams.width = CommonUtilKt.dp2px(244.0F);
                    mContentViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mContentContainer.setLayoutParams(mContentViewLayoutParams);
                    // Received and sent messages get different left-side backgrounds from the
                    // UIKit options.
                    if (MessageHelper.isReceivedMessage(item)) {
                        mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground);
                    } else {
                        mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftOrangeBackground);
                    }
                } else if (mContentViewHolder instanceof MsgViewHolderLink) {
                    RelativeLayout.LayoutParams mContentViewLayoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                    mContentViewLayoutParams.width = CommonUtilKt.dp2px(244.0F);
                    mContentViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mContentContainer.setLayoutParams(mContentViewLayoutParams);
                    mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                } else if (mContentViewHolder instanceof MsgViewHolderAudio) {
                    // The audio layout's unread indicator is hidden here; it may be absent, hence
                    // the null check.
                    View unread = mContentContainer.findViewById(R.id.message_item_audio_unread_layout);
                    if (unread != null) {
                        unread.setVisibility(View.GONE);
                    }
                    RelativeLayout.LayoutParams mContentViewLayoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                    mContentViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mContentViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mContentContainer.setLayoutParams(mContentViewLayoutParams);
                    // For audio the bubble background goes on the inner audio container, not on
                    // mContentContainer.
                    View audioContainer = mContentContainer.findViewById(R.id.message_item_audio_container);
                    if (MessageHelper.isReceivedMessage(item)) {
                        audioContainer.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground);
                    } else {
                        audioContainer.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftOrangeBackground);
                    }
                } else if (mContentViewHolder instanceof MsgViewHolderMarkdown) {
                    mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground);
                    RelativeLayout.LayoutParams mContentViewLayoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                    // Markdown keeps the restored default width but gets a 56dp right margin.
                    mContentViewLayoutParams.rightMargin = CommonUtilKt.dp2px(56.0F);
                    mContentContainer.setLayoutParams(mContentViewLayoutParams);
                } else {
                    // Any other delegate type gets no background, clearing one left over from an
                    // earlier bind.
                    mContentContainer.setBackgroundResource(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plain-text rendering: empties and hides the container, then shows the content in mDetailsTV,
     * with the colour depending on whether the message is revoked.
     */
    private void initContentInSimple(IMMessage item, Activity mContext) {
        mContentContainer.removeAllViews();
        mContentContainer.setVisibility(View.GONE);
        final MsgTypeEnum msgType = item.getMsgType();
        if (MsgTypeEnum.text.equals(msgType)) {//文本消息
            mDetailsTV.setVisibility(View.VISIBLE);
            // A revoked text message shows its content in a muted grey with no link or emoji
            // processing.
            if (MessageHelper.isRevokeMessageForPointList(item)) {
                mDetailsTV.setText(MessageHelper.getContent(item));
                mDetailsTV.setTextColor(mContext.getResources().getColor(R.color.color_9899A8));
            } else {
                mDetailsTV.setTextColor(mContext.getResources().getColor(R.color.color_202237));
                // Emails and phone numbers become links, MoonUtil turns emoji codes into
                // bottom-aligned image spans, and TextViewUtils then sets how link clicks behave
                // for this message.
                mDetailsTV.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                MoonUtil.identifyFaceExpression(DemoCache.getContext(), mDetailsTV, MessageHelper.getContent(item), ImageSpan.ALIGN_BOTTOM);
                TextViewUtils.setLinkClick(mDetailsTV, TextViewUtils.isSystemNumberText(item));
            }
        } else {//各种各样的非文本消息
            // Non-text messages are summarised as text by MessageHelper.getContent in the normal
            // colour.
            mDetailsTV.setVisibility(View.VISIBLE);
            mDetailsTV.setTextColor(mContext.getResources().getColor(R.color.color_202237));
            mDetailsTV.setText(MessageHelper.getContent(item));
        }
    }


    /**
     * Fills one row. The sender and creator names load through asynchronous user-info callbacks,
     * while the robot label and the date are set synchronously; the content is built, a team
     * receipt may be sent, and both click listeners are rebound with this bind's message, position
     * and session id.
     */
    @SuppressLint("SetTextI18n")
    private void initViews(final IMMessage msg, final PointChanged pointChanged, final Activity mContext, final int position, final String sessionId) {
        setSessionSendName(imFrom, pointChanged);
        setSessionPointName(mContentViewHolder, mSessionNameTV, pointChanged, mAvatarIcon);
        setRobotLabel(mRobotLabel, pointChanged.getMessageFrom());
        long mTitsTime = pointChanged.getUpdateTime();
        // The date comes from the point's update time, not the message time.
        mDateTV.setText(TimeUtil.getRedPacketRecordTime(mTitsTime));
        // Called before initContent so the content is built from the message after this extension
        // change.
        MessageHelper.setOnlyShowThisPicLocalExtension(msg);
        initContent(msg, mContext);
        sendTeamAck(msg);
        // A tap on the content is passed to the delegate only when a delegate exists, it does not
        // intercept clicks itself, and the tap is not too soon after the previous one.
        mContentContainer.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (mContentViewHolder == null) {
                return;
            }
            if (!mContentViewHolder.isInterceptClickEvent()) {
                if (ClickUtilKt.isNotFastClick(v)) {
                    mContentViewHolder.onItemClick();
                }
            }
        });

        pointMore.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                doClick(pointMore, msg, position, sessionId);
            }
        });
    }

    /**
     * Sends a team read receipt only for a received message that MessageHelper says needs a normal
     * team ack; every other message returns early.
     */
    private void sendTeamAck(IMMessage item) {
        if (!MessageHelper.isNeedSendTeamAckNormal(item) || !MessageHelper.isReceivedMessage(item)) {
            return;
        }
        NIMSDK.getTeamService().sendTeamMessageReceipt(item);
    }

    /**
     * Reads the sender's user info synchronously and assumes the provider returns SessionListBean;
     * an unknown user or a non-robot hides the label.
     */
    private void setRobotLabel(TextView robotLabel, String accountId) {
        SessionListBean bean = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(accountId);
        if (bean != null && bean.isRobot()) {
            robotLabel.setVisibility(View.VISIBLE);
        } else {
            robotLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the creator name and avatar first, so a reused row does not show the previous user
     * while the lookup runs. On a null user the callback only logs, and the row stays blank.
     */
    private void setSessionPointName(MsgViewHolderBase holderBase, TextView name, PointChanged pointChanged, RoundedImageView avatar) {
        name.setText("");
        holderBase.loadBuddyAvatar("", avatar);
        DefaultUserInfoProvider userInfoProvider = (DefaultUserInfoProvider) NimUIKit.getUserInfoProvider();
        userInfoProvider.getUserInfo(pointChanged.getCreateImCode(), new SimpleCallback<SessionListBean>() {
            @Override
            public void onResult(boolean success, SessionListBean user, int code) {
                if (user == null) {
                    Blog.e(TAG, "setSessionPointName null pointChanged:" + pointChanged);
                    return;
                }
                holderBase.loadBuddyAvatar(user.getAccount(), avatar);
                // The creator's name is put into the message_team_point_name format string.
                name.setText(String.format(NimUIKit.getContext().getResources().getString(R.string.message_team_point_name), user.getName()));
            }
        });
    }

    /**
     * Same blank-then-fill pattern for the sender line, looked up by the point's message-from
     * account and put into the message_team_point_from format string.
     */
    private void setSessionSendName(TextView name, PointChanged pointChanged) {
        name.setText("");
        DefaultUserInfoProvider userInfoProvider = (DefaultUserInfoProvider) NimUIKit.getUserInfoProvider();
        userInfoProvider.getUserInfo(pointChanged.getMessageFrom(), new SimpleCallback<SessionListBean>() {
            @Override
            public void onResult(boolean success, SessionListBean user, int code) {
                if (user == null) {
                    Blog.e(TAG, "setSessionSendName null pointChanged:" + pointChanged);
                    return;
                }
                name.setText(String.format(NimUIKit.getContext().getResources().getString(R.string.message_team_point_from), user.getName()));
            }
        });
    }

    /**
     * Bind entry point called by the adapter. The delegate must be stored before findViews and
     * initViews run, because initContent and the click handler read it.
     */
    void setViews(IMMessage msg, PointChanged pointChanged, Activity mContext, MsgViewHolderBase holderBase, int position, String sessionId) {
        this.mContentViewHolder = holderBase;
        findViews();
        initViews(msg, pointChanged, mContext, position, sessionId);
    }
}
