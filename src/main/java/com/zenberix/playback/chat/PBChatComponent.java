/*
 * Shows the chat list for a recorded class and fills each row from a message model. getSpanText
 * builds one colored line from the sender name and the text. setChatExtension sets the label image
 * and streak mark, and setBindViewHolder fills the text, emoji or picture row. A second list shows
 * tag counters. quickStatsUpdate works out each row's start value in quickStartCount from the old
 * model before it swaps in the new one. QuickStatsAdapter then animates each row from that start
 * to the new count. An open/close chat event and the teacher-only filter button change which views
 * are shown, so onInitView must run before any update to find those views.
 */
package com.zenberix.playback.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenberix.pbvm.LPConstants;
import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.IPBUserModel;
import com.zenberix.pbvm.models.PBChatExtension;
import com.zenberix.pbvm.models.PBQuickStatsUpdateModel;
import com.zenberix.playback.chat.viewholder.EmojiViewHolder;
import com.zenberix.playback.chat.viewholder.ImageViewHolder;
import com.zenberix.playback.chat.viewholder.TextViewHolder;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.component.chat.ChatComponent;
import com.zenberix.playback.ui.component.chat.LinearLayoutWrapManager;
import com.zenberix.playback.ui.component.chat.IncNumTextView;
import com.zenberix.playback.util.AnimHelper;
import com.zenberix.playback.util.DipUtil;
import com.zenberix.playback.util.LPDefEmoticonsOld;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.PicturePreviewDialogFragment;
import com.zenberix.playback.util.SkinAnalysisEngine;
import com.zenberix.wzzbvideoplayer.event.BundlePool;
import com.zenberix.playback.ui.event.UIEventKey;



import java.util.concurrent.TimeUnit;

/**
 * Extends the shared chat component with playback colors, role badges, streak marks, label images
 * and the quick stats strip.
 */
public class PBChatComponent extends ChatComponent {

    /**
     * Current quick stats, read by QuickStatsAdapter on every bind and count. quickStatsUpdate
     * replaces it whole on each update, and the empty path resets it to a new empty model.
     */
    private PBQuickStatsUpdateModel quickStatsUpdateModel = new PBQuickStatsUpdateModel();

    private LinearLayout pbChatContainer;

    private RecyclerView quickStatsRecycleView;
    private QuickStatsAdapter quickStatsAdapter;

    private ImageView pbChatFilterIv;
    private TextView pbFilterHintTv;

    private LinearLayout pbMessageNotice;

    /**
     * Start value of the count animation for each row position. Each slot is filled from the old
     * model's count for the same tag, and all slots are set to zero when the stats become empty.
     */
    private int[] quickStartCount = new int[4];
    /**
     * Last value from the switch-chat event; quickStatsUpdate checks it so the stats list stays
     * hidden while chat is closed.
     */
    private boolean isOpenChat = true;

    public PBChatComponent(Context context) {
        super(context);
    }

    /**
     * 获取发言人颜色
     */
    private int getMsgSenderColor(IPBUserModel fromUser) {
        // Teacher and assistant colors come from resources. Any other sender whose number matches
        // the current custom-info user gets the literal color, and everyone else gets the
        // student-name color.
        if (fromUser.getType() == LPConstants.LPUserType.Teacher) {
            return ContextCompat.getColor(getContext(), R.color.liveback_blue_300);
        } else if (fromUser.getType() == LPConstants.LPUserType.Assistant) {
            return ContextCompat.getColor(getContext(), R.color.live_orange);
        } else {
            return statusGetter.getCustomInfo() != null &&
                    fromUser.getNumber().equals(statusGetter.getCustomInfo().userNumber) ?
                    Color.parseColor("#1EB955")
                    :
                    ContextCompat.getColor(getContext(), R.color.live_chat_student_name);
        }
    }

    @Override
    protected int getMsgColor(IPBUserModel fromUser) {
        // The message body color is the same for every sender, whatever their role.
        return ContextCompat.getColor(getContext(), R.color.live_gray_800);
    }


    @Override
    protected void setMessageSenderType(TextView message_sender_type, IPBMsgModel data) {
        // Only teachers and assistants get the badge, with text from getMsgType and background
        // from getMsgTypeBg. Other senders are set to GONE, so a recycled row does not keep an old
        // badge.
        if (data.getFrom().getType() == LPConstants.LPUserType.Teacher || data.getFrom().getType() == LPConstants.LPUserType.Assistant) {
            message_sender_type.setText(getMsgType(data.getFrom().getType()));
            message_sender_type.setBackgroundDrawable(getMsgTypeBg(data.getFrom().getType()));
            message_sender_type.setVisibility(View.VISIBLE);
        } else {
            message_sender_type.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getMarkHitTimes(PBChatExtension.User user) {
        // A title of exactly "MVP" or "mvp" hides the streak. Below 3 hits the text is empty, and
        // 10 or more gives a fixed label. For example, 5 hits gives "5连".
        if (!TextUtils.isEmpty(user.title) && (user.title.equals("MVP") || user.title.equals("mvp"))) {
            return "";
        }
        if (user.successiveHitTimes < 3) {
            return "";
        }
        if (user.successiveHitTimes >= 10) {
            return "超神";
        } else {
            return user.successiveHitTimes + "连";
        }
    }

    /**
     * 类型
     */
    private String getMsgType(LPConstants.LPUserType type) {
        // Any type other than Assistant gets the teacher label; setMessageSenderType only calls
        // this for Teacher or Assistant.
        return type == LPConstants.LPUserType.Assistant ? "辅导" : "主讲";
    }

    /**
     * 类型背景
     */
    private Drawable getMsgTypeBg(LPConstants.LPUserType type) {
        // Chooses the badge background the same way getMsgType chooses the text, so label and
        // color always match.
        return type == LPConstants.LPUserType.Assistant ? ContextCompat.getDrawable(getContext(), R.drawable.wzzb_shape_bg_corners_5dp_color_orange)
                : ContextCompat.getDrawable(getContext(), R.drawable.wzzb_shape_bg_corners_5dp_color_blue_200);
    }

    @Override
    protected SpannableStringBuilder getSpanText(IPBMsgModel data) {
        // When the sender is the current custom-info user, the name is replaced by a fixed label.
        String msg = data.getFrom().getName();
        if (statusGetter.getCustomInfo() != null &&
                data.getFrom().getNumber().equals(statusGetter.getCustomInfo().userNumber)) {
            msg = "我说";
        }
        // Names of 9 or more characters are cut to 8 plus an ellipsis. For example, a 10-character
        // name becomes its first 8 characters plus "···" (11 characters); an 8-character name is
        // kept whole.
        if (msg.length() >= 9) {
            msg = msg.substring(0, 8) + "···";
        }
        // Teacher and assistant lines start with a 2-character indent that leaves room for the
        // role badge.
        int indent = data.getFrom().getType() == LPConstants.LPUserType.Teacher || data.getFrom().getType() == LPConstants.LPUserType.Assistant
                ? 2 : 0;
        // Image and emoji messages add no text after the colon, since their row shows the picture
        // in its own view.
        String msgContent = data.getMessageType() == LPConstants.MessageType.Image
                || data.getMessageType() == LPConstants.MessageType.Emoji ?
                "" : data.getContent();
        SpannableStringBuilder spBuilder = new SpannableStringBuilder(getIndent(indent) + msg + ": " + msgContent);
        // The offsets assume the indent prefix is exactly indent characters long. With indent 2
        // and name "Tom", the sender color covers [2,6), which is "Tom:", and the body color
        // covers from 6 to the end, which is the space and the content.
        spBuilder.setSpan(new ForegroundColorSpan(getMsgSenderColor(data.getFrom())),
                indent, indent + 1 + msg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spBuilder.setSpan(new ForegroundColorSpan(getMsgColor(data.getFrom())),
                indent + 1 + msg.length(), spBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // When a label URL exists, a space is put at index 0 and covered by an ImageSpan of an
        // empty drawable 50dp wide. This leaves room for the label picture drawn by the row's
        // labelUrl view, and the insert shifts the color spans one place right.
        if (data.getChatExtension() != null && data.getChatExtension().user != null &&
                !TextUtils.isEmpty(data.getChatExtension().user.labelUrl)) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.item_empty_bg);
            if (drawable != null) {
                spBuilder.insert(0, " ");
                drawable.setBounds(0, 0, DipUtil.dip2px(getContext(), 50), 0);
                spBuilder.setSpan(new ImageSpan(drawable), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spBuilder;
    }

    /**
     * 设置用户标签图片和连击标记
     */
    private void setChatExtension(IPBMsgModel data, RecyclerView.ViewHolder holder) {
        if (holder instanceof TextViewHolder) {
            TextViewHolder viewHolder = (TextViewHolder) holder;
            if (data.getChatExtension() != null && data.getChatExtension().user != null) {
                String labelUrl = data.getChatExtension().user.labelUrl;
                if (labelUrl != null && !labelUrl.equals("")) {
                    viewHolder.labelUrl.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(getContext()).load(labelUrl).into(viewHolder.labelUrl);
                } else {
                    viewHolder.labelUrl.setVisibility(View.GONE);
                }
                String title = data.getChatExtension().user.title;
                if (title != null && !title.equals("")) {
                    viewHolder.markTv.setVisibility(View.VISIBLE);
                    viewHolder.hitTvAfter.setVisibility(View.VISIBLE);
                    // getMarkHitTimes may return an empty string, so markTv can be visible but
                    // blank.
                    viewHolder.markTv.setText(getMarkHitTimes(data.getChatExtension().user));
                } else {
                    viewHolder.hitTvAfter.setVisibility(View.GONE);
                    viewHolder.markTv.setVisibility(View.GONE);
                }
            } else {
                viewHolder.labelUrl.setVisibility(View.GONE);
                viewHolder.hitTvAfter.setVisibility(View.GONE);
                viewHolder.markTv.setVisibility(View.GONE);
            }
        } else if (holder instanceof EmojiViewHolder) {
            EmojiViewHolder viewHolder = (EmojiViewHolder) holder;
            if (data.getChatExtension() != null && data.getChatExtension().user != null) {
                String labelUrl = data.getChatExtension().user.labelUrl;
                if (labelUrl != null && !labelUrl.equals("")) {
                    viewHolder.labelUrl.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(getContext()).load(labelUrl).into(viewHolder.labelUrl);
                } else {
                    viewHolder.labelUrl.setVisibility(View.GONE);
                }
                String title = data.getChatExtension().user.title;
                if (title != null && !title.equals("")) {
                    viewHolder.markTv.setVisibility(View.VISIBLE);
                    viewHolder.hitTvAfter.setVisibility(View.VISIBLE);
                    viewHolder.markTv.setText(getMarkHitTimes(data.getChatExtension().user));
                } else {
                    viewHolder.hitTvAfter.setVisibility(View.GONE);
                    viewHolder.markTv.setVisibility(View.GONE);
                }
            } else {
                viewHolder.labelUrl.setVisibility(View.GONE);
                viewHolder.hitTvAfter.setVisibility(View.GONE);
                viewHolder.markTv.setVisibility(View.GONE);
            }
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder viewHolder = (ImageViewHolder) holder;
            if (data.getChatExtension() != null && data.getChatExtension().user != null) {
                String labelUrl = data.getChatExtension().user.labelUrl;
                if (labelUrl != null && !labelUrl.equals("")) {
                    viewHolder.labelUrl.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(getContext()).load(labelUrl).into(viewHolder.labelUrl);
                } else {
                    viewHolder.labelUrl.setVisibility(View.GONE);
                }
                String title = data.getChatExtension().user.title;
                if (title != null && !title.equals("")) {
                    viewHolder.markTv.setVisibility(View.VISIBLE);
                    viewHolder.hitTvAfter.setVisibility(View.VISIBLE);
                    viewHolder.markTv.setText(getMarkHitTimes(data.getChatExtension().user));
                } else {
                    viewHolder.hitTvAfter.setVisibility(View.GONE);
                    viewHolder.markTv.setVisibility(View.GONE);
                }
            } else {
                viewHolder.labelUrl.setVisibility(View.GONE);
                viewHolder.hitTvAfter.setVisibility(View.GONE);
                viewHolder.markTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setBindViewHolder(RecyclerView.ViewHolder holder, IPBMsgModel data) {
        // The extension views are set before the type-specific fields. Each holder type then fills
        // its own message text and badge.
        setChatExtension(data, holder);
        if (holder instanceof TextViewHolder) {
            TextViewHolder viewHolder = (TextViewHolder) holder;
            // Text must be set before Linkify.addLinks, which works on the TextView's current
            // text.
            viewHolder.messageInfo.setText(getSpanText(data));

            // Only teacher and assistant messages get clickable web and email links. For everyone
            // else the auto-link mask is cleared.
            if (data.getFrom().getType() != LPConstants.LPUserType.Teacher
                    && data.getFrom().getType() != LPConstants.LPUserType.Assistant) {
                viewHolder.messageInfo.setAutoLinkMask(0);
            } else {
                Linkify.addLinks(viewHolder.messageInfo, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            }
            setMessageSenderType(viewHolder.messageSenderType, data);
        } else if (holder instanceof EmojiViewHolder) {
            EmojiViewHolder viewHolder = (EmojiViewHolder) holder;
            // Passes the list's current width to setEmojiParams for sizing the emoji row.
            setEmojiParams(viewHolder.messageInfo, viewHolder.gifImg, data, getView().getWidth());

            // Picture source order: a message URL first, then a built-in emoticon whose key is the
            // message content, otherwise the picture view is hidden.
            if (data.getUrl() != null) {
                viewHolder.gifImg.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(getContext()).load(data.getUrl()).into(viewHolder.gifImg);
            } else if (LPDefEmoticonsOld.sXhsEmoticonHashMap.containsKey(data.getContent())) {
                viewHolder.gifImg.setVisibility(View.VISIBLE);
                viewHolder.gifImg.setImageResource(LPDefEmoticonsOld.getResId(getContext(), data.getContent()));
            } else {
                viewHolder.gifImg.setVisibility(View.GONE);
            }

            viewHolder.messageInfo.setText(getSpanText(data));
            setMessageSenderType(viewHolder.messageSenderType, data);
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder viewHolder = (ImageViewHolder) holder;

            // HK loads the picture into chatImg itself; GT only shows its own container. Both open
            // the same preview dialog.
            if (getPartnerType() == LPConstants.PartnerType.HK) {
                viewHolder.imgContainer.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(getContext()).load(data.getUrl()).into(viewHolder.chatImg);
                viewHolder.imgContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PicturePreviewDialogFragment pictureDialogFragment = new PicturePreviewDialogFragment();
                        Bundle bundle = new Bundle();
                        // The preview dialog gets the message URL under "picture_image_url". Each
                        // bind sets a new listener, so a recycled row opens the current message's
                        // picture.
                        bundle.putString("picture_image_url", data.getUrl());
                        pictureDialogFragment.setArguments(bundle);
                        showDialogFragment(getContext(), pictureDialogFragment);
                    }
                });
            } else if (getPartnerType() == LPConstants.PartnerType.GT) {
                viewHolder.imgContainerGT.setVisibility(View.VISIBLE);
                viewHolder.imgContainerGT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PicturePreviewDialogFragment pictureDialogFragment = new PicturePreviewDialogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("picture_image_url", data.getUrl());
                        pictureDialogFragment.setArguments(bundle);
                        showDialogFragment(getContext(), pictureDialogFragment);
                    }
                });
            }

            viewHolder.messageInfo.setText(getSpanText(data));
            setMessageSenderType(viewHolder.messageSenderType, data);
        }
    }

    @Override
    protected LPConstants.PartnerType getPartnerType() {
        // Fixed partner type, which decides the picture branch in setBindViewHolder.
        return LPConstants.PartnerType.HK;
    }

    @Override
    public void onComponentEvent(int key, Bundle bundle) {
        // The superclass handles the event first. The switch-chat case reads "bool_data" and keeps
        // it in isOpenChat for later stats updates.
        super.onComponentEvent(key, bundle);
        if (key == UIEventKey.CUSTOM_CODE_REQUEST_SWITCH_CHAT) {
            isOpenChat = bundle.getBoolean("bool_data");
            if (isOpenChat) {
                openOrCloseChat(true);
            } else {
                openOrCloseChat(false);
            }
        }
    }

    @Override
    public void setQuickStats(PBQuickStatsUpdateModel pbQuickStatsUpdateModel) {
        quickStatsUpdate(pbQuickStatsUpdateModel);
    }

    /**
     * 是否显示关于打开或关闭聊天事件的通知
     */
    private void openOrCloseChat(boolean openChat) {
        // Opening hides the notice and shows the container, the message list and the stats list.
        // Closing does the reverse but makes the lists INVISIBLE, not GONE, so they keep their
        // layout space. Each path sends its own fixed id to PBActionStatistics.
        if (openChat) {
            pbMessageNotice.setVisibility(View.GONE);
            messageRecycleView.setVisibility(View.VISIBLE);
            quickStatsRecycleView.setVisibility(View.VISIBLE);
            pbChatContainer.setVisibility(View.VISIBLE);
            PBActionStatistics.getInstance().onClickReport(getContext(), "4682934790023168");
        } else {
            pbChatContainer.setVisibility(View.GONE);
            pbMessageNotice.setVisibility(View.VISIBLE);
            pbMessageNotice.setVisibility(View.VISIBLE);
            messageRecycleView.setVisibility(View.INVISIBLE);
            quickStatsRecycleView.setVisibility(View.INVISIBLE);
            PBActionStatistics.getInstance().onClickReport(getContext(), "4682933729454080");
        }
    }

    /**
     * 快捷统计数据更新
     */
    private void quickStatsUpdate(PBQuickStatsUpdateModel quickStatsUpdateModel) {
        //当空时
        if (quickStatsUpdateModel == null || quickStatsUpdateModel.rank == null || quickStatsUpdateModel.rank.tags.length == 0) {
            // Empty input: a new empty model replaces the current one, the list is hidden and all
            // start values are zeroed. The next non-empty update therefore animates from 0.
            quickStatsAdapter.notifyDataSetChanged();
            this.quickStatsUpdateModel = new PBQuickStatsUpdateModel();
            quickStatsRecycleView.setVisibility(View.GONE);
            for (int i = 0; i < 4; i++) {
                quickStartCount[i] = 0;
            }
            return;
        }

        // Stats are shown only when a presenter is attached, isSeeTeacher() is true and chat is
        // open.
        if (presenter != null && isSeeTeacher() && isOpenChat) {
            quickStatsRecycleView.setVisibility(View.VISIBLE);
        } else {
            quickStatsRecycleView.setVisibility(View.GONE);
        }

        //初始化起始数据
        for (int i = 0; i < quickStatsUpdateModel.rank.tags.length; i++) {

            // On the first update after a reset the old rank is null, so no start values are
            // copied.
            if (this.quickStatsUpdateModel.rank == null) {
                break;
            }

            // Tags are matched by text, not position, so a tag that moves keeps its count as its
            // start. For example, old tags [A,B] with counts ["5","7"] and new tags [B,A] give
            // start values 7 and 5. Old counts must be decimal integer strings, or
            // Integer.parseInt throws.
            for (int j = 0; j < this.quickStatsUpdateModel.rank.tags.length; j++) {
                if (quickStatsUpdateModel.rank.tags[i].equals(this.quickStatsUpdateModel.rank.tags[j])) {
                    // Start values must be read before the field is replaced, because they come
                    // from the model that is about to be swapped out.
                    quickStartCount[i] = Integer.parseInt(this.quickStatsUpdateModel.rank.counts[j]);
                }
            }
        }

        //刷新页面
        PBQuickStatsUpdateModel oldModel = this.quickStatsUpdateModel;
        // Compares old and new row counts: a different size reloads the whole list, and the same
        // size goes on to the per-row check.
        int oldSize = oldModel.rank == null ? 0 : oldModel.rank.tags.length;
        this.quickStatsUpdateModel = quickStatsUpdateModel;
        if (oldSize != this.quickStatsUpdateModel.rank.tags.length) {
            quickStatsAdapter.notifyDataSetChanged();
            return;
        }
        // Only rows whose tag or new count differs from the previous one are rebound.
        // Rebinding is what starts the count animation.
        for (int i = 0; i < this.quickStatsUpdateModel.rank.tags.length; i++) {
            // Following the example, if new row 0 has tag B with count "9" and a start of 7, "9"
            // differs from "7", so the row is rebound and animates from 7 to 9. A row with the
            // same tag and an unchanged count is left as it is.
            if (!this.quickStatsUpdateModel.rank.counts[i].equals(String.valueOf(quickStartCount[i]))
                    || !this.quickStatsUpdateModel.rank.tags[i].equals(oldModel.rank.tags[i])) {
                quickStatsAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void onInitView() {
        // The superclass sets up first; the views found here are then used by every later update
        // and event.
        super.onInitView();

        pbChatContainer = (LinearLayout) findViewById(R.id.chat_message_control_ll);
        pbChatContainer.setVisibility(View.VISIBLE);
        pbChatFilterIv = (ImageView) findViewById(R.id.chat_messgae_control_iv);
        pbChatFilterIv.setSelected(false);
        pbFilterHintTv = (TextView) findViewById(R.id.liveback_fragment_chat_hint_tv);
        pbMessageNotice = (LinearLayout) findViewById(R.id.chat_message_notice_ll);
        quickStatsRecycleView = (RecyclerView) findViewById(R.id.chat_message_quick_stats_update_recycler);
        // The adapter is attached here, before quickStatsUpdate can call notifyDataSetChanged or
        // notifyItemChanged on it.
        LinearLayoutWrapManager linearLayoutManager = new LinearLayoutWrapManager(getContext());
        quickStatsRecycleView.setLayoutManager(linearLayoutManager);
        quickStatsAdapter = new QuickStatsAdapter();
        quickStatsRecycleView.setAdapter(quickStatsAdapter);
        // Does nothing until a presenter exists. Starting unselected: the event and
        // showOnlyTeacherMsg get true, the icon becomes selected, and showHintTv then gets false.
        pbChatFilterIv.setOnClickListener(view -> {
            if (presenter != null) {
                notifyComponentEvent(UIEventKey.CUSTOM_CODE_SET_TAONLY, BundlePool.obtain(!pbChatFilterIv.isSelected()));
                showOnlyTeacherMsg(!pbChatFilterIv.isSelected());
                pbChatFilterIv.setSelected(!pbChatFilterIv.isSelected());
                showHintTv(!pbChatFilterIv.isSelected());
            }
        });
    }

    /**
     * Picks the hint text from the flag, then passes a 2-second time to AnimHelper.bottomEnterExit
     * to show it.
     */
    public void showHintTv(boolean isOnlyTeacherMsg) {
        if (isOnlyTeacherMsg) {
            pbFilterHintTv.setText("查看全部发言");
        } else {
            pbFilterHintTv.setText("只看老师发言");
        }
        AnimHelper.bottomEnterExit(getContext(), pbFilterHintTv, 2, TimeUnit.SECONDS);
    }

    /**
     * 快捷统计适配器
     */
    private class QuickStatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.wzzb_item_quick_stats_update_layout, viewGroup, false);
            return new QuickStatsHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            QuickStatsHolder holder = (QuickStatsHolder) viewHolder;
            // Applies the skin font to the tag text before colors and skin are set.
            SkinAnalysisEngine.getInstance().setViewFount(holder.mark);

            int innerColor;
            int outerColor;

            // Resolves both colors by skin name and falls back to the given resources when the
            // skin has none. The count and divider get the same inner and outer colors.
            innerColor = SkinAnalysisEngine.getInstance().getResourceId("liveback_quick_stats_inner_color", R.color.liveback_orange_310);
            outerColor = SkinAnalysisEngine.getInstance().getResourceId("liveback_quick_stats_out_color", R.color.liveback_white);

            holder.divider.setInnerAndOutColor(getContext().getResources().getColor(innerColor), getContext().getResources().getColor(outerColor));
            holder.count.setInnerAndOutColor(getContext().getResources().getColor(innerColor), getContext().getResources().getColor(outerColor));
            SkinAnalysisEngine.getInstance().setViewSkin(holder.mark);

            // Reads the tag and count by row position from the current model. Counts must be
            // decimal integer strings, or Integer.parseInt throws.
            holder.mark.setText(quickStatsUpdateModel.rank.tags[i]);
            // A count of 99999 or more shows the fixed text "99999" with no animation. Smaller
            // counts animate from quickStartCount[i] to the new value, using a duration argument
            // of 2.
            if (Integer.parseInt(quickStatsUpdateModel.rank.counts[i]) >= 99999) {
                holder.count.setText("99999");
            } else {
                holder.count.setDuration(2)
                        .setStartAndEndNumber(quickStartCount[i], Integer.parseInt(quickStatsUpdateModel.rank.counts[i]))
                        .start();
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows the current model, and a null rank gives no rows.
            return quickStatsUpdateModel.rank == null ? 0 : quickStatsUpdateModel.rank.tags.length;
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the item id.
            return position;
        }

    }

    /**
     * 快捷统计标签ViewHolder
     */
    private static class QuickStatsHolder extends RecyclerView.ViewHolder {

        /**
         * Tag text for the row.
         */
        TextView mark;
        /**
         * Animated number showing the tag's count.
         */
        IncNumTextView count;
        /**
         * Divider drawn with the same inner and outer colors as the count.
         */
        IncNumTextView divider;

        QuickStatsHolder(View itemView) {
            super(itemView);
            mark = (TextView) itemView.findViewById(R.id.item_quick_stats_update_mark);
            count = (IncNumTextView) itemView.findViewById(R.id.item_quick_stats_update_count);
            divider = (IncNumTextView) itemView.findViewById(R.id.item_quick_stats_update_divider);
        }
    }
}
