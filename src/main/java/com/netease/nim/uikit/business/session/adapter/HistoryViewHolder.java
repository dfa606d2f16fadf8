/*
 * Binds one message row of a merged-forward history or search-result list. The adapter calls
 * setViews, which stores the message, activity, per-type content holder and position in fields,
 * looks up the child views, then fills the sender header, date and time, content area, click
 * handlers and "more" button, and finally checks whether this row is the adapter's search hit. The
 * content area shows either a plain-text summary (initContentInSimple) or a layout inflated from
 * the per-type MsgViewHolderBase. The fields set in setViews are read by every later step, and the
 * adapter's search-result message is shared state that the highlight animation clears when it
 * ends.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.ei.common.utils.ResignationUtils;
import com.ixtavan.ei.common.utils.TouchDelegateUtil;
import com.ixtavan.ei.library.utils.CommonUtilKt;
import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.ixtavan.ei.message.utils.TextViewUtils;
import com.ixtavan.ei.message.widget.viewpager.popwindow.GridViewItem;
import com.ixtavan.ei.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.extension.ServiceNumAttachment;
import com.netease.nim.demo.session.extension.ServiceNumMessageBean;
import com.netease.nim.demo.session.viewholder.MsgViewHolderFile;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLink;
import com.netease.nim.demo.session.viewholder.MsgViewHolderOpenRedPacket;
import com.netease.nim.demo.session.viewholder.MsgViewHolderPicturesWithText;
import com.netease.nim.demo.session.viewholder.MsgViewHolderServiceNum;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity;
import com.netease.nim.uikit.business.session.activity.WatchMultiRetweetActivity;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.CollectionHelper;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.list.ForwardMessagePrompt;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAVCallP2P;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAVCallTeam;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAudio;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMultiRetweet;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.common.ClickUtilKt;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import com.alibaba.android.arouter.launcher.ARouter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 合并转发历史消息界面的消息 item
 */
public class HistoryViewHolder extends BaseViewHolder {

    /**
     * Hosts the layout inflated for the message type; it is emptied on every bind because rows are
     * recycled.
     */
    private FrameLayout mContentContainer;
    private RoundedImageView mAvatarHIV;
    private TextView mSessionNameTV;
    private TextView mDateTV;
    private TextView mRobotLabel;
    private TextView mSessionHrStatus;
    private ImageView mDetailsIV;
    private TextView mDetailsTV;
    private TextView mTimeTV;
    /**
     * Its measured size is copied onto the search highlight overlay when the animation starts.
     */
    private RelativeLayout ll_content_layout;
    private LinearLayout ll_date;
    /**
     * Set in setViews; getContentResId reads this field rather than a parameter, so setViews must
     * run before any content binding.
     */
    private IMMessage message;
    /**
     * Read later by the popup's collection action to choose the CollectionHelper overload.
     */
    private Activity context;
    private View moreView;
    private ViewGroup rl_container;
    private View separate_line;
    /**
     * Adapter position, used only to give the first row's date bar its own margins.
     */
    private int mPosition;

    /**
     * Per-type renderer supplied by the caller. Null means a text-only summary. Its concrete type
     * decides whether the row is collapsed, which layout is inflated and which background is
     * applied.
     */
    private MsgViewHolderBase mContentViewHolder;
    /**
     * The container's original layout params, captured once so they can be restored after the
     * picture-with-text branch replaces them on a recycled row.
     */
    private ViewGroup.LayoutParams mContentDefaultParams;
    /**
     * Shared with the adapter: it holds the message to highlight, and the highlight clears it when
     * it finishes.
     */
    private final MultiRetweetAdapter multiRetweetAdapter;

    HistoryViewHolder(View itemView, MultiRetweetAdapter multiRetweetAdapter) {
        super(itemView);
        this.multiRetweetAdapter = multiRetweetAdapter;
    }

    /**
     * Entry point for each bind. The order is fixed: fields are stored first, then views are
     * found, then filled, then the highlight is checked.
     */
    void setViews(IMMessage message, Activity context, boolean isShowTime, MsgViewHolderBase contentViewHolder, int pos) {
        this.message = message;
        this.context = context;
        this.mContentViewHolder = contentViewHolder;
        this.mPosition = pos;

        // Views are re-queried on every bind; initViews and the content methods dereference these
        // fields, so this call must come first.
        findViews();
        // Also runs initContent, so the content area is bound before the highlight check.
        initViews(message, context, isShowTime);

        // 查找聊天记录界面新增设置动画效果（含合并转发和服务号文章合并转发）
        handleSearchResult();
    }

    /**
     * 查找聊天记录界面新增设置动画效果
     */
    private void handleSearchResult() {

        // An overlay view inside the row that carries the highlight colour.
        final View anchorView = itemView.findViewById(R.id.search_anchor_view);
        // Rows are matched by uuid against the adapter's search-result message. A non-matching row
        // hides the overlay so a recycled view does not keep an old highlight.
        if (multiRetweetAdapter.getSearchResultMessage() != null
                && TextUtils.equals(message.getUuid(), multiRetweetAdapter.getSearchResultMessage().getUuid())) {
            // Posting defers the animation until after layout, so ll_content_layout has real
            // measured sizes when onAnimationStart reads them.
            itemView.post(() -> playAlphaAnimation(anchorView));
        } else {
            anchorView.setVisibility(View.GONE);
            // Every setVisibility in this class is followed by the matching
            // VdsAgent.onSetViewVisibility call with the same value; keep the pairs together when
            // editing.
            VdsAgent.onSetViewVisibility(anchorView, View.GONE);
        }
    }

    /**
     * 执行透明度动画
     */
    private void playAlphaAnimation(final View anchorView) {
        //创建透明度动画
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.1f);
        // Fades from full opacity to 0.1 alpha over 3000 ms, i.e. three seconds.
        anim.setDuration(3000);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The overlay becomes visible only once the fade begins.
                anchorView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(anchorView, View.VISIBLE);
                //动画执行前,获取相对布局的宽高并与定位视图绑定
                ViewGroup.LayoutParams params = anchorView.getLayoutParams();
                // The overlay is stretched to the content layout's measured size; a 1080 × 240 px
                // content area gives a 1080 × 240 px overlay.
                params.width = ll_content_layout.getMeasuredWidth();
                params.height = ll_content_layout.getMeasuredHeight();
                anchorView.setLayoutParams(params);
                anchorView.setBackgroundColor(context.getResources().getColor(R.color.color_FFF4EB));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                anchorView.clearAnimation();
                // After the fade the overlay is hidden again and the adapter's search target is
                // cleared, so rebinding this row later does not replay the highlight.
                anchorView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(anchorView, View.GONE);
                multiRetweetAdapter.setSearchResultMessage(null);
            }
        });
        anchorView.startAnimation(anim);
    }

    /**
     * 红包、音视频通话消息不展示，此时返回 true
     */
    private boolean filterNotCareMsg() {
        // Red-packet and audio/video call holders collapse the whole row to 0 × 0. Every other
        // type restores MATCH_PARENT × WRAP_CONTENT, which is needed because a recycled row may
        // have been collapsed before.
        ViewGroup.LayoutParams layoutParams = rl_container.getLayoutParams();
        if (mContentViewHolder instanceof MsgViewHolderOpenRedPacket ||
                mContentViewHolder instanceof MsgViewHolderAVCallTeam ||
                mContentViewHolder instanceof MsgViewHolderAVCallP2P) {
            layoutParams.height = 0;
            layoutParams.width = 0;
            rl_container.setLayoutParams(layoutParams);
            // True tells initContent to skip all content binding for the collapsed row.
            return true;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rl_container.setLayoutParams(layoutParams);
            return false;
        }
    }

    /**
     * Looks up every child view this class uses; the casts assume the row layout's view types.
     */
    private void findViews() {
        rl_container = (ViewGroup) itemView.findViewById(R.id.rl_container);
        mAvatarHIV = (RoundedImageView) itemView.findViewById(R.id.message_item_portrait_left);
        mSessionNameTV = (TextView) itemView.findViewById(R.id.tv_session_name);
        mRobotLabel = (TextView) itemView.findViewById(R.id.tv_label_robot);
        mSessionHrStatus = (TextView) itemView.findViewById(R.id.tv_session_hr_status);
        moreView = itemView.findViewById(R.id.more_view);
        mDetailsTV = (TextView) itemView.findViewById(R.id.tv_details);
        mDetailsIV = (ImageView) itemView.findViewById(R.id.img_details);
        mTimeTV = (TextView) itemView.findViewById(R.id.tv_time);
        ll_date = (LinearLayout) itemView.findViewById(R.id.ll_date);
        ll_content_layout = (RelativeLayout) itemView.findViewById(R.id.ll_content_layout);
        mDateTV = (TextView) itemView.findViewById(R.id.tv_date);
        separate_line = itemView.findViewById(R.id.separate_line);
        mContentContainer = (FrameLayout) itemView.findViewById(R.id.fl_content_container);
    }

    /**
     * 内容区域通用处理，包括具体消息界面和背景的处理。
     */
    private void initContent(IMMessage data, Activity activity) {
        // True here means filterNotCareMsg collapsed the row, so nothing below is bound.
        boolean isImageOrFileMsgItem = filterNotCareMsg();
        if (isImageOrFileMsgItem) {
            return;
        }
        // With no holder, or a plain text holder, only a text summary is shown and no per-type
        // layout is inflated.
        if (mContentViewHolder == null || mContentViewHolder instanceof MsgViewHolderText) {
            //在聊天记录消息界面，有些消息只展示文本信息不展示实际内容
            initContentInSimple(data, activity);
        } else {
            // Once the open count equals WatchMultiRetweetActivity.OPEN_MAX_COUNT, a nested
            // merged-forward message is not expanded. Its attachment is cast to
            // MultiRetweetAttachment and its session name is shown in brackets instead, e.g. "Team
            // A" becomes "[Team A]".
            if (mContentViewHolder instanceof MsgViewHolderMultiRetweet &&
                    WatchMultiRetweetActivity.getOpenCount() == WatchMultiRetweetActivity.OPEN_MAX_COUNT) {
                //打开层数已达上限时，不再解析合并转发消息，只以文本形式展示会话名称
                MultiRetweetAttachment multiRetweetAttachment = (MultiRetweetAttachment) data.getAttachment();
                String sessionName = String.format("[%s]", multiRetweetAttachment.getSessionName());
                // A local text message with the same session id and type is built only for
                // display; initContentInSimple then takes its text branch.
                IMMessage textMessage = MessageBuilder.createTextMessage(data.getSessionId(), data.getSessionType(), sessionName);
                initContentInSimple(textMessage, activity);
            } else {
                // In the rich-content path the text summary is hidden and the container is shown.
                mDetailsTV.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mDetailsTV, View.GONE);
                mDetailsIV.setVisibility(View.GONE);
                mContentContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mContentContainer, View.VISIBLE);

                try {
                    // The layout id is resolved before the container is cleared, so it can depend
                    // on the service-number attachment.
                    int resId = getContentResId(); //具体消息界面
                    mContentContainer.removeAllViews();
                    // Only the first params ever seen are cached; later binds reset the container
                    // to them before any type-specific override.
                    if (mContentDefaultParams == null) {
                        mContentDefaultParams = mContentContainer.getLayoutParams();
                    }
                    mContentContainer.setLayoutParams(mContentDefaultParams);
                    // attachToRoot true adds the inflated layout directly into mContentContainer,
                    // where the holder then looks up its own views.
                    LayoutInflater.from(activity).inflate(resId, mContentContainer, true);

                    // The holder is given the row view, activity, message and layout position,
                    // then inflates and binds its content, in that order.
                    mContentViewHolder.initParameter(this.itemView, activity, data, getLayoutPosition());
                    mContentViewHolder.inflateContentView();
                    mContentViewHolder.bindContentView();
                    // 按消息类型设置内容区域的背景和位置
                    if (mContentViewHolder instanceof MsgViewHolderFile) {
                        mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                    } else if (mContentViewHolder instanceof MsgViewHolderPicturesWithText) {
                        // Picture-with-text content gets its own params: placed below the session
                        // name with a 12 dp top margin and a 15 dp right margin. The next bind
                        // puts the cached defaults back.
                        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, CommonUtilKt.dp2px(12), CommonUtilKt.dp2px(15), 0);
                        params.addRule(RelativeLayout.BELOW, R.id.tv_session_name);
                        mContentContainer.setLayoutParams(params);
                        mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().picturesLeftMessageBackground);
                    } else if (mContentViewHolder instanceof MsgViewHolderMultiRetweet) {
                        mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().picturesLeftMessageBackground);
                    } else if (mContentViewHolder instanceof MsgViewHolderLink) {
                        mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                    } else if (mContentViewHolder instanceof MsgViewHolderAudio) {
                        // The audio layout's unread indicator is hidden, since this row has no
                        // unread state.
                        View unreadIndicator = mContentContainer.findViewById(R.id.message_item_audio_unread_layout);
                        unreadIndicator.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(unreadIndicator, View.GONE);
                    } else {
                        // Resource id 0 removes any background left from an earlier bind.
                        mContentContainer.setBackgroundResource(0); //去除背景
                    }
                } catch (Exception e) {
                    // Exceptions during inflate or bind are printed and not rethrown, so initViews
                    // still goes on to set the click handlers and the more button.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 在聊天记录消息界面，有些消息只展示文本信息不展示实际内容
     *
     * @param data     ：消息
     * @param activity ：activity
     */
    private void initContentInSimple(IMMessage data, Activity activity) {
        // The summary path empties and hides the content container, so only the details text
        // remains.
        mContentContainer.removeAllViews();
        mContentContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mContentContainer, View.GONE);
        MsgTypeEnum msgType = data.getMsgType();

        // Text messages get emoji rendering and auto-linked emails and phone numbers; other types
        // show MessageHelper's content string as plain text.
        if (MsgTypeEnum.text.equals(msgType)) {
            mDetailsTV.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mDetailsTV, View.VISIBLE);
            mDetailsIV.setVisibility(View.GONE);
            // 设置显示文本或表情
            mDetailsTV.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            // MoonUtil converts emoji codes in the content into image spans aligned to the text
            // bottom.
            MoonUtil.identifyFaceExpression(DemoCache.getContext(), mDetailsTV, MessageHelper.getContent(data), ImageSpan.ALIGN_BOTTOM);
            TextViewUtils.setLinkClick(mDetailsTV, TextViewUtils.isSystemNumberText(data));
        } else {
            mDetailsTV.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mDetailsTV, View.VISIBLE);
            mDetailsIV.setVisibility(View.GONE);
            // No auto-link mask or emoji parsing is applied on this branch.
            mDetailsTV.setText(MessageHelper.getContent(data));
        }
    }

    /**
     * 获取不同消息的界面
     */
    private int getContentResId() {
        // Picks the layout resource to inflate for the current message.
        int contentResId;
        // Any attachment other than a service-number one uses the holder's own layout.
        if (!(message.getAttachment() instanceof ServiceNumAttachment)) {
            contentResId = mContentViewHolder.getContentResId();
        } else {
            ServiceNumAttachment serviceNumAttachment = (ServiceNumAttachment) message.getAttachment();
            ServiceNumMessageBean serviceNumMessageBean = serviceNumAttachment.getServiceNumMessageBean();
            // A missing bean yields 0. Inflating id 0 in initContent throws, and its catch absorbs
            // the error, leaving the container empty.
            if (serviceNumMessageBean != null) {
                ArrayList<ServiceNumMessageBean.PicturesMessageBean> entryList = serviceNumMessageBean.getEntryList();
                // A null or empty article list falls back to the holder's default layout.
                if (entryList == null || entryList.isEmpty()) {
                    contentResId = mContentViewHolder.getContentResId();
                } else {
                    ((MsgViewHolderServiceNum) mContentViewHolder).needReflateLayout(false);
                    //单条与多条服务号文章使用不同的布局
                    int useBuddyBg = entryList.size() == 1 ? 1 : 0;
                    // One article uses the single-article layout; two or more use the
                    // multi-article layout. For example, three entries give useBuddyBg 0 and
                    // getServiceNumLayoutsId. Both casts assume the holder is a
                    // MsgViewHolderServiceNum whenever the attachment is a service-number one.
                    if (useBuddyBg != 0) {
                        contentResId = ((MsgViewHolderServiceNum) mContentViewHolder).getServiceNumLayoutId();
                    } else {
                        contentResId = ((MsgViewHolderServiceNum) mContentViewHolder).getServiceNumLayoutsId();
                    }
                }
            } else {
                contentResId = 0;
            }
        }
        return contentResId;
    }

    /**
     * 用户名和头像等界面基础元素
     */
    private void initViews(IMMessage message, Activity activity, boolean isShowTime) {
        // Sender account, used to look up the profile for the header.
        String account = message.getFromAccount();
        // Without user info the avatar, name, robot label and resignation status are cleared.
        // A non-null result is cast to SessionListBean.
        Object dataObj = NimUIKit.getUserInfoProvider().getUserInfo(account);
        // Stays null when the provider has no info for the account, which selects the clearing
        // branch below.
        SessionListBean sessionListBean = null;
        if (dataObj != null) {
            sessionListBean = (SessionListBean) dataObj;
        }
        if (sessionListBean != null) {
            // The avatar is loaded through the content holder, so a null holder loads no avatar
            // here.
            if (mContentViewHolder != null) {
                mContentViewHolder.loadBuddyAvatar(message, mAvatarHIV);
            }
            mSessionNameTV.setText(sessionListBean.getName());
            setRobotLabel(mRobotLabel, sessionListBean.isRobot());
            // The resignation tag is shown when ResignationUtils reports the sender's hrStatus
            // string as resigned.
            if (ResignationUtils.INSTANCE.isUserResignationByStatusStr(sessionListBean.getHrStatus())) {
                mSessionHrStatus.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mSessionHrStatus, View.VISIBLE);
            } else {
                mSessionHrStatus.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mSessionHrStatus, View.GONE);
            }
        } else {
            // The header is cleared so a recycled row never shows the previous sender.
            mAvatarHIV.setImageDrawable(null);
            mSessionNameTV.setText("");
            setRobotLabel(mRobotLabel, false);
            mSessionHrStatus.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mSessionHrStatus, View.GONE);
        }

        // The message time is in epoch milliseconds.
        long timesTamp = message.getTime();
        // New formatters are built on each bind with Locale.CHINA; "HH:mm" renders a 9:05 PM time
        // as "21:05".
        SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.CHINA);
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date sessionReceiveTime = new Date(timesTamp);
        mTimeTV.setText(time.format(sessionReceiveTime));
        mDateTV.setText(date.format(sessionReceiveTime));
        // The date bar and the separator line are always opposite: showing the date hides the
        // line, and hiding the date shows the line.
        int dateVisibility = isShowTime ? View.VISIBLE : View.GONE;
        ll_date.setVisibility(dateVisibility);
        VdsAgent.onSetViewVisibility(ll_date, dateVisibility);
        int lineVisibility = isShowTime ? View.GONE : View.VISIBLE;
        separate_line.setVisibility(lineVisibility);
        VdsAgent.onSetViewVisibility(separate_line, lineVisibility);
        //第一条消息有日期修改间距
        if (mPosition == 0) {
            // Only the first row's date bar gets fresh params: centred horizontally with 20 dp
            // above and below.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, CommonUtilKt.dp2px(20), 0, CommonUtilKt.dp2px(20));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ll_date.setLayoutParams(layoutParams);
        }
        //设置在聊天记录消息界面中不能点击浏览图片的消息的extension属性
        MessageHelper.setOnlyShowThisPicLocalExtension(message);
        // Content is bound after the header and date, and before the click handlers.
        initContent(message, activity);

        // Tapping anywhere on the row delegates to the holder's onItemClick. Repeated fast taps
        // are filtered by isNotFastClick, and a null holder makes the tap do nothing.
        itemView.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            if (mContentViewHolder == null) {
                return;
            }
            if (ClickUtilKt.isNotFastClick(view)) {
                mContentViewHolder.onItemClick();
            }
        });

        // The more button is hidden inside WatchMultiRetweetActivity. In
        // SearchSessionResultActivity it is hidden for messages that cannot be forwarded, copied
        // or collected. Otherwise it opens the action popup.
        if (activity instanceof WatchMultiRetweetActivity) {
            //合并转发消息界面中不展示更多操作按钮
            moreView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(moreView, View.GONE);
        } else if (activity instanceof SearchSessionResultActivity && notSupportForwardCopyCollection(message)) {
            //不支持转发、复制、收藏的消息不展示更多操作按钮
            if (moreView != null) {
                moreView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(moreView, View.GONE);
            }
        } else {
            moreView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(moreView, View.VISIBLE);
            // Widens the button's touch area by 20 dp so the small icon is easier to hit.
            TouchDelegateUtil.setTouchDelegate(moreView, CommonUtilKt.dp2px(20));
            moreView.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                showClickAction(message, v);
            });
        }
    }

    /**
     * 设置机器人标签
     */
    private void setRobotLabel(TextView labelRobot, boolean isRobot) {
        // The label is shown only for robot senders; it is set on every bind because rows are
        // recycled.
        if (isRobot) {
            labelRobot.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(labelRobot, View.VISIBLE);
        } else {
            labelRobot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(labelRobot, View.GONE);
        }
    }

    @SuppressLint("ResourceType")
    private List<GridViewItem> getGridViewList(IMMessage message) {
        // Menu entries are built in a fixed order (copy, forward, collect), each added only when
        // MessageHelper allows it, so the list can be empty.
        List<GridViewItem> gridViewItems = new ArrayList<>();
        MsgTypeEnum msgType = message.getMsgType();
        boolean isCopyMenuShow = MessageHelper.isSupportCopy(message, msgType);
        boolean isForwardShow = MessageHelper.isSupportForward(message, msgType);
        boolean isCollectionShow = MessageHelper.isSupportCollect(message);
        if (isCopyMenuShow) {
            gridViewItems.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_copy), R.drawable.message_icon_popup_window_copy_default));
        }
        if (isForwardShow) {
            gridViewItems.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_forwarding), R.drawable.message_icon_popup_window_forwarding_default));
        }
        if (isCollectionShow) {
            gridViewItems.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_collection), R.drawable.message_icon_popup_window_collection));
        }
        return gridViewItems;
    }

    /**
     * 空消息、互动卡片消息和系统卡片消息不支持转发、复制、收藏
     */
    private boolean notSupportForwardCopyCollection(IMMessage message) {
        // A null message also counts as unsupported.
        return message == null || MessageHelper.isReactiveCardIMMessage(message) || MessageHelper.isSystemCardMessage(message);
    }

    /**
     * 消息的操作
     */
    public void showClickAction(IMMessage message, View view) {
        // The popup shows the filtered menu anchored to the tapped more button, as a modal window
        // without an arrow.
        final List<GridViewItem> gridViewItems = getGridViewList(message);
        PopupWindowHelper popupWindowHelper = new PopupWindowHelper(view.getContext());
        popupWindowHelper.setAnchorView(view);
        popupWindowHelper.setIMMessage(message);
        popupWindowHelper.setModal(true);
        popupWindowHelper.setItemData(gridViewItems);
        popupWindowHelper.setShowArrow(false);

        // Entries are identified by their display label, compared against the same string
        // resources getGridViewList used, so labels and checks must stay in step.
        popupWindowHelper.setItemClickListener((adapterView, view1, position, id) -> {
            VdsAgent.lambdaOnItemClick(adapterView, view1, position, id);
            GridViewItem data = gridViewItems.get(position);
            String flagName = data.name;
            if (flagName.equals(NimUIKit.getContext().getResources().getString(R.string.message_copy))) {
                MessageHelper.onCopyMessageItem(message);
            } else if (flagName.equals(NimUIKit.getContext().getResources().getString(R.string.message_forwarding))) {
                ArrayList<IMMessage> forwardMessageList = new ArrayList<>();
                forwardMessageList.add(message);
                // Forwarding wraps the single message in a list, passes it through
                // ForwardMessagePrompt.updateImmessageList, and opens the conversation picker with
                // request_type 4 as a single, non-merged forward.
                ARouter.getInstance().build("/contact/select/conversation")
                        .withSerializable("selectMessageList", (ArrayList) ForwardMessagePrompt.updateImmessageList(forwardMessageList))
                        .withInt("request_type", 4)
                        .withBoolean("isMergeForward", false)
                        .withBoolean("isSingleForward", true)
                        .navigation(view.getContext());
            } else if (NimUIKit.getContext().getString(R.string.message_collection).equals(flagName)) {
                // In the search-result activity, collection uses the overload that takes the extra
                // true flag.
                if (context instanceof SearchSessionResultActivity) {
                    CollectionHelper.addCollection(message, true);
                } else {
                    CollectionHelper.addCollection(message);
                }
            }
            // The popup closes after any item tap, including one that matches no label.
            popupWindowHelper.hide();
        });
        // Shows the popup built above; the false argument is passed straight to PopupWindowHelper.
        popupWindowHelper.showMessageEventPopupWindow(false);
    }
}
