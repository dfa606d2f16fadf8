package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.ixtavan.ei.common.utils.DialogUtils;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.ei.library.widget.recyclerview.holder.RecyclerViewHolder;
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.ei.library.utils.TimeUtil;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.activity.AckMsgInfoActivity;
import com.netease.nim.demo.team.receipt.AckData;
import com.netease.nim.demo.team.receipt.TeamReceiptHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.activity.ReplyWallMessageActivity;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentHelper;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * One message row: time label, avatar, sender name (teams), the bubble with the content a
 * subclass inflates and binds, sending progress, the resend button, read state and the
 * multi-select box. Taps and long presses go to the adapter's event listener.
 */
public abstract class MsgViewHolderBase extends RecyclerViewHolder<BaseMultiItemFetchLoadAdapter, BaseViewHolder, IMMessage> {
    private static final int REQUEST_ACK_INFO = 0x21;

    protected MsgAdapter adapter;

    // data
    public View view;
    public Context context;
    public IMMessage message;
    public int position;
    protected boolean isScrolling;
    protected BaseViewHolder holder;

    // basic views
    protected TextView timeTextView;
    protected ProgressBar progressBar;
    protected TextView nameTextView;
    protected FrameLayout contentContainer;
    protected LinearLayout nameContainer;
    protected TextView readReceiptTextView;
    protected ImageView alertButton;
    protected View message_item_status_layout;
    protected RoundedImageView avatarLeft;
    protected RoundedImageView avatarRight;
    protected CheckBox checkBox;
    protected LinearLayout bodyLayout;
    protected FlexboxLayout quickCommentLayout;
    private QuickCommentHelper quickCommentHelper;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
        this.adapter = adapter instanceof MsgAdapter ? (MsgAdapter) adapter : null;
    }

    // ---------- what subclasses give ----------

    /** Layout of the content in the bubble. */
    public abstract int getContentResId();

    /** Finds the content's views. */
    public abstract void inflateContentView();

    /** Fills the content from the message. */
    public abstract void bindContentView();

    public void onItemClick() {
    }

    /** True: the long press is handled here (no menu). */
    protected boolean onItemLongClick() {
        return false;
    }

    /** Notices sit in the middle, without avatar or bubble. */
    protected boolean isMiddleItem() {
        return false;
    }

    protected boolean isShowBubble() {
        return true;
    }

    protected boolean isShowHeadImage() {
        return true;
    }

    protected int leftBackground() {
        return NimUIKitImpl.getOptions().messageLeftBackground;
    }

    protected int rightBackground() {
        return NimUIKitImpl.getOptions().messageRightBackground;
    }

    protected boolean shouldDisplayReceipt() {
        return true;
    }

    /** While multi-selecting, taps check the row instead of opening the content. */
    public boolean isInterceptClickEvent() {
        return adapter != null && adapter.getIsMoreSelectPattern();
    }

    // ---------- helpers ----------

    public MsgAdapter getMsgAdapter() {
        return adapter;
    }

    public boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    protected final <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    protected void refreshCurrentItem() {
        if (adapter != null && message != null) {
            int index = adapter.getData().indexOf(message);
            if (index >= 0) {
                adapter.notifyDataItemChanged(index);
            }
        }
    }

    /** Sets the size of the views (pixels). */
    protected void setLayoutParams(int width, int height, View... views) {
        for (View v : views) {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(width, height);
            }
            params.width = width;
            params.height = height;
            v.setLayoutParams(params);
        }
    }

    public void loadBuddyAvatar(IMMessage message, RoundedImageView imageView) {
        loadBuddyAvatar(message.getFromAccount(), imageView);
    }

    /** Shows the account's avatar (or the placeholder). */
    public void loadBuddyAvatar(String account, RoundedImageView imageView) {
        if (imageView == null) {
            return;
        }
        UserInfo info = TextUtils.isEmpty(account) ? null : NimUIKit.getUserInfoProvider().getUserInfo(account);
        String url = info == null ? null : info.getAvatar();
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.nim_avatar_default);
        } else {
            Glide.with(imageView.getContext()).load(url).placeholder(R.drawable.nim_avatar_default).into(imageView);
        }
    }

    /** Hides the whole row (true: it takes no space) or shows it again (false). */
    protected void hideHolderView(boolean hide) {
        view.setVisibility(hide ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = hide ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);
        }
    }

    /** Tells the user that a call is going on (a call row tapped during a call). */
    protected void showAVCallInSessionAlert() {
        DialogUtils.showAlertDialog(context, null, context.getString(R.string.common_in_av_calling), true);
    }

    /** Sets up the holder on a row view outside the chat list (history, favourites...). */
    public void initParameter(View itemView, Context context, IMMessage message, int position) {
        this.view = itemView;
        this.context = context;
        this.message = message;
        this.position = position;
    }

    // ---------- binding ----------

    @Override
    public void convert(BaseViewHolder holder, IMMessage data, int position, boolean isScrolling) {
        this.holder = holder;
        this.view = holder.getConvertView();
        this.context = holder.getContext();
        this.message = data;
        this.position = position;
        this.isScrolling = isScrolling;
        if (view.getVisibility() == View.GONE) {
            hideHolderView(false);
        }
        inflate();
        refresh();
    }

    private void inflate() {
        timeTextView = (TextView) findViewById(R.id.message_item_time);
        avatarLeft = (RoundedImageView) findViewById(R.id.message_item_portrait_left);
        avatarRight = (RoundedImageView) findViewById(R.id.message_item_portrait_right);
        alertButton = (ImageView) findViewById(R.id.message_item_alert);
        progressBar = (ProgressBar) findViewById(R.id.message_item_progress);
        nameTextView = (TextView) findViewById(R.id.message_item_nickname);
        nameContainer = (LinearLayout) findViewById(R.id.message_item_name_layout);
        contentContainer = (FrameLayout) findViewById(R.id.message_item_content);
        readReceiptTextView = (TextView) findViewById(R.id.textViewAlreadyRead);
        message_item_status_layout = findViewById(R.id.message_item_status_layout);
        checkBox = (CheckBox) findViewById(R.id.message_item_check);
        bodyLayout = (LinearLayout) findViewById(R.id.message_item_body);
        quickCommentLayout = findViewById(R.id.message_item_quick_comment_flexboxlayout);

        // the content layout is inflated once per row view (a holder with no content layout, 0,
        // fills the container itself)
        if (getContentResId() != 0 && (contentContainer.getChildCount() == 0 || contentContainer.getTag() == null
                || (int) contentContainer.getTag() != getContentResId())) {
            contentContainer.removeAllViews();
            LayoutInflater.from(context).inflate(getContentResId(), contentContainer, true);
            contentContainer.setTag(getContentResId());
        }
        inflateContentView();
    }

    private void refresh() {
        setHeadImageView();
        setNameTextView();
        setTimeTextView();
        setStatus();
        setOnClickListener();
        setLongClickListener();
        setContent();
        setReadReceipt();
        setCheckBox();
        setReplyTip();
        setQuickComment();
        bindContentView();
    }

    /** The message's quick comments under its bubble (the helper shows the layout when there are any). */
    private void setQuickComment() {
        quickCommentLayout.removeAllViews();
        quickCommentLayout.setVisibility(View.GONE);
        if (quickCommentHelper == null) {
            quickCommentHelper = new QuickCommentHelper(this);
        }
        quickCommentHelper.setquickComment(context, message, quickCommentLayout);
    }

    private void setHeadImageView() {
        RoundedImageView show = isReceivedMessage() ? avatarLeft : avatarRight;
        RoundedImageView hide = isReceivedMessage() ? avatarRight : avatarLeft;
        hide.setVisibility(View.GONE);
        if (!isShowHeadImage() || isMiddleItem()) {
            show.setVisibility(View.GONE);
            return;
        }
        show.setVisibility(View.VISIBLE);
        loadBuddyAvatar(message, show);
    }

    private void setNameTextView() {
        if (message.getSessionType() == SessionTypeEnum.Team && isReceivedMessage() && !isMiddleItem()) {
            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(TeamHelper.getTeamMemberDisplayName(message.getSessionId(), message.getFromAccount()));
        } else {
            nameTextView.setVisibility(View.GONE);
        }
    }

    private void setTimeTextView() {
        if (adapter != null && adapter.needShowTime(message)) {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(TimeUtil.getTimeShowString(message.getTime(), false));
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }

    private void setStatus() {
        MsgStatusEnum status = message.getStatus();
        if (status == MsgStatusEnum.fail) {
            alertButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (status == MsgStatusEnum.sending) {
            alertButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            alertButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        message_item_status_layout.setVisibility(isMiddleItem() ? View.GONE : View.VISIBLE);
    }

    private void setOnClickListener() {
        alertButton.setOnClickListener(v -> {
            if (adapter != null && adapter.getEventListener() != null) {
                adapter.getEventListener().onFailedBtnClick(message);
            }
        });
        contentContainer.setOnClickListener(v -> {
            if (isInterceptClickEvent()) {
                if (!isMiddleItem()) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            } else {
                onItemClick();
            }
        });
    }

    /** The item's long press (the menu); holders give it to their own inner views. */
    protected View.OnLongClickListener longClickListener;

    private void setLongClickListener() {
        longClickListener = v -> {
            if (isInterceptClickEvent()) {
                return false;
            }
            if (!onItemLongClick() && adapter != null && adapter.getEventListener() != null) {
                adapter.getEventListener().onViewHolderLongClick(contentContainer, view, message);
                return true;
            }
            return false;
        };
        contentContainer.setOnLongClickListener(longClickListener);
    }

    private void setContent() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bodyLayout.getLayoutParams();
        if (isMiddleItem()) {
            bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            bodyLayout.setGravity(isReceivedMessage() ? Gravity.START : Gravity.END);
        }
        bodyLayout.setLayoutParams(params);
        if (isShowBubble() && !isMiddleItem()) {
            int background = isReceivedMessage() ? leftBackground() : rightBackground();
            if (background != 0) {
                contentContainer.setBackgroundResource(background);
            } else {
                contentContainer.setBackground(null);
            }
        } else {
            contentContainer.setBackground(null);
        }
    }

    private void setReadReceipt() {
        readReceiptTextView.setVisibility(View.GONE);
        readReceiptTextView.setOnClickListener(null);
        // others' messages of a receipt team are reported read when shown (before the own-message checks below)
        if (message.getSessionType() == SessionTypeEnum.Team && adapter != null && adapter.getTeamReceiptHelper() != null
                && isReceivedMessage()) {
            adapter.getTeamReceiptHelper().onMessageShown(message);
        }
        if (!shouldDisplayReceipt() || isReceivedMessage() || isMiddleItem()
                || message.getStatus() != MsgStatusEnum.success || !NimUIKitImpl.getOptions().shouldHandleReceipt) {
            return;
        }
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            boolean read = message.isRemoteRead() || (adapter != null && message.getTime() <= adapter.getLastReadMsgTime());
            readReceiptTextView.setVisibility(View.VISIBLE);
            readReceiptTextView.setText(read ? R.string.nim_message_read : R.string.nim_message_unread);
        } else if (message.getSessionType() == SessionTypeEnum.Team && adapter != null && adapter.getTeamReceiptHelper() != null) {
            adapter.getTeamReceiptHelper().onMessageShown(message);
            AckData ack = TeamReceiptHelper.getTeamMsgAckData(message);
            if (ack.getTotal() > 0) {
                readReceiptTextView.setVisibility(View.VISIBLE);
                readReceiptTextView.setText(context.getString(R.string.nim_team_message_read_count, ack.getAck(), ack.getTotal()));
            }
        }
        // an ack message opens who has read it and who has not
        if (message.getSessionType() == SessionTypeEnum.Team && message.needMsgAck()) {
            if (readReceiptTextView.getVisibility() != View.VISIBLE) {
                readReceiptTextView.setVisibility(View.VISIBLE);
                readReceiptTextView.setText(R.string.message_read_status);
            }
            readReceiptTextView.setOnClickListener(v -> AckMsgInfoActivity.Companion.start(context, message, REQUEST_ACK_INFO));
        }
    }

    /** A reply's row opens its thread's reply wall, the row's message first. */
    private void setReplyTip() {
        TextView replyTip = findViewById(R.id.message_item_reply_tip);
        boolean reply = !message.isThread() && !isMiddleItem();
        replyTip.setVisibility(reply ? View.VISIBLE : View.GONE);
        replyTip.setOnClickListener(reply ? v -> ReplyWallMessageActivity.start(context, message.getSessionId(),
                message.getSessionType(), new SessionCustomization(), message,
                MessageHelper.queryOneMessageFromLocal(message.getThreadOption().getThreadMsgIdClient()), false) : null);
    }

    private void setCheckBox() {
        boolean more = adapter != null && adapter.getIsMoreSelectPattern() && !isMiddleItem();
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setVisibility(more ? View.VISIBLE : View.GONE);
        checkBox.setChecked(Boolean.TRUE.equals(message.isChecked()));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            message.setChecked(isChecked);
            if (adapter != null && adapter.getEventListener() != null) {
                adapter.getEventListener().onCheckStateChanged(message, isChecked);
            }
        });
    }
}
