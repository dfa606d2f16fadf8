/*
 * Lists messages in a RecyclerView, each paired by index with a PointChanged record. The item at
 * position i reads message i from mData and record i from pointChangedList, so both lists must
 * stay the same length and in the same order. Binding builds the type-specific message view holder
 * by reflection, in the same way as for forwarded messages. It then hands it to PointViewHolder
 * along with the point record and teamId.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.base.BaseActivity;
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.session.PointChanged;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.reflect.Constructor;
import java.util.List;

public class PointAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, PointViewHolder> {

    private final BaseActivity mContext;
    private List<PointChanged> pointChangedList;
    private String teamId = "";

    public PointAdapter(RecyclerView view, List<PointChanged> pointChangedList, List<IMMessage> multiData, BaseActivity context, String teamId) {
        super(view, multiData);
        this.mContext = context;
        this.teamId = teamId;
        this.pointChangedList = pointChangedList;
    }

    /**
     * Only appends records; the matching messages must be appended to mData in the same order so
     * that indices line up.
     */
    public void addPointData(List<PointChanged> pointChangedList) {
        this.pointChangedList.addAll(pointChangedList);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    protected String getItemKey(IMMessage data) {
        return null;
    }

    /**
     * Removing shifts every later record down by one, so the message at the same index must be
     * removed as well, or later rows pair with the wrong record.
     */
    void removePointChangedList(int index) {
        if(pointChangedList != null){
            pointChangedList.remove(index);
        }
    }

    @Override
    public void onBindViewHolder(PointViewHolder holder, int position) {
        final IMMessage msg = mData.get(position);
        // With a non-null list, get throws IndexOutOfBoundsException when it holds fewer entries
        // than mData. With a null list, every row receives a null record.
        PointChanged pointChanged = pointChangedList != null ? pointChangedList.get(position) : null;
        MsgViewHolderBase viewHolder = null;
        try {
            Class clazz = MsgViewHolderFactory.getViewHolderByType(msg);
            Constructor constructor = clazz.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            // If creating the view holder throws, viewHolder stays null and is passed on as null.
            MsgAdapter mMsgAdapter =  new MsgAdapter(mRecyclerView,mData,
                    new Container(mContext, null, null, null));
            viewHolder = (MsgViewHolderBase) constructor.newInstance(mMsgAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.setViews(msg, pointChanged, mContext, viewHolder, position,teamId);
    }

    @Override
    public PointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_point_list_item, parent, false);
        return new PointViewHolder(view,this);
    }

    @Override
    protected void onRemove(IMMessage data) {
    }

    @Override
    protected int getViewType(IMMessage msg) {
        return 0;
    }

}
