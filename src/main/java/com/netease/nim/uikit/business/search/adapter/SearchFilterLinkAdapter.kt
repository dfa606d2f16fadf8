package com.netease.nim.uikit.business.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.message.R
import com.netease.nim.uikit.business.search.data.LinkItem
import com.netease.nim.uikit.business.search.fragment.SearchInSessionBaseFragment

/**
 * The link tab's rows: title (or address) and sender of each link sent in the session. A tap
 * opens the chat record at the link; a long press offers forwarding and collecting it.
 */
class SearchFilterLinkAdapter(
    var context: Context,
    var data: List<LinkItem>,
    val fragment: SearchInSessionBaseFragment<*>
) : RecyclerView.Adapter<SearchFilterMessageAdapter.MessageViewHolder>() {

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchFilterMessageAdapter.MessageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.message_search_in_session_item, parent, false)
        return SearchFilterMessageAdapter.MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchFilterMessageAdapter.MessageViewHolder, position: Int) {
        val item = data[position]
        val message = item.chattingMsg
        val link = item.linkInfo
        holder.bind(message.avatarThumb, message.name, message.sessionTime,
            if (link.title.isNullOrEmpty()) link.originalLink ?: "" else link.title)
        holder.itemView.setOnClickListener {
            fragment.startHistoryActivity(message.idClient, message.sessionTime)
        }
        holder.itemView.setOnLongClickListener {
            fragment.handelLongClickEvent(it, message.idClient, message.sessionTime)
            true
        }
    }
}
