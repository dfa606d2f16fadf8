/*
 * Renders a service-account article message as a card. A single article shows a cover, a title and
 * an optional summary. Several articles show the first as a large cover and the rest as rows
 * beneath it, ordered by display order. inflateContentView builds or looks up the views and
 * records messageBeans and isSingle, which bindContentView then fills, so inflate must run first
 * for the same message. needReflateLayout chooses between inflating into contentContainer and
 * reusing a layout already in this.view. Each clickable view carries its article as a tag: a click
 * opens the article's post URL through a router path, and a long press wraps it in a new link
 * message for the adapter's event listener.
 */
package com.netease.nim.demo.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.common.utils.GlideUtils;
import com.ixtavan.ei.library.utils.ScreenUtil;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.demo.session.extension.LinkAttachment;
import com.netease.nim.demo.session.extension.ServiceNumAttachment;
import com.netease.nim.demo.session.extension.ServiceNumMessageBean;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 服务号消息
 */
public class MsgViewHolderServiceNum extends MsgViewHolderBase implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Sorted article list for the bound message; when it is null or empty both inflate and bind
     * leave the card blank.
     */
    private ArrayList<ServiceNumMessageBean.PicturesMessageBean> messageBeans;
    private boolean needReflateLayout = true;//为 true 时把布局加载到 contentContainer，否则直接使用 view 中已有的布局
    public MsgViewHolderServiceNum(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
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
    protected boolean isShowBubble() {
        return false;
    }

    @Override
    public int getContentResId() {
        return 0;
    }

    private ViewGroup itemLayout;
    private ImageView serviceNumCover;
    private TextView servieNumTitle;
    private TextView servieNumSummary;
    private LinearLayout subItemContainer;
    /**
     * Set in inflateContentView and read in bindContentView to choose the single or multi layout
     * paths.
     */
    private boolean isSingle;

    @Override
    public void inflateContentView() {
        // Clears the previous message's views so a recycled holder does not stack cards.
        contentContainer.removeAllViews();
        ServiceNumAttachment attachment = (ServiceNumAttachment) message.getAttachment();
        ServiceNumMessageBean serviceNumMessageBean = attachment.getServiceNumMessageBean();
        if (serviceNumMessageBean != null) {
            messageBeans = serviceNumMessageBean.getEntryList();
        } else {
            messageBeans = null;
        }
        if (messageBeans == null || messageBeans.isEmpty()) {
            return;
        }
        isSingle = messageBeans.size() == 1;
        // Sorts ascending by display order in place, e.g. orders 3, 1, 2 become 1, 2, 3; index 0
        // is then the cover article.
        Collections.sort(messageBeans, (bean, bean2) -> bean.getDisplayOrder() - bean2.getDisplayOrder());
        if (needReflateLayout) {
            // With a non-null root, View.inflate attaches the layout and returns the root, so
            // inflate here is contentContainer itself.
            View inflate = View.inflate(context, isSingle ? getServiceNumLayoutId() : getServiceNumLayoutsId(), contentContainer);
            itemLayout = inflate.findViewById(R.id.message_item_service_num_item_contaimer);

            serviceNumCover = contentContainer.findViewById(R.id.message_item_service_num_item_cover);
            servieNumTitle = contentContainer.findViewById(R.id.message_item_service_num_item_title);
            if (isSingle) {
                servieNumSummary = contentContainer.findViewById(R.id.message_item_service_num_item_summary);
            } else {

                subItemContainer = contentContainer.findViewById(R.id.message_item_service_num_item_layout);
                // An empty spacer takes child index 0, so child i lines up with article i; the
                // first article is shown as the cover, not as a row. Example: 3 articles give
                // children spacer, row 1, row 2.
                View maginView = new View(context);
                subItemContainer.addView(maginView);
                for (int i = 1; i < messageBeans.size(); i++) {
                    View itemView = View.inflate(context, R.layout.nim_message_item_service_nums_item, null);
                    subItemContainer.addView(itemView);
                }
            }
        } else {
            itemLayout = this.view.findViewById(R.id.message_item_service_num_item_contaimer);

            serviceNumCover = this.view.findViewById(R.id.message_item_service_num_item_cover);
            servieNumTitle = this.view.findViewById(R.id.message_item_service_num_item_title);
            if (isSingle) {
                servieNumSummary = this.view.findViewById(R.id.message_item_service_num_item_summary);
            } else {
                subItemContainer = this.view.findViewById(R.id.message_item_service_num_item_layout);
                // The reused layout may still hold rows from another message, so they are removed
                // before rebuilding.
                subItemContainer.removeAllViews();
                View maginView = new View(context);
                subItemContainer.addView(maginView);
                for (int i = 1; i < messageBeans.size(); i++) {
                    View itemView = View.inflate(context, R.layout.nim_message_item_service_nums_item, null);
                    subItemContainer.addView(itemView);
                }
            }
        }
    }

    public int getServiceNumLayoutId() {
        return R.layout.nim_message_item_service_num;
    }

    public int getServiceNumLayoutsId() {
        return R.layout.nim_message_item_service_nums;
    }

    @Override
    public void bindContentView() {
        if (messageBeans == null || messageBeans.isEmpty()) return;
        ServiceNumMessageBean.PicturesMessageBean picturesMessageBean = messageBeans.get(0);
        ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
        if (needReflateLayout) {
            // Width is the screen's smaller side minus 16 dp when inflated into the container, or
            // minus 70 dp when reusing a layout; at density 3 on a 1080 px side that is 1032 px or
            // 870 px.
            params.width = ScreenUtil.getScreenMin() - ScreenUtil.dip2px(16);
        } else {
            params.width = ScreenUtil.getScreenMin() - ScreenUtil.dip2px(70);
        }
        Glide.with(context)
                .load(picturesMessageBean.getPicUrl())
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.message_service_num_item_cover_default).error(R.drawable.message_service_num_item_cover_default).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(serviceNumCover);
        servieNumTitle.setText(picturesMessageBean.getTitle());

        // A single article makes the whole card clickable; a multi-article card instead clears the
        // card-level click so only cover and rows react.
        if (isSingle) {
            if (needReflateLayout) {
                contentContainer.setTag(R.id.msg_viewholder_servicenum, messageBeans.get(0));
                contentContainer.setOnClickListener(this);
            } else {
                itemLayout.setTag(R.id.msg_viewholder_servicenum, messageBeans.get(0));
                itemLayout.setOnClickListener(this);
            }
            if (TextUtils.isEmpty(picturesMessageBean.getSummary())) {
                servieNumSummary.setVisibility(View.GONE);
            } else {
                servieNumSummary.setText(picturesMessageBean.getSummary());
                servieNumSummary.setVisibility(View.VISIBLE);
            }
            serviceNumCover.setTag(R.id.msg_viewholder_servicenum, messageBeans.get(0));
            serviceNumCover.setOnClickListener(this);
            // A long press on the cover is passed on to the card so that both behave alike. It
            // returns true, so the cover's click does not also open the page.
            serviceNumCover.setOnLongClickListener(view -> {
                if (needReflateLayout) {
                    contentContainer.performLongClick();
                } else {
                    itemLayout.performLongClick();
                }
                return true;
            });
        } else {
            if (needReflateLayout) {
                contentContainer.setTag(R.id.msg_viewholder_servicenum, null);
                contentContainer.setOnClickListener(null);
            } else {
                itemLayout.setTag(R.id.msg_viewholder_servicenum, null);
                itemLayout.setOnClickListener(null);
            }
            for (int i = 1; i < messageBeans.size(); i++) {
                // Child i is the row for article i because of the spacer added during inflate.
                View itemView = subItemContainer.getChildAt(i);
                ServiceNumMessageBean.PicturesMessageBean itemMessage = messageBeans.get(i);
                TextView servieNumSmallItemTitle = itemView.findViewById(R.id.message_item_service_num_item_title);
                ImageView servieNumSmallItemImageView = itemView.findViewById(R.id.message_item_service_num_item_icon);
                servieNumSmallItemTitle.setText(itemMessage.getTitle());
                Glide.with(context)
                        .load(itemMessage.getPicUrl())
                        .apply(GlideUtils.getImageLoadErrorRequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(servieNumSmallItemImageView);
                itemView.setTag(R.id.msg_viewholder_servicenum, itemMessage);
                itemView.setOnLongClickListener(this);
                itemView.setOnClickListener(this);
            }

            // In the multi layout the cover's long press goes straight to onLongClick rather than
            // being forwarded to the card.
            serviceNumCover.setTag(R.id.msg_viewholder_servicenum, messageBeans.get(0));
            serviceNumCover.setOnClickListener(this);
            serviceNumCover.setOnLongClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        // Views without an article tag, such as a multi card whose tag was cleared, are ignored.
        if (v.getTag(R.id.msg_viewholder_servicenum) == null || !(v.getTag(R.id.msg_viewholder_servicenum) instanceof ServiceNumMessageBean.PicturesMessageBean))
            return;
        if (isInterceptClickEvent())
            return;
        final ServiceNumMessageBean.PicturesMessageBean picturesMessageBean = (ServiceNumMessageBean.PicturesMessageBean) v.getTag(R.id.msg_viewholder_servicenum);
        ARouter.getInstance()
                .build("/common/jockey_webview")
                .withString("url", picturesMessageBean.getPostUrl())
                .navigation(context);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getTag(R.id.msg_viewholder_servicenum) == null || !(v.getTag(R.id.msg_viewholder_servicenum) instanceof ServiceNumMessageBean.PicturesMessageBean))
            return false;
        // Returns false, letting the press go unhandled, when onItemLongClick() reports true or no
        // event listener is set.
        if (onItemLongClick())
            return false;
        if (getMsgAdapter().getEventListener() == null)
            return false;
        ServiceNumMessageBean.PicturesMessageBean picturesMessageBean = (ServiceNumMessageBean.PicturesMessageBean) v.getTag(R.id.msg_viewholder_servicenum);
        LinkAttachment linkAttachment = new LinkAttachment(picturesMessageBean);
        // A P2P custom message in the same session, with the session id as sender and status and
        // direction copied, lets the listener treat the article as a standalone link message; it
        // is not sent here.
        IMMessage newMessage = MessageBuilder.createCustomMessage(message.getSessionId(), SessionTypeEnum.P2P, linkAttachment);
        newMessage.setFromAccount(message.getSessionId());
        newMessage.setStatus(message.getStatus());
        newMessage.setDirect(message.getDirect());
        //添加service端messageId和index标识字段，用于收藏图文消息。
        int index = getMessageIndexInServiceNum(picturesMessageBean);
        if (index != -1) {
            Map<String, Object> extension = newMessage.getLocalExtension() == null ? new HashMap<>() : newMessage.getLocalExtension();
            extension.put("MessageServiceIdForCollection", message.getServerId() + "_" + index);
            newMessage.setLocalExtension(extension);
        }
        getMsgAdapter().getEventListener().onViewHolderLongClick(v, this.view, newMessage);
        return true;
    }

    /**
     * Both inflate and bind read this flag, so it has to be set before inflateContentView and kept
     * for the following bind.
     */
    public void needReflateLayout(boolean need) {
        this.needReflateLayout = need;
    }

    /**
     * Uses the bean's equals; returns -1 when the list is null or the article is absent, in which
     * case no collection key is added.
     */
    private int getMessageIndexInServiceNum(ServiceNumMessageBean.PicturesMessageBean picturesMessageBean) {
        if (messageBeans != null && messageBeans.contains(picturesMessageBean))
            return messageBeans.indexOf(picturesMessageBean);
        return -1;
    }
}
