/*
 * Gives empty bodies to the long-press and child callbacks of SimpleClickListener, so a subclass
 * writes only onItemClick, and long presses on rows do nothing.
 */
package com.ixtavan.ei.library.widget.recyclerview.listener;

import android.view.View;

import com.ixtavan.ei.library.widget.recyclerview.adapter.IRecyclerView;

/** A SimpleClickListener that only handles item taps. */
public abstract class OnItemClickListener<T extends IRecyclerView> extends SimpleClickListener<T> {

    @Override
    public void onItemLongClick(T adapter, View view, int position) {
    }

    @Override
    public void onItemChildClick(T adapter, View view, int position) {
    }

    @Override
    public void onItemChildLongClick(T adapter, View view, int position) {
    }
}
