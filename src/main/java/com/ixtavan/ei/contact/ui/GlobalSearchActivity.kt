/*
 * Runs a global search screen: text typed into the search box is debounced, a progress layout is
 * shown, the view model's unified search runs on an IO thread, and the result goes back to the
 * view model along with this activity as the SearchResultListener. The listener callbacks then
 * switch between the initial layout (history and category shortcuts), a result list, a no-result
 * layout and a network-error layout. The last response is kept in unifiedSearchResponseBean so
 * that "look more" rows can open a detail screen with the full category list. Row clicks save the
 * keyword to search history and open a chat session or a detail screen.
 */
package com.ixtavan.ei.contact.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchResultListener
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.search.SystemNumberBean
import com.ixtavan.ei.common.search.Team
import com.ixtavan.ei.common.utils.FakeBoldSpan
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.OnItemClickListenerForRecycleView
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.data.vo.SearchEntry
import com.ixtavan.ei.contact.data.vo.SearchLabel
import com.ixtavan.ei.contact.data.vo.SearchLookMore
import com.ixtavan.ei.contact.data.vo.UnifiedSearchResponseBean
import com.ixtavan.ei.contact.ui.adapter.SearchAdapter
import com.ixtavan.ei.contact.utils.InjectorUtils
import com.ixtavan.ei.contact.utils.SearchHistoryUtil
import com.ixtavan.ei.contact.viewmodel.SearchViewModel
import com.ixtavan.ei.library.Spanny
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.KeyBoardUtil
import com.ixtavan.ei.library.utils.NetUtil
import com.netease.nim.demo.session.SessionHelper

import io.reactivex.Observable

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.contact_activity_global_search.*
import kotlinx.android.synthetic.main.contact_activity_global_search.view.*

/**
 * Describe 全局的搜索活动
 * @property onItemClickListenerForRecycleView OnItemClickListenerForRecycleView
 */
@Route(path = "/contact/global/search")
class GlobalSearchActivity : BaseMvvmActivity<SearchViewModel>(), SearchResultListener<SearchType> {
    // Set to this in initData and used as the Context for detail-screen intents built inside the
    // click listener object.
    private lateinit var mContext: Context
    private lateinit var mainSearchRecyclerView: RecyclerView
    private lateinit var noSearchResultLinearLayout: LinearLayout
    private lateinit var noSearchImageView: ImageView
    private lateinit var noSearchHintTextView: TextView
    private lateinit var adapterSearch: SearchAdapter
    private lateinit var commonSearchProcessLinearLayout: LinearLayout
    // In-memory copy of the stored history keywords. It is cleared and reloaded from
    // SearchHistoryUtil each time the history chips are rebuilt.
    private val historySearchData = ArrayList<String>()
    // Last unified search response. It is overwritten on every search emission, including with
    // null when offline or on error, and is read only by the "look more" branch of the click
    // handler.
    private var unifiedSearchResponseBean: UnifiedSearchResponseBean? = null

    override fun getLayout(): Int =
        R.layout.contact_activity_global_search

    override fun getViewModelFactory(): ViewModelProvider.Factory =
        InjectorUtils.getSearchViewModelFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: the lateinit views are bound here before initListener attaches touch
        // listeners to mainSearchRecyclerView and noSearchResultLinearLayout, and the adapter is
        // only created in initData, last.
        handleKotlinQuestion()
        initListener()
        initView()
        initEditViewSearch()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the network listener that initListener registered with true.
        registerNetworkChangeListener(false)
    }

    // Called with this activity as the listener after a search completes; resets to the initial
    // layout.
    override fun searchKeyIsNull() {
        showInitView()
    }

    override fun noResult(word: CharSequence) {
        showNoResultView(word)
    }

    override fun haveResult(
        searchData: List<SearchType>,
        word: CharSequence?
    ) {
        // Replaces the adapter data and shows the list; the keyword argument is not used here.
        showSearchResultView(searchData)
    }

    override fun networkChange(isConnected: Boolean) {
        // A regained connection restores either the result list or the initial layout, and a lost
        // connection shows the error layout.
        if (isConnected) {
            showNetNormalView()
        } else {
            showNetErrorView()
        }

    }

    /**
    * Describe 结束搜索
    */
    private fun endSearch() {
        // Only hides the progress layout; which content layout appears is decided by the listener
        // callbacks.
        commonSearchProcessLinearLayout.visibility = View.GONE
    }

    /**
     * Describe 设置历史搜索的下拉控件并绑定视图
     */
    private fun handleKotlinQuestion() {
        // Pull-to-refresh is off and load-more is on, with drag rate 0.8 and a 700 ms rebound;
        // neither header nor footer moves the content.
        historySearchSRL.setEnableRefresh(false)
        historySearchSRL.setEnableLoadMore(true)
        historySearchSRL.setDragRate(0.8f)
        historySearchSRL.setReboundDuration(700)
        historySearchSRL.setEnableHeaderTranslationContent(false)
        historySearchSRL.setEnableFooterTranslationContent(false)
        // These views are bound by findViewById into lateinit fields rather than used through
        // synthetic accessors like the rest of the layout.
        mainSearchRecyclerView = findViewById(R.id.mainSearchRecyclerView)
        noSearchResultLinearLayout = findViewById(R.id.noSearchResultLinearLayout)
        noSearchImageView = findViewById(R.id.noSearchImageView)
        noSearchHintTextView = findViewById(R.id.noSearchHintTextView)
        commonSearchProcessLinearLayout = findViewById(R.id.commonSearchProcessLinearLayout)
    }

    /**
     * Describe 初始化数据
     */
    private fun initData() {
        mContext = this
        adapterSearch = SearchAdapter(this, true)
        //点击事件监听
        adapterSearch.listener = (onItemClickListenerForRecycleView)
        mainSearchRecyclerView.layoutManager = LinearLayoutManager(this)
        mainSearchRecyclerView.adapter = adapterSearch
    }

    /**
     * Describe 初始化编辑框搜索
     */
    @SuppressLint("CheckResult")
    private fun initEditViewSearch() {
        titleRelativeLayout.searchEditText.init()
        //点击键盘回车条件之后的操作
        titleRelativeLayout.searchEditText.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Enter only closes the keyboard, on the key-up event, and consumes that event;
                // every other key and the Enter key-down return false so the edit text handles
                // them. Searching itself is driven by text changes, not by Enter.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        KeyBoardUtil.closeKeyBord(titleRelativeLayout.searchEditText, this@GlobalSearchActivity)
                        return true
                    }
                }
                return false
            }
        })
        // Waits 500 ms after the last text change, so typing "abc" quickly yields a single search
        // for "abc". The map step runs on the main thread so startSearch can show the progress
        // layout before the request starts.
        titleRelativeLayout.searchEditText.afterTextChangeEvents
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()) //在主线程，设置搜索展示
            .map {
                startSearch()
                return@map it
            }
            .observeOn(io.reactivex.schedulers.Schedulers.io()) //在异步线程，访问接口
            .switchMap {
                if (NetUtil.isConnected()) {
                    mViewModel.unifiedSearch(it.toString())
                        .onErrorReturn { e ->
                            e.printStackTrace()
                            SearchViewModel.UnifiedSearchResult("", null)
                        }
                } else {
                    Observable.just(SearchViewModel.UnifiedSearchResult("", null))
                }
            }
            .retry()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                // The response is stored before the view model is called, so later "look more"
                // clicks read the same data the list was built from.
                unifiedSearchResponseBean = it.searchResult
                endSearch()
                // Passes the keyword, the response (possibly null) and this activity as listener;
                // the view model decides which SearchResultListener callback to use.
                mViewModel.onUnifiedSearchCompleteWithChatRecordSearch(it.keyWord, it.searchResult, this)

            }, {
                it.printStackTrace()
                endSearch()
            }, {
                endSearch()
            }).addTo(mDisposable)
        // A second, undebounced subscription to the same text events, so the clear icon toggles on
        // each keystroke.
        titleRelativeLayout.searchEditText.afterTextChangeEvents
            .subscribe {
                if (it.isNullOrEmpty()) {
                    titleRelativeLayout.iconDelImageView.visibility = View.GONE
                } else {
                    titleRelativeLayout.iconDelImageView.visibility = View.VISIBLE
                }
            }
        // The initial layout is shown first; setText("") then emits a text change that, 500 ms
        // later, runs the debounced pipeline with an empty keyword.
        titleRelativeLayout.iconDelImageView.setOnClickListener {
            showInitView()
            titleRelativeLayout.iconDelImageView.visibility = View.GONE
            titleRelativeLayout.searchEditText.setText("")
        }
    }

    /**
     * Describe 初始化监听事件
     */
    private fun initListener() {
        // Clears the in-memory list and the stored records, and hides the whole history section.
        searchClearTextView.setOnClickListener {
            historySearchData.clear()
            SearchHistoryUtil.removeHistorySearchRecord(this)
            llHistoryRootLayout.visibility = View.GONE
        }

        // Returning false lets the list still scroll and receive clicks after the keyboard is
        // closed.
        mainSearchRecyclerView.setOnTouchListener(View.OnTouchListener { v, event ->
            KeyBoardUtil.closeKeyBord(titleRelativeLayout.searchEditText, this)
            return@OnTouchListener false
        })
        //没有搜索结果界面
        noSearchResultLinearLayout.setOnTouchListener(View.OnTouchListener { v, event ->
            KeyBoardUtil.closeKeyBord(titleRelativeLayout.searchEditText, this)
            return@OnTouchListener false
        })
        titleRelativeLayout.backImageView.setOnClickListener {
            KeyBoardUtil.closeKeyBord(titleRelativeLayout.searchEditText, this)
            finish()
        }
        // Registered here and unregistered in onDestroy.
        registerNetworkChangeListener(true)
    }

    // Rebuilds the history chips from stored records. Removing all views and clearing the list
    // first keeps repeated calls from showInitView and showNetNormalView from duplicating chips.
    private fun initSearchHistoryData() {
        flexBoxLayout.removeAllViews()
        historySearchData.clear()
        val stringSet = SearchHistoryUtil.getHistorySearchRecord(this)
        historySearchData.addAll(stringSet)
        SearchHistoryUtil.initHistoryRecordView(
            this,
            historySearchData,
            llHistoryRootLayout,
            flexBoxLayout,
            titleRelativeLayout.searchEditText
        )

    }

    private fun initView() {
        //最近搜索
        recentSearchTextView.text =
            Spanny(getString(R.string.contact_recent_search), FakeBoldSpan())
        // The keyboard is opened 200 ms later through a post on the title layout, after the focus
        // request.
        titleRelativeLayout.searchEditText.requestFocus()
        titleRelativeLayout.postDelayed({
            KeyBoardUtil.openKeyBord(titleRelativeLayout.searchEditText, this)
        }, 200)
        showInitView()
        // Both "more" controls expand the same hidden category entries.
        moreImageView.setOnClickListener {
            showMoreView()
        }
        moreTextView.setOnClickListener {
            showMoreView()
        }
        // Each category shortcut opens the detail screen with an empty list and an empty keyword;
        // the calls differ only in the SearchEntry value.
        contactTextView.setOnClickListener {
            startActivity(
                GlobalSearchDetailActivity.getIntent(
                    this,
                    arrayListOf(),
                    "",
                    SearchEntry.CONTACT
                )
            )
        }
        chatTextView.setOnClickListener {
            startActivity(
                GlobalSearchDetailActivity.getIntent(
                    this,
                    arrayListOf(),
                    "",
                    SearchEntry.CHAT
                )
            )
        }
        teamTextView.setOnClickListener {
            startActivity(
                GlobalSearchDetailActivity.getIntent(
                    this,
                    arrayListOf(),
                    "",
                    SearchEntry.TEAM
                )
            )
        }
        serviceNumberTextView.setOnClickListener {
            startActivity(
                GlobalSearchDetailActivity.getIntent(
                    this,
                    arrayListOf(),
                    "",
                    SearchEntry.SERVICE_NUMBER
                )
            )
        }

        systemNumberTextView.setOnClickListener {
            startActivity(
                GlobalSearchDetailActivity.getIntent(
                    this,
                    arrayListOf(),
                    "",
                    SearchEntry.SYSTEM_NUMBER
                )
            )
        }
    }

    /**
     * Describe 显示初始界面
     */
    private fun showInitView() {
        // Resets to the starting state: result and no-result layouts hidden, hint and image reset,
        // history reloaded.
        mainSearchRecyclerView.visibility = View.GONE
        mainConstraintLayout.visibility = View.VISIBLE
        noSearchResultLinearLayout.visibility = View.GONE
        titleRelativeLayout.iconDelImageView.visibility = View.GONE
        noSearchHintTextView.text = ""
        noSearchImageView.setImageResource(R.drawable.contact_search_hint)
        initSearchHistoryData()
        // Removes the keyboard-closing touch listener that the result and no-result views install
        // on the main layout.
        searchMainRelativeLayout.setOnTouchListener(null)
    }

    /**
     * Describe 点击更多展开
     */
    private fun showMoreView() {
        // Nothing in this class hides these entries again, so expanding lasts for the life of the
        // screen.
        appTextView.visibility = View.VISIBLE
        articleTextView.visibility = View.VISIBLE
        favoritesTextView.visibility = View.VISIBLE
        serviceNumberTextView.visibility = View.VISIBLE
        moreImageView.visibility = View.GONE
        moreTextView.visibility = View.GONE
    }

    /**
     * Describe 网络错误界面调整
     */
    private fun showNetErrorView() {
        // Reuses the no-result layout, with the network-error image and text, to show the error
        // state.
        mainConstraintLayout.visibility = View.GONE
        llHistoryRootLayout.visibility = View.GONE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.VISIBLE
        noSearchImageView.visibility = View.VISIBLE
        noSearchImageView.setImageResource(R.drawable.library_state_net_error)
        noSearchHintTextView.visibility = View.VISIBLE
        noSearchHintTextView.text = getString(R.string.contact_net_error)
    }

    /**
     * Describe 网络恢复正常界面调整
     */
    private fun showNetNormalView() {
        // The result list comes back if the adapter still holds data, so an earlier result is
        // not lost when the network returns; otherwise the initial layout and history return.
        if (adapterSearch.getData().isNotEmpty()) {
            mainSearchRecyclerView.visibility = View.VISIBLE
        } else {
            mainConstraintLayout.visibility = View.VISIBLE
            initSearchHistoryData()
        }
        // Hides the error layout and puts the no-search image back in place of the error image.
        noSearchResultLinearLayout.visibility = View.GONE
        noSearchImageView.visibility = View.GONE
        noSearchImageView.setImageResource(R.drawable.contact_no_search)
        noSearchHintTextView.visibility = View.GONE
    }

    /**
     * Describe 没有搜索结果
     * @param charSequence CharSequence?
     */
    private fun showNoResultView(charSequence: CharSequence?) {
        mainSearchRecyclerView.visibility = View.GONE
        mainConstraintLayout.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.VISIBLE
        llHistoryRootLayout.visibility = View.GONE
        // The hint text is built by StringUtils from the keyword that had no matches.
        noSearchHintTextView.text = StringUtils.searchNoResultHtmlShow(charSequence)
        noSearchImageView.visibility = View.VISIBLE
        noSearchImageView.setImageResource(R.drawable.contact_no_search)
        noSearchHintTextView.visibility = View.VISIBLE
        // While a no-result or result layout is shown, touching the main layout closes the
        // keyboard; returning false keeps the touch going through.
        searchMainRelativeLayout.setOnTouchListener(View.OnTouchListener { v, event ->
            KeyBoardUtil.closeKeyBord(titleRelativeLayout.searchEditText, this)
            return@OnTouchListener false
        })
    }

    /**
     * Describe 显示搜索的结果
     * @param searchData List<SearchType>
     */
    private fun showSearchResultView(searchData: List<SearchType>) {
        mainSearchRecyclerView.visibility = View.VISIBLE
        mainConstraintLayout.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.GONE
        llHistoryRootLayout.visibility = View.GONE
        // Positions passed to the click handler index into this data, so it must match what the
        // list displays.
        adapterSearch.setData(searchData)
        searchMainRelativeLayout.setOnTouchListener(View.OnTouchListener { v, event ->
            KeyBoardUtil.closeKeyBord(titleRelativeLayout.searchEditText, this)
            return@OnTouchListener false
        })
    }

    private fun startSearch() {
        // Hides every content layout while the request runs; endSearch later hides only this
        // progress layout.
        commonSearchProcessLinearLayout.visibility = View.VISIBLE
        mainSearchRecyclerView.visibility = View.GONE
        mainConstraintLayout.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.GONE
        llHistoryRootLayout.visibility = View.GONE
    }

    private fun saveHistorySearchRecord(keyword: String) {
        // Empty keywords are never written to history.
        if (!TextUtils.isEmpty(keyword)) {
            SearchHistoryUtil.saveHistorySearchRecord(this, keyword)
        }
    }

    private val onItemClickListenerForRecycleView = object : OnItemClickListenerForRecycleView {
        override fun onItemClick(view: View, position: Int) {
            KeyBoardUtil.closeKeyBord(titleRelativeLayout.searchEditText, this@GlobalSearchActivity)
            // The keyword is read from the box at click time and trimmed, so " abc " is saved and
            // passed on as "abc".
            var keyword = titleRelativeLayout.searchEditText.text.toString().trim()
            // Dispatches on the search type of the clicked row and casts the row to the bean class
            // that matches that type.
            when (adapterSearch.getData()[position].getSearchType()) {
                //查看更多结果
                SearchCons.ITEM_VIEW_TYPE_SEARCH_CLICK_LOOK_MORE -> {
                    // The num field of a "look more" row holds the category constant, which picks
                    // the list to expand.
                    val searchLookMore = adapterSearch.getData()[position] as SearchLookMore
                    when (searchLookMore.num) {
                        SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE -> {
                            // The detail list starts with a label row, followed by every item of
                            // that category from the last stored response. If the response or the
                            // category list is null, only the label is sent.
                            val list = arrayListOf<SearchType>()
                            list.add(SearchLabel("联系人"))
                            unifiedSearchResponseBean?.employeeResultDtoList?.let {
                                list.addAll(it)
                            }
                            startActivity(
                                GlobalSearchDetailActivity.getIntent(
                                    mContext,
                                    list,
                                    keyword,
                                    SearchEntry.CONTACT
                                )
                            )
                        }
                        SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM -> {
                            val list = arrayListOf<SearchType>()
                            list.add(SearchLabel("群组"))
                            unifiedSearchResponseBean?.teamResultDtoList?.let {
                                list.addAll(it)
                            }
                            startActivity(
                                GlobalSearchDetailActivity.getIntent(
                                    mContext,
                                    list,
                                    keyword,
                                    SearchEntry.TEAM
                                )
                            )
                        }
                        SearchCons.ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER -> {
                            val list = arrayListOf<SearchType>()
                            list.add(SearchLabel("服务号"))
                            unifiedSearchResponseBean?.queryServeManagerDtoList?.let {
                                list.addAll(it)
                            }
                            startActivity(
                                GlobalSearchDetailActivity.getIntent(
                                    mContext,
                                    list,
                                    keyword,
                                    SearchEntry.SERVICE_NUMBER
                                )
                            )
                        }
                        SearchCons.ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER -> {
                            val list = arrayListOf<SearchType>()
                            list.add(SearchLabel("系统号"))
                            unifiedSearchResponseBean?.systemAccountResultDtos?.let {
                                list.addAll(it)
                            }
                            startActivity(
                                GlobalSearchDetailActivity.getIntent(
                                    mContext,
                                    list,
                                    keyword,
                                    SearchEntry.SYSTEM_NUMBER
                                )
                            )
                        }
                        else -> {
                        }
                    }
                }
                SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE -> {
                    // Result rows record the keyword in history before opening anything.
                    saveHistorySearchRecord(keyword)
                    val employee = adapterSearch.getData()[position] as Employee
                    // Opens a one-to-one chat using the employee's imCode.
                    SessionHelper.startP2PSession(this@GlobalSearchActivity, employee.imCode)
                }
                SearchCons.ITEM_VIEW_TYPE_SEARCH_CHAT_RECORD_ENTRANCE -> {
                    saveHistorySearchRecord(keyword)
                    // The chat-record entry opens the detail screen with an empty list and the
                    // current keyword, leaving the chat search to that screen.
                    startActivity(
                        GlobalSearchDetailActivity.getIntent(
                            mContext,
                            arrayListOf(),
                            keyword,
                            SearchEntry.CHAT
                        )
                    )
                }
                SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM -> {
                    saveHistorySearchRecord(keyword)
                    val team = adapterSearch.getData()[position] as Team
                    // Opens a team session by teamImId.
                    SessionHelper.startTeamSession(
                        this@GlobalSearchActivity,
                        team.teamImId,
                        false,
                        null,
                        true
                    )
                }
                SearchCons.ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER -> {
                    saveHistorySearchRecord(keyword)
                    val serviceNumberBean =
                        adapterSearch.getData()[position] as ServiceNumberBean
                    // Service and system accounts open one-to-one sessions, through serviceImCode
                    // and imCode respectively.
                    SessionHelper.startP2PSession(
                        this@GlobalSearchActivity,
                        serviceNumberBean.serviceImCode
                    )
                }
                SearchCons.ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER -> {
                    saveHistorySearchRecord(keyword)
                    val systemNumberBean =
                        adapterSearch.getData()[position] as SystemNumberBean
                    SessionHelper.startP2PSession(
                        this@GlobalSearchActivity,
                        systemNumberBean.imCode
                    )
                }
                else -> null
            }

        }

    }
}
