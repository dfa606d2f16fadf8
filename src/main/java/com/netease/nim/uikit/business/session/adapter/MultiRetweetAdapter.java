/*
 * Lists the messages held inside a forwarded multi-message record, with one HistoryViewHolder row
 * per message and a single view type. On each bind, MsgViewHolderFactory picks the view holder
 * class that matches the message type. An instance of that class is created by reflection around a
 * new MsgAdapter over the same data. It is handed to HistoryViewHolder.setViews together with a
 * flag that says whether the row starts a new day. searchResultMessage is only stored and returned
 * here.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MultiRetweetAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, HistoryViewHolder> {

    private final BaseActivity mContext;
    private IMMessage searchResultMessage;

    public MultiRetweetAdapter(RecyclerView view, List<IMMessage> multiData, BaseActivity context) {
        super(view, multiData);
        this.mContext = context;
    }

    /**
     * A date header goes on the first row and on any row whose calendar day differs from the
     * previous message's. For example, 23:59 on one day and 00:05 the next give different yyyyMMdd
     * strings, so the result is true. Two messages on the same day give false. Negative positions
     * give false.
     */
    private boolean showDate(int pos) {
        if (pos < 0) {
            return false;
        } else if (pos == 0) {
            return true;
        } else {
            IMMessage current = mData.get(pos);
            IMMessage pre = mData.get(pos - 1);

            // The day is taken from the device's default time zone, so the same two messages can
            // split into different days on devices set to different zones.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            Date curDate = new Date(current.getTime());
            Date preDate = new Date(pre.getTime());
            String curStr = formatter.format(curDate);
            String preStr = formatter.format(preDate);

            return !curStr.equals(preStr);
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    protected String getItemKey(IMMessage data) {
        // Uses the message UUID as each item's key.
        return data.getUuid();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        final IMMessage msg = mData.get(position);
        MsgViewHolderBase viewHolder = null;
        try {
            // The reflection assumes the first declared constructor takes exactly one MsgAdapter
            // argument. If the lookup or the call throws, viewHolder stays null and null is what
            // reaches setViews.
            Class clazz = MsgViewHolderFactory.getViewHolderByType(msg);
            Constructor constructor = clazz.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            // A fresh MsgAdapter and Container are built on every bind. The Container gets only
            // the activity, with nulls for its other arguments.
            MsgAdapter mMsgAdapter =  new MsgAdapter(mRecyclerView,mData,
                    new Container(mContext, null, null, null));
            viewHolder = (MsgViewHolderBase) constructor.newInstance(mMsgAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.setViews(msg,mContext,showDate(position),viewHolder,position);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row keeps the layout params set in
        // its XML.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_multi_retweet_item, parent, false);
        return new HistoryViewHolder(view,this);
    }

    @Override
    protected int getViewType(IMMessage msg) {
        return 0;
    }

    public IMMessage getSearchResultMessage() {
        return searchResultMessage;
    }

    public void setSearchResultMessage(IMMessage searchResultMessage) {
        this.searchResultMessage = searchResultMessage;
    }
}
