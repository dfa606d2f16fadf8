package com.netease.nim.uikit.business.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.message.R
import com.netease.nim.uikit.business.search.data.FileItem
import com.netease.nim.uikit.business.search.fragment.SearchInSessionBaseFragment

/**
 * The file tab's rows: file name and sender of each file sent in the session. A tap opens the
 * chat record at the file; a long press offers forwarding and collecting it.
 */
class SearchFilterFileAdapter(
    var context: Context,
    var data: List<FileItem>,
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
        holder.bind(message.avatarThumb, message.name, message.sessionTime, item.fileInfo.fileName)
        holder.itemView.setOnClickListener {
            fragment.startHistoryActivity(message.idClient, message.sessionTime)
        }
        holder.itemView.setOnLongClickListener {
            fragment.handelLongClickEvent(it, message.idClient, message.sessionTime)
            true
        }
    }
}
