/*
 * Chat view holder that renders a link card from a LinkAttachment: title, summary, preview picture
 * and an optional source row. An empty service number code marks a plain link: the source row is
 * hidden and the original link is the fallback text and the click target. A non-empty code shows
 * the source row with an icon and a name, and uses the post URL instead. picturesMessageBean is
 * stored by bindContentView and read by onItemClick, so both methods apply the same rule to the
 * same bean. ispadding, set in inflateContentView, decides the container margins and whether the
 * bubble backgrounds are returned.
 */
package com.netease.nim.demo.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.data.vo.SessionListBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.demo.session.extension.LinkAttachment;
import com.netease.nim.demo.session.extension.ServiceNumMessageBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import com.alibaba.android.arouter.launcher.ARouter;
public class MsgViewHolderLink extends MsgViewHolderBase {

    private TextView titleTv;
    private TextView summaryTv;
    private ImageView icon;
    private ImageView sourceIcon;
    private TextView sourceDesc;

    /**
     * Replaced on every bindContentView. It is null when the last bound attachment carried no
     * bean, which makes clicks do nothing.
     */
    private ServiceNumMessageBean.PicturesMessageBean picturesMessageBean;

    private boolean ispadding = false;

    public MsgViewHolderLink(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void bindContentView() {
        LinkAttachment attachment = (LinkAttachment) message.getAttachment();
        picturesMessageBean = attachment.getPicturesMessageBean();
        // With no bean, the method returns before touching any view, so the texts and images stay
        // as they were.
        if (picturesMessageBean == null) {
            return;
        }

        String serviceNumberImCode = picturesMessageBean.getServiceNumberImCode();
        // Title and summary are set here first and may be overwritten below when they are empty.
        titleTv.setText(picturesMessageBean.getTitle());
        summaryTv.setText(picturesMessageBean.getSummary());
        // The preview picture shows the link icon while loading and on error.
        // DiskCacheStrategy.ALL caches both the source data and the transformed image.
        Glide.with(context).load(picturesMessageBean.getPicUrl()).apply(new RequestOptions().centerCrop()
                .placeholder(R.drawable.message_link_icon)
                .error(R.drawable.message_link_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(icon);

        // Plain-link branch: the source row is hidden, its icon is reset to the default and the
        // original link serves as fallback text.
        if (TextUtils.isEmpty(serviceNumberImCode)) {
            // The source icon and description share this parent, which is hidden or shown as one
            // row.
            View parent = (View) sourceDesc.getParent();
            parent.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(parent, View.GONE);
            // The icon is reset even though its row is hidden, so no earlier avatar remains in it.
            Glide.with(context).load(R.drawable.message_link_icon)
                    .apply(new RequestOptions().centerCrop())
                    .into(sourceIcon);
            // Without a title, the link becomes the title and the summary shows the
            // click-to-see-more string. With a title, an empty summary falls back to the link:
            // title "News" with summary "" shows the original link under "News".
            if (TextUtils.isEmpty(picturesMessageBean.getTitle())) {
                titleTv.setText(picturesMessageBean.getOriginalLink());
                summaryTv.setText(context.getString(R.string.message_click_to_see_more));
            } else {
                String summary = picturesMessageBean.getSummary();
                if (!TextUtils.isEmpty(summary)) {
                    summaryTv.setText(summary);
                } else {
                    summaryTv.setText(picturesMessageBean.getOriginalLink());
                }
            }
        } else {
            String name;
            String sourceIconUrl = null;
            // The code "report" gets a fixed icon URL and a fixed name. Any other code is looked
            // up through the UI kit's user info provider, and the result is cast to
            // SessionListBean.
            if ("report".equals(serviceNumberImCode)) {
                sourceIconUrl = "https://img.example/report_icon.png";
                name = "汇报";
            } else {
                SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(serviceNumberImCode);
                if (userInfo != null) {
                    sourceIconUrl = userInfo.getAvatar();
                    name = userInfo.getName();
                } else {
                    // An unknown code still gets a generic name, and sourceIconUrl stays null.
                    name = "服务号";
                }
            }
            // A null URL, from an unknown code or a user without an avatar, skips the network load
            // and shows the default drawable.
            if (sourceIconUrl != null) {
                Glide.with(context).load(sourceIconUrl)
                        .apply(new RequestOptions().centerCrop()
                                .placeholder(R.drawable.message_link_icon)
                                .error(R.drawable.message_link_icon)
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(sourceIcon);
            } else {
                Glide.with(context).load(R.drawable.message_link_icon)
                        .apply(new RequestOptions().centerCrop())
                        .into(sourceIcon);
            }
            sourceDesc.setText(name);
            // The source row is made visible again here because a previous bind may have hidden
            // it.
            View parent = (View) sourceDesc.getParent();
            parent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(parent, View.VISIBLE);
            // Same title and summary fallback as the plain-link branch, but the post URL replaces
            // the original link.
            if (TextUtils.isEmpty(picturesMessageBean.getTitle())) {
                titleTv.setText(picturesMessageBean.getPostUrl());
                summaryTv.setText(context.getString(R.string.message_click_to_see_more));
            } else {
                String summary = picturesMessageBean.getSummary();
                if (!TextUtils.isEmpty(summary)) {
                    summaryTv.setText(summary);
                } else {
                    summaryTv.setText(picturesMessageBean.getPostUrl());
                }
            }
        }

    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_link;
    }

    @Override
    public void inflateContentView() {
        titleTv = (TextView) view.findViewById(R.id.message_item_link_title);
        summaryTv = (TextView) view.findViewById(R.id.message_item_link_summary);
        icon = (ImageView) view.findViewById(R.id.message_item_link_icon);
        sourceIcon = (ImageView) view.findViewById(R.id.message_item_link_source_icon);
        sourceDesc = (TextView) view.findViewById(R.id.message_item_link_source_desc);

        // Thread messages without quick comments are shown without margin and bubble
        ispadding = !message.isThread() || MessageHelper.isHasQuickCommentData(message);
        // Here the spacing is applied as margins on the container's LinearLayout params rather
        // than as padding. The cast assumes LinearLayout params, and null params skip the margin
        // change entirely.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        if (layoutParams != null) {
            if (ispadding) {
                int padding = ScreenUtil.dip2px(12);
                layoutParams.setMargins(padding, padding, padding, padding);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
        }
        // The container always gets the file-item background, whatever ispadding is.
        contentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
    }

    @Override
    protected int leftBackground() {
        // Returns 0 instead of the configured left bubble resource when ispadding is false.
        if (ispadding) {
            return NimUIKitImpl.getOptions().messageLeftBackground;
        } else {
            return 0;
        }
    }

    @Override
    public void onItemClick() {
        // A true result from isInterceptClickEvent ends the click handling before any URL is
        // chosen.
        if (isInterceptClickEvent()) {
            return;
        }

        if (picturesMessageBean == null) {
            return;
        }
        String originalLink;
        // The URL is chosen by the same rule as in bindContentView: the original link for plain
        // links, the post URL for service-number links.
        if (TextUtils.isEmpty(picturesMessageBean.getServiceNumberImCode())) {
            originalLink = picturesMessageBean.getOriginalLink();
        } else {
            originalLink = picturesMessageBean.getPostUrl();
        }
        // An empty URL does nothing. Otherwise the web view route is opened with the URL passed as
        // its "url" extra.
        if (!TextUtils.isEmpty(originalLink)) {
            ARouter.getInstance().build("/common/jockey_webview")
                    .withString("url", originalLink)
                    .navigation(context);
        }
    }

    @Override
    protected int rightBackground() {
        // Mirrors leftBackground for outgoing messages, using the right bubble resource.
        if (ispadding) {
            return NimUIKitImpl.getOptions().messageRightBackground;
        } else {
            return 0;
        }
    }
}
