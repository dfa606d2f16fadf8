/*
 * Shows a live room's chat as a RecyclerView list, with a quick-stats ranking strip and a
 * shortcut-reply panel. The presenter owns the message data and calls the ChatView callbacks here.
 * Each callback runs refreshMessages, which copies either all messages or only the important ones
 * into MessageAdapter, then notifies the adapter and updates the empty-state views. Binding builds
 * each row's styled text in buildMessageText. The shared fields extraWidth and bitmapWidth carry
 * image widths from buildMessageText and loadImage into the emoji placement check. setPresenter
 * must run before init, because init only styles views and reads room settings when a presenter is
 * set.
 */
package com.baijiahulian.live.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.baijiahulian.live.ui.ColorIds;
import com.baijiahulian.live.ui.DrawableRes;
import com.baijiahulian.live.ui.IdRes;
import com.baijiahulian.live.ui.LayoutIds;
import com.baijiahulian.live.ui.LiveConstants;
import com.baijiahulian.live.ui.StringRes;
import com.baijiahulian.live.ui.base.BaseFragment;
import com.baijiahulian.live.ui.bottomMenu.BottomMenuFragment;
import com.baijiahulian.live.ui.quickstats.QuickStatsItem;
import com.baijiahulian.live.ui.utils.DensityUtils;
import com.baijiahulian.live.ui.utils.LinearLayoutWrapManager;
import com.baijiahulian.live.ui.utils.RankItemRecycler;
import com.baijiahulian.live.ui.utils.ShortcutReplyRecycler;
import com.baijiahulian.live.ui.utils.TextStyleUtils;
import com.baijiahulian.live.ui.utils.ToolItemUtils;
import com.baijiahulian.live.ui.utils.ViewAnimUtils;
import com.baijiahulian.live.ui.utils.ViewUtils2;
import com.valravia.android.zenberix_basesdk.util.ImageLoader;
import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.models.LPMessageModel;
import com.zenberix.livecore.models.LPMessageUserModel;
import com.zenberix.livecore.models.LPQuickStatsUpdateModel;
import com.zenberix.livecore.models.imodels.IMessageModel;
import com.zenberix.livecore.utils.LPErrorPrintSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Implements ChatView so the presenter can push message, quick-stats and shortcut-reply updates
 * into this fragment; every view reference used by those callbacks is assigned in init, so the
 * callbacks expect init to have run.
 */
public class ChatZFragment extends BaseFragment implements ChatView {
    /**
     * Keys 1 through 10 map to numbered background names and key 11 maps to the mvp name; any
     * other level has no entry, so get returns null.
     */
    private static final Map<Integer, String> levelBackgroundNames;
    /**
     * Only levels 3 through 11 have entries: 3–4 share the low drawable, 5–9 the mid one, 10 the
     * high one and 11 the mvp one, so levels 1 and 2 look up null.
     */
    private static final Map<Integer, Integer> levelBackgroundResIds;

    static {
        levelBackgroundNames = new HashMap<>();
        levelBackgroundNames.put(1, "live_continous_1_bg");
        levelBackgroundNames.put(2, "live_continous_2_bg");
        levelBackgroundNames.put(3, "live_continous_3_bg");
        levelBackgroundNames.put(4, "live_continous_4_bg");
        levelBackgroundNames.put(5, "live_continous_5_bg");
        levelBackgroundNames.put(6, "live_continous_6_bg");
        levelBackgroundNames.put(7, "live_continous_7_bg");
        levelBackgroundNames.put(8, "live_continous_8_bg");
        levelBackgroundNames.put(9, "live_continous_9_bg");
        levelBackgroundNames.put(10, "live_continous_10_bg");
        levelBackgroundNames.put(11, "live_continuous_mvp_bg");
        levelBackgroundResIds = new HashMap<>();
        levelBackgroundResIds.put(3, DrawableRes.continuous_low_bg);
        levelBackgroundResIds.put(4, DrawableRes.continuous_low_bg);
        levelBackgroundResIds.put(5, DrawableRes.continuous_mid_bg);
        levelBackgroundResIds.put(6, DrawableRes.continuous_mid_bg);
        levelBackgroundResIds.put(7, DrawableRes.continuous_mid_bg);
        levelBackgroundResIds.put(8, DrawableRes.continuous_mid_bg);
        levelBackgroundResIds.put(9, DrawableRes.continuous_mid_bg);
        levelBackgroundResIds.put(10, DrawableRes.continuous_high_bg);
        levelBackgroundResIds.put(11, DrawableRes.continuous_mvp_bg);
    }

    /**
     * Set to true at the start of init's own work, after the base class init returns.
     */
    private boolean initialized;
    /**
     * Chooses which presenter list refreshMessages copies into the adapter, and is passed to
     * openMessageUrl so the presenter reads an image row's position against that same list.
     */
    private boolean teacherOnlyMode = false;
    private RecyclerView messageList;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayoutManager secondLayoutManager;
    private MessageAdapter messageAdapter;
    private LinearLayout quickStatsLayout;
    /**
     * Draws the QuickStatsItem entries into quickStatsLayout, addressed by index through
     * updateItem or appended through addItem.
     */
    private RankItemRecycler quickStatsRenderer;
    /**
     * Renders the shortcut replies into secondaryPanel and reports taps through the listener set
     * in init.
     */
    private ShortcutReplyRecycler imageRenderer;
    private RelativeLayout panelLayout;
    private LinearLayout secondaryPanel;
    /**
     * Set by hideMessageList and cleared by showMessageList; while it is true, showQuickStats
     * updates the strip's items but leaves the strip invisible.
     */
    private boolean listHidden = false;
    private int loadState = 1;
    private RelativeLayout emptyLayout;
    private RelativeLayout newMessageHint;
    private Button scrollToBottomButton;
    private TextView unreadCountText;
    private LinearLayout headerContainer;
    private TextView headerText;
    private TextView titleView;
    private TextView askButton;
    private LinearLayout rankContainer;
    private ImageView panelToggle;
    private RelativeLayout bottomBar;
    private ImageView helpIcon;
    private ColorDrawable placeholderDrawable;
    private int avatarSize;
    private TextView helpText;
    private ImageView teacherOnlyToggle;
    private ImageView bottomArrow;
    private Handler handler = new Handler();
    /**
     * Stays -1 unless setParentTopMargin runs first; init passes it to setListTopMargin for parent
     * rooms.
     */
    private int topMarginPx = -1;
    private TextView tipText;
    /**
     * While true, updateEmptyState shows the disabled icon instead of the empty layout, and
     * showNewMessageHint skips the Gaotu scroll button.
     */
    private boolean chatDisabled;
    /**
     * What the ranking strip currently shows; mergeStats compares against it before
     * refreshQuickStats replaces its contents with newStats.
     */
    private List<QuickStatsItem> currentStats = new ArrayList<>();
    /**
     * Built from each update by fillStats, with every item first marked new, then adjusted by
     * mergeStats.
     */
    private List<QuickStatsItem> newStats = new ArrayList<>();
    /**
     * Counts messages inserted while the list could still scroll down; reset to 0 once the list
     * reaches the bottom or the new-message hint is tapped.
     */
    private int unreadCount = 0;
    private ChatPresenter presenter;

    /**
     * Marks which new stats already existed by matching tags against currentStats. A match copies
     * the old count into previousCount, clears isNew, sets order 0 and restarts the running
     * counter s; a matching tag with an equal count string also clears changed. Example: current
     * [A:"3"], new [B:"1", A:"3"] gives B order 0 and isNew true, while A gets order 0,
     * previousCount 3, isNew false and changed false. Must run before currentStats is overwritten,
     * and each count string must parse as an int.
     */
    private void mergeStats() {
        int s = 0;
        for (int i = 0; i < newStats.size(); i++) {
            newStats.get(i).order = s++;
            for (int j = 0; j < currentStats.size(); j++) {
                if (currentStats.get(j).tag.equals(newStats.get(i).tag)) {
                    // Integer.parseInt throws NumberFormatException when the stored count isn't a
                    // plain integer string.
                    newStats.get(i).previousCount = Integer.parseInt(currentStats.get(j).count);
                    newStats.get(i).isNew = false;
                    newStats.get(i).order = 0;
                    s = 0;
                }
                if (currentStats.get(j).tag.equals(newStats.get(i).tag) && currentStats.get(j).count.equals(newStats.get(i).count)) {
                    newStats.get(i).changed = false;
                }
            }
        }
    }

    /**
     * Returns l ideographic spaces (U+3000), one char each, so the span offsets in
     * buildMessageText can use s directly as a char index; for example l = 2 yields a two-char
     * prefix and the name starts at index 2.
     */
    private String buildIndent(int l) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < l; i++) {
            sb.append("\u3000");
        }
        return sb.toString();
    }

    /**
     * setMessages clears the adapter's list and then copies the chosen presenter list into it. If
     * the presenter call throws, setMessages is never reached, so the adapter keeps its previous
     * contents; the exception is only printed. Callers still have to notify the adapter
     * themselves, but updateEmptyState always runs here.
     */
    private void refreshMessages() {
        try {
            if (teacherOnlyMode) {
                messageAdapter.setMessages(presenter.getImportantMessages());
            } else {
                messageAdapter.setMessages(presenter.getAllMessages());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateEmptyState();
    }

    /**
     * Pixel width of the image spans that the most recent buildMessageText call put in front of
     * the text. It is shared by all rows, so it must be read right after building the text for the
     * same message.
     */
    private int extraWidth = 0;

    /**
     * With a presenter and any client type other than Gsx, the body color comes from the skin: the
     * notification color for notifications, the message color otherwise. With no presenter or with
     * Gsx it is the default resource color, or 0 while the fragment is detached, because
     * ContextCompat needs a context.
     */
    private int getTextColor(IMessageModel message) {
        message.getFrom().getType();
        if (presenter != null && presenter.getClientType() != LiveConstants.ClientType.Gsx) {
            if (message.getMessageType() == LPConstants.MessageType.Notification) {
                return SkinManager.getInstance().getColor(ColorIds.chat_notification_text);
            } else {
                return SkinManager.getInstance().getColor(ColorIds.chat_message_text);
            }
        } else {
            return isAdded() ? ContextCompat.getColor(getContext(), ColorIds.chat_text_default) : 0;
        }
    }

    /**
     * For Gaotu, notifications, teacher or assistant senders, and students each get their own
     * color. For Gsx, teacher, assistant and any other sender each map to their own resource
     * color. With no presenter, another client type, or a detached fragment the result is 0.
     */
    private int getNameColor(IMessageModel message) {
        LPConstants.LPUserType userType = message.getFrom().getType();
        if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gaotu && isAdded()) {
            if (message.getMessageType() == LPConstants.MessageType.Notification) {
                return SkinManager.getInstance().getColor(ColorIds.chat_notification_text);
            } else if (userType == LPConstants.LPUserType.Assistant || userType == LPConstants.LPUserType.Teacher) {
                // The teacher or assistant name color is chosen by ViewUtils2.getColorRes, given
                // the chat_teacher_name_color string and the chat_teacher_name color id.
                return ContextCompat.getColor(getContext(), ViewUtils2.getColorRes(getString(StringRes.chat_teacher_name_color), ColorIds.chat_teacher_name));
            } else {
                return SkinManager.getInstance().getColor(ColorIds.chat_student_name);
            }
        } else if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gsx && isAdded()) {
            return userType == LPConstants.LPUserType.Teacher ? ContextCompat.getColor(getContext(), ColorIds.chat_gsx_teacher_name) :
                    userType == LPConstants.LPUserType.Assistant ? ContextCompat.getColor(getActivity(), ColorIds.chat_gsx_assistant_name)
                            : ContextCompat.getColor(getActivity(), ColorIds.chat_gsx_student_name);
        } else {
            return 0;
        }
    }

    /**
     * Builds the row text and resets extraWidth. s is the number of full-width spaces placed
     * before non-student names: it stays 4 for Gaotu teachers and assistants, becomes 2 for
     * teachers and assistants on other clients or with no presenter, and becomes 0 for any other
     * sender type. For notifications s becomes 1, but the notification branch adds no indent.
     */
    private SpannableStringBuilder buildMessageText(IMessageModel message) {
        int s = 4;
        extraWidth = 0;
        String from = message.getFrom().getName();
        // A name of 9 or more chars keeps its first 8 chars plus the ellipsis, so "abcdefghij"
        // becomes "abcdefgh···"; a name of exactly 9 chars is shortened too.
        if (from.length() >= 9) {
            from = from.substring(0, 8) + "···";
        }
        if (presenter != null && presenter.getCurrentUser() != null) {
            // Messages whose sender number equals the current user's number show the fixed
            // replacement string instead of the sender's name; this runs after truncation, so the
            // replacement is never shortened.
            if (message.getFrom().getNumber().equals(presenter.getCurrentUser().getNumber())) {
                from = "我";
            }
        }
        if (message.getMessageType() == LPConstants.MessageType.Notification) {
            s = 1;
        } else {
            if (message.getFrom().getType() == LPConstants.LPUserType.Teacher) {
                if (presenter == null || presenter.getClientType() != LiveConstants.ClientType.Gaotu) {
                    s = 2;
                }
            } else if (message.getFrom().getType() != LPConstants.LPUserType.Assistant) {
                s = 0;
            } else {
                if (presenter == null || presenter.getClientType() != LiveConstants.ClientType.Gaotu) {
                    s = 2;
                }
            }
        }
        // Content that starts with "[" and ends with "]", and any Emoji message, contribute no
        // text; everything else has its CR and LF chars removed so the body stays on one line.
        String text = (message.getContent().startsWith("[") && message.getContent().endsWith("]")) || message.getMessageType() == LPConstants.MessageType.Emoji ?
                "" : message.getContent().replaceAll("\r", "").replaceAll("\n", "");
        SpannableStringBuilder builder;
        if (message.getMessageType() == LPConstants.MessageType.Notification) {
            // Notifications show the prefix string plus the text, all in the name color.
            builder = new SpannableStringBuilder(getString(StringRes.chat_notification_prefix) + text);
            builder.setSpan(new ForegroundColorSpan(getNameColor(message)), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (message.getFrom().getType() == LPConstants.LPUserType.Student) {
            // Student rows read "name: text"; the name span covers the name plus the colon, so for
            // "Tom: hi" the name color covers [0,4) "Tom:" and the text color covers [4,7) " hi".
            builder = new SpannableStringBuilder(from + ": " + text);
            builder.setSpan(new ForegroundColorSpan(getNameColor(message)), 0, from.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getTextColor(message)), from.length() + 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            // For Gaotu the name is blanked, so only the indent and ": " come before the text.
            String name = from;
            if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gaotu) {
                name = "";
            }
            // The name color spans [s, s+name.length+2), which covers the name, the colon and the
            // space; for example s = 2, name "Li", text "ok" gives "  Li: ok", with the name color
            // on [2,6) and the text color on [6,8).
            builder = new SpannableStringBuilder(buildIndent(s) + name + ": " + text);
            //name
            builder.setSpan(new ForegroundColorSpan(getNameColor(message)), s, name.length() + s + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getTextColor(message)), s + name.length() + 2, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // When the sender has a label URL, a space is inserted at index 0 and an ImageSpan with a
        // placeholder drawable, 47dp wide and 0 high, is set on it. The span takes width but no
        // height, so the text moves right; insert shifts the spans already set by one char,
        // keeping their ranges on the same text. The 47dp is added to extraWidth.
        if (message.getChatExtension() != null && message.getChatExtension().user != null && !TextUtils.isEmpty(message.getChatExtension().user.labelUrl)) {
            Drawable drawable = ContextCompat.getDrawable(getActivity(), DrawableRes.chat_label_placeholder);
            if (drawable != null) {
                SpannableStringBuilder spanableInfoleft = builder;
                spanableInfoleft.insert(0, " ");
                drawable.setBounds(0, 0, DensityUtils.dpToPx(getContext(), 47.0F), 0);
                ImageSpan span = new ImageSpan(drawable);
                spanableInfoleft.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                extraWidth = extraWidth + DensityUtils.dpToPx(getContext(), 47.0F);
            }
        }

        // A title URL adds a second leading placeholder span whose width is bitmapWidth, which is
        // 0 until loadImage has read a bitmap's width. Because it is also inserted at index 0, it
        // ends up before the label span, and the bind callbacks rebuild the text once the width is
        // known.
        if (message.getChatExtension() != null && message.getChatExtension().user != null && !TextUtils.isEmpty(message.getChatExtension().user.titleUrl)) {
            Drawable drawableRight = ContextCompat.getDrawable(getActivity(), DrawableRes.chat_label_placeholder);
            if (drawableRight != null) {
                SpannableStringBuilder spanableInforight = builder;
                spanableInforight.insert(0, " ");
                drawableRight.setBounds(0, 0, bitmapWidth, 0);
                ImageSpan span2 = new ImageSpan(drawableRight);
                spanableInforight.setSpan(span2, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                extraWidth = extraWidth + bitmapWidth;
            }
        }
        return builder;
    }

    /**
     * mergeStats has to see the old currentStats before it is replaced. Items that matched an
     * existing tag are updated by their index in the new list, and new tags are appended. The
     * renderer's existing items are therefore expected to line up with those indices.
     */
    private void refreshQuickStats() {
        mergeStats();
        currentStats.clear();
        currentStats.addAll(newStats);
        int size = currentStats.size();
        for (int i = 0; i < size; i++) {
            if (!currentStats.get(i).isNew) {
                quickStatsRenderer.updateItem(i, currentStats.get(i));
            } else {
                quickStatsRenderer.addItem(currentStats.get(i));
            }
        }
    }

    /**
     * Builds a locally shown Notification message whose sender is the current user, typed Student;
     * without a current user the name and number are empty strings. presenter must be non-null,
     * which sendMessage checks before calling.
     */
    private IMessageModel createNotificationMessage(String t) {
        LPMessageModel messageModel = new LPMessageModel();
        LPMessageUserModel user = new LPMessageUserModel();
        user.name = presenter.getCurrentUser() != null ? presenter.getCurrentUser().getName() : "";
        user.type = LPConstants.LPUserType.Student;
        user.number = presenter.getCurrentUser() != null ? presenter.getCurrentUser().getNumber() : "";
        messageModel.content = t;
        messageModel.type = LPConstants.MessageType.Notification;
        messageModel.from = user;
        return messageModel;
    }

    /**
     * Pairs tags[i] with counts[i] for every tag, so counts must be at least as long as tags.
     * Every item starts with isNew true until mergeStats finds its tag in currentStats.
     */
    private void fillStats(LPQuickStatsUpdateModel model) {
        newStats.clear();
        for (int i = 0; i < model.rank.tags.length; i++) {
            QuickStatsItem item = new QuickStatsItem();
            item.tag = model.rank.tags[i];
            item.count = model.rank.counts[i];
            item.isNew = true;
            newStats.add(item);
        }
    }

    /**
     * Gives the same color whatever the type: ViewUtils2.getColorRes is given the
     * chat_image_text_color string id and the default chat text color id.
     */
    public int getRoleColor(LPConstants.LPUserType type) {
        return ContextCompat.getColor(getContext(), ViewUtils2.getColorRes(StringRes.chat_image_text_color, ColorIds.chat_text_default));
    }

    /**
     * Width in pixels of the last title bitmap loaded through loadImage's bitmap path; it is
     * shared by all rows and read by buildMessageText as the title span width.
     */
    private int bitmapWidth = 0;
    /**
     * Chooses loadImage's path: false loads as a Bitmap to measure it, true loads as a Drawable
     * without measuring.
     */
    private boolean bitmapLoaded = false;

    /**
     * Returns without loading if context or callback is null. Before any bitmap has loaded, it
     * loads as a Bitmap: success stores its width and sets bitmapLoaded, failure resets both.
     * Callbacks fire only while getActivity() is non-null, so a detached fragment's rows are left
     * alone. Each listener returns false, so Glide still sets the result or error on imageView.
     */
    private void loadImage(final Context context, String url, ImageView imageView, final ImageLoadCallback callback) {
        if (context == null || callback == null) return;
        if (!bitmapLoaded) {
            Glide.with(context)
                    .asBitmap()
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            bitmapWidth = 0;
                            bitmapLoaded = false;
                            if (getActivity() != null) {
                                callback.onLoadFailed();
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            bitmapLoaded = true;
                            bitmapWidth = resource.getWidth();
                            if (getActivity() != null) {
                                callback.onReady();
                            }
                            return false;
                        }
                    })
                    .load(url)
                    .into(imageView);
        } else {
            // Once a bitmap has loaded, later titles load as Drawables. Success here calls no
            // callback and leaves bitmapWidth as it is. Failure, or an exception thrown while
            // starting the request, resets the width and the flag, so the next call measures
            // through the bitmap path again.
            try {
                Glide.with(context)
                        .load(url)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                bitmapWidth = 0;
                                bitmapLoaded = false;
                                if (getActivity() != null) {
                                    callback.onLoadFailed();
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(imageView);
            } catch (Exception e) {
                bitmapWidth = 0;
                bitmapLoaded = false;
                if (getActivity() != null) {
                    callback.onLoadFailed();
                }
            }
        }
    }

    /**
     * Gsx uses fixed strings: one for assistants and another for every other type. Gaotu reads the
     * assistant and teacher strings from resources. With no presenter or another client type the
     * label is empty.
     */
    private String getRoleLabel(LPConstants.LPUserType userType) {
        String label = "";
        if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gsx) {
            label = userType == LPConstants.LPUserType.Assistant ? "辅导" : "主讲";
        } else if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gaotu) {
            label = userType == LPConstants.LPUserType.Assistant ? getResources().getString(StringRes.chat_role_assistant)
                    : getResources().getString(StringRes.chat_role_teacher);
        }
        return label;
    }

    /**
     * Only Gsx gets a background: the assistant drawable for assistants and the teacher drawable
     * for every other type. Other clients get null, so the caller's setBackgroundDrawable clears
     * the role background.
     */
    private Drawable getRoleBackground(LPConstants.LPUserType userType) {
        Drawable drawable = null;
        if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gsx) {
            drawable = userType == LPConstants.LPUserType.Assistant ? ContextCompat.getDrawable(getActivity(), DrawableRes.chat_role_assistant_bg)
                    : ContextCompat.getDrawable(getActivity(), DrawableRes.chat_role_teacher_bg);
        } else if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gaotu) {
        }
        return drawable;
    }

    /**
     * Places the emoji right of the text when the free width is at least 50dp, and below it
     * otherwise. buildMessageText runs inside the expression, to the left of extraWidth, so
     * extraWidth already holds this message's span widths when it is read. Example at density 3,
     * list 1080px: 16dp = 48 and 50dp = 150. A text+padding+extra width of 800 leaves 232, so the
     * emoji goes right; 900 leaves 132, so it goes below.
     */
    private void adjustBubbleLayout(Context context, EmojiViewHolder2 holder2, IMessageModel message) {
        if (holder2 == null || context == null) return;
        if (messageList.getWidth() - DensityUtils.dpToPx(context, 16.0F) -
                (((int) holder2.contentText.getPaint().measureText(buildMessageText(message).toString()) + holder2.contentText.getPaddingLeft() + holder2.contentText.getPaddingRight() + extraWidth)) >=
                DensityUtils.dpToPx(context, 50.0F)) {
            ((RelativeLayout.LayoutParams) holder2.emojiImage.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, IdRes.item_chat_emoji_content);
            // removeRule exists only from API 17, so on older devices the opposite rule set by an
            // earlier bind stays on the recycled params.
            if (Build.VERSION.SDK_INT >= 17) {
                ((RelativeLayout.LayoutParams) holder2.emojiImage.getLayoutParams()).removeRule(RelativeLayout.BELOW);
            }
        } else {
            ((RelativeLayout.LayoutParams) holder2.emojiImage.getLayoutParams()).addRule(RelativeLayout.BELOW, IdRes.item_chat_emoji_content);
            if (Build.VERSION.SDK_INT >= 17) {
                ((RelativeLayout.LayoutParams) holder2.emojiImage.getLayoutParams()).removeRule(RelativeLayout.RIGHT_OF);
            }
        }
    }

    /**
     * Called after unreadCount is incremented. Gsx shows the hint with the unread count filled
     * into the format string; Gaotu shows the scroll-to-bottom button unless chat is disabled.
     * presenter must be non-null.
     */
    private void showNewMessageHint() {
        if (presenter.getClientType() == LiveConstants.ClientType.Gsx) {
            newMessageHint.setVisibility(View.VISIBLE);
            // VdsAgent is sent each visibility change along with the setVisibility call; the file
            // pairs the two for every such change.
            VdsAgent.onSetViewVisibility(newMessageHint, View.VISIBLE);
            unreadCountText.setText(String.format(getString(StringRes.chat_new_message_count), unreadCount));
        } else if (presenter.getClientType() == LiveConstants.ClientType.Gaotu && !chatDisabled) {
            scrollToBottomButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(scrollToBottomButton, View.VISIBLE);
        }
    }

    /**
     * Needs the views from init. There are three states: disabled shows the disabled icon with no
     * empty layout; a non-empty adapter hides both the empty layout and the arrow; an empty
     * adapter shows the empty layout and the empty icon. The bottom bar gets the same skin
     * background in all three.
     */
    private void updateEmptyState() {
        if (chatDisabled) {
            emptyLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
            bottomArrow.setVisibility(View.VISIBLE);
            bottomBar.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.chat_bottom_bar_bg));
            bottomArrow.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.chat_disabled_icon));
        } else {
            if (messageAdapter != null && messageAdapter.getMessages().size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
                bottomArrow.setVisibility(View.GONE);
                bottomBar.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.chat_bottom_bar_bg));
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);
                bottomArrow.setVisibility(View.VISIBLE);
                bottomBar.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.chat_bottom_bar_bg));
                bottomArrow.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.chat_empty_icon));
            }
        }
    }

    /**
     * Opening asks the presenter to load shortcut replies, which come back through
     * showShortcutReplies and are appended. Closing removes every view from secondaryPanel before
     * hiding it, so each opening starts from an empty panel.
     */
    private void togglePanel(boolean show) {
        if (show) {
            panelLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(panelLayout, View.VISIBLE);
            if (presenter != null) {
                presenter.loadShortcutReplies();
            }
        } else {
            secondaryPanel.removeAllViews();
            panelLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(panelLayout, View.GONE);
        }
    }

    /**
     * Holds the views of an Image row, looked up once when the row is created so that binding only
     * sets content.
     */
    private static class ImageViewHolder2 extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView contentText;
        TextView roleText;
        TextView titleText;
        ImageView titleIcon;
        TextView nameText;
        ImageView labelIcon;
        RelativeLayout container;

        ImageViewHolder2(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(IdRes.item_chat_name);
            labelIcon = (ImageView) itemView.findViewById(IdRes.item_chat_label);
            titleText = (TextView) itemView.findViewById(IdRes.item_chat_title_text);
            titleIcon = (ImageView) itemView.findViewById(IdRes.item_chat_title_icon);
            imageView = (ImageView) itemView.findViewById(IdRes.item_chat_image);
            roleText = (TextView) itemView.findViewById(IdRes.item_chat_image_role);
            contentText = (TextView) itemView.findViewById(IdRes.item_chat_image_content);
            container = (RelativeLayout) itemView.findViewById(IdRes.item_chat_image_container);
        }
    }

    /**
     * Holds the views of a plain text row, type 0.
     */
    private static class TextViewHolder2 extends RecyclerView.ViewHolder {
        ImageView bubbleIcon;
        TextView contentText;
        TextView roleText;
        TextView titleText;
        ImageView titleIcon;
        TextView nameText;
        ImageView labelIcon;

        TextViewHolder2(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(IdRes.item_chat_name);
            labelIcon = (ImageView) itemView.findViewById(IdRes.item_chat_label);
            titleText = (TextView) itemView.findViewById(IdRes.item_chat_title_text);
            titleIcon = (ImageView) itemView.findViewById(IdRes.item_chat_title_icon);
            bubbleIcon = (ImageView) itemView.findViewById(IdRes.item_chat_bubble);
            contentText = (TextView) itemView.findViewById(IdRes.item_chat_text_content);
            roleText = (TextView) itemView.findViewById(IdRes.item_chat_text_role);
        }
    }

    /**
     * Holds the single text view of a Notification row, type 3.
     */
    private static class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;

        NotificationViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(IdRes.item_chat_notification_content);
        }
    }

    /**
     * Holds the views of an Emoji or EmojiWithName row, type 1; emojiImage's RelativeLayout rules
     * are changed at bind time to place it beside or below contentText.
     */
    private static class EmojiViewHolder2 extends RecyclerView.ViewHolder {
        ImageView emojiImage;
        TextView contentText;
        TextView roleText;
        TextView titleText;
        ImageView titleIcon;
        ImageView avatarIcon;
        TextView nameText;
        ImageView labelIcon;

        EmojiViewHolder2(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(IdRes.item_chat_name);
            labelIcon = (ImageView) itemView.findViewById(IdRes.item_chat_label);
            titleText = (TextView) itemView.findViewById(IdRes.item_chat_title_text);
            titleIcon = (ImageView) itemView.findViewById(IdRes.item_chat_title_icon);
            avatarIcon = (ImageView) itemView.findViewById(IdRes.item_chat_avatar);
            roleText = (TextView) itemView.findViewById(IdRes.item_chat_role);
            contentText = (TextView) itemView.findViewById(IdRes.item_chat_emoji_content);
            emojiImage = (ImageView) itemView.findViewById(IdRes.item_chat_emoji_image);


        }
    }

    /**
     * Keeps its own copy of the messages, filled only by setMessages. Its colors are read from
     * resources when it is constructed, so it has to be created while the fragment is attached;
     * init does this.
     */
    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<IMessageModel> messages = new ArrayList<>();
        private int highlightColor = getResources().getColor(ColorIds.chat_highlight);
        private int normalColor = getResources().getColor(ColorIds.chat_normal);


        MessageAdapter() {

        }

        public List<IMessageModel> getMessages() {
            return messages;
        }

        /**
         * Copies rather than keeping the caller's list, so changes to the presenter's list appear
         * only after the next refreshMessages and a notify call.
         */
        public void setMessages(List<IMessageModel> messages) {
            this.messages.clear();
            this.messages.addAll(messages);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * The numbers must match onCreateViewHolder: 1 is for Emoji and EmojiWithName, 2 for
         * Image, 3 for Notification, and 0 for every other type, which is shown as plain text.
         */
        @Override
        public int getItemViewType(int position) {
            switch (messages.get(position).getMessageType()) {
                case Emoji:
                case EmojiWithName:
                    return 1;
                case Image:
                    return 2;
                case Notification:
                    return 3;
                default:
                    return 0;
            }
        }

        /**
         * Returns before binding while the fragment is not added, because the color, string and
         * drawable helpers all need a context. Otherwise it dispatches on the holder class. Each
         * branch sets the visibility of every optional view, since recycled holders still carry
         * the state of their previous message.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (!isAdded()) return;
            final IMessageModel message = messages.get(position);
            if (holder instanceof TextViewHolder2) {
                final TextViewHolder2 holder2 = (TextViewHolder2) holder;

                // && binds before ||, so the role label shows when the sender is non-null and a
                // Teacher, or when the sender is an Assistant.
                if (message.getFrom() != null && message.getFrom().getType() == LPConstants.LPUserType.Teacher
                        || message.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                    holder2.roleText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder2.roleText, View.VISIBLE);
                    holder2.roleText.setText(getRoleLabel(message.getFrom().getType()));
                    holder2.roleText.setBackgroundDrawable(getRoleBackground(message.getFrom().getType()));
                } else {
                    holder2.roleText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.roleText, View.GONE);
                }

                // For Gaotu the role label takes the sender's name color at 12sp.
                if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gaotu) {
                    holder2.roleText.setTextColor(getNameColor(message));
                    holder2.roleText.setTextSize(12);
                }

                // The text is set before applyTextStyle, so the style applies to the new content.
                holder2.contentText.setText(buildMessageText(message));
                TextStyleUtils.applyTextStyle(getActivity(), holder2.roleText);
                TextStyleUtils.applyTextStyle(getActivity(), holder2.contentText);

                // Only teacher and assistant text is scanned for web URLs and email addresses;
                // other rows get an auto-link mask of 0.
                if (message.getFrom() != null && message.getFrom().getType() == LPConstants.LPUserType.Teacher
                        || message.getFrom() != null && message.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                    Linkify.addLinks(holder2.contentText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                } else {
                    holder2.contentText.setAutoLinkMask(0);
                }

                // Extension data drives the label icon, loaded with Picasso, and the title icon.
                // labelUrl must be non-null because equals is called on it.
                if (message.getChatExtension() != null && message.getChatExtension().user != null) {
                    String url = message.getChatExtension().user.labelUrl;
                    if (!url.equals("")) {
                        holder2.labelIcon.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(url).into(holder2.labelIcon);
                        holder2.labelIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                // The tip is hidden, given its fixed text, and then passed to
                                // showTemporarily for 2 seconds.
                                tipText.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(tipText, View.GONE);
                                tipText.setText("学币商城兑换");
                                ViewAnimUtils.showTemporarily(getActivity(), tipText, 2, TimeUnit.SECONDS);
                            }
                        });
                    } else {
                        holder2.labelIcon.setVisibility(View.GONE);
                    }

                    holder2.titleText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.titleText, View.GONE);
                    holder2.nameText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.nameText, View.GONE);

                    String url2 = message.getChatExtension().user.titleUrl;
                    // The title icon and name appear only when titleUrl is non-empty, a presenter
                    // is set and it reports a parent room.
                    if ("".equals(url2) || presenter == null || !presenter.isParentRoom()) {
                        holder2.titleIcon.setVisibility(View.GONE);
                        holder2.nameText.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder2.nameText, View.GONE);
                    } else {
                        holder2.nameText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder2.nameText, View.VISIBLE);
                        holder2.titleIcon.setVisibility(View.VISIBLE);
                        // Both callbacks rebuild the text because bitmapWidth has changed: the
                        // bitmap path sets it to the loaded width on success and to 0 on failure.
                        // On failure the title icon and name are hidden as well.
                        loadImage(getContext(), url2, holder2.titleIcon, new ImageLoadCallback() {
                            @Override
                            public void onReady() {
                                holder2.contentText.setText(buildMessageText(message));
                            }

                            @Override
                            public void onLoadFailed() {
                                holder2.contentText.setText(buildMessageText(message));
                                holder2.titleIcon.setVisibility(View.GONE);
                                holder2.nameText.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(holder2.nameText, View.GONE);
                            }
                        });

                        holder2.titleIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                tipText.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(tipText, View.GONE);
                                tipText.setText("答题连对获得");
                                ViewAnimUtils.showTemporarily(getActivity(), tipText, 2, TimeUnit.SECONDS);
                            }
                        });
                    }

                } else {
                    holder2.labelIcon.setVisibility(View.GONE);
                    holder2.titleIcon.setVisibility(View.GONE);
                    holder2.titleText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.titleText, View.GONE);
                    holder2.nameText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.nameText, View.GONE);
                }

            } else if (holder instanceof NotificationViewHolder) {
                // Notification rows only need the built text and the text style.
                NotificationViewHolder holder1 = (NotificationViewHolder) holder;
                holder1.contentText.setText(buildMessageText(message));
                TextStyleUtils.applyTextStyle(getActivity(), holder1.contentText);
            } else if (holder instanceof EmojiViewHolder2) {
                final EmojiViewHolder2 holder2 = (EmojiViewHolder2) holder;

                if (message.getFrom() != null && message.getFrom().getType() == LPConstants.LPUserType.Teacher
                        || message.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                    holder2.roleText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder2.roleText, View.VISIBLE);
                    holder2.roleText.setText(getRoleLabel(message.getFrom().getType()));
                    holder2.roleText.setBackgroundDrawable(getRoleBackground(message.getFrom().getType()));
                } else {
                    holder2.roleText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.roleText, View.GONE);
                }

                if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gaotu) {
                    holder2.roleText.setTextColor(getNameColor(message));
                    holder2.roleText.setTextSize(12);
                }

                // After setting the text, the emoji position is chosen inline with the same width
                // test as adjustBubbleLayout, which measures a rebuilt copy of the text together
                // with extraWidth.
                holder2.contentText.setText(buildMessageText(message));
                //調整偏移量
                if (messageList.getWidth() - DensityUtils.dpToPx(getContext(), 16.0F) -
                        (((int) holder2.contentText.getPaint().measureText(buildMessageText(message).toString()) + holder2.contentText.getPaddingLeft() + holder2.contentText.getPaddingRight() + extraWidth)) >=
                        DensityUtils.dpToPx(getContext(), 50.0F)) {
                    ((RelativeLayout.LayoutParams) holder2.emojiImage.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, IdRes.item_chat_emoji_content);
                    if (Build.VERSION.SDK_INT >= 17) {
                        ((RelativeLayout.LayoutParams) holder2.emojiImage.getLayoutParams()).removeRule(RelativeLayout.BELOW);
                    }
                } else {
                    ((RelativeLayout.LayoutParams) holder2.emojiImage.getLayoutParams()).addRule(RelativeLayout.BELOW, IdRes.item_chat_emoji_content);
                    if (Build.VERSION.SDK_INT >= 17) {
                        ((RelativeLayout.LayoutParams) holder2.emojiImage.getLayoutParams()).removeRule(RelativeLayout.RIGHT_OF);
                    }
                }

                TextStyleUtils.applyTextStyle(getActivity(), holder2.roleText);
                TextStyleUtils.applyTextStyle(getActivity(), holder2.contentText);


                // Only URLs ending in .gif or .png are loaded, each at 50dp by 50dp; any other
                // extension leaves emojiImage as the recycled row had it.
                if (!TextUtils.isEmpty(message.getUrl())) {
                    if (message.getUrl().endsWith(".gif")) {
                        int height = DensityUtils.dpToPx(getContext(), 50.0F);
                        int width = DensityUtils.dpToPx(getContext(), 50.0F);
                        ImageLoader.loadImageAsGif(getActivity(), message.getUrl(), width, height, holder2.emojiImage);
                    } else if (message.getUrl().endsWith(".png")) {
                        int height = DensityUtils.dpToPx(getContext(), 50.0F);
                        int width = DensityUtils.dpToPx(getContext(), 50.0F);
                        ImageLoader.loadImageWithSize(getActivity(), message.getUrl(), width, height, holder2.emojiImage);
                    }
                }

                if (message.getChatExtension() != null && message.getChatExtension().user != null) {
                    String url = message.getChatExtension().user.labelUrl;
                    if (!url.equals("")) {
                        holder2.labelIcon.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(url).into(holder2.labelIcon);
                        holder2.labelIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                tipText.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(tipText, View.GONE);
                                tipText.setText("学币商城兑换");
                                ViewAnimUtils.showTemporarily(getActivity(), tipText, 2, TimeUnit.SECONDS);
                            }
                        });
                    } else {
                        holder2.labelIcon.setVisibility(View.GONE);
                    }

                    holder2.nameText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.nameText, View.GONE);
                    holder2.titleText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.titleText, View.GONE);

                    String url2 = message.getChatExtension().user.titleUrl;
                    if ("".equals(url2) || presenter == null || !presenter.isParentRoom()) {
                        holder2.titleIcon.setVisibility(View.GONE);
                        holder2.nameText.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder2.nameText, View.GONE);
                    } else {
                        holder2.nameText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder2.nameText, View.VISIBLE);
                        holder2.titleIcon.setVisibility(View.VISIBLE);
                        // In these callbacks the emoji is placed before the text is set;
                        // adjustBubbleLayout rebuilds the text itself, so the updated bitmapWidth
                        // is counted in the measurement.
                        loadImage(getContext(), url2, holder2.titleIcon, new ImageLoadCallback() {
                            @Override
                            public void onReady() {
                                adjustBubbleLayout(getContext(), holder2, message);
                                holder2.contentText.setText(buildMessageText(message));
                            }

                            @Override
                            public void onLoadFailed() {
                                adjustBubbleLayout(getContext(), holder2, message);
                                holder2.contentText.setText(buildMessageText(message));
                                holder2.titleIcon.setVisibility(View.GONE);
                                holder2.nameText.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(holder2.nameText, View.GONE);
                            }
                        });

                        holder2.titleIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                tipText.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(tipText, View.GONE);
                                tipText.setText("答题连对获得");
                                ViewAnimUtils.showTemporarily(getActivity(), tipText, 2, TimeUnit.SECONDS);
                            }
                        });
                    }


                } else {
                    holder2.nameText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.nameText, View.GONE);
                    holder2.labelIcon.setVisibility(View.GONE);
                    holder2.titleText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.titleText, View.GONE);
                    holder2.titleIcon.setVisibility(View.GONE);
                }

                // A data-model title makes a tap on the emoji show that title as the tip;
                // otherwise the listener is cleared so the recycled row doesn't keep the previous
                // message's listener.
                if (message.getMessageDataModel() != null
                        && !TextUtils.isEmpty(message.getMessageDataModel().title)) {
                    holder2.emojiImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            tipText.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(tipText, View.GONE);
                            tipText.setText(message.getMessageDataModel().title);
                            ViewAnimUtils.showTemporarily(getActivity(), tipText, 2, TimeUnit.SECONDS);
                        }
                    });
                } else {
                    holder2.emojiImage.setOnClickListener(null);
                }
            } else if (holder instanceof ImageViewHolder2) {
                final ImageViewHolder2 holder2 = (ImageViewHolder2) holder;
                // The container's listener is cleared first and set again further down for this
                // message.
                holder2.container.setOnClickListener(null);
                if (message.getFrom() != null && message.getFrom().getType() == LPConstants.LPUserType.Teacher
                        || message.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                    holder2.roleText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder2.roleText, View.VISIBLE);
                    holder2.roleText.setText(getRoleLabel(message.getFrom().getType()));
                    holder2.roleText.setBackgroundDrawable(getRoleBackground(message.getFrom().getType()));
                } else {
                    holder2.roleText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.roleText, View.GONE);
                }

                if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gaotu) {
                    holder2.roleText.setTextColor(getNameColor(message));
                    holder2.roleText.setTextSize(12);
                }


                holder2.contentText.setText(buildMessageText(message));
                // setTextColor only sets the base color; the ForegroundColorSpans from
                // buildMessageText still color the chars they cover.
                holder2.contentText.setTextColor(getRoleColor(message.getFrom().getType()));
                TextStyleUtils.applyTextStyle(getActivity(), holder2.roleText);
                TextStyleUtils.applyTextStyle(getActivity(), holder2.contentText);

                holder2.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (!TextUtils.isEmpty(message.getUrl())) {
                            // Passes the holder's current adapter position and teacherOnlyMode so
                            // the presenter reads the position against the list the adapter was
                            // built from; rows without a URL ignore taps.
                            presenter.openMessageUrl(holder.getAdapterPosition(), teacherOnlyMode);
                        }
                    }
                });

                if (message.getChatExtension() != null && message.getChatExtension().user != null) {
                    String url = message.getChatExtension().user.labelUrl;
                    if (!url.equals("")) {
                        holder2.labelIcon.setVisibility(View.VISIBLE);
                        Picasso.with(getContext()).load(url).into(holder2.labelIcon);
                        holder2.labelIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                tipText.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(tipText, View.GONE);
                                tipText.setText("学币商城兑换");
                                ViewAnimUtils.showTemporarily(getActivity(), tipText, 2, TimeUnit.SECONDS);
                            }
                        });
                    } else {
                        holder2.labelIcon.setVisibility(View.GONE);
                    }

                    holder2.nameText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.nameText, View.GONE);
                    holder2.titleText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.titleText, View.GONE);
                    String url2 = message.getChatExtension().user.titleUrl;
                    if ("".equals(url2) || presenter == null || !presenter.isParentRoom()) {
                        holder2.nameText.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(holder2.nameText, View.GONE);
                        holder2.titleIcon.setVisibility(View.GONE);
                    } else {
                        holder2.nameText.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(holder2.nameText, View.VISIBLE);
                        holder2.titleIcon.setVisibility(View.VISIBLE);
                        loadImage(getContext(), url2, holder2.titleIcon, new ImageLoadCallback() {
                            @Override
                            public void onReady() {
                                holder2.contentText.setText(buildMessageText(message));
                            }

                            @Override
                            public void onLoadFailed() {
                                holder2.nameText.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(holder2.nameText, View.GONE);
                                holder2.titleIcon.setVisibility(View.GONE);
                                holder2.contentText.setText(buildMessageText(message));
                            }
                        });

                        holder2.titleIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(View v) {
                                VdsAgent.onClick(this, v);
                                tipText.setVisibility(View.GONE);
                                VdsAgent.onSetViewVisibility(tipText, View.GONE);
                                tipText.setText("答题连对获得");
                                ViewAnimUtils.showTemporarily(getActivity(), tipText, 2, TimeUnit.SECONDS);
                            }
                        });
                    }

                } else {
                    holder2.labelIcon.setVisibility(View.GONE);
                    holder2.titleText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.titleText, View.GONE);
                    holder2.nameText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder2.nameText, View.GONE);
                    holder2.titleIcon.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Inflates one layout per view type from getItemViewType; any other type returns null.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(LayoutIds.item_chat_text, parent, false);
                return new TextViewHolder2(view);
            } else if (viewType == 1) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(LayoutIds.item_chat_emoji, parent, false);
                return new EmojiViewHolder2(view);
            } else if (viewType == 2) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(LayoutIds.item_chat_image, parent, false);
                return new ImageViewHolder2(view);
            } else if (viewType == 3) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(LayoutIds.item_chat_notification, parent, false);
                return new NotificationViewHolder(view);
            }
            return null;
        }
    }

    /**
     * Reports the outcome of loadImage to a row. onReady comes only from a successful bitmap-path
     * load, onLoadFailed from any failure, and both only while the fragment has an activity.
     */
    private interface ImageLoadCallback {
        void onReady();

        void onLoadFailed();
    }

    /**
     * Applies the filter, shows the matching toast and hides the scroll-to-bottom button.
     */
    public void onModeChanged(boolean show) {
        setTeacherOnlyMode(show);
        showFilterToast(show);
        scrollToBottomButton.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(scrollToBottomButton, View.GONE);
    }

    /**
     * Picks one of two fixed toast texts depending on show.
     */
    public void showFilterToast(boolean show) {
        if (show) {
            showToast("只看老师消息");
        } else {
            showToast("查看全部消息");
        }
    }

    /**
     * Appends each reply to the renderer in order, and skips them if init has not created the
     * renderer yet.
     */
    @Override
    public void showShortcutReplies(List<String> replies) {
        for (String reply : replies) {
            if (imageRenderer != null) imageRenderer.addItem(reply);
        }
    }

    /**
     * Adds a local notification to the presenter's message pool and refreshes. In teacher-only
     * mode the whole list is rebound. Otherwise a single insert is signalled at the last index of
     * all messages, which relies on the new message landing at the end of that list.
     */
    public void sendMessage(String t) {
        if (messageAdapter != null && presenter != null) {
            presenter.getMessagePool().add(createNotificationMessage(t));
            refreshMessages();
            if (teacherOnlyMode) {
                messageAdapter.notifyDataSetChanged();
            } else {
                messageAdapter.notifyItemInserted(presenter.getAllMessages().size() - 1);
            }
            messageList.smoothScrollToPosition(messageAdapter.getItemCount());
            // Hides the empty state whenever the presenter has any messages at all, on top of what
            // refreshMessages already set.
            if (presenter.getAllMessages().size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
                bottomArrow.setVisibility(View.GONE);
                bottomBar.setBackgroundDrawable(SkinManager.getInstance().getDrawable(DrawableRes.chat_bottom_bar_bg));
            }
        }
    }

    /**
     * Parent rooms use the given top margin; other rooms use 2dp converted to pixels. Returns
     * without change before init or while detached.
     */
    public void setListTopMargin(boolean isParentRoom, int topMargin) {
        if (messageList == null || getActivity() == null) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageList.getLayoutParams();
        if (isParentRoom) {
            params.topMargin = topMargin;
        } else {
            params.topMargin = DensityUtils.dpToPx(getActivity(), 2f);
        }
        messageList.setLayoutParams(params);
    }

    /**
     * Only stores the value; init applies it for parent rooms, so it must be called before init
     * for that to take effect.
     */
    public void setParentTopMargin(int topMargin) {
        this.topMarginPx = topMargin;
    }

    /**
     * Keeps the presenter for this fragment's calls and also hands it to the base class.
     */
    @Override
    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
        super.setBasePresenter(presenter);
    }


    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_chat;
    }

    /**
     * Hides the empty layout and a visible scroll-to-bottom button, then lets updateEmptyState
     * show the disabled icon.
     */
    public void disableChat() {
        chatDisabled = true;
        emptyLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
        if (scrollToBottomButton.getVisibility() == View.VISIBLE) {
            scrollToBottomButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(scrollToBottomButton, View.GONE);
        }
        updateEmptyState();
    }

    /**
     * Creates the adapter and layout managers, looks up every view, and wires the listeners. It
     * also applies the presenter's room settings, which is why setPresenter has to come first.
     */
    @Override
    public void init(Bundle data) {
        super.init(data);
        initialized = true;
        this.placeholderDrawable = new ColorDrawable(ContextCompat.getColor(getContext(), ColorIds.chat_placeholder));
        // Converts 32dp to pixels; at density 3 that is 96.
        avatarSize = (int) (DensityUtils.getDensity(getContext()) * 32.0F);
        messageAdapter = new MessageAdapter();
        linearLayoutManager = new LinearLayoutWrapManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        secondLayoutManager = new LinearLayoutWrapManager(getContext());
        secondLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messageList = (RecyclerView) query.id(IdRes.chat_recycler_view).view();
        quickStatsLayout = (LinearLayout) query.id(IdRes.chat_quick_stats_container).view();
        secondaryPanel = (LinearLayout) query.id(IdRes.chat_shortcut_reply_container).view();
        quickStatsRenderer = new RankItemRecycler(getActivity(), quickStatsLayout);
        imageRenderer = new ShortcutReplyRecycler(getActivity(), secondaryPanel);
        panelLayout = (RelativeLayout) query.id(IdRes.chat_panel).view();
        headerText = (TextView) query.id(IdRes.chat_header_text).view();
        headerContainer = (LinearLayout) query.id(IdRes.chat_header_container).view();
        emptyLayout = (RelativeLayout) query.id(IdRes.chat_empty_layout).view();
        helpIcon = (ImageView) query.id(IdRes.chat_help_icon).view();
        newMessageHint = (RelativeLayout) query.id(IdRes.chat_new_message_hint).view();
        unreadCountText = (TextView) query.id(IdRes.chat_unread_count).view();
        helpText = (TextView) query.id(IdRes.chat_help_text).view();
        teacherOnlyToggle = (ImageView) query.id(IdRes.chat_teacher_only_toggle).view();
        titleView = (TextView) query.id(IdRes.chat_title).view();
        askButton = (TextView) query.id(IdRes.chat_ask_button).view();
        rankContainer = (LinearLayout) query.id(IdRes.chat_rank_container).view();
        panelToggle = (ImageView) query.id(IdRes.chat_panel_toggle).view();
        bottomBar = (RelativeLayout) query.id(IdRes.chat_bottom_bar).view();
        bottomArrow = (ImageView) query.id(IdRes.chat_bottom_arrow).view();
        scrollToBottomButton = (Button) query.id(IdRes.chat_scroll_to_bottom).view();
        tipText = (TextView) query.id(IdRes.chat_tip_text).view();

        ((SimpleItemAnimator) messageList.getItemAnimator()).setSupportsChangeAnimations(false);
        // The item animator has change animations switched off and all durations set to 0, so the
        // frequent notifyDataSetChanged rebinds replace rows without animation. The cast assumes
        // the default animator is a SimpleItemAnimator.
        messageList.getItemAnimator().setAddDuration(0L);
        messageList.getItemAnimator().setChangeDuration(0L);
        messageList.getItemAnimator().setMoveDuration(0L);
        messageList.getItemAnimator().setRemoveDuration(0L);
        messageList.setLayoutManager(linearLayoutManager);
        messageList.setAdapter(messageAdapter);
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list is at its bottom, which is when
                // the hint and the button hide and the unread count resets.
                if (!recyclerView.canScrollVertically(1)) {
                    newMessageHint.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(newMessageHint, View.GONE);
                    scrollToBottomButton.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(scrollToBottomButton, View.GONE);
                    unreadCount = 0;
                }
            }
        });

        // The help and header views are styled only when a presenter was already set.
        if (presenter != null) {
            ViewUtils2.styleIcon(helpIcon);
            ViewUtils2.styleText(getActivity(), helpText);
            ViewUtils2.styleIcon((ImageView) query.id(IdRes.chat_header_icon).view());
            ViewUtils2.styleText(getActivity(), headerText);
        }

        teacherOnlyToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The toggle's selected state is the filter flag itself: it is flipped first and
                // then read back for both the mode and the toast.
                teacherOnlyToggle.setSelected(!teacherOnlyToggle.isSelected());
                setTeacherOnlyMode(teacherOnlyToggle.isSelected());
                showFilterToast(teacherOnlyToggle.isSelected());
            }
        });

        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Nothing happens unless chat is available. The shortcuts open only when neither
                // the user nor the room is forbidden; otherwise a forbidden tip is shown.
                if (presenter != null && presenter.isChatAvailable()) {
                    if (!presenter.isSelfForbidden() && !presenter.isForbidden()) {
                        presenter.openShortcuts();
                    } else {
                        showToast(getString(StringRes.chat_forbidden_tip));
                    }
                }
            }
        });
        newMessageHint.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (messageList != null && messageAdapter != null) {
                    // Jumps straight to the last item without a smooth scroll, then clears the
                    // hint and the unread count.
                    messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                    newMessageHint.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(newMessageHint, View.GONE);
                    unreadCount = 0;
                }
            }
        });

        scrollToBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (messageList != null && messageAdapter != null) {
                    messageList.smoothScrollToPosition(messageAdapter.getItemCount());
                    scrollToBottomButton.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(scrollToBottomButton, View.GONE);
                }
            }
        });

        panelToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (presenter != null) {
                    // When forbidden, the panel is forced closed, the toggle is disabled and its
                    // background alpha is set to 50 of 255; it stays disabled for this view.
                    if (presenter.isSelfForbidden() || presenter.isForbidden()) {
                        panelToggle.setSelected(false);
                        togglePanel(false);
                        panelToggle.setEnabled(false);
                        panelToggle.getBackground().setAlpha(50);
                    } else {
                        // Flips the toggle's selected state and opens or closes the panel to
                        // match.
                        panelToggle.setSelected(!panelToggle.isSelected());
                        togglePanel(panelToggle.isSelected());
                    }
                }

            }
        });

        imageRenderer.setOnItemListener(new ToolItemUtils.OnToolItemListener() {

            @Override
            public void onItemClick(String content) {
                if (presenter != null) {
                    presenter.send(content);
                }
            }
        });

        // The rank container is shown only for Gsx; with no presenter or another client it is
        // gone.
        if (presenter != null && presenter.getClientType() == LiveConstants.ClientType.Gsx) {
            rankContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rankContainer, View.VISIBLE);
        } else {
            rankContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rankContainer, View.GONE);
        }
        // Apply text styles to elements
        ViewAnimUtils.applyTextStyle(getActivity(), titleView);

        // A room already forbidden when init runs gets a dimmer toggle, alpha 100, but the toggle
        // stays enabled until its first tap.
        if (presenter != null && (presenter.isSelfForbidden() || presenter.isForbidden())) {
            panelToggle.getBackground().setAlpha(100);
        }

        // When the static chatEnabled flag in BottomMenuFragment is false, the list starts in
        // teacher-only mode and shows the filter toast.
        if (!BottomMenuFragment.chatEnabled) {
            onModeChanged(true);
        }

        if (presenter != null && presenter.isParentRoom()) {
            setListTopMargin(true, topMarginPx);
        }
    }

    /**
     * Shows the list and the quick-stats strip again and lets showQuickStats control the strip's
     * visibility.
     */
    public void showMessageList() {
        listHidden = false;
        messageList.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(messageList, View.VISIBLE);
        quickStatsLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(quickStatsLayout, View.VISIBLE);
    }

    @Override
    public void onMessageSent() {
        panelToggle.setSelected(false);
        togglePanel(panelToggle.isSelected());
    }

    @Override
    public void removeMessage(int index) {
        refreshMessages();
        if (teacherOnlyMode) {
            messageAdapter.notifyDataSetChanged();
        } else {
            messageAdapter.notifyItemRemoved(index);
        }
        updateEmptyState();
    }

    @Override
    public void notifyDataChanged() {
        // Moves the work to the Android main thread with observeOn, so the presenter can call this
        // from any thread; then the list is rebuilt, rebound and scrolled to the end.
        io.reactivex.Observable.just(1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new LPErrorPrintSubscriber<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        refreshMessages();
                        messageAdapter.notifyDataSetChanged();
                        messageList.smoothScrollToPosition(messageAdapter.getItemCount());
                    }
                });
    }

    @Override
    public void notifyItemInserted(int i) {
        // Ignores i and rebinds the whole list. For Gsx and Gaotu, when the user has scrolled up,
        // the new message is counted and the hint is shown instead of moving the list; otherwise
        // it scrolls to the end. presenter must be non-null.
        refreshMessages();
        messageAdapter.notifyDataSetChanged();
        if ((presenter.getClientType() == LiveConstants.ClientType.Gsx
                || presenter.getClientType() == LiveConstants.ClientType.Gaotu)
                && messageList.canScrollVertically(1)) {
            unreadCount++;
            showNewMessageHint();
        } else {
            messageList.smoothScrollToPosition(messageAdapter.getItemCount());
        }
        updateEmptyState();
    }

    @Override
    public void showQuickStats(LPQuickStatsUpdateModel model) {
        // A model with at least one tag fills and merges the stats; model.rank must be non-null. A
        // null model or an empty tag array clears currentStats, animates the strip out, and only
        // when the animation ends makes it gone and removes all rendered items.
        if (model != null && model.rank.tags.length != 0) {
            if (!listHidden) {
                quickStatsLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(quickStatsLayout, View.VISIBLE);
            }
            fillStats(model);
            refreshQuickStats();
        } else {
            currentStats.clear();
            ViewAnimUtils.hideWithAnimation(getContext(), quickStatsLayout, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    quickStatsLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(quickStatsLayout, View.GONE);
                    quickStatsRenderer.removeAll();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Waits 1000ms on the main looper after resuming, then rebuilds from whatever the
        // presenter holds and scrolls to the end.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMessages();
                messageAdapter.notifyDataSetChanged();
                messageList.smoothScrollToPosition(messageAdapter.getItemCount());
            }
        }, 1000);
    }

    /**
     * INVISIBLE keeps the list's and strip's layout space while hiding them, and listHidden stops
     * showQuickStats from showing the strip again.
     */
    public void hideMessageList() {
        listHidden = true;
        messageList.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(messageList, View.INVISIBLE);
        quickStatsLayout.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(quickStatsLayout, View.INVISIBLE);
    }

    @Override
    public void onDeleteTrigger(int i) {
        refreshMessages();
        if (teacherOnlyMode) {
            messageAdapter.notifyDataSetChanged();
        } else {
            messageAdapter.notifyItemRemoved(i);
        }
    }

    public void enableChat() {
        chatDisabled = false;
        // Shows the scroll-to-bottom button only when it is gone and the list is not at its
        // bottom.
        if (scrollToBottomButton.getVisibility() == View.GONE && messageList.canScrollVertically(1)) {
            scrollToBottomButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(scrollToBottomButton, View.VISIBLE);
        }
        updateEmptyState();
    }

    /**
     * Sets the filter, rebinds the whole list because positions differ between the two lists, and
     * scrolls to the end.
     */
    public void setTeacherOnlyMode(boolean enabled) {
        teacherOnlyMode = enabled;
        refreshMessages();
        messageAdapter.notifyDataSetChanged();
        messageList.smoothScrollToPosition(messageAdapter.getItemCount());
    }

}
