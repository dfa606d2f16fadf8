/*
 * Abstract chat panel for playback. It inflates the chat layout and sets up a RecyclerView whose
 * adapter reads every count and message straight from the presenter, while per-message styling is
 * left to subclasses through the abstract hooks. loadMessage hands a ChatVM to the presenter,
 * which then calls back notifyItemInserted, notifyDataChanged and setQuickStats. A shared
 * scrolling flag, set by the scroll listener, makes the view skip adapter refreshes while the user
 * scrolls, and the presenter forwards the same state to the ChatVM.
 */
package com.zenberix.playback.ui.component.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.pbvm.LPConstants;
import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.IPBUserModel;
import com.zenberix.pbvm.models.PBChatExtension;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;
import com.zenberix.playback.chat.viewholder.EmojiViewHolder;
import com.zenberix.playback.chat.viewholder.ImageViewHolder;
import com.zenberix.playback.chat.viewholder.TextViewHolder;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.event.UIEventKey;

import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

public abstract class ChatComponent extends BaseComponent implements
        ChatComponentContract.View {

    /**
     * Set through setPresenter, which the ChatComponentPresenter constructor calls during
     * initPresenter.
     */
    protected ChatComponentContract.Presenter presenter;

    protected RecyclerView messageRecycleView;
    protected RelativeLayout chatRootRL;
    private MessageAdapter messageAdapter;

    /**
     * True while the list is being dragged or is settling; the refresh methods return early while
     * it is set.
     */
    private boolean scrolling = false;

    public ChatComponent(Context context) {
        super(context);
    }

    /**
     * Pins the panel to the bottom right (-1 equals RelativeLayout.TRUE) and sizes it from the
     * inherited size fields. The cast applies to the difference before integer division. With
     * mWidth 1920 and mProfiledWidth 60, width is 1800 / 4 = 450 and rightMargin is 60. With
     * mHeight 1080 and mProfiledHeight 40, height is 1000 / 3 * 2 = 666, because the division
     * truncates before the doubling. profiledScreenDialogWidth then becomes 450 + 60 = 510.
     */
    private void fitChat() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) chatRootRL.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        layoutParams.width = (int) (mWidth - 2 * mProfiledWidth) / 4;
        layoutParams.height = (int) (mHeight - 2 * mProfiledHeight) / 3 * 2;
        layoutParams.rightMargin = (int) mProfiledWidth;
        layoutParams.bottomMargin = (int) mProfiledHeight;
        profiledScreenDialogWidth = layoutParams.width + layoutParams.rightMargin;
        chatRootRL.setLayoutParams(layoutParams);
        chatRootRL.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(chatRootRL, View.VISIBLE);

        // The redraw after resizing is skipped while scrolling and before the adapter exists.
        if (messageAdapter != null && !scrolling) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearChat() {
        // Quick stats are reset even while scrolling; only the list refresh is skipped. Assumes
        // onInitView has already created the adapter.
        setQuickStats(null);
        if (scrolling) {
            return;
        }
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public void disConnect() {
        if (presenter != null) {
            presenter.disConnect();
        }
        View view = getView();
        view.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(view, View.GONE);
    }

    /**
     * Returns indentSize full-width ideographic spaces (U+3000); a size of zero or less gives an
     * empty string.
     */
    protected String getIndent(int indentSize) {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < indentSize; i++) {
            indent.append("\u3000");
        }
        return indent.toString();
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.CHAT_COMPONENT;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initPresenter() {
        // No reference is kept here, because the presenter's constructor calls setPresenter on
        // this view.
        new ChatComponentPresenter(this);
    }

    /**
     * True only when a presenter exists and its getIsSeeTeacher flag is false; with no presenter
     * it returns false.
     */
    protected boolean isSeeTeacher() {
        return presenter != null && !presenter.getIsSeeTeacher();
    }

    /**
     * Order matters here. The ChatVM's old messages are cleared before the presenter subscribes to
     * it, and clearChat then resets quick stats and redraws the now-empty list. A null chatVM
     * still shows the view and makes the presenter drop any earlier model, so the list reports
     * zero items.
     */
    public void loadMessage(ChatVM chatVM) {
        View view = getView();
        view.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        if (chatVM != null) {
            chatVM.clearChat();
        }
        if (presenter != null) {
            presenter.load(chatVM);
        }
        clearChat();
    }

    @Override
    public void notifyDataChanged() {
        if (scrolling) {
            return;
        }
        messageAdapter.notifyDataSetChanged();
        // Jumps to the last message. Math.max keeps an empty list at position 0 instead of -1.
        messageRecycleView.scrollToPosition(Math.max(messageAdapter.getItemCount() - 1, 0));
    }

    @Override
    public void notifyItemInserted(int index) {
        if (scrolling) {
            return;
        }
        messageAdapter.notifyItemInserted(index);
        messageRecycleView.scrollToPosition(index);
    }

    @Override
    public void onComponentEvent(int eventCode, Bundle data) {
        super.onComponentEvent(eventCode, data);
        // The top margin taken from int_data pushes the message list down by that amount.
        if (eventCode == UIEventKey.CUSTOM_CODE_ADD_PK_VIEW) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageRecycleView.getLayoutParams();
            layoutParams.topMargin = data.getInt("int_data");
            messageRecycleView.setLayoutParams(layoutParams);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected View onCreateComponentView(Context context) {
        // Inflated without a parent, which is what the InflateParams lint flags. The panel's
        // RelativeLayout params are adjusted later in fitChat.
        return LayoutInflater.from(getContext()).inflate(R.layout.wzzb_playback_chat, null, false);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle data) {
        super.onPlayerEvent(eventCode, data);
    }

    @Override
    protected void onInitListeners() {
    }

    @Override
    protected void onInitView() {
        chatRootRL = (RelativeLayout) findViewById(R.id.chat_message_root);
        messageRecycleView = (RecyclerView) findViewById(R.id.chat_message_recycleview);
        messageRecycleView.setLayoutManager(new LinearLayoutWrapManager(getContext()));
        messageAdapter = new MessageAdapter();
        // Change animations are turned off and every duration is set to zero, so inserts and full
        // refreshes appear at once. requireNonNull throws if the list has no item animator.
        SimpleItemAnimator animatorChanger = (SimpleItemAnimator) messageRecycleView.getItemAnimator();
        Objects.requireNonNull(animatorChanger).setSupportsChangeAnimations(false);
        messageRecycleView.getItemAnimator().setAddDuration(0);
        messageRecycleView.getItemAnimator().setChangeDuration(0);
        messageRecycleView.getItemAnimator().setMoveDuration(0);
        messageRecycleView.getItemAnimator().setRemoveDuration(0);
        messageRecycleView.setAdapter(messageAdapter);
        messageRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any non-idle state, dragging or settling, counts as scrolling. The presenter
                // passes the state on to its ChatVM if one is loaded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    if (presenter != null) {
                        presenter.setScrolling(false);
                    }
                } else {
                    if (presenter != null) {
                        presenter.setScrolling(true);
                    }
                    scrolling = true;
                }
            }
        });
    }

    @Override
    protected void onViewMeasuredOver() {
        // fitChat runs here, once the view reports that measurement is over, not during
        // construction.
        fitChat();
    }

    /**
     * Empty default hook that subclasses may override.
     */
    protected void setEmojiParams(TextView emojiText, GifImageView emojiImage,
                                  IPBMsgModel message, int intPx) {

    }

    protected abstract String getMarkHitTimes(PBChatExtension.User user);

    protected abstract LPConstants.PartnerType getPartnerType();

    protected abstract int getMsgColor(IPBUserModel userModel);

    protected abstract SpannableStringBuilder getSpanText(IPBMsgModel message);

    protected abstract void setBindViewHolder(RecyclerView.ViewHolder holder, IPBMsgModel message);

    protected abstract void setMessageSenderType(TextView senderName,
                                                 IPBMsgModel message);

    @Override
    public abstract void setQuickStats(PBQuickStatsUpdateModel model);

    @Override
    public void setPresenter(ChatComponentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Assumes a presenter has been set; unlike the other presenter calls in this class, this one
     * has no null check.
     */
    protected void showOnlyTeacherMsg(boolean seeTeacher) {
        presenter.showOnlyTeacherMsg(seeTeacher);
    }

    /**
     * Holds no data of its own. Count and items are read from the presenter on every call, so the
     * list follows whatever ChatVM is loaded.
     */
    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements Filterable {
        private static final int MESSAGE_TYPE_TEXT = 0;
        private static final int MESSAGE_TYPE_EMOJI = 1;
        private static final int MESSAGE_TYPE_IMAGE = 2;

        @Override
        public int getItemCount() {
            return presenter.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            IPBMsgModel message = presenter.getMessage(position);
            // Emoji and EmojiWithName share the emoji layout, Image gets the image layout, and
            // every other type falls back to text.
            switch (message.getMessageType()) {
                case Emoji:
                case EmojiWithName:
                    return MESSAGE_TYPE_EMOJI;
                case Image:
                    return MESSAGE_TYPE_IMAGE;
                default:
                    return MESSAGE_TYPE_TEXT;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Skips a position past the presenter's current count, leaving that holder unbound,
            // since the count can change between layout and binding.
            if (position < presenter.getCount()) {
                IPBMsgModel message = presenter.getMessage(position);
                setBindViewHolder(holder, message);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            if (type == MESSAGE_TYPE_TEXT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .wzzb_playback_chat_text_item, parent, false);
                return new TextViewHolder(view);
            } else if (type == MESSAGE_TYPE_EMOJI) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .wzzb_playback_chat_emoji_item, parent, false);
                return new EmojiViewHolder(view);
            } else if (type == MESSAGE_TYPE_IMAGE) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .wzzb_playback_chat_image_item, parent, false);
                return new ImageViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .wzzb_playback_chat_text_item, parent, false);
                return new TextViewHolder(view);
            }

        }

        @Override
        public Filter getFilter() {
            return null;
        }
    }

}
