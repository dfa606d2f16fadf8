/*
 * Shows the user's team groups in two tabs and lets a search box replace the tabs with team search
 * results. Text changes are debounced, a progress view is shown on the main thread, and
 * SearchViewModel.teamSearch runs on the io scheduler. The result comes back to the main thread,
 * where onDetailSearchComplete gets this activity as the listener and calls back haveResult,
 * noResult or searchKeyIsNull. Those callbacks, showInitView and the clear icon switch between
 * originRootRelativeLayout (tabs) and commonSearchRootView (results). onCreate must call
 * handleKotlinQuestion first, because it assigns the lateinit views that the later steps read.
 */
package com.ixtavan.ei.contact.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchResultListener
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.search.Team
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.contact.OnItemClickListenerForRecycleView
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.ui.adapter.SearchAdapter
import com.ixtavan.ei.contact.utils.InjectorUtils
import com.ixtavan.ei.contact.viewmodel.SearchViewModel
import com.ixtavan.ei.library.base.BaseFragment
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.endEmptyOnError
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.KeyBoardUtil
import com.ixtavan.ei.library.widget.AutoCompleteEditText
import com.google.android.material.tabs.TabLayoutMediator
import com.netease.nim.demo.session.SessionHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.contact_activity_group.*

import java.util.concurrent.TimeUnit

class TeamGroupActivity : BaseMvvmActivity<SearchViewModel>(), SearchResultListener<SearchType> {

    val TAG: String = TeamGroupActivity::class.java.name

    /**
     * Assigned in initData; the other lateinit views below are assigned in handleKotlinQuestion,
     * and reading any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mSearchAdapter: SearchAdapter
    private lateinit var searchProcessLinearLayout: LinearLayout
    private lateinit var mainSearchRecyclerView: RecyclerView
    private lateinit var noSearchResultLinearLayout: LinearLayout
    private lateinit var noSearchHintTextView: TextView
    private lateinit var noSearchImageView: ImageView
    private lateinit var searchEditText: AutoCompleteEditText
    private lateinit var iconDelImageView: ImageView

    /**
     * Indexed by tab position in the TabLayoutMediator, so the order must match the fragments in
     * initData: manage first, join second.
     */
    private var titles = arrayOf("我管理的", "我加入的")

    override fun getTitle(context: Context): String = context.getString(R.string.contact_my_group)

    override fun getLeftView(context: Context): View = TitleBarHelper.createBackView(context)

    override fun getLayout(): Int {
        return R.layout.contact_activity_group
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getSearchViewModelFactory()

    /**
     * Returns the field set in handleKotlinQuestion, so it only works after onCreate has run.
     */
    fun getSearchEditView(): EditText {
        return searchEditText
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs first because showInitView, initEditViewSearch, initData and initListener all use
        // the views it looks up.
        handleKotlinQuestion()
        showInitView()
        initEditViewSearch()
        initData()
        initListener()
    }

    /**
     * 配置刷新控件并获取搜索相关的 view
     */
    private fun handleKotlinQuestion() {
        // Pull-to-refresh is off and only load-more is on, so the layout reacts only to upward
        // drags.
        groupSRL.setEnableRefresh(false)//是否启用下拉刷新功能
        groupSRL.setEnableLoadMore(true)//是否启用上拉加载功能
        groupSRL.setDragRate(0.8f)//显示下拉高度/手指真实下拉高度=阻尼效果
        groupSRL.setReboundDuration(700)//回弹动画时长（毫秒）
        groupSRL.setEnableHeaderTranslationContent(false)//是否下拉Header的时候向下平移列表或者内容
        groupSRL.setEnableFooterTranslationContent(false)//是否上拉Footer的时候向上平移列表或者内容

        mainSearchRecyclerView = findViewById(R.id.mainSearchRecyclerView)
        noSearchResultLinearLayout = findViewById(R.id.noSearchResultLinearLayout)
        noSearchImageView = findViewById(R.id.noSearchImageView)
        noSearchHintTextView = findViewById(R.id.noSearchHintTextView)
        searchEditText = findViewById(R.id.searchEditText)
        iconDelImageView = findViewById(R.id.iconDelImageView)
        searchProcessLinearLayout = findViewById(R.id.searchProcessLinearLayout)

    }

    private fun initData() {
        val list = ArrayList<BaseFragment>()

        val fragment1 = TeamGroupTabFragment.newInstance(TeamGroupTabFragment.TYPE_MANAGE)
        val fragment2 = TeamGroupTabFragment.newInstance(TeamGroupTabFragment.TYPE_JOIN)

        list.add(fragment1)
        list.add(fragment2)

        // The adapter hands out these two prebuilt fragment instances instead of creating new
        // ones.
        viewPager.adapter = GroupTabFragmentAdapter(this, list)
        // Passing true as autoRefresh lets the mediator rebuild the tabs when the adapter's data
        // changes, and each tab takes its text from titles by position.
        TabLayoutMediator(tabLayout, viewPager, true) { tab, position ->
            tab.text = titles[position]
        }.attach()
        //初始化搜索后的recycler
        mSearchAdapter = SearchAdapter(this)
        mainSearchRecyclerView.layoutManager = LinearLayoutManager(this)
        mainSearchRecyclerView.adapter = mSearchAdapter
        // Without this listener, taps on search results would do nothing.
        mSearchAdapter.listener = (onItemClickListenerForRecycleView)

    }

    @SuppressLint("CheckResult")
    private fun initEditViewSearch() {
        //软键盘回车事件
        searchEditText.setOnKeyListener { v, keyCode, event ->

            if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Only ENTER on key-up closes the keyboard and consumes the event. Key-down and
                // other actions fall through to return false, so the EditText still handles them.
                when (event.action) {
                    KeyEvent.ACTION_DOWN -> {

                    }
                    KeyEvent.ACTION_UP -> {
                        KeyBoardUtil.closeKeyBord(searchEditText, this)
                        return@setOnKeyListener true
                    }
                    else -> {

                    }
                }
            }
            return@setOnKeyListener false
        }

        // Debouncing by 500 ms means a search only starts after the user pauses typing. For
        // example, typing "abc" quickly starts a single search for "abc".
        searchEditText.afterTextChangeEvents
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // map is used only for its side effect. It shows the progress view on the main
                    // thread before the work moves to io.
                    startSearch()
                    return@map it
                }
                .observeOn(Schedulers.io())
                .switchMap { t ->
                    mViewModel.teamSearch(t.toString())
                            .endEmptyOnError { endSearch() }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Hides the progress view before the view model picks which listener callback
                    // to call for the result.
                    endSearch()
                    //处理搜索结果
                    mViewModel.onDetailSearchComplete(it, this@TeamGroupActivity)
                }, {
                    it.printStackTrace()
                    endSearch()
                }).addTo(mDisposable)

        //控制叉号的隐藏与显示
        searchEditText.afterTextChangeEvents.subscribe {
            if (it == null || it.length == 0) {
                iconDelImageView.visibility = View.GONE
            } else {
                iconDelImageView.visibility = View.VISIBLE

            }
        }
        //点击叉号，重置UI，清除EditText中内容
        iconDelImageView.setOnClickListener {
            // Restores the tabs and hides the icon. Clearing the text also sends an empty string
            // through the debounced search pipeline.
            showInitView()
            iconDelImageView.visibility = View.GONE
            searchEditText.setText("")
        }
    }

    /**
     * Hides both content roots, so only the progress view shows until a callback picks one.
     */
    private fun startSearch() {
        searchProcessLinearLayout.visibility = View.VISIBLE
        commonSearchRootView.visibility = View.GONE
        originRootRelativeLayout.visibility = View.GONE
    }

    /**
     * Only hides the progress view; the search callbacks decide which root becomes visible.
     */
    private fun endSearch() {
        searchProcessLinearLayout.visibility = View.GONE

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListener() {
        // Both touch listeners return false, so closing the keyboard never stops the pager or list
        // from getting the touch.
        viewPager.setOnTouchListener { v, event ->
            KeyBoardUtil.closeKeyBord(searchEditText, this@TeamGroupActivity)
            return@setOnTouchListener false
        }
        mainSearchRecyclerView.setOnTouchListener { v, event ->
            KeyBoardUtil.closeKeyBord(searchEditText, this@TeamGroupActivity)
            return@setOnTouchListener false
        }
        searchEditText.init()
    }

    /**
     * 点击项：群聊，进入群会话
     */
    private val onItemClickListenerForRecycleView = OnItemClickListenerForRecycleView { v, position ->
        KeyBoardUtil.closeKeyBord(searchEditText, this@TeamGroupActivity)
        val searchType = mSearchAdapter.getData()[position]
        when (searchType.getSearchType()) {
            // 群聊
            SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM -> {
               // The cast to Team relies on items of type ITEM_VIEW_TYPE_SEARCH_TEAM being Team
               // instances.
               SessionHelper.startTeamSession(this@TeamGroupActivity, (searchType as Team).teamImId, false, null, false)
            }
        }
    }

    private fun showInitView() {
        originRootRelativeLayout.visibility = View.VISIBLE
        commonSearchRootView.visibility = View.GONE
    }

    /**
     * Shows the result list and hides the empty state, then replaces the adapter data and redraws
     * the whole list.
     */
    private fun showSearchUI(list: List<SearchType>) {
        originRootRelativeLayout.visibility = View.GONE
        commonSearchRootView.visibility = View.VISIBLE
        mainSearchRecyclerView.visibility = View.VISIBLE
        noSearchResultLinearLayout.visibility = View.GONE
        mSearchAdapter.setData(list)
        mSearchAdapter.notifyDataSetChanged()

    }

    override fun haveResult(searchData: List<SearchType>, constraint: CharSequence?) {
        Blog.d("guo", "haveResult")
        // Copies the results and drops the first element before display. For example, 4 results
        // from the view model show as 3 rows.
        val data = ArrayList<SearchType>()
        data.addAll(searchData)
        data.removeAt(0)
        showSearchUI(data)

    }

    /**
     * Shows the empty state with hint text built from the searched word by
     * StringUtils.searchNoResultHtmlShow.
     */
    override fun noResult(word: CharSequence) {
        Blog.d("guo", "noResult")
        commonSearchRootView.visibility = View.VISIBLE
        originRootRelativeLayout.visibility = View.GONE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.VISIBLE
        noSearchHintTextView.text = StringUtils.searchNoResultHtmlShow(word)
    }

    /**
     * An empty key returns the screen to the tab view and hides both search states.
     */
    override fun searchKeyIsNull() {
        Blog.d("guo", "searchKeyIsNull")
        commonSearchRootView.visibility = View.GONE
        originRootRelativeLayout.visibility = View.VISIBLE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.GONE

    }

    /**
     * createFragment returns the stored instance at that position, and the item count is the list
     * size (two here).
     */
    class GroupTabFragmentAdapter(activity: androidx.fragment.app.FragmentActivity, var list: List<BaseFragment>) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int {
            return list.size
        }

        override fun createFragment(position: Int): Fragment {
            return list.get(position)
        }

    }

    companion object {

        /**
         * Stores arg under the "key" extra; it defaults to an empty string when no argument is
         * given.
         */
        fun getIntent(context: Context, arg: String = ""): Intent {
            val intent = Intent(context, TeamGroupActivity::class.java)
            intent.putExtra("key", arg)
            return intent
        }
    }

}
