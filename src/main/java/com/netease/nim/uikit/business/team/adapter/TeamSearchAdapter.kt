/*
 * Shows a team's search hits, one row per Employee, in the same layout as the member list. setData
 * replaces the rows and redraws the whole list. The delegate's list type picks the holder class,
 * as in TeamMemberListAdapter. Every holder gets this adapter, the team id and the member list's
 * dataSource, so it can check the member's state there. Only the @ and plain holders get the event
 * listener, which they receive when created. onBindViewHolder passes each Employee to its holder's
 * refresh.
 */
package com.netease.nim.uikit.business.team.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.message.R
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener
import com.netease.nim.uikit.business.team.viewholder.TeamSearchAddManagerViewHolder
import com.netease.nim.uikit.business.team.viewholder.TeamSearchAitViewHolder
import com.netease.nim.uikit.business.team.viewholder.TeamSearchListViewHolder
import com.netease.nim.uikit.business.team.viewholder.TeamSearchRemoveViewHolder
import com.netease.nim.uikit.business.team.viewholder.TeamSearchSelectViewHolder

/**
 * 群内搜索结果: one row per found employee; the row kind follows the screen's list type, like
 * TeamMemberListAdapter's rows, and reads roles and selection from the member list's dataSource.
 */
class TeamSearchAdapter(
    val teamId: String,
    val context: Context,
    private val delegate: TeamMemberDelegate,
    val addMemberCallback: TeamMemberListAdapter.AddMemberCallback?,
    val removeMemberCallback: TeamMemberListAdapter.RemoveMemberCallback?,
    private val isMultiAitCallback: TeamMemberListAdapter.isMultiAitCallback?,
    private val dataSource: ArrayList<TeamMemberListAdapter.TeamMemberItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = mutableListOf<Employee>()
    /**
     * Holders receive the listener in their constructor, not on bind, so setting it after rows
     * exist reaches only holders created afterwards.
     */
    private var eventListener: TeamMemberHolderEventListener? = null

    fun setEventListener(listener: TeamMemberHolderEventListener?) {
        eventListener = listener
    }

    fun setData(list: List<Employee>) {
        // The copy is taken before clear, so passing the adapter's own list or a list backed by it
        // does not empty the result.
        val copy = ArrayList(list)
        data.clear()
        data.addAll(copy)
        // Redraws every row, since the new hits may share nothing with the old ones.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.message_team_choose_contact_item, parent, false)
        // Every hit inflates the same layout, and only the list type decides the holder class.
        return when (delegate.listViewType) {
            TeamMemberDelegate.TYPE.REMOVE_LIST -> TeamSearchRemoveViewHolder(context, view, this, dataSource, teamId)
            // Only this holder and the plain one get the listener; the @ holder also gets the
            // isMultiAit callback, which may be null.
            TeamMemberDelegate.TYPE.AIT_LIST -> TeamSearchAitViewHolder(context, view, eventListener, this, isMultiAitCallback, dataSource, teamId)
            TeamMemberDelegate.TYPE.SELECT -> TeamSearchSelectViewHolder(context, view, this, dataSource, teamId)
            TeamMemberDelegate.TYPE.ADD_MANAGER -> TeamSearchAddManagerViewHolder(context, view, this, dataSource, teamId)
            else -> TeamSearchListViewHolder(view, eventListener, this, dataSource, teamId)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // data is the only source of rows; dataSource is read by the holders, not by this adapter.
        val bean = data[position]
        // Each branch calls that holder's own refresh with the Employee; a holder of another class
        // would stay unbound.
        when (holder) {
            is TeamSearchRemoveViewHolder -> holder.refresh(bean)
            is TeamSearchAitViewHolder -> holder.refresh(bean)
            is TeamSearchSelectViewHolder -> holder.refresh(bean)
            is TeamSearchAddManagerViewHolder -> holder.refresh(bean)
            is TeamSearchListViewHolder -> holder.refresh(bean)
        }
    }
}
