/*
 * Renders one row of the collected-message list: sender avatar and name, collect time, a "from
 * session" label, and the message body. setViews is the entry point called by CollectionAdapter.
 * It points the supplied content holder at this row, then findViews rebuilds the row layout and
 * wires its clicks, then initViews fills it. initContent decides whether the body is drawn as
 * plain text or delegated to the content holder. The overflow button opens a popup menu
 * (doClick/getGridViewList) whose choices post a cancel event, open the forward picker, or copy
 * the message.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.data.vo.CollectionIMMessageOtherInfo;
import com.ixtavan.ei.common.utils.ParseUtil;
import com.ixtavan.ei.common.utils.TouchDelegateUtil;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.TimeUtil;
import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.ei.message.CollectionActivity;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionAllTypeEnum;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.ixtavan.ei.message.utils.TextViewUtils;
import com.ixtavan.ei.message.widget.viewpager.popwindow.GridViewItem;
import com.ixtavan.ei.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.viewholder.MsgViewHolderFile;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLink;
import com.netease.nim.demo.session.viewholder.MsgViewHolderMarkdown;
import com.netease.nim.demo.session.viewholder.MsgViewHolderPicturesWithText;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.session.activity.WatchMultiRetweetActivity;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAudio;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMultiRetweet;
import com.netease.nim.uikit.common.ClickUtilKt;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CollectionViewHolder extends BaseViewHolder {

    private static final String TAG = "CollectionViewHolder";

    private IMMessage message;
    private TextView messageFromSession;
    private TextView robotLabel; // mark robot

    private RoundedImageView mAvatarHIV;
    private TextView mSessionNameTV;
    private TextView mTimeTV;

    private TextView mDetailsTV;
    private ImageView mDetailsIV;
    private View moreView;
    private FrameLayout mContentContainer;
    /**
     * Supplied on every bind by the adapter; its context, view, message and position fields are
     * overwritten here so it acts for this row.
     */
    private MsgViewHolderBase mContentViewHolder;

    private LinearLayout contentContainerWithReplyTip;

    private final CollectionAdapter replyWallMsgAdapter;

    /**
     * Position captured at bind time and copied into the content holder; click handlers capture
     * their own copy.
     */
    private int mPosition;

    private Context context;

    public CollectionViewHolder(View itemView, CollectionAdapter replyWallMsgAdapter) {
        super(itemView);
        this.replyWallMsgAdapter = replyWallMsgAdapter;
    }

    /**
     * Anchors a modal, arrowless popup on the tapped view, built from getGridViewList. The handler
     * tells choices apart by comparing the tapped label with the same string resources used to
     * build the list, so both must stay in step. Every choice hides the popup afterwards.
     */
    private void doClick(
            View view,
            IMMessage message,
            String infoId,
            int position) {
        List<GridViewItem> list = getGridViewList(message);

        final PopupWindowHelper helper = new PopupWindowHelper(view.getContext());
        helper.setAnchorView(view);
        helper.setIMMessage(message);
        helper.setModal(true);
        helper.setItemData(list);
        helper.setShowArrow(false);
        helper.setItemClickListener((parent, view1, i, id) -> {
            VdsAgent.lambdaOnItemClick(parent, view1, i, id);
            String name = list.get(i).name;
            if (NimUIKit.getContext().getString(R.string.message_collection_cancel).equals(name)) {
                //取消收藏
                EventBus.getDefault().post(new CollectionActivity.CancelCollectionEvent(infoId, position));
            } else if (NimUIKit.getContext().getString(R.string.message_forwarding).equals(name)) {
                //转发
                ArrayList<IMMessage> imMessages = new ArrayList<>();
                imMessages.add(message);
                // Opens the conversation picker with a one-message list as a single (not merged)
                // forward.
                ARouter.getInstance()
                        .build("/contact/select/conversation")
                        .withSerializable("selectMessageList", imMessages)
                        .withBoolean("isMergeForward", false)
                        .withBoolean("isSingleForward", true)
                        .withInt("request_type", 2)
                        .navigation(view.getContext());
            } else if (NimUIKit.getContext().getString(R.string.message_copy).equals(name)) {
                //拷贝
                MessageHelper.onCopyMessageItem(message);
            }

            helper.hide();
        });

        helper.showMessageEventPopupWindow(false);
    }

    /**
     * Clears rl_container and inflates a fresh non-thread layout into it on every bind. It then
     * looks up the row's views again, so all later fields refer to the new views. The listeners
     * below capture this bind's message, info and position.
     */
    private void findViews(IMMessage message, CollectionIMMessageOtherInfo data, int position) {

        ViewGroup rl_container = itemView.findViewById(R.id.rl_container);
        rl_container.removeAllViews();

        View v = LayoutInflater.from(context).inflate(R.layout.message_replywall_item_not_thread, null);
        rl_container.addView(v);

        mAvatarHIV = itemView.findViewById(R.id.message_item_portrait_left);
        mSessionNameTV = itemView.findViewById(R.id.tv_session_name);
        mContentContainer = itemView.findViewById(R.id.fl_content_container);
        contentContainerWithReplyTip = itemView.findViewById(R.id.message_item_container_with_reply_tip);
        mTimeTV = itemView.findViewById(R.id.tv_time);
        mDetailsTV = itemView.findViewById(R.id.tv_details);
        mDetailsIV = itemView.findViewById(R.id.img_details);
        moreView = itemView.findViewById(R.id.more_view);
        messageFromSession = itemView.findViewById(R.id.messageFromSession);
        robotLabel = itemView.findViewById(R.id.tv_label_robot);
        // Enlarges the overflow button's touch area by 16dp.
        TouchDelegateUtil.setTouchDelegate(moreView, CommonUtilKt.dp2px(16));
        moreView.setOnClickListener(v2 -> {
            VdsAgent.lambdaOnClick(v2);
            // Without info there is no id to cancel by, so the menu is not shown and only an error
            // is logged.
            if (data != null) {
                doClick(v2, message, data.id, position);
            } else {
                Blog.e(TAG, "otherInfo == null");
            }
        });
        mContentContainer.setOnClickListener(v3 -> {
            VdsAgent.lambdaOnClick(v3);
            if (mContentViewHolder == null) {
                return;
            }
            // Lets the content holder claim taps itself, for example for its own inner views.
            if (mContentViewHolder.isInterceptClickEvent()) { //过滤点击事件
                return;
            }
            // Repeated rapid taps are ignored; only a tap that passes the fast-click check opens
            // the item.
            if (ClickUtilKt.isNotFastClick(v3)) {
                // The content holder is shared, so it is pointed back at this row before use.
                mContentViewHolder.setMessage(message);
                mContentViewHolder.context = context;
                mContentViewHolder.view = itemView;
                mContentViewHolder.position = position;
                mContentViewHolder.onItemClick();
            }
        });
    }

    /**
     * Cancel is always the first entry; copy and forward are added only when MessageHelper allows
     * them for this message type. For example, a message that supports copy but not forward yields
     * [cancel, copy].
     */
    @SuppressLint("ResourceType")
    private List<GridViewItem> getGridViewList(IMMessage selectedItem) {
        List<GridViewItem> list = new ArrayList<>();

        list.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_collection_cancel), R.drawable.message_icon_popup_window_cancel_default));

        Blog.d("getGridViewList", "selectedItem:" + selectedItem.getMsgType());

        if (MessageHelper.isSupportCopy(selectedItem, selectedItem.getMsgType())) {
            list.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_copy), R.drawable.message_icon_popup_window_copy_default));
        }
        if (MessageHelper.isSupportForward(selectedItem, selectedItem.getMsgType())) {
            list.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_forwarding), R.drawable.message_icon_popup_window_forwarding_default));
        }

        return list;
    }

    /**
     * Chooses one of three paths. With no content holder, or for a text message, the body is drawn
     * as plain text in mDetailsTV. A multi-retweet at the maximum open depth is replaced by a text
     * message. Any other message is laid out by its content holder inside mContentContainer.
     */
    private void initContent(IMMessage message, Context context) {
        if (mContentViewHolder == null || message.getMsgType() == MsgTypeEnum.text) {
            // 不支持的消息类型/文本消息
            initContentInSimple(message, context);
        } else {
            // When the retweet viewer is already open OPEN_MAX_COUNT times, the card would open
            // yet another level, so only its session name is shown as text.
            if (mContentViewHolder instanceof MsgViewHolderMultiRetweet && WatchMultiRetweetActivity.getOpenCount() == WatchMultiRetweetActivity.OPEN_MAX_COUNT) {
                // 转发窗口层级已达上限，以文本显示会话名
                String msg = String.format("[%s]", ((MultiRetweetAttachment) message.getAttachment()).getSessionName());
                IMMessage msgMultiRetweet = MessageBuilder.createTextMessage(message.getSessionId(), message.getSessionType(), msg);
                initContentInSimple(msgMultiRetweet, context);
            }else {
                //支持的消息类型
                mDetailsTV.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mDetailsTV, View.GONE);
                mDetailsIV.setVisibility(View.GONE);
                mContentContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mContentContainer, View.VISIBLE);

                // The layout is attached to the container first. The holder is then given this
                // row's view, context, message and layout position, and only after that is it
                // asked to inflate and bind. Any exception is caught and printed, so a failing
                // content type leaves the row partly drawn instead of breaking the list.
                try {
                    int contentResId = mContentViewHolder.getContentResId();
                    mContentContainer.removeAllViews();
                    LayoutInflater.from(context).inflate(contentResId, mContentContainer, true);
                    mContentViewHolder.initParameter(itemView, context, message, getLayoutPosition());
                    mContentViewHolder.inflateContentView();
                    mContentViewHolder.bindContentView();


                    // Styling per content type: file and link rows get the file background;
                    // multi-retweet and markdown get the left-message background. Multi-retweet,
                    // link and markdown also get a 40dp right margin. Picture-with-text moves its
                    // background onto the outer container, and other types get no background.
                    if (mContentViewHolder instanceof MsgViewHolderFile) {
                        mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                    } else if (mContentViewHolder instanceof MsgViewHolderPicturesWithText) {
                        mContentContainer.setBackgroundResource(0);
                        contentContainerWithReplyTip.setBackgroundResource(NimUIKitImpl.getOptions().picturesLeftMessageBackground);
                    } else if (mContentViewHolder instanceof MsgViewHolderMultiRetweet) {
                        mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                        params.rightMargin = CommonUtilKt.dp2px(40);
                        mContentContainer.setLayoutParams(params);
                    } else if (mContentViewHolder instanceof MsgViewHolderLink) {
                        mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                        params.rightMargin = CommonUtilKt.dp2px(40);
                        mContentContainer.setLayoutParams(params);
                    } else if (mContentViewHolder instanceof MsgViewHolderAudio) {
                        // Audio rows hide the unread dot because a collected message has no unread
                        // state.
                        View unreadIndicator = mContentContainer.findViewById(R.id.message_item_audio_unread_indicator);
                        unreadIndicator.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(unreadIndicator, View.GONE);
                    } else if (mContentViewHolder instanceof MsgViewHolderMarkdown) {
                        mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                        params.rightMargin = CommonUtilKt.dp2px(40);
                        mContentContainer.setLayoutParams(params);
                    } else {
                        mContentContainer.setBackgroundResource(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Hides and empties the content container and resets auto-linking before looking at the type.
     * Only text is drawn, with email and phone numbers linked, emoji replaced and mentions
     * colored. Mention color and link handling are decided from the bound message (this.message)
     * even when the displayed message is the substituted multi-retweet text.
     */
    private void initContentInSimple(IMMessage message, Context context) {
        mContentContainer.removeAllViews();
        mContentContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mContentContainer, View.GONE);
        mDetailsTV.setAutoLinkMask(0);
        MsgTypeEnum type = message.getMsgType();
        if (MsgTypeEnum.text.equals(type)) {
            String text = MessageHelper.getContent(message);
            mDetailsTV.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mDetailsTV, View.VISIBLE);
            mDetailsIV.setVisibility(View.GONE);
            mDetailsTV.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            MoonUtil.identifyFaceExpression(context, mDetailsTV, MessageHelper.getContentWithAitColor(text, this.message), 0);
            TextViewUtils.setLinkClick(mDetailsTV, TextViewUtils.isSystemNumberText(this.message));
        }
    }

    private void initViews(IMMessage message, CollectionIMMessageOtherInfo data) {
        mSessionNameTV.setText("");
        // Name and avatar are cleared first, so a reused row does not show the previous sender
        // while the lookup below is pending.
        mContentViewHolder.loadBuddyAvatar("",mAvatarHIV);
        mSessionNameTV.setTextColor(ContextCompat.getColor(NimUIKit.getContext(), R.color.color_9899A8));
        setRobotLabel(robotLabel, message.getFromAccount());
        ((DefaultUserInfoProvider) NimUIKit.getUserInfoProvider()).getUserInfo(message.getFromAccount(), new SimpleCallback<SessionListBean>() {
            @Override
            public void onResult(boolean success, SessionListBean sessionListBean, int code) {
                // The row has been bound to another message since the lookup started.
                if (CollectionViewHolder.this.message != message) {
                    return;
                }
                if (sessionListBean == null) {
                    Blog.e(TAG, "sessionListBean == null");
                    return;
                }
                mSessionNameTV.setText(sessionListBean.getName());
                mContentViewHolder.loadBuddyAvatar(sessionListBean.getAccount(), mAvatarHIV);
            }
        });


        if (data != null) {
            // updateTime is a numeric string; it is parsed to a long and formatted for display.
            String time = TimeUtil.getTimeShowString(ParseUtil.strParseToLong(data.updateTime), false);
            mTimeTV.setText(time);

            String sessionText;
            // One-to-one chats whose userBirth matches the service or system type use the
            // service/system wording. Other one-to-one chats use the person wording, and every
            // other session type uses the team wording, each filled with sessionName.
            if (message.getSessionType() == SessionTypeEnum.P2P) {
                if (TextUtils.equals(data.userBirth, (SessionAllTypeEnum.SERVICE.getType())) ||
                        TextUtils.equals(data.userBirth, SessionAllTypeEnum.SYSTEM.getType())) {
                    //来自客服或者系统消息
                    sessionText = String.format(NimUIKit.getContext().getResources().getString(R.string.message_collection_from_service_system), data.sessionName);
                } else {
                    sessionText = String.format(NimUIKit.getContext().getResources().getString(R.string.message_collection_from_p2p), data.sessionName);
                }
            } else {
                //来自群
                sessionText = String.format(NimUIKit.getContext().getResources().getString(R.string.message_collection_from_team), data.sessionName);
            }
            messageFromSession.setText(sessionText);
            messageFromSession.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(messageFromSession, View.VISIBLE);
        } else {
            messageFromSession.setText("");
            messageFromSession.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(messageFromSession, View.GONE);
        }

        // Runs before initContent, so content binding sees the message after this helper has
        // handled it.
        MessageHelper.setOnlyShowThisPicLocalExtension(message);
        initContent(message, context);
    }

    /**
     * Uses the provider's synchronous lookup, which must return a SessionListBean. The label is
     * shown only when the user is known and marked as a robot; unknown users hide it.
     */
    private void setRobotLabel(TextView textView, String account) {
        SessionListBean sessionListBean = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (sessionListBean != null && sessionListBean.isRobot()) {
            textView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(textView, View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(textView, View.GONE);
        }
    }

    /**
     * Stores the row state before anything else, because findViews' listeners and initViews read
     * message and context. findViews must run before initViews, which writes into the views it
     * looks up.
     */
    public void setViews(
            IMMessage message,
            CollectionIMMessageOtherInfo otherInfo,
            Context context,
            MsgViewHolderBase mContentViewHolder,
            int position) {

        this.message = message;
        this.context = context;
        this.mContentViewHolder = mContentViewHolder;
        this.mPosition = position;

        mContentViewHolder.setMessage(message);

        // The content holder's public fields are set directly as well, so a later tap or bind in
        // the holder acts on this row.
        this.mContentViewHolder.context = this.context;
        this.mContentViewHolder.view = itemView;
        this.mContentViewHolder.message = message;
        this.mContentViewHolder.position = this.mPosition;

        findViews(message, otherInfo, position);
        initViews(message, otherInfo);
    }

}
