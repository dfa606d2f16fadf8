/*
 * Shows system accounts using the same contact_group_item row as the service list, filled with
 * systemName and avatar. A tap starts a peer-to-peer session with the row's imCode. setData swaps
 * the list contents in place without any adapter notification.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.search.SystemNumberBean
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.contact.R
import com.bumptech.glide.Glide
import com.netease.nim.demo.session.SessionHelper
import kotlinx.android.synthetic.main.contact_group_item.view.*
import java.util.ArrayList

class SystemNumberAdapter(private val mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Because this field is a public mutable list, changes made from outside bypass setData and
     * still need a notify call.
     */
    var dataList: MutableList<SystemNumberBean> = ArrayList()

    override fun getItemCount(): Int = dataList.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = dataList[position]
        holder.itemView.run {
            groupShowNameTextView.text = bean.systemName
            // The group-only fields are set to GONE on each bind, so no stale time or hint appears
            // after recycling.
            groupMessageTimeTextView.visibility = View.GONE
            groupHintTextView.visibility = View.GONE
            val options = GlideUtils.getCommonRequestOptions()
            // Glide is bound to the row view, and into() cancels any previous load aimed at the
            // same icon.
            Glide.with(holder.itemView).load(bean.avatar).apply(options).into(groupIconImageView)
            // The click listener is rebound each time, so it always captures the current bean
            // rather than one from an earlier binding.
            holder.itemView.setOnClickListener{
                SessionHelper.startP2PSession(mContext, bean.imCode, true, null, true)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.contact_group_item, parent, false)
        return GroupOftenViewHolder(view)
    }

    class GroupOftenViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * This call clears and refills the list but does not refresh the views, so the caller must
     * notify the adapter afterwards.
     */
    fun setData(teams: List<SystemNumberBean>) {
        dataList.clear()
        dataList.addAll(teams)
    }
}
