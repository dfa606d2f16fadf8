/*
 * Shows in-session search results for chat messages as a vertical list grouped under time-range
 * headers. Each search result or loaded page is flattened by convertData into MessageItem rows.
 * Each row's view type decides how SearchFilterMessageAdapter draws it, and picture-with-text
 * messages also get their image entries parsed from the message JSON. The adapter and the header
 * decoration hold the same dataSource list, so each update changes that list in place and then
 * notifies the adapter. A fresh search replaces the list and saves the paging cursor, while
 * load-more appends and saves the cursor only when the page yields rows.
 */
package com.netease.nim.uikit.business.search.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.utils.InjectorUtils
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean
import com.netease.nim.uikit.business.search.adapter.SearchFilterMessageAdapter
import com.ixtavan.ei.contact.data.vo.ChattingMessage
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GroupItem
import com.netease.nim.uikit.business.search.data.MessageItem
import com.netease.nim.uikit.business.search.data.SessionMessageResult
import com.netease.nim.uikit.business.search.view.SearchMessageDecorationCallbackImpl
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModel
import com.netease.nim.uikit.business.team.ui.TeamMemberListBarDecoration

import kotlinx.android.synthetic.main.fragment_search_message.view.*

class SearchInSessionMessageFragment : SearchInSessionBaseFragment<SearchHistoryViewModel>() {

    companion object {

        /**
         * Puts the session ID and type into the arguments Bundle under session_id and
         * session_type, so they are kept when the system re-creates the fragment.
         */
        @JvmStatic
        fun newInstance(sessionID: String, sessionType: Int): SearchInSessionMessageFragment {
            return SearchInSessionMessageFragment().apply {
                arguments = Bundle().apply {
                    putString("session_id", sessionID)
                    putInt("session_type", sessionType)
                }
            }
        }

        const val MESSAGE_TYPE_TEXT = 0

        const val MESSAGE_TYPE_VIDEO = 3

        const val MESSAGE_TYPE_FILE = 6
    }

    private lateinit var adapter: SearchFilterMessageAdapter
    // The same list object is handed to the adapter and to the decoration callback in initView.
    // Handlers must change its contents rather than assign a new list, or both would keep reading
    // the old rows.
    private var dataSource: MutableList<MessageItem> = mutableListOf()

    override fun getLayout(): Int {
        return R.layout.fragment_search_message
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getSearchHistoryViewModelFactory()
    }

    override fun getSearchType(): String = "0"

    // Flattens every time-range group into one row per message, and all rows of a group share its
    // timeRange as groupID. For example, group A with 2 messages and group B with 1 give rows A,
    // A, B, while a group with no messages adds no row.
    private fun convertData(list: List<SessionMessageResult>): List<MessageItem> {
        val newList = mutableListOf<MessageItem>()
        list.forEach {
            val time = it.timeRange
            it.chattingMessageList.forEach { message ->
                val type = getViewHolderType(message)
                val item = MessageItem(
                    groupID = time,
                    chattingMsg = message,
                    picInfo = if (type == SearchFilterMessageAdapter.MessageItemTag.PIC_WITH_TEXT) {
                        // Only picture-with-text rows parse their image list; all other rows get
                        // an empty list.
                        parsePicWithTextBean(message)
                    } else mutableListOf(),
                    viewHolderType = type
                )
                newList.add(item)
            }
        }
        return newList
    }

    // Type 3, although named MESSAGE_TYPE_VIDEO, has no branch of its own and falls to the else
    // case, so it is drawn as text like any other unlisted type.
    private fun getViewHolderType(message: ChattingMessage): SearchFilterMessageAdapter.MessageItemTag {

        // 消息类型：0-普通文本，6-文件，11-图片和说明文字，27-网页链接，其他类型按文本显示
        return when (message.messageType) {
            MESSAGE_TYPE_FILE -> {
                SearchFilterMessageAdapter.MessageItemTag.FILE
            }
            MESSAGE_TYPE_TEXT -> {
                SearchFilterMessageAdapter.MessageItemTag.TEXT
            }
            11 -> {
                SearchFilterMessageAdapter.MessageItemTag.PIC_WITH_TEXT
            }
            27 -> {
                SearchFilterMessageAdapter.MessageItemTag.LINK
            }
            else -> {
                SearchFilterMessageAdapter.MessageItemTag.TEXT
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view.context)
    }

    // Reaches the list through requireView() and sets the lateinit adapter, so it has to run in
    // onViewCreated before any result handler touches adapter.
    private fun initView(context: Context) {
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        requireView().rl_message_list.layoutManager = manager
        adapter = SearchFilterMessageAdapter(
            context,
            dataSource,
            this
        )
        requireView().rl_message_list.adapter = adapter
        // The callback gets the same list object as the adapter, so it sees every in-place change
        // the result handlers make.
        val attributes = SearchMessageDecorationCallbackImpl(dataSource as List<GroupItem>)
        requireView().rl_message_list.addItemDecoration(
            TeamMemberListBarDecoration(
                context, attributes
            )
        )
    }

    // Reads originalInformation as a PicturesWithTextMessageBean and keeps only the entries whose
    // "type" equals the image type. Each kept image's index is its position among the images, not
    // among all entries: entries text, image, text, image give indices 0 and 1.
    private fun parsePicWithTextBean(message: ChattingMessage): List<PicturesWithTextMessageBean.PicturesMessageBean> {
        val requestData = mutableListOf<PicturesWithTextMessageBean.PicturesMessageBean>()
        val picturesWithTextMessageBean =
            JSON.toJavaObject(
                JSON.parseObject(message.originalInformation),
                PicturesWithTextMessageBean::class.java
            )
        picturesWithTextMessageBean.entryList.forEachIndexed { index, array ->
            if (array.getInteger("type") == PicturesWithTextAttachment.BJ_MESSAGE_TYPE_IMAGE) {
                val picMessageBean =
                    JSON.toJavaObject(array, PicturesWithTextMessageBean.PicturesMessageBean::class.java)
                if (picMessageBean != null) {
                    picMessageBean.index = requestData.size
                    requestData.add(picMessageBean)
                }
            }
        }
        return requestData
    }

    // With true, shows the count line and the list and hides the tip group; with false, it does
    // the reverse and count is unused. Each view is reached with a safe call, so one missing from
    // the layout is simply skipped.
    private fun showResultView(isShow: Boolean, count: Int) {
        if (isShow) {
            requireView().tv_records_count?.text = String.format(
                getString(R.string.message_total_count_related_records), count
            )
            requireView().tv_records_count?.visibility = View.VISIBLE
            requireView().smartRefreshLayout?.visibility = View.VISIBLE
            requireView().tipGroup?.visibility = View.INVISIBLE
        } else {
            requireView().tv_records_count?.visibility = View.GONE
            requireView().smartRefreshLayout?.visibility = View.GONE
            requireView().tipGroup?.visibility = View.VISIBLE
        }
    }

    // Leaves the list in the same hidden state as onSearchEmptyResult; only the tip image and text
    // differ.
    override fun setDefaultView() {
        showResultView(false, 0)
        requireView().iv_tip?.setImageResource(R.drawable.common_search_message_in_session)
        requireView().tv_tip?.text = getString(R.string.message_search_message_content)
    }

    override fun onSearchEmptyResult() {
        showResultView(false, 0)
        requireView().iv_tip?.setImageResource(R.drawable.common_search_in_session_no_message)
        requireView().tv_tip?.text = getString(R.string.message_temporarily_no_message)
    }

    // Replaces rather than appends: stores the new page cursor, swaps the whole list and redraws
    // it.
    override fun onSearchSuccess(data: GetSessionChattingRecord) {
        showResultView(true, data.count)
        savePageParam(data.lastTime, data.lastMessageId)
        dataSource.clear()
        dataSource.addAll(convertData(data.sessionMessageResult))
        adapter.notifyDataSetChanged()
    }

    override fun onLoadMore() {
        // Asks for the page that follows the cursor held in lastTime and lastMessageId.
        loadMoreEvent.onLoadMoreChattingRecord(lastTime, lastMessageId)
    }

    override fun onSearchLoadMoreSuccess(data: GetSessionChattingRecord) {
        val newList = convertData(data.sessionMessageResult)
        // An empty converted page ends paging and leaves the cursor unchanged. This also happens
        // when the returned groups hold no messages, because convertData makes no rows for them.
        if (newList.size == 0) {
            requireView().smartRefreshLayout?.finishLoadMoreWithNoMoreData()
        } else {
            requireView().smartRefreshLayout?.finishLoadMore()
            savePageParam(data.lastTime, data.lastMessageId)
            dataSource.addAll(newList)
            adapter.notifyDataSetChanged()
        }
    }
}
