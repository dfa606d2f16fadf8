/*
 * Shows a list of members as rows with an avatar and a name in a RecyclerView. setData replaces
 * the held items. Each bind reads the item at that position, sets the name and loads the avatar
 * URL with Glide using the app's common request options.
 */
package com.netease.nim.demo.session.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.message.R
import com.netease.nim.demo.session.vo.AckMsgDetailItem

/** The members of one tab of the read-receipt info screen: avatar and name. */
class AckMsgAdapter : RecyclerView.Adapter<AckMsgAdapter.Holder>() {

    private val data = mutableListOf<AckMsgDetailItem>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: ImageView = view.findViewById(R.id.avatarImageView)
        val name: TextView = view.findViewById(R.id.nameTextView)
    }

    fun setData(list: List<AckMsgDetailItem>) {
        // The list is copied before the old items are cleared, so the adapter keeps its own items
        // and later changes to the caller's list do not reach it.
        val copy = ArrayList(list)
        data.clear()
        data.addAll(copy)
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.message_item_ack_member, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data[position]
        holder.name.text = item.name
        Glide.with(holder.itemView).load(item.avatarUrl).apply(GlideUtils.getCommonRequestOptions()).into(holder.avatar)
    }
}
