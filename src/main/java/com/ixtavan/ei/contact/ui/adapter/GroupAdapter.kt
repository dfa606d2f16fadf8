/*
 * Lists groups in rows of a single layout that show each group's name and avatar, and opens the
 * group's chat session when a row is tapped. setData or direct writes to teamList fill the list,
 * and onBindViewHolder reads teamList by position and hides each row's message-time and hint
 * views.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.Team
import com.ixtavan.ei.common.utils.GlideUtils
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.library.widget.roundedimageview.RoundedImageView
import com.bumptech.glide.Glide
import com.netease.nim.demo.session.SessionHelper

/**
 * 群
 */
internal class GroupAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; it is public and mutable, so code
     * outside the adapter can replace or edit it.
     */
    var teamList: MutableList<Team> = arrayListOf()

    override fun getItemCount(): Int = teamList.count()

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = teamList[position]
        holder.itemView.findViewById<TextView>(R.id.groupShowNameTextView).text = bean.teamName
        holder.itemView.findViewById<TextView>(R.id.groupMessageTimeTextView).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.groupHintTextView).visibility = View.GONE

        Glide.with(holder.itemView)
                .load(bean.avatar)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(holder.itemView.findViewById<RoundedImageView>(R.id.groupIconImageView))

        // Each bind sets a new click listener that holds this position's Team, so a recycled row
        // opens the group it now shows, found by teamImId.
        holder.itemView.setOnClickListener {
            SessionHelper.startTeamSession(mContext, bean.teamImId, true, null, false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.getContext())
        // Only one view type exists, so every row gets the same group layout whatever viewType is
        // passed.
        return GroupOftenViewHolder(layoutInflater.inflate(R.layout.contact_group_item, parent, false))
    }

    class GroupOftenViewHolder internal constructor(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Replaces the contents of teamList in place with the given teams; it makes no notify call of
     * its own, so rows change only when the adapter is next notified or rebinds.
     */
    fun setData(teams: List<Team>) {
        teamList.clear()
        teamList.addAll(teams)
    }
}
