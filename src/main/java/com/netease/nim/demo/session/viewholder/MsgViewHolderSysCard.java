/*
 * Renders a system card message in the chat list and routes taps on its link rows.
 * inflateContentView looks up the views and caches the attachment's SysCardMessageBean.
 * bindContentView then fills the header, title, subtitle, HTML content, a key/value table and a
 * list of link rows from that bean. Each link row carries its Link as the view tag, and the shared
 * click listener uses the link URL to open the native balance page, the Flutter report page or a
 * web view. A tap on the whole item replays the click of the only link row when there is exactly
 * one.
 */
package com.netease.nim.demo.session.viewholder;

import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.flutter.FlutterManager;
import com.ixtavan.ei.library.utils.Blog;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.utils.TextViewUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.demo.session.extension.SysCardAttachment;
import com.netease.nim.demo.session.extension.SysCardMessageBean;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class MsgViewHolderSysCard extends MsgViewHolderBase {

    private final String TAG = getClass().getSimpleName();


    /**
     * Compared with a link URL by exact equality, so this URL with any extra path or query goes to
     * the web view instead.
     */
    private final String RED_PACKET_BALANCE_DEAL = "lingxi-systemNumber://balanceRecord";
    /**
     * Matched as a prefix, so the full URL, including anything after the prefix, is handed to the
     * report page.
     */
    private final String REPORT_SCHEME = "lingxi-systemNumber://report";
    /**
     * Cached by inflateContentView and read by bindContentView and onItemClick; null means every
     * section is hidden.
     */
    private SysCardMessageBean sysCardMessageBean;

    private ImageView headIcon;
    private LinearLayout headTitleLayout;
    private TextView headTitle;
    private TextView itemTitle;
    private TextView itemSubtitle;
    private TextView contentSection;
    private LinearLayout item1Layout;
    private LinearLayout linkLayout;

    public MsgViewHolderSysCard(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_sys_card;
    }

    @Override
    public void inflateContentView() {
        // The bean is read here once per message. Views are always looked up, so bindContentView
        // can hide them when the bean is null.
        this.headTitleLayout = view.findViewById(R.id.headTitleLayout);
        this.headIcon = view.findViewById(R.id.headIcon);
        this.headTitle = view.findViewById(R.id.headTitle);

        this.itemTitle = view.findViewById(R.id.item_title);
        this.itemSubtitle = view.findViewById(R.id.item_subtitle);
        this.contentSection = view.findViewById(R.id.item_contentsection);
        this.item1Layout = view.findViewById(R.id.nim_message_item_sys_card_item1_layout);
        this.linkLayout = view.findViewById(R.id.nim_message_item_sys_card_item2_layout);
        sysCardMessageBean =
                ((SysCardAttachment) message.getAttachment())
                        .getSysCardMessageBean();
    }

    /**
     * One listener instance serves all link rows and reads the Link from the tag set in
     * bindContentView; a row with no tag or an empty URL does nothing.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Blog.i(TAG, v.getTag() + "");
            if (v.getTag() == null) return;
            SysCardMessageBean.Link link = (SysCardMessageBean.Link) v.getTag();
            if (!TextUtils.isEmpty(link.getUrl())) {
                // The exact balance URL is tested first, then the report prefix, and any other
                // non-empty URL opens in the web view.
                if (TextUtils.equals(RED_PACKET_BALANCE_DEAL, link.getUrl())) {
                    ARouter.getInstance().build("/me/balance/deal").navigation(context);
                } else if (link.getUrl().startsWith(REPORT_SCHEME)){
                    goToReport(link.getUrl());
                } else {
                    ARouter.getInstance().build("/common/jockey_webview").withString("url", formatUrlScheme(link.getUrl())).navigation(context);
                }
            }
        }
    };

    private String formatUrlScheme(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme == null ? "http://" + url : url;
    }


    private void goToReport(String schema) {
        FlutterManager.gotoReport(context, schema);
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected boolean isMiddleItem() {
        // Returns true only in one-to-one sessions, so the item is laid out as a middle item
        // there.
        return message.getSessionType() == SessionTypeEnum.P2P;
    }

    /**
     * Makes the key column of the content table one width so the values line up. The work is
     * posted to run after layout, because before layout each key reports a width of 0. The widest
     * key then wins: keys 80, 120 and 100 px wide all become 120 px.
     */
    private void measureContentTableKeys() {

        item1Layout.post(() -> {
            //测量key中text的宽度
            int keyMaxWidth = 0;
            for (int i = 0; i < item1Layout.getChildCount(); i++) {
                keyMaxWidth = Math.max(keyMaxWidth, ((TextView) item1Layout.getChildAt(i).findViewById(R.id.item_content_key)).getWidth());
            }
            // 设置所有的keyWidth
            for (int i = 0; i < item1Layout.getChildCount(); i++) {
                ((TextView) item1Layout.getChildAt(i).findViewById(R.id.item_content_key)).setWidth(keyMaxWidth);
            }
        });

    }

    /**
     * Applies text, bold flag and optional color, catching and printing any exception. An
     * unparsable color string leaves the text and bold already set but keeps the previous color,
     * and a null Text sets nothing.
     */
    private void setText(TextView tv, SysCardMessageBean.Text m) {
        try {
            tv.setText(m.getText());
            tv.getPaint().setFakeBoldText(m.isBold());
            if (!TextUtils.isEmpty(m.getColor())) {
                tv.setTextColor(Color.parseColor(m.getColor()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTextAndAlign(TextView tv, SysCardMessageBean.Text m) {
        // The size is set outside the try in setText, so it is applied before the text and color.
        tv.setTextSize(m.getSize());
        setText(tv, m);
        // Vertical centering is always kept; "center" and "right" choose the horizontal alignment,
        // and any other value, including null, falls back to left.
        int align = Gravity.CENTER_VERTICAL |
                ("center".equals(m.getAlign()) ? Gravity.CENTER_HORIZONTAL :
                        "right".equals(m.getAlign()) ? Gravity.RIGHT :
                                Gravity.LEFT);

        tv.setGravity(align);
    }

    @Override
    public void bindContentView() {
        // Rows and content text from an earlier bind are removed here, not only hidden, because
        // the holder is reused for other messages.
        if (sysCardMessageBean == null) {
            headTitleLayout.setVisibility(View.GONE);
            itemTitle.setVisibility(View.GONE);
            itemSubtitle.setVisibility(View.GONE);
            contentSection.setText(null);
            contentSection.setVisibility(View.GONE);
            item1Layout.removeAllViews();
            linkLayout.removeAllViews();
            linkLayout.setVisibility(View.GONE);
            return;
        }

        // An empty head title hides the icon as well, since both sit in headTitleLayout.
        if (TextUtils.isEmpty(sysCardMessageBean.getHeadTitle())) {
            headTitleLayout.setVisibility(View.GONE);
        } else {
            headTitleLayout.setVisibility(View.VISIBLE);
            headTitle.setText(sysCardMessageBean.getHeadTitle());
            // The default avatar is shown while the icon loads and when loading fails.
            Glide.with(context)
                    .load(sysCardMessageBean.getHeadIcon())
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.nim_avatar_default).error(R.drawable.nim_avatar_default).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(headIcon);
        }


        setTextAndAlign(itemTitle, sysCardMessageBean.getTitle());
        // Title and subtitle are hidden when their text is empty, whatever size or color the bean
        // gives them.
        itemTitle.setVisibility(TextUtils.isEmpty(sysCardMessageBean.getTitle().getText()) ? View.GONE : View.VISIBLE);

        setTextAndAlign(itemSubtitle, sysCardMessageBean.getSubTitle());
        itemSubtitle.setVisibility(TextUtils.isEmpty(sysCardMessageBean.getSubTitle().getText()) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(sysCardMessageBean.getContentSection())) {
            // The HTML is parsed into spans, the URL spans are converted by TextViewUtils, and
            // LinkMovementMethod is set so those spans receive taps inside the TextView.
            CharSequence charSequence = TextViewUtils.toCustomUrlSpan(Html.fromHtml(sysCardMessageBean.getContentSection()));
            contentSection.setText(charSequence);
            contentSection.setMovementMethod(LinkMovementMethod.getInstance());
            contentSection.setVisibility(View.VISIBLE);
        } else {
            // Text is cleared as well as hidden, so no content from a previously bound message
            // stays in the reused view.
            contentSection.setText(null);
            contentSection.setVisibility(View.GONE);
        }


        // Rows are rebuilt on every bind; without removeAllViews the rows of the previously bound
        // message would stay and the new ones would be appended after them.
        item1Layout.removeAllViews();
        if (sysCardMessageBean.getContentTable() != null && !sysCardMessageBean.getContentTable().isEmpty()) {

            for (int i = 0; i < sysCardMessageBean.getContentTable().size(); i++) {
                SysCardMessageBean.Table table = sysCardMessageBean.getContentTable().get(i);
                View view = View.inflate(context, R.layout.nim_message_item_sys_card_item1, null);
                item1Layout.addView(view);

                TextView key = view.findViewById(R.id.item_content_key);
                TextView value = view.findViewById(R.id.item_content_value);

                setText(key, table.getKey());
                setText(value, table.getValue());
            }
            // Called once after all rows are added, so the posted measurement sees the full set of
            // keys.
            measureContentTableKeys();
        }

        linkLayout.removeAllViews();
        // Hidden by default and shown only when there is at least one link, so a card without
        // links leaves no empty block.
        linkLayout.setVisibility(View.GONE);
        if (sysCardMessageBean.getLinks() != null && !sysCardMessageBean.getLinks().isEmpty()) {

            linkLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < sysCardMessageBean.getLinks().size(); i++) {
                SysCardMessageBean.Link link = sysCardMessageBean.getLinks().get(i);
                View view = View.inflate(context, R.layout.nim_message_item_sys_card_item2, null);
                linkLayout.addView(view);
                View detailView = view.findViewById(R.id.item_detail);
                setTextAndAlign((TextView) detailView, link);
                // The tag is what the shared click listener reads to decide where to navigate.
                view.setTag(link);
                view.setOnClickListener(onClickListener);
                // ===== 首位item处理top_divner 和 last item的圆角边 ===========

                if (i == 0) {
                    view.findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
                }

                if (i == sysCardMessageBean.getLinks().size() - 1) {
                    view.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
                    view.setBackgroundResource(R.drawable.message_item_servicenum_last_items_bg);
                }
            }
        }
    }

    @Override
    protected boolean isShowBubble() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    public void onItemClick() {
        // Only when the bean has exactly one link and exactly one row is present does a tap on the
        // whole card act like a tap on that row, so it follows the same URL routing; with zero or
        // several links the tap does nothing here.
        if (sysCardMessageBean != null && sysCardMessageBean.getLinks() != null && sysCardMessageBean.getLinks().size() == 1 && linkLayout.getChildCount() == 1) {
            //有且只有一个链接的时候
            linkLayout.getChildAt(0).performClick();
        }
    }

    @Override
    protected boolean isShowHeadImage() {
        // The head image is shown only in team sessions.
        return message.getSessionType() == SessionTypeEnum.Team;
    }
}
