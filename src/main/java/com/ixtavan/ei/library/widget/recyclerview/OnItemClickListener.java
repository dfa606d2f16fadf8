package com.ixtavan.ei.library.widget.recyclerview;

import android.view.View;

/** A tap on a list row, by its adapter position. */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
