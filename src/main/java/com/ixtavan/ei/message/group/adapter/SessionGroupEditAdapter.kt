/*
 * Shows a list of chats as editable items, each with an avatar, a name, a delete icon and a
 * quit-team label, plus an add entry marked by the contactId "addSession". The caller fills the
 * list with addData and removes rows with delete. Both act on one internal list, which
 * getItemCount and onBindViewHolder read. Taps go to one OnItemClickListener along with the tapped
 * position: for the add entry the tap comes from the whole row, and for other entries only from
 * the delete icon.
 */
package com.ixtavan.ei.message.group.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.data.RecentPersonBean
import com.ixtavan.ei.common.data.RecentType
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.ei.message.R
import com.bumptech.glide.Glide

class SessionGroupEditAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list for all rows, replaced wholesale by addData and shrunk by delete.
     */
    private val sessionList = arrayListOf<RecentPersonBean>()
    private var onItemClickListener: OnItemClickListener? = null

    /**
     * Copies the given items into the internal list, so later adds or removals on the caller's
     * list do not affect the adapter, then redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addData(sessionList: ArrayList<RecentPersonBean>) {
        this.sessionList.clear()
        this.sessionList.addAll(sessionList)
        notifyDataSetChanged()
    }

    /**
     * Positions at or past the end are ignored. For a list of 5 and position 2, the item at index
     * 2 is removed and rows 2 and 3 of the remaining 4 are rebound, so their click handlers, which
     * capture the position at bind time, get the new indices.
     */
    fun delete(position: Int) {
        if (position < sessionList.size) {
            Blog.d("position", "removeAt position:$position")
            notifyItemRemoved(position)
            sessionList.removeAt(position)
            notifyItemRangeChanged(position, sessionList.size - position)
        }
    }

    /**
     * Returns the adapter's own list object, add entry included.
     */
    fun getAllData(): ArrayList<RecentPersonBean> {
        return sessionList
    }

    //获取所有非添加按钮的数据
    fun getDataNoAddSession(): ArrayList<RecentPersonBean> {
        // Builds a new list, so the add entry is left out without touching the adapter's list.
        val tmpBeans = arrayListOf<RecentPersonBean>()
        sessionList.forEach { bean ->
            if (bean.contactId != "addSession") {
                tmpBeans.add(bean)
            }
        }
        return tmpBeans
    }

    override fun getItemCount(): Int {
        return sessionList.size
    }

    @SuppressLint("GlideUsage", "SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips a bind for a row that is no longer in the list.
        if (position >= sessionList.size) {
            return
        }

        val sessionBean = sessionList[position]
        (holder as ItemViewHolder).apply {
            if (sessionBean.contactId == "addSession") {
                //遇到添加按钮 删除按钮隐藏
                sessionDelete.visibility = View.INVISIBLE
                holder.itemView.setOnClickListener {
                    onItemClickListener?.run { onItemClick(it, position) }
                }
                // Handlers are set or cleared in both branches because row views are reused, so a
                // row must not keep the handler from the other kind of entry.
                sessionDelete.setOnClickListener(null)
                Glide.with(holder.itemView)
                    .load(R.drawable.message_team_member_info_item_add_icon_bg)
                    .apply(GlideUtils.getCommonRequestOptions())
                    .into(holder.itemView.findViewById<RoundedImageView>(R.id.sessionAvatar))
            } else {
                sessionDelete.visibility = View.VISIBLE
                holder.itemView.setOnClickListener(null)
                sessionDelete.setOnClickListener {
                    onItemClickListener?.run { onItemClick(it, position) }
                }
                Glide.with(holder.itemView)
                    .load(sessionBean.avatar)
                    .apply(GlideUtils.getCommonRequestOptions())
                    .into(holder.itemView.findViewById<RoundedImageView>(R.id.sessionAvatar))
            }
            // The quit label shows only for team chats the user does not own; otherwise it takes
            // no space.
            quitTeam.visibility =
                if (sessionBean.type==RecentType.Team && !sessionBean.isMyTeam) View.VISIBLE else View.GONE
            // A null name is shown as empty text.
            sessionName.text = sessionBean.name ?: ""
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.message_session_group_edit_item, parent, false
            )

        return ItemViewHolder(itemView)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val sessionDelete: ImageView = v.findViewById(R.id.sessionDelete)
        val sessionName: TextView = v.findViewById(R.id.sessionName)
        val quitTeam: TextView = v.findViewById(R.id.quitTeam)
        val sessionAvatar: ImageView = v.findViewById(R.id.sessionAvatar)
    }
}
