/*
 * Builds a vertical list of application groups from one mixed list in which a String entry is a
 * group header, a List entry is that group's applications, and an entry equal to the footerview
 * resource string is the footer. getItemViewType maps each entry to an ItemType ID.
 * onCreateViewHolder and onBindViewHolder then branch on that ID. The only shared state is
 * footerHolderHeight: it is measured when the last list is bound and applied when the footer is
 * bound, so that the footer fills the height left below the content.
 */
package com.ixtavan.ei.workbench.tab

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.workbench.R
import com.ixtavan.ei.workbench.data.vo.WorkbenchApplicationList

/**
 * Expects the footer marker to be the last entry, because the height logic treats position
 * itemCount - 2 as the final list.
 */
class WorkbenchApplicationsListAdapter(private val context: Context, private val list: ArrayList<Any>, private val recyclerView: RecyclerView, private val onItemClickListener: AdapterView.OnItemClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Height in pixels given to the footer. It stays 0 until the last list has been laid out once.
     */
    private var footerHolderHeight: Int = 0

    override fun getItemCount(): Int {
        return list.size
    }
    override fun getItemViewType(position: Int): Int {
        val type = when {
            // The footer check comes first because the marker is itself a String and would
            // otherwise fall through to DIVIDER.
            list[position] == context.getString(R.string.footerview) -> ItemType.FOOTER
            list[position] is List<*> -> ItemType.LIST
            else -> ItemType.DIVIDER
        }
        return type.ID
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == ItemType.DIVIDER.ID) {
            (holder as WorkbenchTabApplicationsListGroupHolder).refresh(list[position] as String)
        }
        else if (getItemViewType(position) == ItemType.LIST.ID)
        {
            (holder as WorkbenchTabApplicationsListGroupListHolder).refresh(list[position] as ArrayList<WorkbenchApplicationList.Item>)
            // The last list fills the remaining space through the footer
            if (position==itemCount-2){
                // Posting defers the measurement until after layout, when both heights are known.
                holder.itemView.post{
                    // For example, a 1200 px RecyclerView with an 800 px last list gives a 400 px
                    // footer.
                    footerHolderHeight=recyclerView.height-holder.itemView.height
                    // Rebinds the footer so that the new height is applied through the FOOTER
                    // branch below.
                    notifyItemChanged(position+1)
                }
            }
        }
        else if (getItemViewType(position) == ItemType.FOOTER.ID)
        {
            (holder as WorkbenchTabApplicationsListFooterHolder).itemView.layoutParams=ViewGroup.LayoutParams(0,footerHolderHeight)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder:RecyclerView.ViewHolder?=null
        // Only the three ItemType IDs produce a holder. Any other viewType makes the !! below
        // throw.
        when {
        viewType == ItemType.DIVIDER.ID -> {
            holder = WorkbenchTabApplicationsListGroupHolder(context, LayoutInflater.from(context).inflate(R.layout.workbench_tab_group, parent, false))
        }
            viewType == ItemType.LIST.ID -> {
            holder = WorkbenchTabApplicationsListGroupListHolder(context, LayoutInflater.from(context).inflate(R.layout.workbench_tab_group_list, parent, false),onItemClickListener)
            }
        viewType == ItemType.FOOTER.ID -> {
            // The footer is a bare View sized with the current footerHolderHeight, which is 0
            // before the first measurement.
            holder = WorkbenchTabApplicationsListFooterHolder(context, View(context).apply { layoutParams=ViewGroup.LayoutParams(0,footerHolderHeight)})
        }
        }
        return holder!!
    }
    /**
     * These IDs are the values returned by getItemViewType and matched in onCreateViewHolder.
     */
    enum class ItemType(var ID: Int) {
        LIST(1), DIVIDER(3),FOOTER(5)
    }
}
