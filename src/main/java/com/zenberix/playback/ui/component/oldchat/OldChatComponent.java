/*
 * Shows the playback chat history as a list inside a side drawer, with text, emoji and image rows.
 * The presenter owns the messages: the adapter reads the count and each message from it, and the
 * presenter calls back through notifyDataChanged to insert one row or refresh them all. Other
 * components open or close the drawer with a switch-chat event, and the entity-type event hides or
 * shows the whole view. loadMessage resets the chat view model and hands it to the presenter, and
 * disConnect and destroy pass teardown on to it.
 */
package com.zenberix.playback.ui.component.oldchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenberix.pbvm.LPConstants;
import com.zenberix.pbvm.chat.ChatVM;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.IPBUserModel;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.BaseComponent;
import com.zenberix.playback.ui.component.ComponentKey;
import com.zenberix.playback.ui.component.chat.LinearLayoutWrapManager;
import com.zenberix.playback.ui.widget.custom.AutoExitDrawerLayout;
import com.zenberix.playback.util.PicturePreviewDialogFragment;
import com.zenberix.playback.ui.event.UIEventKey;

import pl.droidsonroids.gif.GifImageView;

/**
 * View side of OldChatContract. initPresenter builds an OldChatComponentPresenter with this view,
 * and the presenter field is filled only through setPresenter.
 */
public class OldChatComponent extends BaseComponent implements OldChatContract.View {

    /**
     * Source of all message data. It is null until setPresenter runs, and the adapter calls it
     * without a null check, so it must be set before the list lays out.
     */
    private OldChatContract.Presenter presenter;
    private OldMessageAdapter messageAdapter;
    private AutoExitDrawerLayout drawerLayout;
    private RelativeLayout chatContainer;
    protected RecyclerView messageRecycleView;

    public OldChatComponent(Context context) {
        super(context);
    }

    @Override
    public void setPresenter(OldChatContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public ComponentKey getKey() {
        return ComponentKey.OLD_CHAT_COMPONENT;
    }

    @Override
    @SuppressLint("InflateParams")
    protected View onCreateComponentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.wzzb_playback_chat_old, null);
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onInitView() {
        drawerLayout = findViewById(R.id.chat_drawer);
        chatContainer = findViewById(R.id.chat_container);
        messageRecycleView = findViewById(R.id.message_view);
        LinearLayoutWrapManager linearLayoutWrapManager = new LinearLayoutWrapManager(getContext());
        messageRecycleView.setLayoutManager(linearLayoutWrapManager);
        messageAdapter = new OldMessageAdapter();
        ((SimpleItemAnimator) messageRecycleView.getItemAnimator()).setSupportsChangeAnimations(false);
        messageRecycleView.getItemAnimator().setAddDuration(0);
        messageRecycleView.getItemAnimator().setChangeDuration(0);
        messageRecycleView.getItemAnimator().setMoveDuration(0);
        messageRecycleView.getItemAnimator().setRemoveDuration(0);
        messageRecycleView.setAdapter(messageAdapter);
        // The lock mode blocks only user gestures; openDrawer and closeDrawer in this class still
        // move the drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); //禁止手动左滑打开侧边栏

    }

    @Override
    public void onComponentEvent(int eventCode, Bundle bundle) {
        super.onComponentEvent(eventCode, bundle);
        // The bundle must carry bool_data: true opens the drawer, while false or a missing key
        // closes it.
        if (eventCode == UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_CHAT) {
            openOrCloseChat(bundle.getBoolean("bool_data"));
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        if (eventCode == UIEventKey.CUSTOM_CODE_DISPATCH_ENTITY_TYPE) {
            // The view is visible only when string_data is exactly "1". Any other value, or a
            // missing one, makes it INVISIBLE, which keeps its layout space.
            if (!"1".equals(bundle.getString("string_data"))) {
                getView().setVisibility(View.INVISIBLE);
            } else {
                getView().setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void loadMessage(ChatVM chatVM) {
        getView().setVisibility(View.VISIBLE);
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
        if (chatVM != null) {
            chatVM.clearChat();
        }
        if (presenter != null) {
            presenter.load(chatVM);
        }
        clearChat();
    }

    @SuppressLint("WrongConstant")
    private void openOrCloseChat(boolean b) {
        if (!b) {//关闭侧边栏
            drawerLayout.closeDrawer(Gravity.START);
        } else {//打开侧边栏
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Clears no data itself; it only makes the adapter re-read the presenter, so rows vanish only
     * if the presenter's list is empty.
     */
    public void clearChat() {
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataChanged(int position) {
        // Called by the presenter for one new message at position. The scroll target is the item
        // count, which is one past the last index.
        messageAdapter.notifyItemInserted(position);
        messageRecycleView.smoothScrollToPosition(messageAdapter.getItemCount());
    }

    @Override
    public void notifyDataChanged() {
        // Full refresh for bulk changes, followed by the same scroll toward the end.
        messageAdapter.notifyDataSetChanged();
        messageRecycleView.smoothScrollToPosition(messageAdapter.getItemCount());
    }

    @Override
    public void destroy() {
        // Presenter teardown runs after the base teardown; a null presenter is skipped.
        super.destroy();
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * 气泡中的消息文字内容。
     */
    protected SpannableStringBuilder getSpanText(final IPBMsgModel messageModel) {
        // Builds the text "name: content". The sender's own messages, where the sender number
        // equals the custom info's userNumber, show the fixed label "我说". Names of 9 or more
        // characters keep 8 plus an ellipsis, so a 10-character name becomes 11 characters. Image
        // and emoji messages get empty content because their row shows the picture.
        String replyName = messageModel.getFrom().getName();
        if (statusGetter.getCustomInfo() != null && messageModel.getFrom().getNumber().equals(statusGetter.getCustomInfo().userNumber)) {
            replyName = "我说";
        }
        if (replyName.length() >= 9) {
            replyName = replyName.substring(0, 8) + "···";
        }
        String replyMessage = "";
        if (messageModel.getMessageType() != LPConstants.MessageType.Image
                && messageModel.getMessageType() != LPConstants.MessageType.Emoji) {
            replyMessage = messageModel.getContent();
        }
        // Width 0 gives an empty indent, so the offsets below, which start at 0, line up with the
        // name.
        String verIndent = getIndent(0);
        String spanString = verIndent + replyName + ": " + replyMessage;
        int i = 0;
        SpannableStringBuilder style = new SpannableStringBuilder(spanString);

        int startPosition = 0;
        // The sender color covers the name plus the colon: for "Tom: hi" it spans 0 to 4, which is
        // "Tom:".
        int endPosition = startPosition + replyName.length() + 1;
        style.setSpan(new ForegroundColorSpan(getMsgSenderColor(messageModel.getFrom())), startPosition, endPosition, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The message color runs from just after the colon to the end, so for "Tom: hi" it covers
        // 4 to 7, which is " hi".
        i += replyName.length() + 1;
        int msgColor = getMsgColor(messageModel.getFrom());
        style.setSpan(new ForegroundColorSpan(msgColor), i, style.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return style;
    }

    protected String getIndent(int width) {
        StringBuilder indentBuild = new StringBuilder();
        // Each unit of width adds one full-width ideographic space (U+3000); width 2 gives two of
        // them.
        for (int i = 0; i < width; i++) {
            indentBuild.append("　");
        }
        return indentBuild.toString();
    }

    /**
     * Every sender gets the same message color. The parameter is not read here, and the method is
     * protected, so a subclass can override it.
     */
    protected int getMsgColor(IPBUserModel userModel) {
        return ContextCompat.getColor(getContext(), R.color.liveback_white);
    }

    private int getMsgSenderColor(IPBUserModel messageModel) {
        // Teacher, then assistant, then the current user decide the name color, in that priority;
        // everyone else keeps the liveback_white resource. The self check needs custom info and a
        // non-null sender number.
        int color = ContextCompat.getColor(getContext(), R.color.liveback_white);
        if (messageModel.getType() == LPConstants.LPUserType.Teacher) {
            color = ContextCompat.getColor(getContext(), R.color.liveback_blue_300);
        } else if (messageModel.getType() == LPConstants.LPUserType.Assistant) {
            color = ContextCompat.getColor(getContext(), R.color.live_orange);
        } else if (statusGetter.getCustomInfo() != null && messageModel.getNumber().equals(statusGetter.getCustomInfo().userNumber)) {
            color = Color.parseColor("#1EB955");
        }
        return color;
    }

    private String getMsgType(LPConstants.LPUserType userType) {
        String type = "主讲";
        // Only the assistant type gets the second label; every other type keeps the first one.
        if (userType == LPConstants.LPUserType.Assistant) {
            type = "辅导";
        }
        return type;
    }

    @Override
    protected void initPresenter() {
        super.initPresenter();
        new OldChatComponentPresenter(this);
    }

    /**
     * 断开连接回收资源
     */
    public void disConnect() {
        // Teardown is passed to the presenter, then the whole view is taken out of layout with
        // GONE.
        if (presenter != null) {
            presenter.disConnect();
        }
        getView().setVisibility(View.GONE);
    }


    /**
     * Holder for text rows that looks up its subviews once at creation, so binding does no
     * lookups.
     */
    private static class TextViewHolder extends RecyclerView.ViewHolder { //文字消息

        private TextView messageInfo;
        private TextView messageSenderType;
        private TextView markTv;
        private TextView hitTvAfter;
        private ImageView labelUrl;

        public TextViewHolder(View itemView) {
            super(itemView);

            messageInfo = itemView.findViewById(R.id.item_liveback_message_txt);
            messageSenderType = itemView.findViewById(R.id.item_liveback_message_type_txt);
            markTv = itemView.findViewById(R.id.item_liveback_message_type_mark_iv);
            labelUrl = itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
            hitTvAfter = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
        }
    }

    private static class EmojiViewHolder extends RecyclerView.ViewHolder { //表情消息

        private TextView messageInfo;
        private TextView messageSenderType;
        private TextView markTv;
        private TextView hitTvAfter;
        private ImageView labelUrl;
        private GifImageView gifImg;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            messageInfo = itemView.findViewById(R.id.item_liveback_message_txt);
            messageSenderType = itemView.findViewById(R.id.item_liveback_message_type_txt);
            gifImg = itemView.findViewById(R.id.item_liveback_message_gif_img);
            markTv = itemView.findViewById(R.id.item_liveback_message_type_mark_iv);
            labelUrl = itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
            hitTvAfter = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
        }
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder { //Image消息

        private TextView messageInfo;
        private TextView messageSenderType;
        private TextView markTv;
        private TextView hitTvAfter;
        private ImageView labelUrl;
        private ImageView chatImg;
        private RelativeLayout imgContainer;

        public ImageViewHolder(View itemView) {
            super(itemView);

            messageInfo = itemView.findViewById(R.id.item_liveback_message_txt);
            messageSenderType = itemView.findViewById(R.id.item_liveback_message_type_txt);
            chatImg = itemView.findViewById(R.id.item_liveback_message_chat_img);
            imgContainer = itemView.findViewById(R.id.item_liveback_message_img_container);
            markTv = itemView.findViewById(R.id.item_liveback_message_type_mark_iv);
            labelUrl = itemView.findViewById(R.id.item_live_message_from_text_type_personalityLabel);
            hitTvAfter = itemView.findViewById(R.id.item_live_message_from_text_type_mark_hit_tv_after);
        }

    }

    /**
     * Reads the count and the messages straight from the presenter, so it keeps no list of its own
     * and must be notified after the presenter's data changes.
     */
    private class OldMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder; the two
         * must agree.
         */
        private static final int MESSAGE_TYPE_TEXT = 0;
        private static final int MESSAGE_TYPE_EMOJI = 1;
        private static final int MESSAGE_TYPE_IMAGE = 2;

        @Override
        public int getItemCount() {
            return presenter.getCount();
        }

        @Override
        public int getItemViewType(int position) {
            IPBMsgModel messageModel = presenter.getMessage(position);

            // Emoji and EmojiWithName share the emoji row; Text and every type that falls to the
            // default case use the text row.
            switch (messageModel.getMessageType()) {
                case Text:
                    return MESSAGE_TYPE_TEXT;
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
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int itemCount = presenter.getCount();
            // Skips a position the presenter no longer has; in that case the recycled row keeps
            // its old content.
            if (position < itemCount) {
                final IPBMsgModel messageModel = presenter.getMessage(position);
                if (holder instanceof TextViewHolder) {
                    TextViewHolder textViewHolder = (TextViewHolder) holder;
                    textViewHolder.messageInfo.setText(getSpanText(messageModel));
                    // Links are added only for teacher and assistant messages. Other rows reset
                    // the auto-link mask because holders are recycled between senders.
                    if (messageModel.getFrom().getType() == LPConstants.LPUserType.Teacher ||
                            messageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                        Linkify.addLinks(textViewHolder.messageInfo, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                    } else {
                        textViewHolder.messageInfo.setAutoLinkMask(0);
                    }
                } else if (holder instanceof EmojiViewHolder) {
                    EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;
                    // A null url hides the gif view, so a recycled row shows no stale picture.
                    if (messageModel.getUrl() != null) {
                        emojiViewHolder.gifImg.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(getContext()).load(messageModel.getUrl()).into(emojiViewHolder.gifImg);
                    } else {
                        emojiViewHolder.gifImg.setVisibility(View.GONE);
                    }
                    emojiViewHolder.messageInfo.setText(getSpanText(messageModel));
                } else if (holder instanceof ImageViewHolder) {
                    ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

                    imageViewHolder.imgContainer.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(getContext()).load(messageModel.getUrl()).into(imageViewHolder.chatImg);
                    // Tapping the picture opens a preview dialog, passing the url under the
                    // picture_image_url key.
                    imageViewHolder.imgContainer.setOnClickListener(v -> {
                        PicturePreviewDialogFragment pictureFragment = new PicturePreviewDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("picture_image_url", messageModel.getUrl());
                        pictureFragment.setArguments(bundle);
                        showDialogFragment(getContext(), pictureFragment);
                    });

                    imageViewHolder.messageInfo.setText(getSpanText(messageModel));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Unknown view types inflate the text layout, matching the default case in
            // getItemViewType.
            if (viewType == MESSAGE_TYPE_TEXT) {
                View threeHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.wzzb_playback_chat_text_item, parent, false);
                return new TextViewHolder(threeHolder);
            } else if (viewType == MESSAGE_TYPE_EMOJI) {
                View threeHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.wzzb_playback_chat_emoji_item, parent, false);
                return new EmojiViewHolder(threeHolder);
            } else if (viewType == MESSAGE_TYPE_IMAGE) {
                View threeHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.wzzb_playback_chat_image_item, parent, false);
                return new ImageViewHolder(threeHolder);
            } else {
                View threeHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.wzzb_playback_chat_text_item, parent, false);
                return new TextViewHolder(threeHolder);
            }
        }

        @Override
        public Filter getFilter() {
            return null;
        }
    }
}
