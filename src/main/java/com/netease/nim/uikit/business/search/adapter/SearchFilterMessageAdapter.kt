package com.netease.nim.uikit.business.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.utils.TimeUtil
import com.ixtavan.ei.message.R
import com.netease.nim.uikit.business.search.data.MessageItem
import com.netease.nim.uikit.business.search.fragment.SearchInSessionBaseFragment

/**
 * The message tab's rows: sender, time and the matched text of each hit. A tap opens the chat
 * record at the hit; a long press offers forwarding and collecting it.
 */
class SearchFilterMessageAdapter(
    var context: Context,
    var data: List<MessageItem>,
    val fragment: SearchInSessionBaseFragment<*>
) : RecyclerView.Adapter<SearchFilterMessageAdapter.MessageViewHolder>() {

    /**
     * The row kind of a hit, chosen from its message type.
     */
    enum class MessageItemTag { TEXT, FILE, PIC_WITH_TEXT, LINK }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.message_search_in_session_item, parent, false)
        return MessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val item = data[position]
        val message = item.chattingMsg
        holder.bind(message.avatarThumb, message.name, message.sessionTime,
            if (item.viewHolderType == MessageItemTag.PIC_WITH_TEXT && message.message.isEmpty())
                context.getString(R.string.message_pic_and_video) else message.message)
        holder.itemView.setOnClickListener {
            fragment.startHistoryActivity(message.idClient, message.sessionTime)
        }
        holder.itemView.setOnLongClickListener {
            fragment.handelLongClickEvent(it, message.idClient, message.sessionTime)
            true
        }
    }

    /**
     * One search hit: avatar, name, time and a line of content. The file and link tabs use it too.
     */
    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatar: ImageView = view.findViewById(R.id.iv_avatar)
        private val name: TextView = view.findViewById(R.id.tv_name)
        private val time: TextView = view.findViewById(R.id.tv_time)
        private val content: TextView = view.findViewById(R.id.tv_content)

        fun bind(avatarUrl: String, nameText: String, sessionTime: Long, contentText: String) {
            Glide.with(avatar).load(avatarUrl).apply(GlideUtils.getCommonRequestOptions()).into(avatar)
            name.text = nameText
            time.text = TimeUtil.getTimeShowString(sessionTime)
            content.text = contentText
        }
    }
}
