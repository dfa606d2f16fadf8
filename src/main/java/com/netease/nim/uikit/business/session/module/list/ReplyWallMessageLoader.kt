/*
 * Pages the replies of one message thread into a shared list and adapter, growing older replies at
 * the top and newer ones at the bottom around an anchor message. Construction picks the start: a
 * thread-root anchor loads newer replies only, while any other anchor fetches the page before it
 * and then, from that callback, the page after it. Every query takes its base from anchor(), which
 * reads the shared direction field, so each query method sets direction first. firstLoad makes
 * sure threadMsg is inserted at most once, and quick comments are fetched for every page shown.
 */
package com.netease.nim.uikit.business.session.module.list

import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.TimeUtil
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseFetchLoadAdapter
import com.ixtavan.ei.message.R
import com.netease.nim.demo.DemoCache
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper
import com.netease.nimlib.sdk.msg.model.ThreadTalkHistory
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.TreeMap

/**
 * items both supplies the base for later queries through anchor() and is appended to directly by
 * loadInitMessage.
 */
class ReplyWallMessageLoader(
    val sessionId: String,
    val sessionType: SessionTypeEnum,
    // 锚点消息/查询基准消息
    val anchor: IMMessage,
    // 话题根消息
    val threadMsg: IMMessage,
    val items: MutableList<IMMessage>,
    val adapter: MsgAdapter,
    val smartRefreshLayout: SmartRefreshLayout,
    val messageListView: RecyclerView,
    val refreshHeaderTv: TextView,
) : BaseFetchLoadAdapter.RequestLoadMoreListener, BaseFetchLoadAdapter.RequestFetchMoreListener {

    /**
     * True from the start of loadInitMessage until its chained newer query answers, or its older
     * query brings no reply list. Refresh and load-more are ignored meanwhile, so their pages
     * cannot mix with the initial ones.
     */
    private var mIsInitFetchingLocal = false

    companion object {
        const val TAG = "ReplyWallMessageLoader"
    }

    /**
     * Page size for every query. A page shorter than this is taken as the end in that direction.
     */
    private val loadMsgCount: Int = NimUIKitImpl.getOptions().messageCountLoadOnce

    /**
     * Kotlin runs initializers in declaration order. loadMsgCount and mIsInitFetchingLocal are set
     * before this block, while direction and firstLoad below get their initial values only after
     * it. Moving this block or those fields changes what the first queries see.
     */
    init {
        if (anchor.isThread) {
            loadNewMessageFromLoadMore()
        } else {
            loadInitMessage()
        }
    }

    //查询方向
    private var direction: QueryDirectionEnum = QueryDirectionEnum.QUERY_OLD

    /**
     * Stays true until one of the three loaders inserts threadMsg into a page, so the root appears
     * at most once.
     */
    private var firstLoad = true


    /**
     * Until something is loaded, the constructor's anchor is the base. After that, QUERY_NEW uses
     * the last item and QUERY_OLD the first, so pages continue from the list's ends. This relies
     * on the caller setting direction just before.
     */
    private fun anchor(): IMMessage {
        return if (items.isEmpty()) {
            anchor
        } else {
            val index: Int = if (direction == QueryDirectionEnum.QUERY_NEW) {
                items.size - 1
            } else {
                0
            }
            items[index]
        }

    }

    private fun loadNewMessageFromLoadMore() {
        if (mIsInitFetchingLocal) return
        // This path is the load-more path for newer replies, and it is also the only initial load
        // when the anchor is a thread root.
        loadNewMessage().setCallback(object : RequestCallbackWrapper<ThreadTalkHistory>() {
            override fun onResult(code: Int, threadTalkHistory: ThreadTalkHistory?, exception: Throwable?) {
                smartRefreshLayout.finishLoadMore()
                // Failure is reported before the list is read. A null history or reply list
                // returns after finishLoadMore with no adapter call.
                if (code != ResponseCode.RES_SUCCESS.toInt() || exception != null) {
                    adapter.loadMoreFail()
                    return
                }
                threadTalkHistory?.let {
                    val list = it.replyList
                    if (list == null) {
                        return
                    }
                    // Walking indices backwards means each removeAt shifts only entries already
                    // checked.
                    for (i in list.indices.reversed()) {
                        if (list[i] == null) {
                            list.removeAt(i)
                        }
                    }

                    Blog.i(TAG, "loadNewMessage,callback：{${list.size}}")
                    val srcSize = list.size
                    // Counted before threadMsg is added, so the root does not count. With a page
                    // size of 20 and 12 replies, noMore is true and loadMoreEnd marks the end.
                    val noMore = srcSize < loadMsgCount
                    // Here the root goes in on the first answer whatever the page size. It is
                    // highlighted when the anchor is the root itself.
                    if (firstLoad) {
                        firstLoad = false
                        list.add(0, threadMsg)
                        if (TextUtils.equals(anchor.uuid, threadMsg.uuid)) {
                            adapter.setSearchResultMessage(threadMsg)
                        }
                    }
                    // Runs asynchronously. Comments are written into these same objects later and
                    // followed by a full redraw.
                    queryQuickComment(list)
                    if (noMore) {
                        adapter.loadMoreEnd(list, true)
                    } else {
                        adapter.loadMoreComplete(list)
                    }
                    printList(list)
                }
            }
        })
    }

    private fun loadOldMessage(): InvocationFuture<ThreadTalkHistory> {
        Blog.i(TAG, "loadOldMessage${""}")
        direction = QueryDirectionEnum.QUERY_OLD
        val anchor = anchor()
        Blog.i(
            TAG,
            "anchor.isThread=${anchor.isThread},time=${TimeUtil.getDatetime(anchor.time)},uuid=${anchor.uuid},content=${anchor.content}"
        )
        // Asks for replies from time 0 up to the base's time. Callers reverse the result, treating
        // it as newest-first.
        val threadTalkHistory = NIMClient.getService(MsgService::class.java).queryThreadTalkHistory(
            anchor,
            0,
            anchor.time,
            loadMsgCount, direction,
            false,
        )

        return threadTalkHistory
    }


    private fun printList(result: List<IMMessage>) {

        for (imMessage in result) {
            Blog.i(
                TAG,
                "message.isThread=${imMessage.isThread},time=${TimeUtil.getDatetime(imMessage.time)},content=${imMessage.content}"
            )
        }
    }

    private fun queryQuickComment(result: List<IMMessage>) {
        val messagesList = result
        val queryQuickCommentList: MutableList<IMMessage> = ArrayList()
        // Maps each uuid to the exact object queried, so results are written into the objects
        // already placed in the page. A repeated uuid keeps the last object.
        val tempList: MutableMap<String, IMMessage> = TreeMap()
        for (tempIMMessage in messagesList) {
            if (tempIMMessage.msgType == MsgTypeEnum.tip || tempIMMessage.isDeleted) {
                continue
            }
            //红包消息不需要此功能
            if (MessageHelper.isRedPacketOpenMessage(tempIMMessage)) {
                continue
            }
            queryQuickCommentList.add(tempIMMessage)
            //便于赋值时获取到同一引用
            val messageKey: String = tempIMMessage.uuid
            tempList[messageKey] = tempIMMessage
        }
        // A page with nothing eligible makes no service call.
        if (queryQuickCommentList.isEmpty()) {
            return
        }
        NIMClient.getService(MsgService::class.java)
            .queryQuickComment(queryQuickCommentList)
            .setCallback(object : RequestCallbackWrapper<List<QuickCommentOptionWrapper>>() {
                override fun onResult(code: Int, result: List<QuickCommentOptionWrapper>?, exception: Throwable?) {
                    Blog.i(TAG, "queryQuickComment->code:$code")
                    // On a null or empty result nothing is saved or redrawn; only the code is
                    // logged.
                    if (result.isNullOrEmpty()) {
                        return
                    }
                    for (imQuickCommentOptionWrapper in result) {
                        val imMessage = tempList[imQuickCommentOptionWrapper.key.uuid]
                        MessageHelper.saveQuickCommentToLocalExtension(
                            imMessage,
                            imQuickCommentOptionWrapper
                        )
                    }
                    // One full redraw after every wrapper has been saved.
                    adapter.notifyDataSetChanged()
                }
            })
    }


    /**
     * Initial load for a non-root anchor: the older page first, then the newer page chained from
     * its callback.
     */
    fun loadInitMessage() {
        // Cleared in the chained newer-query callback below, or at once when no reply list comes.
        mIsInitFetchingLocal = true
        // This callback does not check code or exception. Only a missing history or reply list
        // ends the sequence early.
        loadOldMessage().setCallback(object : RequestCallbackWrapper<ThreadTalkHistory>() {
            override fun onResult(code: Int, threadTalkHistory: ThreadTalkHistory?, exception: Throwable?) {
                // Cleared here because the early returns below never reach the chained query that
                // clears it otherwise.
                if (threadTalkHistory?.replyList == null) mIsInitFetchingLocal = false
                threadTalkHistory?.let {
                    val list = it.replyList
                    if (list == null) {
                        return
                    }
                    for (i in list.indices.reversed()) {
                        if (list[i] == null) {
                            list.removeAt(i)
                        }
                    }

                    Blog.i(TAG, "loadInitMessage,loadOldMessage,callback：${list.size}")

                    val localList: MutableList<IMMessage> = ArrayList()
                    localList.addAll(list.filterNotNull())
                    // Reversed into oldest-first order for display.
                    localList.reverse()
                    val noMore = if (localList.size >= loadMsgCount) {
                        false
                    } else {
                        true
                    }
                    // Only a short older page, meaning nothing older remains, gets the root on top
                    // and the anchor appended and highlighted. With a page size of 20 and 5
                    // replies the list becomes threadMsg, the 5 replies, then the anchor: 7
                    // entries.
                    if (noMore && firstLoad) {
                        firstLoad = false
                        localList.add(0, threadMsg)
                        localList.add(anchor)
                        adapter.setSearchResultMessage(anchor)
                    }
                    printList(localList)
                    // Written straight into items rather than passed to the adapter's paging
                    // calls, so the chained query's anchor() sees these entries.
                    items.addAll(localList)
                    adapter.notifyDataSetChanged()
                    queryQuickComment(localList)
                    // Scroll target once the newer page is appended. In the 7-entry example the
                    // view jumps to position 7, the first newer reply when items started empty.
                    val messageListViewPos = localList.size
                    // Because direction becomes QUERY_NEW, anchor() now picks the last entry just
                    // added as the base.
                    loadNewMessage().setCallback(object : RequestCallbackWrapper<ThreadTalkHistory>() {
                        override fun onResult(code: Int, threadTalkHistory: ThreadTalkHistory?, exception: Throwable?) {

                            threadTalkHistory?.let {
                                val list = it.replyList
                                if (list == null) {
                                    // return@let leaves only the let block, so the flag below is
                                    // still cleared.
                                    return@let
                                }
                                for (i in list.indices.reversed()) {
                                    if (list[i] == null) {
                                        list.removeAt(i)
                                    }
                                }

                                Blog.i(TAG, "loadInitMessage,loadNewMessage,callback：${(list.size)}")
                                printList(list)
                                items.addAll(list.filterNotNull())
                                adapter.notifyDataSetChanged()
                                queryQuickComment(list)
                                if (messageListViewPos > 0) {
                                    messageListView.scrollToPosition(messageListViewPos)
                                }
                            }
                            // Cleared on every answer to the chained query, including failures and
                            // empty results.
                            mIsInitFetchingLocal = false
                        }
                    })
                }
            }

        })
    }

    fun loadNewMessage(): InvocationFuture<ThreadTalkHistory> {
        Blog.i(TAG, "loadNewMessage${""}")
        direction = QueryDirectionEnum.QUERY_NEW
        val anchor = anchor()

        // Covers the base's time up to the current clock, and the results are used in the order
        // returned.
        val threadTalkHistory = NIMClient.getService(MsgService::class.java).queryThreadTalkHistory(
            anchor,
            anchor.time,
            TimeUtil.currentTimeMillis(),
            loadMsgCount,
            direction,
            false,
        )
        return threadTalkHistory
    }

    /**
     * Refresh path for older replies; it is ignored while the initial load is running.
     */
    fun loadOldMessageFromRefresh() {
        if (mIsInitFetchingLocal) return
        loadOldMessage().setCallback(object : RequestCallbackWrapper<ThreadTalkHistory>() {
            override fun onResult(code: Int, threadTalkHistory: ThreadTalkHistory?, exception: Throwable?) {
                smartRefreshLayout.finishRefresh()
                if (code != ResponseCode.RES_SUCCESS.toInt() || exception != null) {
                    adapter.fetchMoreFailed()
                    return
                }
                threadTalkHistory?.let {
                    val list = it.replyList
                    if (list == null) {
                        return
                    }
                    for (i in list.indices.reversed()) {
                        if (list[i] == null) {
                            list.removeAt(i)
                        }
                    }

                    Blog.i(TAG, "loadOldMessageFromRefresh,：{${list.size}}")
                    val localList: MutableList<IMMessage> = ArrayList()
                    localList.addAll(list.filterNotNull())
                    localList.reverse()
                    // Counted before the root is inserted, like the load-more path.
                    val noMore = localList.size < loadMsgCount
                    // The root goes on top only once the oldest page is reached. It is highlighted
                    // only when the anchor is the root itself.
                    if (noMore && firstLoad) {
                        firstLoad = false
                        localList.add(0, threadMsg)
                        if (TextUtils.equals(anchor.uuid, threadMsg.uuid)) {
                            adapter.setSearchResultMessage(threadMsg)
                        }
                    }
                    queryQuickComment(localList)
                    if (noMore) {
                        // The last page goes through fetchMoreEnd, and the header text switches to
                        // the no-more string.
                        adapter.fetchMoreEnd(localList, true)
                        refreshHeaderTv.text = DemoCache.getContext().getString(R.string.message_no_more)
                    } else {
                        adapter.fetchMoreComplete(localList)
                    }
                    printList(localList)
                }

            }
        })
    }

    /**
     * Fetching at the top of the list asks for older replies. Loading more at the bottom, below,
     * asks for newer ones.
     */
    override fun onFetchMoreRequested() {
        Blog.i(TAG, "onFetchMoreRequested${""}")
        loadOldMessageFromRefresh()
    }

    override fun onLoadMoreRequested() {
        Blog.i(TAG, "onLoadMoreRequested${""}")
        loadNewMessageFromLoadMore()
    }


}
