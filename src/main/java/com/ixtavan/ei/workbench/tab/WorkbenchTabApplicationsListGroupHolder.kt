/*
 * Holds the title row of a second-level group in the workbench application list and sets its text.
 */
package com.ixtavan.ei.workbench.tab

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.workbench.R

/*
二级分组标题视图持有
 */
class WorkbenchTabApplicationsListGroupHolder(context: Context, view: View) :
  RecyclerView.ViewHolder(view) {
  private val groupTextView = view.findViewById<TextView>(R.id.workbench_tab_list_group_textview)

  fun refresh(text: String) {
    groupTextView.text = text
    // The title is compared with the localized string at run time, so the commonly-used group's
    // title is hidden in any language; the else branch resets VISIBLE because a recycled holder
    // may still be GONE.
    if (text == groupTextView.context.getString(R.string.workbench_commonly_used_application)) {
      groupTextView.visibility = View.GONE
    } else {
      groupTextView.visibility = View.VISIBLE
    }
  }
}
