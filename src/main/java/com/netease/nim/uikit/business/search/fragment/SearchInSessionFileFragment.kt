/*
 * Displays in-session search results as a flat, paged list of file messages. A new search arrives
 * through onSearchSuccess, which replaces the list, and each further page arrives through
 * onSearchLoadMoreSuccess, which appends to it. Both run the grouped server data through
 * convertData and save the time and message-id cursor that onLoadMore later sends back. dataSource
 * is one list shared with the adapter and the group-bar decoration, so it is only changed in
 * place. initView must run from onViewCreated before any result arrives, since adapter is lateinit
 * and reading it earlier throws.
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
import com.netease.nim.uikit.business.search.adapter.SearchFilterFileAdapter
import com.netease.nim.uikit.business.search.data.FileInfoBean
import com.netease.nim.uikit.business.search.data.FileItem
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GroupItem
import com.netease.nim.uikit.business.search.data.SessionMessageResult
import com.netease.nim.uikit.business.search.view.SearchMessageDecorationCallbackImpl
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModel
import com.netease.nim.uikit.business.team.ui.TeamMemberListBarDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SearchInSessionFileFragment : SearchInSessionBaseFragment<SearchHistoryViewModel>() {

    /**
     * Only changed with clear and addAll, never reassigned, so the adapter and decoration built in
     * initView keep seeing the current rows.
     */
    private var dataSource: MutableList<FileItem> = mutableListOf()
    private lateinit var adapter: SearchFilterFileAdapter

    override fun getLayout(): Int {
        return R.layout.fragment_search_file
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getSearchHistoryViewModelFactory()
    }

    override fun onSearchEmptyResult() {
        setDefaultView()
    }

    /**
     * A fresh search drops earlier pages before refilling, and the saved cursor makes the next
     * onLoadMore continue after this page.
     */
    override fun onSearchSuccess(data: GetSessionChattingRecord) {
        showResultView(true)
        savePageParam(data.lastTime, data.lastMessageId)
        dataSource.clear()
        dataSource.addAll(convertData(data.sessionMessageResult))
        adapter.notifyDataSetChanged()
    }

    /**
     * Fixed type code for this fragment's searches; the link fragment returns "3" instead.
     */
    override fun getSearchType(): String {
        return "1"
    }

    override fun onSearchLoadMoreSuccess(data: GetSessionChattingRecord) {
        val addData = convertData(data.sessionMessageResult)
        // An empty page ends paging and leaves the cursor unchanged, so the last successful
        // position is kept.
        if (addData.size == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
            savePageParam(data.lastTime, data.lastMessageId)
            dataSource.addAll(addData)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so that the root view exists for the requireView calls in initView.
        initView(view.context)
    }

    override fun onLoadMore() {
        loadMoreEvent.onLoadMoreChattingRecord(lastTime, lastMessageId)
    }

    private fun initView(context: Context) {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.rl_message_list).apply {
            this.layoutManager = layoutManager
            adapter = SearchFilterFileAdapter(context, dataSource, this@SearchInSessionFileFragment).also { this@SearchInSessionFileFragment.adapter = it }
            // The cast passes the same dataSource instance to the decoration callback, so it reads
            // each row's group from the live list.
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
     * Flattens groups into one row per message. Each row repeats its group's timeRange and carries
     * originalInformation parsed as a FileInfoBean. For example, groups of 2 and 3 messages give 5
     * rows, and the first two carry the first group's timeRange; an empty input gives an empty
     * list.
     */
    private fun convertData(data: List<SessionMessageResult>): List<FileItem> {
        val convertedData = mutableListOf<FileItem>()
        data.forEach { itemData ->
            val timeRange = itemData.timeRange
            itemData.chattingMessageList.forEach { message ->
                convertedData.add(FileItem(timeRange, message, JSON.parseObject(message.originalInformation, FileInfoBean::class.java)))
            }
        }
        return convertedData
    }

    companion object {

        @JvmStatic
        fun newInstance(sessionID: String, sessionType: Int) : SearchInSessionFileFragment {
            // Session id and type go into the arguments bundle under "session_id" and
            // "session_type", which the framework keeps across fragment recreation.
            return SearchInSessionFileFragment().apply {
                arguments = Bundle().apply {
                    putString("session_id", sessionID)
                    putInt("session_type", sessionType)
                }
            }
        }

    }

}
