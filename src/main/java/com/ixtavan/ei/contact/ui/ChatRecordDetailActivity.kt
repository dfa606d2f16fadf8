/*
 * Shows the messages of one chat session that match a search word, page by page, and opens a
 * tapped message in its session. Other screens start it through getIntent. onCreate builds the
 * list, reads the extras in parseIntent and requests the first page. Each SearchViewModel response
 * goes to handleSessionRecord. That method stores the paging cursor (lastTime, lastMessageId) that
 * the next load-more request sends back, then appends the page to the adapter. Item taps go
 * through the listener to SearchSessionResultActivity.
 */
package com.ixtavan.ei.contact.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.ixtavan.ei.common.enums.ServerSessionTypeEnum
import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.contact.OnItemClickListenerForRecycleView
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.data.vo.ChatRecordDetailSearchResult
import com.ixtavan.ei.contact.data.vo.SearchLabel
import com.ixtavan.ei.contact.data.vo.SessionMessageSearchRequest
import com.ixtavan.ei.contact.data.vo.SessionRecord
import com.ixtavan.ei.contact.ui.adapter.SearchAdapter
import com.ixtavan.ei.contact.utils.InjectorUtils
import com.ixtavan.ei.contact.viewmodel.SearchViewModel
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.ToastUtils
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity
import kotlinx.android.synthetic.main.contact_activity_chat_record_search_result.*

class ChatRecordDetailActivity : BaseMvvmActivity<SearchViewModel>() {

    companion object {

        /**
         * The extra keys are private, so getIntent is the only shown way to fill the extras that
         * parseIntent reads back.
         */
        private const val EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE"
        private const val EXTRA_SESSION_ID = "EXTRA_SESSION_ID"
        private const val EXTRA_QUERY = "EXTRA_QUERY"
        private const val EXTRA_RESULT_COUNT = "EXTRA_RESULT_COUNT"
        private const val EXTRA_CHAT_RECORD_TYPE = "EXTRA_CHAT_RECORD_TYPE"
        private const val EXTRA_SESSION_NAME = "EXTRA_SESSION_NAME"
        private const val TAG = "ChatRecordDetailActivity"
        /**
         * Values for chatRecordType. parseIntent falls back to VALUE_CHAT_RECORD when the extra is
         * absent, and the value is passed unchanged to getSessionMessageByType.
         */
        const val VALUE_CHAT_RECORD = 10010
        const val VALUE_SERVICE_OR_SYSTEM_NUMBER_CHAT_RECORD = 10011

        /**
         * sessionName only sets the title text. sessionType must not be -1, resultCount must be
         * non-zero, and sessionId and queryWord must be non-empty; otherwise parseIntent shows a
         * parameter error and finishes the screen.
         */
        fun getIntent(
            context: Context,
            sessionType: Int,
            sessionId: String,
            queryWord: String,
            resultCount: Int,
            chatRecordType: Int,
            sessionName: String = ""
        ): Intent {
            val intent = Intent(context, ChatRecordDetailActivity::class.java).apply {
                putExtra(EXTRA_SESSION_TYPE, sessionType)
                putExtra(EXTRA_SESSION_ID, sessionId)
                putExtra(EXTRA_QUERY, queryWord)
                putExtra(EXTRA_RESULT_COUNT, resultCount)
                putExtra(EXTRA_SESSION_NAME, sessionName)
                putExtra(EXTRA_CHAT_RECORD_TYPE, chatRecordType)
            }
            return intent
        }
    }

    private lateinit var adapterSearch: SearchAdapter
    private var sessionId: String = ""
    // -1 marks a missing session type extra, and parseIntent rejects it.
    private var sessionTypeValue: Int = -1
    private var query: String = ""
    private var resultCount: Int = 0
    private var chatRecordType: Int = VALUE_CHAT_RECORD
    // Paging cursor: it starts at these initial values for the first request and is replaced by
    // every non-empty response, so each load-more continues after the last page received.
    private var lastTime: Long = 0
    private var lastMessageId: String = ""
    // Assigned only in getMiddleView, so parseIntent relies on the title bar having been built
    // before it writes the session name here.
    private lateinit var midTextView: TextView

    private val onItemClickListenerForRecycleView: OnItemClickListenerForRecycleView =
        object : OnItemClickListenerForRecycleView {
            override fun onItemClick(view: View, position: Int) {
                // position indexes the adapter's own data, which on the first page also holds the
                // count label row, so the type check below keeps the label from reaching the cast.
                val searchType =
                    adapterSearch.getData()[position]
                // only chat record results open the session
                if (searchType.getSearchType() == SearchCons.ITEM_VIEW_TYPE_SEARCH_CHAT_RECORD_DETAIL) {
                    val result = searchType as ChatRecordDetailSearchResult
                    var chattingMessage = result.chattingMessage
                    chattingMessage?.let {
                        SearchSessionResultActivity.start(
                            this@ChatRecordDetailActivity,
                            it.sessionId,
                            ServerSessionTypeEnum.convertToYunXinSessionType(it.sessionType),
                            it.idClient,
                            it.sessionTime
                        )
                    }
                    // A chat record row without a message is only logged, and nothing opens.
                    if (result.chattingMessage == null) {
                        Blog.e(TAG, "result.chattingMessage==null")
                    }
                }
            }
        }

    // Per-page buffer: it is cleared on each response and handed to addData, so the adapter, not
    // this list, holds every row shown.
    private val searchResultList = mutableListOf<SearchType>()

    // Builds the request from the search fields and the current cursor. The numeric arguments are
    // the same for every page; only lastTime and lastMessageId change between calls.
    private fun getSessionMessage(isFirstPage: Boolean) {
        val request = SessionMessageSearchRequest(
            query,
            sessionId,
            1,
            ServerSessionTypeEnum.createLingXiServerSessionTypeParams(sessionTypeValue),
            100,
            lastTime,
            lastMessageId,
            1
        )
        mViewModel.getSessionMessageByType(chatRecordType, request).ioToMain()
            .subscribe({
                handleSessionRecord(it, isFirstPage)
            }, {
                // On failure the cursor is left untouched, so the next pull asks for the same page
                // again, and finishLoadMore ends the footer's loading state.
                it.printStackTrace()
                chatRecordSRL.finishLoadMore()
            }).addTo(mDisposable)
    }

    private fun handleSessionRecord(sessionRecord: SessionRecord, isFirstPage: Boolean) {
        // An empty or null page returns before the cursor and resultCount are touched, and calls
        // finishLoadMoreWithNoMoreData() instead of finishLoadMore().
        if (sessionRecord.chattingMessageList.isNullOrEmpty()) {
            chatRecordSRL.finishLoadMoreWithNoMoreData()
            return
        }
        // resultCount is overwritten with the server total, which is also the number the
        // first-page label shows.
        resultCount = sessionRecord.count
        lastTime = sessionRecord.lastTime
        lastMessageId = sessionRecord.lastMessageId

        searchResultList.clear()
        // Only the first page gets a label. For a count of 37 it reads 共37条相关聊天记录, followed by
        // that page's messages.
        if (isFirstPage) {
            searchResultList.add(SearchLabel("共${sessionRecord.count}条相关聊天记录"))
        }
        for (chattingMessage in sessionRecord.chattingMessageList) {
            searchResultList.add(ChatRecordDetailSearchResult(chattingMessage))
        }
        adapterSearch.addData(searchResultList)
        chatRecordSRL.finishLoadMore()
    }

    private fun initView() {
        adapterSearch = SearchAdapter(this)
        mainSearchRecyclerView.layoutManager = LinearLayoutManager(this)
        mainSearchRecyclerView.adapter = adapterSearch
        adapterSearch.listener = onItemClickListenerForRecycleView

        chatRecordSRL.apply {
            // Refresh and automatic loading are both off, so new pages arrive only when the user
            // pulls the footer. Loading is allowed even when the list does not fill the screen, so
            // a short first page can still fetch more.
            setEnableRefresh(false)
            setEnableLoadMore(true)
            setDragRate(0.8f)
            setReboundDuration(700)
            setEnableHeaderTranslationContent(false)
            setEnableFooterTranslationContent(true)
            setEnableLoadMoreWhenContentNotFull(true)
            setEnableAutoLoadMore(false)

            setOnLoadMoreListener {
                getSessionMessage(false)
            }
        }

    }

    override fun getLayout(): Int = R.layout.contact_activity_chat_record_search_result


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView must run before getSessionMessage because handleSessionRecord uses
        // adapterSearch and chatRecordSRL. parseIntent must also run first, because the request is
        // built from the fields it sets.
        initView()
        parseIntent()
        getSessionMessage(true)
    }

    private fun parseIntent() {
        if (intent == null) {
            Blog.d(TAG, "intent == null")
            ToastUtils.showParamsErrorToast()
            return
        } else {
            sessionTypeValue = intent.getIntExtra(EXTRA_SESSION_TYPE, -1)
            sessionId = intent.getStringExtra(EXTRA_SESSION_ID) ?: ""
            query = intent.getStringExtra(EXTRA_QUERY) ?: ""
            resultCount = intent.getIntExtra(EXTRA_RESULT_COUNT, 0)
            chatRecordType = intent.getIntExtra(EXTRA_CHAT_RECORD_TYPE, VALUE_CHAT_RECORD)
            val sessionName = intent.getStringExtra(EXTRA_SESSION_NAME) ?: ""
            midTextView.text = sessionName
        }

        // A resultCount of 0 counts as invalid, along with a missing type, session id or query; in
        // any of these cases the screen is finished.
        if (sessionTypeValue == -1 || TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(query) || resultCount == 0) {
            Blog.d(
                TAG,
                "sessionTypeValue:$sessionTypeValue sessionId:$sessionId query：$query resultCount：$resultCount " +
                        "lastTime:${lastTime} lastMessageId:${lastMessageId}"
            )
            ToastUtils.showParamsErrorToast()
            finish()
        }
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View {
        midTextView = TextView(context)
        midTextView.text = ""
        // The title style comes from the shared library resources, and the single ellipsized line
        // keeps long session names to one row.
        TextViewCompat.setTextAppearance(midTextView, com.ixtavan.ei.library.R.style.TitleText)
        midTextView.apply {
            setSingleLine(true)
            ellipsize = TextUtils.TruncateAt.END
        }
        return midTextView
    }

    override fun getMiddleViewAligned(context: Context): Boolean? {
        return true
    }

    override fun getRightView(context: Context): View {
        // An invisible copy of the back view. INVISIBLE keeps its layout space, so it takes the
        // same width as the left view beside the aligned middle title.
        return TitleBarHelper.createBackView(context).apply {
            visibility = View.INVISIBLE
        }
    }

    // This factory supplies the SearchViewModel that getSessionMessage uses as mViewModel.
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getSearchViewModelFactory()
    }
}
