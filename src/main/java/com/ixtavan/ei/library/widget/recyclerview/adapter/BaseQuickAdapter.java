package com.ixtavan.ei.library.widget.recyclerview.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.library.widget.recyclerview.holder.BaseViewHolder;

import java.util.List;

/** A one-layout list adapter: every row inflates layoutResId and is bound by convert. */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends BaseFetchLoadAdapter<T, K> {

    public BaseQuickAdapter(RecyclerView recyclerView, int layoutResId, List<T> data) {
        super(recyclerView, layoutResId, data);
    }
}
