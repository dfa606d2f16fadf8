/*
 * Adapter for the thread list. Each row is inflated from message_replywall_item and wrapped in a
 * ReplyWallViewHolder. When a row is bound, it receives the message and the message view holder
 * found for it. Time labels are switched off: both updateShowTimeItem overloads do nothing and
 * needShowTime always returns false.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class ReplyWallMsgAdapter extends MsgAdapter {
    public ReplyWallMsgAdapter(RecyclerView recyclerView, List<IMMessage> data, Container container) {
        super(recyclerView, data, container);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // The passed view is used only for its context; the row layout is inflated with no parent.
        View view1 = LayoutInflater.from(view.getContext()).inflate(R.layout.message_replywall_item, null, false);
        return new ReplyWallViewHolder(view1,this);
    }

    @Override
    protected void convert(BaseViewHolder helper, IMMessage data, int position, boolean isScrolling) {
        // The message view holder is found by the message's key and the row's view type; if there
        // is none, the row is left unbound.
        MsgViewHolderBase holder = (MsgViewHolderBase) getRecyclerViewHolder(getItemKey(data),helper.getItemViewType());
        if (holder != null) {
            ((ReplyWallViewHolder) helper).setViews(data,mContext,holder,position);
        }
    }

    @Override
    public void updateShowTimeItem(IMMessage message, boolean fromRemote, boolean sort) {
        //不处理时间显示
    }

    @Override
    public void updateShowTimeItem(List<IMMessage> items, boolean fromRemote, boolean sort) {
        //不处理时间显示
    }

    @Override
    public boolean needShowTime(IMMessage message) {
        //不显示时间
        return false;
    }
}
