package com.ixtavan.ei.library.widget.recyclerview.adapter;

/** An adapter that may put header views before its data rows. */
public interface IRecyclerView {
    int getHeaderLayoutCount();

    int getViewType(int position);
}
