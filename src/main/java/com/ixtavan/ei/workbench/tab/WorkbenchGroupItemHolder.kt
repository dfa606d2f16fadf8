/*
 * Holds a group's header view and looks up its text view once at construction, so the view is not
 * searched again later.
 */
package com.ixtavan.ei.workbench.tab

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.workbench.R

class WorkbenchGroupItemHolder(context: Context, view: View) : RecyclerView.ViewHolder(view) {
    private val dividerTv: TextView
    init {
        dividerTv=view.findViewById(R.id.workbench_tab_list_group_textview)
    }
}
