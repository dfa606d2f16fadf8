/*
 * Binds a "look more" row by casting the item to SearchLookMore and showing its content text; any
 * other SearchType makes the cast throw.
 */
package com.ixtavan.ei.contact.ui.adapter.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.data.vo.SearchLookMore

class SearchLookMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun refresh(bean: SearchType) {
        val bean = bean as SearchLookMore
        itemView.findViewById<TextView>(R.id.textMoreTextView).text = bean.content
    }
}
