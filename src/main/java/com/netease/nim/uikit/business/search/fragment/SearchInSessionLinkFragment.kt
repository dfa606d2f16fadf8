/*
 * Displays in-session search results as a paged list of link messages, and hands itself to its
 * adapter as the row event handler. onSearchSuccess swaps in the first page, and
 * onSearchLoadMoreSuccess appends later pages. Both run the server groups through convertData and
 * store the time and message-id cursor that onLoadMore passes to loadMoreEvent. The same
 * dataSource list backs the adapter and the section-bar decoration, so it is mutated in place. The
 * adapter is lateinit and is set in initView, which onViewCreated calls, so results must not be
 * delivered before the view is created.
 */
package com.netease.nim.uikit.business.search.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.utils.InjectorUtils
import com.netease.nim.demo.session.extension.ServiceNumMessageBean
import com.netease.nim.uikit.business.search.adapter.SearchFilterLinkAdapter
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GroupItem
import com.netease.nim.uikit.business.search.data.LinkItem
import com.netease.nim.uikit.business.search.data.SessionMessageResult
import com.netease.nim.uikit.business.search.view.SearchMessageDecorationCallbackImpl
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModel
import com.netease.nim.uikit.business.team.ui.TeamMemberListBarDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SearchInSessionLinkFragment : SearchInSessionBaseFragment<SearchHistoryViewModel>(), SearchInSessionEvent {

    /**
     * Kept as a single instance because the adapter and decoration receive this exact list in
     * initView, and a reassignment would leave them holding the old one.
     */
    private var dataSource: MutableList<LinkItem> = mutableListOf()
    private lateinit var adapter: SearchFilterLinkAdapter

    override fun getLayout(): Int {
        return R.layout.fragment_search_link
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getSearchHistoryViewModelFactory()
    }

    override fun onSearchEmptyResult() {
        setDefaultView()
    }

    /**
     * Clears before adding so that a new query never shows rows from a previous one; the cursor is
     * reset to the end of this first page.
     */
    override fun onSearchSuccess(data: GetSessionChattingRecord) {
        showResultView(true)
        savePageParam(data.lastTime, data.lastMessageId)
        dataSource.clear()
        dataSource.addAll(convertData(data.sessionMessageResult))
        adapter.notifyDataSetChanged()
    }

    /**
     * Fixed type code for link searches, unlike the file fragment's "1".
     */
    override fun getSearchType(): String {
        return "3"
    }

    override fun onSearchLoadMoreSuccess(data: GetSessionChattingRecord) {
        val addData = convertData(data.sessionMessageResult)
        // No new rows means the end of results: the footer switches to no-more-data, and neither
        // the cursor nor the list is touched.
        if (addData.size == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            savePageParam(data.lastTime, data.lastMessageId)
            dataSource.addAll(addData)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onLoadMore() {
        // Requests the page that follows the cursor saved by the last successful search or
        // load-more.
        loadMoreEvent.onLoadMoreChattingRecord(lastTime, lastMessageId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view.context)
    }

    private fun initView(context: Context) {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL

        requireView().findViewById<RecyclerView>(R.id.rl_message_list).apply {
            this.layoutManager = layoutManager
            adapter = SearchFilterLinkAdapter(context, dataSource, this@SearchInSessionLinkFragment).also { this@SearchInSessionLinkFragment.adapter = it }
            // Casting dataSource to List<GroupItem> shares the live list with the decoration
            // callback, so the group bars follow list updates without being rebuilt.
            addItemDecoration(TeamMemberListBarDecoration(context, SearchMessageDecorationCallbackImpl(dataSource as List<GroupItem>)))
        }
    }

    override fun setDefaultView() {
        requireView().findViewById<Group>(R.id.tipGroup)?.visibility = View.VISIBLE
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.visibility = View.GONE
    }

    private fun showResultView(isVisible: Boolean) {
        if (isVisible) {
            requireView().findViewById<Group>(R.id.tipGroup)?.visibility = View.GONE
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.visibility = View.VISIBLE
        } else {
            setDefaultView()
        }
    }

    /**
     * Produces one LinkItem per message across all groups. Each item pairs the group's timeRange
     * with the message and its originalInformation parsed as a
     * ServiceNumMessageBean.PicturesMessageBean. For example, one group of 4 messages yields 4
     * items that all share one timeRange, and a group with no messages adds nothing.
     */
    private fun convertData(data: List<SessionMessageResult>): List<LinkItem> {
        val convertData = mutableListOf<LinkItem>()
        data.forEach { listData ->
            val timeRange = listData.timeRange
            listData.chattingMessageList.forEach {
                convertData.add(LinkItem(timeRange, it, JSON.parseObject(it.originalInformation, ServiceNumMessageBean.PicturesMessageBean::class.java)))
            }
        }
        return convertData
    }

    companion object {

        @JvmStatic
        fun newInstance(sessionID: String, sessionType: Int): SearchInSessionLinkFragment {
            // The bundle keys "session_id" and "session_type" match those written by the file
            // fragment's newInstance.
            return SearchInSessionLinkFragment().apply {
                arguments = Bundle().apply {
                    putString("session_id", sessionID)
                    putInt("session_type", sessionType)
                }
            }
        }

    }

}
