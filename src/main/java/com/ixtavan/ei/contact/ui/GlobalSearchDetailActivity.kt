/*
 * Runs one category of search (contacts, chat records, service or system number chat records,
 * teams, service numbers, system numbers, or a unified search) as the user types, and opens the
 * matching conversation when a result is tapped. The launch intent carries a bundle with the
 * category, an optional starting keyword and optional prefilled results, which parseIntent reads
 * before the text pipeline is built. Each debounced text change shows a progress view, runs the
 * view model search chosen by searchEntry on an IO thread, and hands the result to the view
 * model's onDetailSearchComplete with this activity as its listener. The listener callbacks, the
 * network callback and the search pipeline all switch the same views among a progress panel, the
 * result list and an empty or network-error panel. For chat searches, a tab bar switches
 * searchEntry between two chat record searches and re-sets the text so the search runs again.
 */
package com.ixtavan.ei.contact.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.enums.ServerSessionTypeEnum
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchResultListener
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.search.SystemNumberBean
import com.ixtavan.ei.common.search.Team
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.OnItemClickListenerForRecycleView
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.data.vo.ChatRecordSearchResult
import com.ixtavan.ei.contact.data.vo.SearchEntry
import com.ixtavan.ei.contact.ui.adapter.SearchAdapter
import com.ixtavan.ei.contact.utils.InjectorUtils
import com.ixtavan.ei.contact.utils.SearchHistoryUtil
import com.ixtavan.ei.contact.viewmodel.SearchViewModel
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.endEmptyOnError
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.KeyBoardUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.contact_activity_global_search_detail.*
import kotlinx.android.synthetic.main.contact_activity_global_search_detail.view.*

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class GlobalSearchDetailActivity :
    BaseMvvmActivity<SearchViewModel>(),
    SearchResultListener<SearchType> {
    private lateinit var adapterSearch: SearchAdapter
    private lateinit var mainSearchRecyclerView: RecyclerView
    private var titleView: View? = null
    private lateinit var noSearchResultLinearLayout: LinearLayout
    private lateinit var noSearchImageView: ImageView
    private lateinit var noSearchHintTextView: TextView
    /**
     * Debounce window in milliseconds for the search pipeline. It is 500 by default and 0 when the
     * screen is launched with a keyword, so that keyword is searched at once.
     */
    private var searchTimeDelay: Long = DEFAULT_TIME_VALUE

    /**
     * Chooses which view model search runs. It is assigned only in parseIntent, and the chat tabs
     * can change it later, so anything that reads it must run after parseIntent.
     */
    private lateinit var searchEntry: SearchEntry
    /**
     * Prefilled results from the launch bundle, shown before any search runs.
     */
    private var dataList = ArrayList<SearchType>()

    /**
     * Set by parseIntent when a non-empty keyword arrives. It is read once, when
     * initEditViewSearch builds the debounce.
     */
    private var isSearchImmediately = false

    private lateinit var commonSearchProcessLinearLayout: LinearLayout

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getSearchViewModelFactory()
    }

    override fun getLayout(): Int {
        return R.layout.contact_activity_global_search_detail
    }

    /**
     * Turns off pull-down refresh, turns on load-more and binds the views kept in lateinit fields.
     * It must run first in onCreate, because every later init step touches these fields.
     */
    private fun handleKotlinQuestion() {
        searchDetailSRL.setEnableRefresh(false)
        searchDetailSRL.setEnableLoadMore(true)
        searchDetailSRL.setDragRate(0.8f)
        searchDetailSRL.setReboundDuration(700)
        searchDetailSRL.setEnableHeaderTranslationContent(false)
        searchDetailSRL.setEnableFooterTranslationContent(false)
        mainSearchRecyclerView = findViewById(R.id.mainSearchRecyclerView)
        noSearchResultLinearLayout = findViewById(R.id.noSearchResultLinearLayout)
        noSearchImageView = findViewById(R.id.noSearchImageView)
        noSearchHintTextView = findViewById(R.id.noSearchHintTextView)
        commonSearchProcessLinearLayout = findViewById(R.id.commonSearchProcessLinearLayout)

    }

    /**
     * Order matters here. Views are bound before listeners and the adapter. showInitView runs
     * before parseIntent so that prefilled data can override it. parseIntent sets searchEntry and
     * isSearchImmediately before the tab listener and the text pipeline read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleKotlinQuestion()
        initListener()
        initData()
        showInitView()
        parseIntent()
        initTabListener()
        initEditViewSearch()
        // init() runs once either way. For CHAT it already ran inside parseIntent, before the
        // keyword was set. For every other entry it runs here, after the pipeline exists.
        if (searchEntry != SearchEntry.CHAT) {
            titleRelativeLayout.searchEditText.init()
        }
    }

    private fun initListener() {
        // Touching the list closes the keyboard. Returning false leaves the touch unconsumed, so
        // scrolling still works.
        mainSearchRecyclerView.setOnTouchListener { _, _ ->
            KeyBoardUtil.closeKeyBord(titleRelativeLayout.searchEditText, this@GlobalSearchDetailActivity)
            false
        }
        titleRelativeLayout.backImageView.setOnClickListener {
            KeyBoardUtil.closeKeyBord(titleRelativeLayout.searchEditText, this@GlobalSearchDetailActivity)
            finish()
        }
        // Network state then arrives through networkChange until onDestroy unregisters it.
        registerNetworkChangeListener(true)
    }

    override fun networkChange(netState: Boolean) {
        // With the network back, showNetNormalView picks the list or the hint panel according to
        // whether the adapter holds data.
        if (netState) {
            showNetNormalView()
        } else {
            showNetErrorView()
        }
    }

    private val onItemClickListenerForRecycleView = object : OnItemClickListenerForRecycleView {
        override fun onItemClick(view: View, position: Int) {
            // The keyword is read from the field at tap time and saved to history before dispatch.
            // An empty keyword is not saved.
            val keyword = titleRelativeLayout.searchEditText.text.toString().trim()
            saveHistorySearchRecord(keyword)
            // Each branch below tests the item's type code on its own. A type that matches none of
            // them does nothing.
            val searchType = adapterSearch.getData()[position]
            // 3: employee
            if (searchType.getSearchType() == SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE) {
                val employee = searchType as Employee
                SessionHelper.startP2PSession(this@GlobalSearchDetailActivity, employee.imCode)
            }
            // 5: chat record
            if (searchType.getSearchType() == SearchCons.ITEM_VIEW_TYPE_SEARCH_CHAT_RECODE) {
                val chatRecordSearchResult = searchType as ChatRecordSearchResult
                val chatRecord = chatRecordSearchResult.record
                // A session with several matches opens the per-session record list. Its mode
                // follows the current searchEntry, so results from the service and system tab open
                // in the other mode. A single match jumps straight to that message. A count of 0
                // or less does nothing.
                if (chatRecord.count > 1) {
                    val entry =
                        if (searchEntry == SearchEntry.CHAT) ChatRecordDetailActivity.VALUE_CHAT_RECORD else ChatRecordDetailActivity.VALUE_SERVICE_OR_SYSTEM_NUMBER_CHAT_RECORD
                    startActivity(
                        ChatRecordDetailActivity.getIntent(
                            this@GlobalSearchDetailActivity,
                            chatRecord.sessionType,
                            chatRecord.sessionId,
                            keyword,
                            chatRecord.count,
                            entry,
                            chatRecord.name
                        )
                    )
                } else if (chatRecord.count == 1) {
                    // The message list is checked before index 0 is read. A null first entry is
                    // skipped by let.
                    if (!chatRecord.chattingMessageList.isNullOrEmpty()) {
                        chatRecord.chattingMessageList[0]?.let {
                            SearchSessionResultActivity.start(
                                this@GlobalSearchDetailActivity,
                                it.sessionId,
                                ServerSessionTypeEnum.convertToYunXinSessionType(it.sessionType),
                                it.idClient,
                                it.sessionTime
                            )
                        }
                    }
                }
            }
            // 6: team
            if (searchType.getSearchType() == SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM) {
                val team = searchType as Team
                SessionHelper.startTeamSession(this@GlobalSearchDetailActivity, team.teamImId, false, null, true)
            }
            // 7: service number
            if (searchType.getSearchType() == SearchCons.ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER) {
                saveHistorySearchRecord(keyword)
                val serviceNumberBean = searchType as ServiceNumberBean
                SessionHelper.startP2PSession(this@GlobalSearchDetailActivity, serviceNumberBean.serviceImCode)
            }
            // 8: system number
            if (searchType.getSearchType() == SearchCons.ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER) {
                saveHistorySearchRecord(keyword)
                val systemNumberBean = searchType as SystemNumberBean
                SessionHelper.startP2PSession(this@GlobalSearchDetailActivity, systemNumberBean.imCode)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        registerNetworkChangeListener(false)
        // The tab listener is added only when the tabs were made visible for a CHAT launch, so
        // visibility is used to tell whether it needs removing.
        if (chatRecordTabLayout.visibility == View.VISIBLE) {
            chatRecordTabLayout.removeOnTabSelectedListener(onTabSelectedListener)
        }
    }

    private fun initData() {
        // The adapter is created before parseIntent, which may fill it with the prefilled results.
        adapterSearch = SearchAdapter(this, true)
        mainSearchRecyclerView.layoutManager = LinearLayoutManager(this)
        mainSearchRecyclerView.adapter = adapterSearch
        adapterSearch.listener = (onItemClickListenerForRecycleView)
    }

    @SuppressLint("CheckResult")
    private fun initEditViewSearch() {

        // Enter does not start a search, because searching is driven only by text changes. On
        // ACTION_UP the key closes the keyboard and is consumed. ACTION_DOWN returns false and
        // passes through.
        titleRelativeLayout.searchEditText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    KeyBoardUtil.closeKeyBord(titleRelativeLayout.searchEditText, this@GlobalSearchDetailActivity)
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
            false
        }
        // The delay is read once, when debounce is built below. For example, a launch with a
        // keyword gives a window of 0, and one without a keyword gives 500 ms.
        if (isSearchImmediately) {
            searchTimeDelay = 0
        }
        // debounce waits until typing pauses for the window. The map step switches to the main
        // thread, because startSearch changes view visibility.
        val observableEditText = titleRelativeLayout.searchEditText.afterTextChangeEvents
            .debounce(searchTimeDelay, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                startSearch()
                it
            }
            .observeOn(Schedulers.io())
            .switchMap {
                val search: Observable<*> = when {
                    searchEntry == SearchEntry.CONTACT -> {
                        Blog.d("gm", "联系人")
                        mViewModel.personSearch(it.toString())
                    }
                    searchEntry == SearchEntry.CHAT -> {
                        Blog.d("gm", "聊天记录")
                        mViewModel.chatRecordSearch(it.toString())
                    }
                    searchEntry == SearchEntry.CHAT_SERVICE_SYSTEM -> {
                        mViewModel.serviceOrSystemNumberChatRecordSearch(it.toString())
                    }
                    searchEntry == SearchEntry.TEAM -> {
                        Blog.d("gm", "群组")
                        mViewModel.teamSearch(it.toString())
                    }
                    searchEntry == SearchEntry.SERVICE_NUMBER -> {
                        Blog.d("gm", "服务号")
                        mViewModel.serviceNumberSearch(it.toString())
                    }
                    searchEntry == SearchEntry.SYSTEM_NUMBER -> {
                        Blog.d("gm", "系统号")
                        mViewModel.systemNumberSearch(it.toString())
                    }
                    else -> {
                        Blog.d("gm", "其他")
                        mViewModel.unifiedSearch(it.toString())
                    }
                }
                // Each inner search is wrapped with endEmptyOnError, which is given endSearch as
                // its callback.
                search.endEmptyOnError { endSearch() }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The progress view is hidden first. The view model then reports back through
                // haveResult, noResult or searchKeyIsNull, which decide what becomes visible.
                endSearch()
                mViewModel.onDetailSearchComplete(it, this@GlobalSearchDetailActivity)
            }, {
                it.printStackTrace()
                endSearch()
            })
        // The subscription is added to the base class's mDisposable container.
        observableEditText.addTo(mDisposable)
        searchTimeDelay = DEFAULT_TIME_VALUE
        // Shows the clear icon only while the field has text.
        titleRelativeLayout.searchEditText.afterTextChangeEvents.subscribe {
            if (it.isNullOrEmpty()) {
                titleRelativeLayout.iconDelImageView.visibility = View.GONE
            } else {
                titleRelativeLayout.iconDelImageView.visibility = View.VISIBLE
            }
        }
        // Clearing the text also produces a text change for the search pipeline. showInitView
        // restores the hint panel directly.
        titleRelativeLayout.iconDelImageView.setOnClickListener {
            titleRelativeLayout.searchEditText.setText("")
            showInitView()
        }
    }

    override fun haveResult(searchData: List<SearchType>, word: CharSequence?) {
        showSearchResultView(searchData)
    }

    override fun noResult(word: CharSequence) {
        showNoResultView(word)
    }

    override fun searchKeyIsNull() {
        showInitView()
    }

    private fun parseIntent() {
        // A missing intent shows a parameter error toast and returns early, leaving every field at
        // its default.
        if (intent == null) {
            Blog.e(TAG, "intent == null")
            ToastUtils.showParamsErrorToast()
            return
        }
        // A missing bundle becomes an empty one, so each value below falls back to its default.
        // With no extras, the result is an empty list, an empty keyword and the CHAT entry.
        val bundle = intent.getBundleExtra(KEY) ?: Bundle()

        @Suppress("UNCHECKED_CAST")
        dataList = bundle.getSerializable(KEY_DATA) as? ArrayList<SearchType> ?: ArrayList()
        val query = bundle.getString(KEY_WORD) ?: ""
        searchEntry = bundle.getSerializable(KEY_TYPE) as? SearchEntry ?: SearchEntry.CHAT
        Log.d("search", "searchEntry:${searchEntry}")
        Log.d("search", "word:${query}")
        if (searchEntry == SearchEntry.CHAT) {
            titleRelativeLayout.searchEditText.init()
        }
        // With a keyword, the text is placed with the cursor at its end and the clear icon shown.
        // Without one, the field gets focus and the keyboard opens after 200 ms, once the window
        // can take it.
        if (!TextUtils.isEmpty(query)) {
            isSearchImmediately = true
            //设置默认搜索关键字
            titleRelativeLayout.searchEditText.setText(query)
            titleRelativeLayout.searchEditText.setSelection(query.length)
            titleRelativeLayout.iconDelImageView.visibility = View.VISIBLE
        } else {
            titleRelativeLayout.searchEditText.requestFocus()
            titleRelativeLayout.postDelayed({ KeyBoardUtil.openKeyBord(titleRelativeLayout.searchEditText, this) }, 200)
        }
        // Prefilled results replace the hint panel that showInitView put up earlier in onCreate.
        if (dataList.isNotEmpty()) {
            //设置初始化的数据
            adapterSearch.setData(dataList)
            mainSearchRecyclerView.visibility = View.VISIBLE
            noSearchResultLinearLayout.visibility = View.GONE
        }
        // The hint is the prefix followed by the entry's content text.
        titleRelativeLayout.searchEditText.hint = "搜索" + searchEntry.content

    }

    private fun initTabListener() {
        // Only a CHAT launch shows the tabs, so only that launch can switch between the two chat
        // record searches.
        if (searchEntry == SearchEntry.CHAT) {
            chatRecordTabLayout.visibility = View.VISIBLE
            chatRecordTabShadow.visibility = View.VISIBLE
            chatRecordTabLayout.addOnTabSelectedListener(onTabSelectedListener)
        }
    }

    private val onTabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // The tab is identified by comparing its text with the chat record tab string. Any
            // other tab selects the service and system number chat record search.
            searchEntry = if (tab.text == resources.getString(R.string.contact_search_chat_record_tab)) {
                searchEditText.hint = resources.getString(R.string.contact_search_chat_record_hint)
                SearchEntry.CHAT
            } else {
                searchEditText.hint = resources.getString(R.string.contact_search_service_and_system_hint)
                SearchEntry.CHAT_SERVICE_SYSTEM
            }
            // Setting the trimmed text again fires a text change, so the pipeline searches again
            // under the new searchEntry. setSelection then moves the cursor back to the end,
            // because setText resets it.
            searchEditText.setText(searchEditText.text.toString().trim())
            searchEditText.setSelection(searchEditText.text?.length ?: 0)
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }
    }

    /**
     * This is the idle state: the hint image, no hint text, no clear icon, and no touch handler on
     * the container.
     */
    private fun showInitView() {
        mainSearchRecyclerView.visibility = View.GONE
        noSearchImageView.setImageResource(R.drawable.contact_search_hint)
        noSearchHintTextView.visibility = View.GONE
        noSearchImageView.visibility = View.VISIBLE
        noSearchResultLinearLayout.visibility = View.VISIBLE
        titleRelativeLayout.iconDelImageView.visibility = View.GONE
        noSearchHintTextView.text = ""
        searchDetailRelativeLayout.setOnTouchListener(null)
    }

    /**
     * 显示网络异常界面
     */
    private fun showNetErrorView() {
        // The error panel replaces the list without clearing the adapter, so showNetNormalView can
        // bring the old results back.
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.VISIBLE
        noSearchImageView.visibility = View.VISIBLE
        noSearchImageView.setImageResource(R.drawable.library_state_net_error)
        noSearchHintTextView.visibility = View.VISIBLE
        noSearchHintTextView.text = getString(R.string.contact_net_error)
    }

    /**
     * 显示正常网络界面
     */
    private fun showNetNormalView() {
        // The no-search image is set while the image is hidden, so it is already in place if that
        // image is shown again later.
        if (adapterSearch.getData().isNotEmpty()) {
            mainSearchRecyclerView.visibility = View.VISIBLE
            noSearchImageView.visibility = View.GONE
            noSearchImageView.setImageResource(R.drawable.contact_no_search)
            noSearchResultLinearLayout.visibility = View.GONE
            noSearchHintTextView.visibility = View.GONE
        } else {
            mainSearchRecyclerView.visibility = View.GONE
            noSearchImageView.visibility = View.VISIBLE
            noSearchImageView.setImageResource(R.drawable.contact_search_hint)
            noSearchResultLinearLayout.visibility = View.VISIBLE
            noSearchHintTextView.visibility = View.GONE
        }
    }

    private fun showNoResultView(searchData: CharSequence) {
        //未搜索到数据
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.VISIBLE
        // StringUtils formats the keyword into the no-result message.
        noSearchHintTextView.text = StringUtils.searchNoResultHtmlShow(searchData)
        noSearchImageView.visibility = View.VISIBLE
        noSearchImageView.setImageResource(R.drawable.contact_no_search)
        noSearchHintTextView.visibility = View.VISIBLE
        // Once a search has finished, touching the page closes the keyboard. Returning false
        // leaves the touch unconsumed.
        searchDetailRelativeLayout.setOnTouchListener { _, _ ->
            KeyBoardUtil.closeKeyBord(titleRelativeLayout.searchEditText, this@GlobalSearchDetailActivity)
            false
        }
    }

    private fun showSearchResultView(searchData: List<SearchType>) {
        mainSearchRecyclerView.visibility = View.VISIBLE
        noSearchResultLinearLayout.visibility = View.GONE
        // The list is made visible before the data is set, and the adapter receives the new
        // results.
        adapterSearch.setData(searchData)
        searchDetailRelativeLayout.setOnTouchListener { _, _ ->
            KeyBoardUtil.closeKeyBord(titleRelativeLayout.searchEditText, this@GlobalSearchDetailActivity)
            false
        }
    }

    private fun saveHistorySearchRecord(key: String) {
        if (!TextUtils.isEmpty(key)) {
            SearchHistoryUtil.saveHistorySearchRecord(this@GlobalSearchDetailActivity, key)
        }
    }

    private fun startSearch() {
        // The list and the empty panel are both hidden while the search runs.
        commonSearchProcessLinearLayout.visibility = View.VISIBLE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.GONE
    }

    private fun endSearch() {
        // Only the progress view is hidden here. The listener callbacks choose between the list
        // and the empty panel.
        commonSearchProcessLinearLayout.visibility = View.GONE
    }

    companion object {
        private const val TAG = "GlobalSearchDetailActivity"
        private const val KEY_DATA = "dataList"
        private const val KEY_WORD = "queryWord"
        private const val KEY_TYPE = "type"
        /**
         * Debounce window in milliseconds used when no keyword comes with the launch.
         */
        private const val DEFAULT_TIME_VALUE = 500L
        const val KEY = "data"


        /**
         * Packs the entry, the keyword and the prefilled list into one bundle stored under KEY,
         * which parseIntent reads back with the same keys. The list is stored as a Serializable,
         * so its elements go through Java serialization when the intent is parceled.
         */
        fun getIntent(
            context: Context,
            list: ArrayList<SearchType>,
            queryWord: String,
            type: SearchEntry
        ): Intent {
            val intent = Bundle().apply {
                putSerializable(KEY_TYPE, type)
                putString(KEY_WORD, queryWord)
                putSerializable(KEY_DATA, list)
            }
            return Intent(context, GlobalSearchDetailActivity::class.java).apply {
                putExtra(KEY, intent)
            }
        }
    }
}
