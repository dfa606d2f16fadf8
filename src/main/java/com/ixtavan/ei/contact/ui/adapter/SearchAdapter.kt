/*
 * Renders a mixed search-result list in a RecyclerView, where each row's SearchType reports its
 * own view type through getSearchType(). getItemViewType passes that number to onCreateViewHolder,
 * which picks a layout and holder class, and onBindViewHolder casts the holder back to the same
 * class before refreshing it with the row's item. setData replaces the backing list and addData
 * appends to it, and both redraw the whole list. Row taps go to the optional listener together
 * with the adapter position.
 */
package com.ixtavan.ei.contact.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.contact.OnItemClickListenerForRecycleView
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.ui.adapter.viewholder.ContactViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.DividerViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.LabelViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.SearchChatRecordDetailViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.SearchChatRecordEntranceViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.SearchChatRecordViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.SearchContactViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.SearchLookMoreViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.SearchServiceNumberViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.SearchSystemNumberViewHolder
import com.ixtavan.ei.contact.ui.adapter.viewholder.SearchTeamViewHolder

/**
 * 搜索列表数据适配器
 */
class SearchAdapter(
    val context: Context,
    private val fromGlobalSearch: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list read by every method below. getData returns this same instance, so changes made
     * through it are not shown until something calls a notify method.
     */
    private val mList: ArrayList<SearchType> = ArrayList()
    /**
     * While this is null, tapping a row does nothing, and the pressed background is not applied
     * either.
     */
    var listener: OnItemClickListenerForRecycleView? = null

    fun getData(): ArrayList<SearchType> {
        return mList
    }

    /**
     * Appends after the existing rows, but notifyDataSetChanged rebinds every row, not just the
     * new ones. For example, 10 rows plus 5 added gives 15 rows, and all 15 are rebound.
     */
    fun addData(list: List<SearchType>) {
        mList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Clears before adding, so passing an empty list leaves an empty view.
     */
    fun setData(list: List<SearchType>) {
        mList.clear()
        mList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * The view type is whatever number the item returns. A number matching none of the SearchCons
     * cases in onCreateViewHolder falls through to the default ContactViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return mList[position].getSearchType()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each branch casts the holder to the class onCreateViewHolder built for the same type, so
        // the two methods must keep their type-to-class pairs in step, or the cast throws
        // ClassCastException. Types with no branch here, such as the divider and the default type,
        // are not refreshed and only get the click listener.
        val type: Int = getItemViewType(position)
        if (type == SearchCons.ITEM_VIEW_TYPE_SEARCH_LABEL) {
            val searchLabel = mList[position]
            (holder as LabelViewHolder).refresh(searchLabel)
        }

        if (type == SearchCons.ITEM_VIEW_TYPE_SEARCH_CLICK_LOOK_MORE) {
            val searchMore = mList[position]
            (holder as SearchLookMoreViewHolder).refresh(searchMore)

        }

        if (type == SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE) {
            val searchcontact = mList[position]
            (holder as SearchContactViewHolder).refresh(searchcontact)
        }

        if (type == SearchCons.ITEM_VIEW_TYPE_SEARCH_CHAT_RECODE) {
            val searchChatRecord = mList[position]
            (holder as SearchChatRecordViewHolder).refreshSearchChatRecord(searchChatRecord)
        }

        if (type == SearchCons.ITEM_VIEW_TYPE_SEARCH_CHAT_RECORD_DETAIL) {
            val searchRecordDetail = mList[position]
            (holder as SearchChatRecordDetailViewHolder).refreshSearchChatRecordDetail(
                searchRecordDetail
            )
        }

        // The entrance row refreshes without any item data.
        if (type == SearchCons.ITEM_VIEW_TYPE_SEARCH_CHAT_RECORD_ENTRANCE) {
            (holder as SearchChatRecordEntranceViewHolder).refreshSearchChatRecordEntrance()
        }

        if (type == SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM) {
            val searchTeam = mList[position]
            (holder as SearchTeamViewHolder).refresh(searchTeam)
        }

        if (type == SearchCons.ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER) {
            val searchServiceNumber = mList[position]
            (holder as SearchServiceNumberViewHolder).refresh(searchServiceNumber)
        }

        if (type == SearchCons.ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER) {
            val searchSystemNumber = mList[position]
            (holder as SearchSystemNumberViewHolder).refresh(searchSystemNumber)
        }


        // Set on every bind, so a recycled view's old listener is replaced. The position is the
        // one captured at bind time, and the pressed drawable is applied before the callback runs.
        holder.itemView.setOnClickListener {
            listener?.apply {
                holder.itemView.background =
                    this@SearchAdapter.context.getDrawable(R.drawable.contact_selector_background_recycleview_item_pressed)
                onItemClick(holder.itemView, position)
            }
        }
    }

    /**
     * Several types share contact_common_list_item_48dp, and both chat-record types share
     * contact_search_chat_record_item; only the holder class differs between them.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SearchCons.ITEM_VIEW_TYPE_SEARCH_LABEL -> {
                var itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_search_label_item, parent, false)
                LabelViewHolder(itemView)
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_DIVIDER -> {
                var itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_middle_divider, parent, false)
                DividerViewHolder(itemView)
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE -> {
                var itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_common_list_item_48dp, parent, false)
                SearchContactViewHolder(itemView)
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_CLICK_LOOK_MORE -> {
                var itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_search_more_item, parent, false)
                SearchLookMoreViewHolder(itemView)
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_CHAT_RECODE -> {
                var itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_search_chat_record_item, parent, false)
                SearchChatRecordViewHolder(itemView)
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_CHAT_RECORD_DETAIL -> {
                var itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_search_chat_record_item, parent, false)
                SearchChatRecordDetailViewHolder(itemView)
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_CHAT_RECORD_ENTRANCE -> {
                var itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_common_list_item_48dp, parent, false)
                SearchChatRecordEntranceViewHolder(itemView)
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM -> {
                var itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_common_list_item_48dp, parent, false)
                SearchTeamViewHolder(itemView)
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER -> {
                var itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_common_list_item_48dp, parent, false)
                SearchServiceNumberViewHolder(itemView)
            }
            SearchCons.ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER -> {
                var itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_common_list_item_48dp, parent, false)
                SearchSystemNumberViewHolder(itemView)
            }
            else -> {
                // Any unrecognised view type lands here and uses the 48dp contact layout.
                var itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_common_list_item_48dp, parent, false)
                ContactViewHolder(itemView)
            }

        }
    }
}
