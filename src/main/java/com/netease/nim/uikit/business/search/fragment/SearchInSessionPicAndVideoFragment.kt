/*
 * Shows in-session picture and video search results as a vertical list with one row per time-range
 * group, each row holding that group's media list. The adapter and a styled header decoration
 * share dataSource, which the handlers change in place before notifying the adapter. A fresh
 * result replaces the list and saves the paging cursor. Load-more pages are appended, and the
 * first new group is folded into the last shown group when both carry the same groupID.
 */
package com.netease.nim.uikit.business.search.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.utils.InjectorUtils
import com.netease.nim.uikit.business.search.adapter.SearchFilterPicAndVideoAdapter
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GetSessionMedia
import com.netease.nim.uikit.business.search.data.GroupItem
import com.netease.nim.uikit.business.search.data.PicAndVideoItem
import com.netease.nim.uikit.business.search.data.SessionMediaResult
import com.netease.nim.uikit.business.search.view.SearchMessageDecorationCallbackImpl
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModel
import com.netease.nim.uikit.business.team.ui.TeamMemberListBarDecoration

import kotlinx.android.synthetic.main.fragment_search_pic_and_video.view.*

class SearchInSessionPicAndVideoFragment : SearchInSessionBaseFragment<SearchHistoryViewModel>(),
    SearchInSessionEvent {

    companion object {
        /**
         * Uses the same argument keys as the message tab, session_id and session_type.
         */
        @JvmStatic
        fun newInstance(sessionID: String, sessionType: Int): SearchInSessionPicAndVideoFragment {
            return SearchInSessionPicAndVideoFragment().apply {
                arguments = Bundle().apply {
                    putString("session_id", sessionID)
                    putInt("session_type", sessionType)
                }
            }
        }
    }

    private lateinit var adapter: SearchFilterPicAndVideoAdapter
    private var dataSource: MutableList<PicAndVideoItem> = mutableListOf()

    override fun getLayout(): Int {
        return R.layout.fragment_search_pic_and_video
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getSearchHistoryViewModelFactory()
    }

    override fun getSearchType(): String = "2"

    // Unlike the message tab, keeps each time-range group as a single item, so a group with 5
    // images becomes one row holding all 5. The result is mutable so load-more can drop a merged
    // first group.
    private fun convertData(list: List<SessionMediaResult>): MutableList<PicAndVideoItem> {
        val newList = mutableListOf<PicAndVideoItem>()
        list.forEach {
            val time = it.timeRange
            val item = PicAndVideoItem(time, it.chattingImageList)
            newList.add(item)
        }
        return newList
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view.context)
    }

    private fun initView(context: Context) {
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        requireView().rl_message_list.layoutManager = manager
        adapter = SearchFilterPicAndVideoAdapter(
            context, dataSource, this
        )
        requireView().rl_message_list.adapter = adapter

        // Given the same list object as the adapter, so it sees every in-place change the result
        // handlers make.
        val decorationCallback = SearchMessageDecorationCallbackImpl(dataSource as List<GroupItem>)
        val decoration = TeamMemberListBarDecoration(context, decorationCallback)
        // Sets the header text colour and size, a white background and a top gap from resources;
        // the message tab sets none of these on its decoration.
        decoration.setTextAttributes(ContextCompat.getColor(context, R.color.color_202237), context.resources.getDimensionPixelOffset(
            R.dimen.sp_14))
        decoration.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        decoration.setTopGap(context.resources.getDimensionPixelSize(R.dimen.dp_36))
        requireView().rl_message_list.addItemDecoration(decoration)

    }

    // Shows the tip and hides the list; an empty search result reuses this exact state.
    override fun setDefaultView() {
        requireView().tipGroup?.visibility = View.VISIBLE
        requireView().smartRefreshLayout?.visibility = View.GONE
    }

    override fun onSearchEmptyResult() {
        setDefaultView()
    }

    override fun onSearchImageSuccess(data: GetSessionMedia) {
        requireView().tipGroup?.visibility = View.GONE
        requireView().smartRefreshLayout?.visibility = View.VISIBLE
        savePageParam(data.lastTime, data.lastMessageId)
        dataSource.clear()
        dataSource.addAll(convertData(data.sessionImageResultDtos))
        adapter.notifyDataSetChanged()
    }

    override fun onLoadMore() {
        loadMoreEvent.onLoadMoreImage(lastTime, lastMessageId)
    }

    override fun onSearchLoadMoreImageSuccess(data: GetSessionMedia) {
        // A zero lastTime together with an empty lastMessageId is taken as the end of the results,
        // and the cursor is left as it was.
        if (data.lastTime == 0L && data.lastMessageId == "") {
            requireView().smartRefreshLayout?.finishLoadMoreWithNoMoreData()
        } else {
            savePageParam(data.lastTime, data.lastMessageId)
            val newList = convertData(data.sessionImageResultDtos)
            // A time range can run across pages. When the last shown group and the first new group
            // share a groupID, their images are merged: shown groups ending in T and a page T, U
            // end as T with the extra images, then U.
            val lastItem = dataSource[dataSource.lastIndex]
            val firstItem = newList[0]
            // Merge the first new group into the last shown one when they share the same group
            if (lastItem.groupID == firstItem.groupID) {
                lastItem.imageInfo.addAll(firstItem.imageInfo)
                newList.removeAt(0)
            }
            dataSource.addAll(newList)
            adapter.notifyDataSetChanged()
            // Loading is finished only after the list has been updated, whereas the message tab
            // finishes before it appends.
            requireView().smartRefreshLayout?.finishLoadMore()
        }
    }

    override fun onSearchLoadMoreSuccess(data: GetSessionChattingRecord) {
    }

    override fun onSearchSuccess(data: GetSessionChattingRecord) {
    }

}
