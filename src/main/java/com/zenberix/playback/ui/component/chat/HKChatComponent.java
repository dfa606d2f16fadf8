/*
 * Chat panel with a teacher-only filter toggle, a chat open/close switch driven by a component
 * event, and colored name spans with role badges and streak labels. It also shows a row of
 * quick-stat tags whose counts animate up from their previous values. quickStatsUpdate and the
 * adapter share state: quickStatsUpdateModel is the model the adapter reads rows from, and
 * quickStartCount holds each row's animation start value. quickStatsUpdate must fill
 * quickStartCount from the old model before it replaces that model. isOpenChat, set by the
 * open/close event, also decides whether the quick-stats row may be shown.
 */
package com.zenberix.playback.ui.component.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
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
import com.zenberix.playback.ui.R;
import com.zenberix.playback.util.AnimHelper;
import com.zenberix.playback.util.DipUtil;
import com.zenberix.playback.util.PBActionStatistics;
import com.zenberix.playback.util.SkinAnalysisEngine;
import com.zenberix.wzzbvideoplayer.event.BundlePool;

import java.util.concurrent.TimeUnit;

public class HKChatComponent extends ChatComponent {

    private LinearLayout pbChatContainer;
    private ImageView pbChatFilterIv;
    private TextView pbFilterHintTv;
    private RecyclerView quickStatsRecycleView;
    /**
     * Starts as a fresh model whose rank may be null; getItemCount and quickStatsUpdate both treat
     * a null rank as zero rows.
     */
    private PBQuickStatsUpdateModel quickStatsUpdateModel = new PBQuickStatsUpdateModel();
    /**
     * Indexed by row position; the empty-data branch zeroes exactly four entries.
     */
    private int[] quickStartCount = new int[4];
    private QuickStatsAdapter quickStatsAdapter;
    private LinearLayout pbMessageNotice;
    /**
     * Written by the open/close event and read when deciding the quick-stats row's visibility.
     */
    private boolean isOpenChat = true;

    public HKChatComponent(Context context) {
        super(context);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        pbChatContainer = findViewById(R.id.chat_message_control_ll);
        pbChatContainer.setVisibility(View.VISIBLE);
        pbChatFilterIv = findViewById(R.id.chat_messgae_control_iv);
        // Unselected means all messages are shown.
        pbChatFilterIv.setSelected(false);
        pbFilterHintTv = findViewById(R.id.liveback_fragment_chat_hint_tv);
        pbMessageNotice = findViewById(R.id.chat_message_notice_ll);
        quickStatsRecycleView = findViewById(R.id.chat_message_quick_stats_update_recycler);
        quickStatsRecycleView.setLayoutManager(new LinearLayoutWrapManager(getContext()));
        quickStatsAdapter = new QuickStatsAdapter();
        quickStatsRecycleView.setAdapter(quickStatsAdapter);

        // Each call reads !isSelected() before the toggle, so the event and the presenter both get
        // the new state. Starting unselected, a click sends true, calls showOnlyTeacherMsg(true),
        // selects the icon, then calls showHintTv(false).
        pbChatFilterIv.setOnClickListener(v -> {
            // With no presenter the click does nothing, not even toggle the icon.
            if (presenter != null) {
                notifyComponentEvent(-90000,
                        BundlePool.obtain(!pbChatFilterIv.isSelected()));
                presenter.showOnlyTeacherMsg(!pbChatFilterIv.isSelected());
                pbChatFilterIv.setSelected(!pbChatFilterIv.isSelected());
                showHintTv(!pbChatFilterIv.isSelected());
            }
        });
    }

    @Override
    public void onComponentEvent(int event, Bundle data) {
        // The base class handles the event first; only the open/close event is handled here.
        super.onComponentEvent(event, data);
        switch (event) {
            case -80011:
                // Bundle.getBoolean returns false when the key is missing, so a bundle without
                // "bool_data" closes the chat.
                isOpenChat = data.getBoolean("bool_data");
                if (isOpenChat) {
                    openOrCloseChat(true);
                } else {
                    openOrCloseChat(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开关闭聊天室
     *
     * @param isOpen
     */
    private void openOrCloseChat(boolean isOpen) {
        // Each branch reports its own fixed statistics id through PBActionStatistics.
        if (isOpen) {
            pbMessageNotice.setVisibility(View.GONE);
            messageRecycleView.setVisibility(View.VISIBLE);
            quickStatsRecycleView.setVisibility(View.VISIBLE);
            pbChatContainer.setVisibility(View.VISIBLE);
            PBActionStatistics.getInstance().onClickReport(getContext(), "4682934790023168");
        } else {
            pbChatContainer.setVisibility(View.GONE);
            pbMessageNotice.setVisibility(View.VISIBLE);
            pbMessageNotice.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the lists' layout space while the notice is shown, unlike GONE.
            messageRecycleView.setVisibility(View.INVISIBLE);
            quickStatsRecycleView.setVisibility(View.INVISIBLE);
            PBActionStatistics.getInstance().onClickReport(getContext(), "4682933729454080");
        }
    }

    /**
     * 显示过滤老师消息的提示
     */
    public void showHintTv(boolean show) {
        if (show) {
            // show true sets one label and false the other; AnimHelper then plays the hint with a
            // 2-second duration.
            pbFilterHintTv.setText("查看全部发言");
        } else {
            pbFilterHintTv.setText("只看老师发言");
        }
        AnimHelper.bottomEnterExit(getContext(), pbFilterHintTv, 2, TimeUnit.SECONDS);
    }

    /**
     * Assistants get the orange background and every other type gets blue; the only caller passes
     * teachers and assistants.
     */
    private Drawable getMsgTypeBg(LPConstants.LPUserType userType) {
        if (userType == LPConstants.LPUserType.Assistant) {
            return ContextCompat.getDrawable(getContext(), R.drawable.wzzb_shape_bg_corners_5dp_color_orange);
        }
        return ContextCompat.getDrawable(getContext(), R.drawable.wzzb_shape_bg_corners_5dp_color_blue_200);
    }

    @Override
    protected SpannableStringBuilder getSpanText(IPBMsgModel data) {
        String from = data.getFrom().getName();
        if (statusGetter.getVideoInfo() != null && data.getFrom().getNumber().equals(statusGetter.getVideoInfo().getUserNumber())) {
            // The viewer's own messages use this fixed label instead of their name.
            from = "我说";
        }
        // Names of 9 or more characters keep the first 8 and add "···"; "ABCDEFGHIJ" becomes
        // "ABCDEFGH···".
        if (from.length() >= 9) {
            from = from.substring(0, 8) + "···";
        }
        // Teachers and assistants get an offset of 2. The span indices below assume the getIndent
        // prefix is exactly offset characters long.
        int offset = 0;
        if (data.getFrom().getType() == LPConstants.LPUserType.Teacher || data.getFrom().getType() == LPConstants.LPUserType.Assistant) {
            offset = 2;
        }
        //图片和表情消息不显示文本内容
        String realContent = "";
        if (data.getMessageType() != LPConstants.MessageType.Image && data.getMessageType() != LPConstants.MessageType.Emoji) {
            realContent = data.getContent();
        }
        // Image and emoji messages still get "name: " with empty content.
        SpannableStringBuilder sb = new SpannableStringBuilder(getIndent(offset) + from + ": " + realContent);
        // The name span runs to from.length()+offset+1 exclusive, so it includes the colon. With
        // offset 2 and "Tom", it covers indices 2–5 ("Tom:"), and the content color starts at 6.
        sb.setSpan(new ForegroundColorSpan(getMsgSenderColor(data.getFrom())), offset, from.length() + offset + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(getMsgColor(data.getFrom())), from.length() + offset + 1, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // When the sender has a label url, a space is inserted at index 0. It carries an ImageSpan
        // of an empty drawable 50dp wide and 0 high, which reserves horizontal room before the
        // text. The insert shifts the name and content spans right by one.
        if (data.getChatExtension() != null && data.getChatExtension().user != null && !TextUtils.isEmpty(data.getChatExtension().user.labelUrl)) {
            Drawable anchor = ContextCompat.getDrawable(getContext(), R.drawable.item_empty_bg);
            if (anchor != null) {
                sb.insert(0, " ");
                anchor.setBounds(0, 0, DipUtil.dip2px(getContext(), 50), 0);
                sb.setSpan(new ImageSpan(anchor), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    /**
     * 设置消息角色名字color
     */
    private int getMsgSenderColor(IPBUserModel user) {
        //获取老师名字的颜色
        if (user.getType() == LPConstants.LPUserType.Teacher) {
            return ContextCompat.getColor(getContext(), R.color.liveback_blue_300);
        } else if (user.getType() == LPConstants.LPUserType.Assistant) {
            return ContextCompat.getColor(getContext(), R.color.live_orange);
        } else if (statusGetter.getVideoInfo() != null && user.getNumber().equals(statusGetter.getVideoInfo().getUserNumber())) {
            return Color.parseColor("#1EB955");
        }
        return ContextCompat.getColor(getContext(), R.color.live_chat_student_name);

    }

    /**
     * Any type other than assistant gets the second label; setMessageSenderType only calls this
     * for teachers and assistants.
     */
    private String getMsgType(LPConstants.LPUserType userType) {
        if (userType == LPConstants.LPUserType.Assistant) {
            return "辅导";
        } else {
            return "主讲";
        }
    }

    /**
     * 连击标记文案
     */
    @Override
    protected String getMarkHitTimes(PBChatExtension.User user) {
        // An "MVP" or "mvp" title hides the streak. Otherwise under 3 shows nothing, 10 or more
        // shows a fixed label, and 3–9 shows the count plus a suffix, e.g. 5 gives "5连".
        if (!TextUtils.isEmpty(user.title) && (user.title.equals("MVP") || user.title.equals("mvp"))) {
            return "";
        }
        if (user.successiveHitTimes < 3) {
            return "";
        }
        if (user.successiveHitTimes >= 10) {
            return "超神";
        }
        return user.successiveHitTimes + "连";
    }

    /**
     * 获取评论内容字体color
     */
    @Override
    protected int getMsgColor(IPBUserModel user) {
        // Content color is the same for every sender.
        return ContextCompat.getColor(getContext(), R.color.live_gray_800);
    }

    @Override
    protected void setMessageSenderType(TextView pbSenderType, IPBMsgModel data) {
        // Only teachers and assistants get a visible badge; the text and background both come from
        // the sender type.
        if (data.getFrom().getType() == LPConstants.LPUserType.Teacher || data.getFrom().getType() == LPConstants.LPUserType.Assistant) {
            pbSenderType.setText(getMsgType(data.getFrom().getType()));
            pbSenderType.setBackgroundDrawable(getMsgTypeBg(data.getFrom().getType()));
            pbSenderType.setVisibility(View.VISIBLE);
        } else {
            pbSenderType.setVisibility(View.GONE);
        }
    }

    @Override
    public void setQuickStats(PBQuickStatsUpdateModel quickStatsUpdateModel) {
        quickStatsUpdate(quickStatsUpdateModel);
    }

    /**
     * 快速统计数据更新
     *
     * @param quickStatsUpdateModel
     */
    private void quickStatsUpdate(PBQuickStatsUpdateModel quickStatsUpdateModel) {
        // Null or tagless data resets the row: start counts are zeroed and the model replaced with
        // a fresh one. The adapter refresh is requested first, but rows are laid out later and
        // read the replaced model.
        if (quickStatsUpdateModel == null
                || quickStatsUpdateModel.rank.tags.length == 0) {
            quickStatsAdapter.notifyDataSetChanged();
            this.quickStatsUpdateModel = new PBQuickStatsUpdateModel();
            quickStatsRecycleView.setVisibility(View.GONE);
            for (int i = 0; i < 4; ++i) {
                quickStartCount[i] = 0;
            }
            return;
        }
        // The row shows only with a presenter, outside teacher-only mode and while chat is open.
        if (presenter != null
                && !presenter.getIsSeeTeacher() && isOpenChat) {
            quickStatsRecycleView.setVisibility(View.VISIBLE);
        } else {
            quickStatsRecycleView.setVisibility(View.GONE);
        }

        //旧数据中相同标签的计数作为动画起始值
        for (int i = 0; i < quickStatsUpdateModel.rank.tags.length; ++i) {
            // An old model with no rank has nothing to match, so start values stay as they were.
            if (this.quickStatsUpdateModel.rank == null) {
                break;
            }
            for (int j = 0; j < this.quickStatsUpdateModel.rank.tags.length; ++j) {
                if (quickStatsUpdateModel.rank.tags[i].equals(this.quickStatsUpdateModel.rank.tags[j])) {
                    quickStartCount[i] = Integer.parseInt(this.quickStatsUpdateModel.rank.counts[j]);
                }
            }
        }
        // Kept so tags can be compared by position after the swap.
        PBQuickStatsUpdateModel oldModel = this.quickStatsUpdateModel;
        int oldSize = oldModel.rank == null ? 0 : oldModel.rank.tags.length;
        this.quickStatsUpdateModel = quickStatsUpdateModel;
        // A change in row count refreshes every row, so each row replays its count animation from
        // its start value.
        if (oldSize != this.quickStatsUpdateModel.rank.tags.length) {
            quickStatsAdapter.notifyDataSetChanged();
            return;
        }
        // Only rows whose tag or count differs from the previous one are rebound, so unchanged
        // rows don't replay the animation.
        for (int i = 0; i < this.quickStatsUpdateModel.rank.tags.length; ++i) {
            // A row is unchanged only if its tag existed before, its count string equals the start
            // value's decimal form, and the tag sits at the same position. Old [A:"5"] and new
            // [A:"5"] skip the rebind.
            if (!this.quickStatsUpdateModel.rank.counts[i].equals(String.valueOf(quickStartCount[i]))
                    || !this.quickStatsUpdateModel.rank.tags[i].equals(oldModel.rank.tags[i])) {
                quickStatsAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Count and divider are both IncNumTextView, so both are drawn with the inner/outer outline
     * colors.
     */
    private static class QuickStatsHolder extends RecyclerView.ViewHolder {
        TextView mark;
        IncNumTextView count;
        IncNumTextView divider;

        QuickStatsHolder(View view) {
            super(view);
            mark = view.findViewById(R.id.item_quick_stats_update_mark);
            count = view.findViewById(R.id.item_quick_stats_update_count);
            divider = view.findViewById(R.id.item_quick_stats_update_divider);
        }
    }

    /**
     * Non-static, so each bind reads the component's current model and start values.
     */
    private class QuickStatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wzzb_item_quick_stats_update_layout, parent, false);
            return new QuickStatsHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
            QuickStatsHolder itemHolder = (QuickStatsHolder) holder;
            SkinAnalysisEngine.instance().setViewFount(itemHolder.mark);
            // Colors are looked up by name through SkinAnalysisEngine, with built-in color ids
            // passed alongside, and applied on every bind.
            int innerId = SkinAnalysisEngine.getResourceId("liveback_quick_stats_inner_color", R.color.liveback_orange_310);
            int outId = SkinAnalysisEngine.getResourceId("liveback_quick_stats_out_color", R.color.liveback_white);
            itemHolder.divider.setInnerAndOutColor(getContext().getResources().getColor(innerId),
                    getContext().getResources().getColor(outId));
            itemHolder.count.setInnerAndOutColor(getContext().getResources().getColor(innerId),
                    getContext().getResources().getColor(outId));

            SkinAnalysisEngine.instance().setViewSkin(itemHolder.mark);

            itemHolder.mark.setText(quickStatsUpdateModel.rank.tags[pos]);
            // Counts of 99999 or more show a fixed "99999" without animating. Smaller counts count
            // up over 2 seconds from the row's start value, e.g. 5 to 8 in three steps.
            if (Integer.parseInt(quickStatsUpdateModel.rank.counts[pos]) >= 99999) {
                itemHolder.count.setText("99999");
            } else {
                itemHolder.count.setDuration(2).setStartAndEndNumber(quickStartCount[pos],
                        Integer.parseInt(quickStatsUpdateModel.rank.counts[pos])).start();
            }
        }

        @Override
        public int getItemCount() {
            // No rows while the model has no rank.
            return quickStatsUpdateModel.rank == null ? 0 : quickStatsUpdateModel.rank.tags.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
