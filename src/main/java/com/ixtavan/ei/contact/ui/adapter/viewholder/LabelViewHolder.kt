/*
 * Binds one label row in a search result list by copying the label's content into the row's text
 * view.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.data.vo.SearchLabel

class LabelViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    fun refresh(bean: SearchType) {
        val labelTextView: TextView = itemView.findViewById(R.id.labelTextView)
        // The cast throws ClassCastException unless the adapter passes a SearchLabel for this row
        // type.
        val searchLabel = bean as SearchLabel
        labelTextView.text = searchLabel.content
    }
}
