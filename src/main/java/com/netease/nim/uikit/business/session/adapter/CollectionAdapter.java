/*
 * Shows a list of collected messages using the chat message list machinery, with a
 * CollectionViewHolder per row built from the reply-wall item layout. Time separators and the
 * removal hook are switched off. Each message is bound together with the info entry at the same
 * position in a parallel list. That list must therefore stay index-aligned with the message data
 * across appends and removals.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.common.data.vo.CollectionIMMessageOtherInfo;
import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class CollectionAdapter extends MsgAdapter {

    /**
     * Parallel to the adapter's message list; entry i describes message i. When null, rows are
     * bound without source or time info.
     */
    private final List<CollectionIMMessageOtherInfo> otherInfoList;

    public CollectionAdapter(
            Context context,
            RecyclerView recyclerView,
            List<IMMessage> mData,
            List<CollectionIMMessageOtherInfo> otherInfoList,
            Container container) {
        super(recyclerView, mData, container);
        this.otherInfoList = otherInfoList;
    }

    /**
     * Appends only when a list was given at construction; callers must append the matching
     * messages in the same order to keep indexes aligned.
     */
    public void addCollectionOtherInfoData(List<CollectionIMMessageOtherInfo> otherInfoList) {
        if (this.otherInfoList != null) {
            this.otherInfoList.addAll(otherInfoList);
        }
    }

    @Override
    public boolean needShowTime(IMMessage imMessage) {
        // Returning false means no time label is shown for any collected message.
        return false;
    }

    @Override
    public void updateShowTimeItem(IMMessage anchor, boolean fromTop, boolean needScrollToBottom) {

    }

    @Override
    public void updateShowTimeItem(List<IMMessage> messages, boolean fromTop, boolean needScrollToBottom) {

    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // The view handed in by the base class is used only for its context; each row is inflated
        // fresh with no parent.
        View contentView = LayoutInflater.from(view.getContext()).inflate(R.layout.message_replywall_item, null, false);
        return new CollectionViewHolder(contentView, this);
    }

    @Override
    protected void onRemove(IMMessage imMessage) {

    }

    /**
     * Removes by index only; the matching message must be removed from the data as well, or later
     * rows pair with the wrong info.
     */
    public void removeCollectionOtherInfoList(int position) {
        if (otherInfoList != null) {
            otherInfoList.remove(position);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, IMMessage item, int position, boolean isScrolling) {
        // The content holder comes from the base class, keyed by the item key and view type; rows
        // without one are left unbound.
        MsgViewHolderBase msgViewHolder = (MsgViewHolderBase) getRecyclerViewHolder(getItemKey(item), holder.getItemViewType());
        if (msgViewHolder != null) {
            CollectionIMMessageOtherInfo messageOtherInfo = null;
            if (otherInfoList != null) {
                // Throws if the info list is shorter than the message data at this position.
                messageOtherInfo = otherInfoList.get(position);
            }
            ((CollectionViewHolder) holder).setViews(item, messageOtherInfo, mContext, msgViewHolder, position);
        }
    }
}
