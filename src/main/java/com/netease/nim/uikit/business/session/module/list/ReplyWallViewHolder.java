/*
 * Binds one message into a reply-wall list row. setViews stores the message, context, position and
 * a per-type MsgViewHolderBase, then runs four steps in order: findViews, initViews,
 * setQuickComment and handleSearchResult. findViews must come first, because it inflates a fresh
 * inner layout and looks up the views the later steps use. Message content is drawn in one of two
 * ways: the content holder inflates and binds its own layout into the content container, or the
 * row falls back to a plain text view. The adapter is shared by the rows and supplies the event
 * listener and the message to highlight from a search.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.utils.TouchDelegateUtil;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.utils.TimeUtil;
import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.ixtavan.ei.message.utils.TextViewUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.viewholder.MsgViewHolderFile;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLink;
import com.netease.nim.demo.session.viewholder.MsgViewHolderPicturesWithText;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.WatchMultiRetweetActivity;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAudio;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMultiRetweet;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.ClickUtilKt;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ReplyWallViewHolder extends BaseViewHolder {
    private Context context;
    private MsgViewHolderBase mContentViewHolder;
    /**
     * 当前位置
     */
    private int mPosition;
    private IMMessage message;
    /**
     * Shared with the other rows; it gives the more-button callback and holds the search-result
     * message, which handleSearchResult clears once its highlight has played.
     */
    private final ReplyWallMsgAdapter replyWallMsgAdapter;
    /**
     * 头像
     */
    private RoundedImageView mAvatarHIV;
    /**
     * 侍教名
     */
    private TextView mSessionNameTV;
    /**
     * 消息显示布局
     */
    private FrameLayout mContentContainer;
    /**
     * 快捷评论布局
     */
    private FlexboxLayout flexBoxLayout;
    private LinearLayout contentContainerWithReplyTip;
    /**
     * 消息发送时间
     */
    private TextView mTimeTV;
    /**
     * 消息内容
     */
    private TextView mDetailsTV;
    /**
     * 消息图片小iv
     */
    private ImageView mDetailsIV;
    /**
     * 更多操作
     */
    private View moreView;
    /**
     * AI
     */
    private TextView robotLabel;
    /**
     * Rebuilt on every bind so it always wraps the content holder passed to the latest setViews
     * call.
     */
    private QuickCommentHelper viewHolderHelper;

    public ReplyWallViewHolder(View itemView, ReplyWallMsgAdapter replyWallMsgAdapter) {
        super(itemView);
        this.replyWallMsgAdapter = replyWallMsgAdapter;
    }

    /**
     * The holder's context, view, message and position are set before any view work, because its
     * methods (onItemClick, loadBuddyAvatar, quick-comment handling) read these fields. The call
     * order that follows matters: initViews and setQuickComment dereference the view fields that
     * findViews assigns.
     */
    public void setViews(IMMessage data, Context context, MsgViewHolderBase mContentViewHolder, int position) {
        this.message = data;
        this.context = context;
        this.mContentViewHolder = mContentViewHolder;
        this.mPosition = position;
        viewHolderHelper = new QuickCommentHelper(mContentViewHolder);
        this.mContentViewHolder.setMessage(data);
        mContentViewHolder.context = context;
        mContentViewHolder.view = itemView;
        mContentViewHolder.message = data;
        mContentViewHolder.position = position;
        findViews();
        initViews(data);
        setQuickComment();
        handleSearchResult();
    }

    private void findViews() {
        // The container's children are removed and one of two layouts is inflated on every bind.
        // Views cached from an earlier bind are stale afterwards, so every field below is looked
        // up again. Thread messages other than tips get the thread layout, and all others get the
        // plain one.
        ViewGroup rlContainer = itemView.findViewById(R.id.rl_container);
        rlContainer.removeAllViews();
        if (message.isThread() && MsgTypeEnum.tip != message.getMsgType()) {
            rlContainer.addView(LayoutInflater.from(context).inflate(R.layout.message_replywall_item_thread, null));
        } else {
            rlContainer.addView(LayoutInflater.from(context).inflate(R.layout.message_replywall_item_not_thread, null));
        }
        // Lookups go through itemView, so they find views in the freshly inflated inner layout as
        // well as any outside rl_container.
        mAvatarHIV = itemView.findViewById(R.id.message_item_portrait_left);
        mSessionNameTV = itemView.findViewById(R.id.tv_session_name);
        mContentContainer = itemView.findViewById(R.id.fl_content_container);
        flexBoxLayout = itemView.findViewById(R.id.message_item_quick_comment_flexboxlayout);
        contentContainerWithReplyTip = itemView.findViewById(R.id.message_item_container_with_reply_tip);
        mTimeTV = itemView.findViewById(R.id.tv_time);
        mDetailsTV = itemView.findViewById(R.id.tv_details);
        mDetailsIV = itemView.findViewById(R.id.img_details);
        moreView = itemView.findViewById(R.id.more_view);
        robotLabel = itemView.findViewById(R.id.tv_label_robot);
        // Enlarges the more button's touch area by 16dp, converted to pixels, so the small icon is
        // easier to hit.
        TouchDelegateUtil.setTouchDelegate(moreView, CommonUtilKt.dp2px(16));

        // The more button fires the adapter's long-click callback. The lambda reads the message
        // field when clicked, so it gets the message from the latest bind.
        moreView.setOnClickListener(v -> replyWallMsgAdapter.getEventListener().onViewHolderLongClick(v, itemView, message));
        // A content tap goes to the content holder only when a holder exists, it does not claim
        // the click itself, and the tap is not a rapid repeat.
        mContentContainer.setOnClickListener(v -> {
            if (mContentViewHolder == null) {
                return;
            }

            if (mContentViewHolder.isInterceptClickEvent()) {
                return;
            }

            if (ClickUtilKt.isNotFastClick(v)) {
                mContentViewHolder.onItemClick();
            }
        });
    }


    /**
     * Flashes an overlay on the row whose UUID equals the adapter's search-result message. Every
     * other row hides the anchor view, so a recycled row never keeps an old highlight.
     */
    private void handleSearchResult() {
        View alphaView = itemView.findViewById(R.id.search_anchor_view);
        if (alphaView != null) {
            if (replyWallMsgAdapter.getSearchResultMessage() != null && TextUtils.equals(message.getUuid(), replyWallMsgAdapter.getSearchResultMessage().getUuid())) {
                // Posting delays the work until after layout, so the parent's measured width and
                // height used for the overlay are already set.
                itemView.post(() -> {
                    // Fades from full opacity to 0.1 over 3000 ms.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
                    alphaAnimation.setDuration(3000);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            alphaView.setVisibility(View.VISIBLE);

                            ViewGroup.LayoutParams layoutParams = alphaView.getLayoutParams();
                            ViewGroup parent = (ViewGroup) alphaView.getParent();
                            // Sizes the overlay to cover the whole parent before it becomes
                            // visible.
                            layoutParams.width = parent.getMeasuredWidth();
                            layoutParams.height = parent.getMeasuredHeight();
                            alphaView.setLayoutParams(layoutParams);
                            alphaView.setBackgroundColor(context.getResources().getColor(R.color.color_FFF4EB));
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            alphaView.clearAnimation();
                            alphaView.setVisibility(View.GONE);
                            // Clearing the search result on the shared adapter means a later
                            // rebind of this row will not replay the flash.
                            replyWallMsgAdapter.setSearchResultMessage(null);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    alphaView.startAnimation(alphaAnimation);
                });
            } else {
                alphaView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 初始化消息内容
     */
    private void initContent(IMMessage data, Context context) {
        // Text, tip and deleted messages, and the case with no content holder, all skip the holder
        // and use the simple text view.
        if (mContentViewHolder == null || data.getMsgType() == MsgTypeEnum.text || data.getMsgType() == MsgTypeEnum.tip || data.isDeleted()) {
            initContentInSimple(data, context);
            return;
        }

        // When the open count of the multi-retweet viewer equals its maximum, the forward is shown
        // as plain text built from its session name. For example, a session named Team would show
        // as [Team]. Only exact equality triggers this.
        if (mContentViewHolder instanceof MsgViewHolderMultiRetweet && WatchMultiRetweetActivity.getOpenCount() == WatchMultiRetweetActivity.OPEN_MAX_COUNT) {
            // 消息展开已经达到上限，展开新的合并转发时，合并转发更新为简单样式
            String content = String.format("[%s]", ((MultiRetweetAttachment) data.getAttachment()).getSessionName());
            IMMessage msg = MessageBuilder.createTextMessage(data.getSessionId(), data.getSessionType(), content);
            initContentInSimple(msg, context);
            return;
        }

        // Hides the simple-mode views, which may still be visible from a previous simple bind of
        // this row.
        mDetailsTV.setVisibility(View.GONE);
        mDetailsIV.setVisibility(View.GONE);
        mContentContainer.setVisibility(View.VISIBLE);

        // The holder's layout is inflated straight into the container (attached to it) before
        // initParameter, inflateContentView and bindContentView. The holder finds its child views
        // there, so the inflate must come first. Any exception is printed, and the row keeps
        // whatever was built up to that point.
        try {
            int resId = mContentViewHolder.getContentResId();
            mContentContainer.removeAllViews();

            LayoutInflater.from(context).inflate(resId, mContentContainer, true);
            // The holder receives the adapter's current layout position rather than the position
            // passed to setViews.
            mContentViewHolder.initParameter(itemView, context, data, getLayoutPosition());
            mContentViewHolder.inflateContentView();
            mContentViewHolder.bindContentView();

            // The container is reused across message types, so most branches set its background
            // explicitly rather than trusting the previous state.
            if (mContentViewHolder instanceof MsgViewHolderFile) {
                mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
            } else if (mContentViewHolder instanceof MsgViewHolderPicturesWithText) {
                mContentContainer.setBackgroundResource(0);
                contentContainerWithReplyTip.setBackgroundResource(NimUIKitImpl.getOptions().picturesLeftMessageBackground);

                // For these two types the bubble background moves to the outer container. Quick
                // comments get 9dp side margins and a 12dp bottom margin so they sit inside that
                // bubble.
                LinearLayout.LayoutParams quickCommentLayoutParams = (LinearLayout.LayoutParams) flexBoxLayout.getLayoutParams();
                quickCommentLayoutParams.setMargins(ScreenUtil.dip2px(9), 0, ScreenUtil.dip2px(9), ScreenUtil.dip2px(12));
            } else if (mContentViewHolder instanceof MsgViewHolderMultiRetweet) {
                mContentContainer.setBackgroundResource(0);
                contentContainerWithReplyTip.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftBackground);

                LinearLayout.LayoutParams quickCommentLayoutParams = (LinearLayout.LayoutParams) flexBoxLayout.getLayoutParams();
                quickCommentLayoutParams.setMargins(ScreenUtil.dip2px(9), 0, ScreenUtil.dip2px(9), ScreenUtil.dip2px(12));
            } else if (mContentViewHolder instanceof MsgViewHolderLink) {
                //自定义消息附件，消息样式一样，消息背景一样
                mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
            } else if (mContentViewHolder instanceof MsgViewHolderAudio) {
                //防止滑动加载后未读状态显示不正常
                View audioUnReadView = mContentContainer.findViewById(R.id.message_item_audio_unread_layout);
                // Forces the audio unread marker hidden after every bind of an audio message.
                audioUnReadView.setVisibility(View.GONE);
            } else {
                mContentContainer.setBackgroundResource(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Renders the message as a single text view after emptying and hiding the rich content
     * container.
     */
    private void initContentInSimple(IMMessage data, Context context) {
        mContentContainer.removeAllViews();
        mContentContainer.setVisibility(View.GONE);
        MsgTypeEnum msgType = data.getMsgType();
        // Revoked or deleted content shows the fixed revoke string, and the more button is hidden,
        // so no actions are offered for it.
        if (MsgTypeEnum.tip.equals(msgType) || data.isDeleted()) {
            String tip = context.getString(R.string.this_message_has_been_revoke);
            mDetailsTV.setVisibility(View.VISIBLE);
            mDetailsIV.setVisibility(View.GONE);
            MoonUtil.identifyFaceExpression(context, mDetailsTV, tip, ImageSpan.ALIGN_BOTTOM);
            moreView.setVisibility(View.GONE);
        } else if (MsgTypeEnum.text.equals(msgType)) {
            String content = MessageHelper.getContent(data);
            mDetailsTV.setVisibility(View.VISIBLE);
            mDetailsIV.setVisibility(View.GONE);
            // Emails and phone numbers become tappable. The text is then coloured for @-mentions
            // and emoji are swapped for images before it is set.
            mDetailsTV.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            SpannableStringBuilder spannableStringBuilder = MessageHelper.getContentWithAitColor(content, message);
            MoonUtil.identifyFaceExpression(context, mDetailsTV, spannableStringBuilder, ImageSpan.ALIGN_BOTTOM);
            TextViewUtils.setLinkClick(mDetailsTV, TextViewUtils.isSystemNumberText(data));
        }
    }

    /**
     * User info is cast to SessionListBean. When it is null, the avatar, name and robot label stay
     * as the fresh layout inflated them.
     */
    private void initViews(IMMessage MessageListData) {
        SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(MessageListData.getFromAccount());
        if (userInfo != null) {
            mContentViewHolder.loadBuddyAvatar(MessageListData, mAvatarHIV);
            // The name comes from team-member display rules for the session, not from the fetched
            // user info.
            String nameForActivity = TeamHelper.getTeamMemberDisplayName(MessageListData.getSessionId(), MessageListData.getFromAccount());
            mSessionNameTV.setText(nameForActivity);
            if (userInfo.isRobot()) {
                robotLabel.setVisibility(View.VISIBLE);
            } else {
                robotLabel.setVisibility(View.GONE);
            }
        }

        String time = TimeUtil.getTimeShowString(message.getTime(), false);
        mTimeTV.setText(time);


        // The local extension is set before initContent, so content rendering sees it.
        MessageHelper.setOnlyShowThisPicLocalExtension(MessageListData);
        initContent(MessageListData, context);

        // A team read receipt is sent every time the row binds, so rebinds of the same message
        // send it again.
        NIMSDK.getTeamService().sendTeamMessageReceipt(message);

    }

    private void setQuickComment() {
        // Clears and hides the quick-comment area first. The helper then adds chips for this
        // message and decides whether to show them.
        flexBoxLayout.removeAllViews();
        flexBoxLayout.setVisibility(View.GONE);
        viewHolderHelper.setquickComment(context, message, flexBoxLayout);
    }

    /**
     * The label is shown only when the account's user info exists and is marked as a robot; when
     * the info is missing, it is hidden.
     */
    private void setRobotLabel(TextView textView, String account) {
        SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (userInfo != null && userInfo.isRobot()) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

}
