/*
 * Shows a replaceable list of team member items and renders each one with FilterMemberListHolder,
 * which receives the add and remove callbacks passed to the constructor. Callers fill the list
 * with setData and read the current items through getData.
 */
package com.netease.nim.uikit.business.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.message.R
import com.netease.nim.uikit.business.search.view.FilterMemberListHolder

/**
 *Description: 过滤要发送的人
 * 添加时回调
 * 移除
 */
class FilterMemberSearchAdapter(val teamId: String, // 群 id
    val context: Context, val addMemberCallback: FilterMemberListAdapter.AddMemberCallback, val removeMemberCallback: FilterMemberListAdapter.RemoveMemberCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataSource = mutableListOf<FilterMemberListAdapter.TeamMemberItem>()

    /**
     * Returns the backing list itself, typed as read-only, so later setData calls change what an
     * earlier caller holds.
     */
    fun getData(): List<FilterMemberListAdapter.TeamMemberItem> {
        return dataSource
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FilterMemberListHolder).refresh(dataSource[position])
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(container.context).inflate(R.layout.message_team_choose_contact_item, container, false)
        return FilterMemberListHolder(context, view, addMemberCallback, removeMemberCallback)
    }

    /**
     * Clears and refills the list, then redraws every row; an empty list leaves no rows.
     */
    fun setData(list: List<FilterMemberListAdapter.TeamMemberItem>) {
        dataSource.clear()
        dataSource.addAll(list)
        notifyDataSetChanged()
    }
}
