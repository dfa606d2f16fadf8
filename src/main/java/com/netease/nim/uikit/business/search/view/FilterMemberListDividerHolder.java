/*
 * View holder for the letter header rows in the filtered member list; it shows the item's start
 * character in the row's divider text view.
 */
package com.netease.nim.uikit.business.search.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.ei.message.R;
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter;

public class FilterMemberListDividerHolder extends RecyclerView.ViewHolder {
    private TextView dividerTv;

    /**
     * The context parameter is not stored; only the text view is looked up.
     */
    public FilterMemberListDividerHolder(Context context, View itemView) {
        super(itemView);
        dividerTv = itemView.findViewById(R.id.divider_item_char_tv);
    }

    public void refresh(FilterMemberListAdapter.TeamMemberItem holder) {
        // The char is shown as is, so a "*" item would show "*", unlike the decoration callback,
        // which blanks it.
        dividerTv.setText(String.valueOf(holder.getStartChar()));
    }
}
