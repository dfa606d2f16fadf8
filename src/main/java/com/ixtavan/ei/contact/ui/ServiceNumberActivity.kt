/*
 * Shows service numbers and system numbers as two tabs in a ViewPager2, with a search box above
 * them that queries whichever tab is in view. Typed text goes through a debounced Rx pipeline into
 * SearchViewModel. The outcome comes back through the SearchResultListener callbacks, which switch
 * between the tab area (originRootRelativeLayout) and the search area (commonSearchRootView). The
 * view fields are lateinit and bound in handleQuestion, so onCreate must call it before the other
 * setup steps. Tapping a result opens a P2P chat session for that item's IM code.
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
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.ixtavan.ei.common.search.SearchCons
import com.ixtavan.ei.common.search.SearchResultListener
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.search.ServiceNumberBean
import com.ixtavan.ei.common.search.SystemNumberBean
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
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.netease.nim.demo.session.SessionHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Implements SearchResultListener so the view model can report a finished search back to this
 * activity through the callbacks further down.
 */
class ServiceNumberActivity : BaseMvvmActivity<SearchViewModel>(), SearchResultListener<SearchType> {

    /**
     * These lateinit views are assigned only in handleQuestion; reading any of them before it runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var iconDelImageView: ImageView
    private lateinit var mainSearchRecyclerView: RecyclerView
    private lateinit var mSearchAdapter: SearchAdapter
    private lateinit var noSearchImageView: ImageView
    private lateinit var noSearchHintTextView: TextView
    private lateinit var noSearchResultLinearLayout: LinearLayout
    private lateinit var searchEditText: AutoCompleteEditText
    private lateinit var searchProcessLinearLayout: LinearLayout

    override fun getLayout(): Int = R.layout.contact_activity_group

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun getTitle(context: Context): String = context.getString(R.string.contact_service_number)

    /**
     * Updated only by the page-change callback; the initial 0 matches the first (service) page, so
     * a search before any swipe uses the service type.
     */
    private var currentTabPosition = 0
    /**
     * Order must match the fragment order in initData, because the tab labels and
     * getCurrentTabType both index this array by page position.
     */
    private var titles = arrayOf(SERVICE_NAME, SYSTEM_NAME)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first: initEditViewSearch and initData both use the views that handleQuestion
        // binds.
        handleQuestion()
        initEditViewSearch()

        initData()
        initListener()
    }

    /**
     * Exposes the search box; it is valid only after onCreate has bound it.
     */
    fun getSearchEditView(): EditText {
        return searchEditText
    }

    /**
     * Disables pull-to-refresh but keeps load-more on the refresh layout, then binds every
     * lateinit view field.
     */
    private fun handleQuestion() {
        findViewById<SmartRefreshLayout>(R.id.groupSRL).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.groupSRL).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.groupSRL).setDragRate(0.8f)
        findViewById<SmartRefreshLayout>(R.id.groupSRL).setReboundDuration(700)
        findViewById<SmartRefreshLayout>(R.id.groupSRL).setEnableHeaderTranslationContent(false)
        findViewById<SmartRefreshLayout>(R.id.groupSRL).setEnableFooterTranslationContent(false)
        mainSearchRecyclerView = findViewById(R.id.mainSearchRecyclerView)
        noSearchResultLinearLayout = findViewById(R.id.noSearchResultLinearLayout)
        noSearchImageView = findViewById(R.id.noSearchImageView)
        noSearchHintTextView = findViewById(R.id.noSearchHintTextView)

        searchEditText = findViewById(R.id.searchEditText)
        iconDelImageView = findViewById(R.id.iconDelImageView)

        searchProcessLinearLayout = findViewById(R.id.searchProcessLinearLayout)
    }


    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getSearchViewModelFactory()

    private fun initData() {

        // Service fragment first, system fragment second, matching the order of titles.
        val fragments = mutableListOf<ServiceNumberTabFragment>()

        val serviceNumberTabFragment = ServiceNumberTabFragment.newInstance(ServiceNumberTabFragment.TYPE_SERVICE_CODE)
        val systemNumberTabFragment = ServiceNumberTabFragment.newInstance(ServiceNumberTabFragment.TYPE_SYSTEM_CODE)
        fragments.add(serviceNumberTabFragment)
        fragments.add(systemNumberTabFragment)

        findViewById<ViewPager2>(R.id.viewPager).adapter = ServiceNumberTabFragmentAdapter(this, fragments)

        // Keeps currentTabPosition in sync with the visible page so the next search uses that
        // tab's type.
        findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentTabPosition = position
            }
        })

        // The tab label comes from titles[position]; a page count larger than titles would throw
        // here.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), findViewById<ViewPager2>(R.id.viewPager), true, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = titles[position]
            }
        }).attach()

        mSearchAdapter = SearchAdapter(this)
        mainSearchRecyclerView.layoutManager = LinearLayoutManager(this)
        mainSearchRecyclerView.adapter = mSearchAdapter
        // Property initializers run during construction, so this listener already exists when
        // onCreate reaches this line, even though it is declared further down.
        mSearchAdapter.listener = (onItemClickListenerForRecycleView)
        searchEditText.hint = getString(R.string.common_search)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListener() {
        // Returning false lets the touch carry on to the pager and the list, so swiping and
        // scrolling still work while the keyboard closes.
        findViewById<ViewPager2>(R.id.viewPager).setOnTouchListener { _, _ ->
            KeyBoardUtil.closeKeyBord(searchEditText, this@ServiceNumberActivity)
            return@setOnTouchListener false
        }
        mainSearchRecyclerView.setOnTouchListener { _, _ ->
            KeyBoardUtil.closeKeyBord(searchEditText, this@ServiceNumberActivity)
            return@setOnTouchListener false
        }

        searchEditText.init()
    }


    @SuppressLint("CheckResult")
    private fun initEditViewSearch() {
        // Enter is consumed only on ACTION_UP, where it closes the keyboard. Enter ACTION_DOWN and
        // every other key return false, so default handling goes ahead.
        searchEditText.setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> if (event.action == KeyEvent.ACTION_UP) {
                    run {
                        KeyBoardUtil.closeKeyBord(searchEditText, this@ServiceNumberActivity)
                        return@setOnKeyListener true
                    }
                }
            }
            return@setOnKeyListener false
        }

        // Debounced by 500 ms, so quickly typing "abc" yields one search for "abc". startSearch
        // runs on the main thread, and the view model call runs on the io scheduler with the
        // current tab's type. A failing search is handled inside flatMap by endEmptyOnError, whose
        // block hides the progress view and shows a toast.
        val disposable = searchEditText.afterTextChangeEvents
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                startSearch()
                return@map it
            }.observeOn(Schedulers.io())
            .flatMap { keyWord ->
                //执行搜索
                return@flatMap mViewModel.systemOrServiceNumberSearch(keyWord.toString(), getCurrentTabType())
                    .endEmptyOnError {
                        endSearch()
                        Toast.makeText(this@ServiceNumberActivity, "搜索失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                endSearch()
                // Passes this activity as the listener, so the view model can answer through
                // searchKeyIsNull, haveResult or noResult.
                mViewModel.onDetailSearchComplete(result, this)
            }, { throwable ->
                throwable.printStackTrace()
                endSearch()
            })
        // Adds the subscription to the base class's mDisposable container.
        disposable.addTo(mDisposable)

        // This second subscription has no debounce, so the clear icon appears or hides on every
        // text change.
        searchEditText.afterTextChangeEvents
            .subscribe {
                if (it.isNullOrEmpty()) {
                    iconDelImageView.visibility = View.GONE
                } else {
                    iconDelImageView.visibility = View.VISIBLE
                }
            }
        // Clearing the text also fires afterTextChangeEvents, so after 500 ms the pipeline
        // searches again with an empty key.
        iconDelImageView.setOnClickListener {
            showInitView()
            iconDelImageView.visibility = View.GONE
            searchEditText.setText("")
        }
    }

    private fun showInitView() {
        findViewById<RelativeLayout>(R.id.originRootRelativeLayout).visibility = View.VISIBLE
        findViewById<View>(R.id.commonSearchRootView).visibility = View.GONE
    }

    /**
     * With an empty key, the tab view is restored and both the result list and the no-result panel
     * are hidden.
     */
    override fun searchKeyIsNull() {
        Blog.d("ming", "searchKeyIsNull")
        findViewById<View>(R.id.commonSearchRootView).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.originRootRelativeLayout).visibility = View.VISIBLE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.GONE
    }

    override fun haveResult(searchData: List<SearchType>, failString: CharSequence?) {
        Blog.d("ming", "haveResult")
        val data = mutableListOf<SearchType>()
        data.addAll(searchData)

        // Drops the first entry from a copy, leaving the caller's list unchanged; for example, 3
        // results display 2. An empty searchData throws IndexOutOfBoundsException here.
        data.removeAt(0)
        showSearchUI(data)
    }

    override fun noResult(word: CharSequence) {
        Blog.d("ming", "noResult")
        findViewById<View>(R.id.commonSearchRootView).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.originRootRelativeLayout).visibility = View.GONE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.VISIBLE
        // The hint text is built from the searched word by StringUtils.searchNoResultHtmlShow.
        noSearchHintTextView.text = StringUtils.searchNoResultHtmlShow(word)
    }

    private fun showSearchUI(results: List<SearchType>) {
        findViewById<RelativeLayout>(R.id.originRootRelativeLayout).visibility = View.GONE
        findViewById<View>(R.id.commonSearchRootView).visibility = View.VISIBLE
        mainSearchRecyclerView.visibility = View.VISIBLE
        noSearchResultLinearLayout.visibility = View.GONE
        // Replaces the adapter's data and redraws the whole list.
        mSearchAdapter.setData(results)
        mSearchAdapter.notifyDataSetChanged()
    }


    /**
     * Hides both content areas while the progress view shows; a later listener callback makes one
     * of them visible again.
     */
    private fun startSearch() {
        searchProcessLinearLayout.visibility = View.VISIBLE
        findViewById<View>(R.id.commonSearchRootView).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.originRootRelativeLayout).visibility = View.GONE
    }

    /**
     * Hides only the progress view; which content area shows is left to the listener callbacks.
     */
    private fun endSearch() {
        searchProcessLinearLayout.visibility = View.GONE
    }

    // 7: service number search, 8: system number search
    private fun getCurrentTabType(): Int {
        // Matches on the title rather than the index: position 1 gives titles[1] = SYSTEM_NAME,
        // which returns 8; position 0 falls to else and returns 7.
        return when (titles[currentTabPosition]) {
            SYSTEM_NAME -> 8
            else -> {
                7
            }
        }
    }

    /**
     * Closes the keyboard, then reads the tapped item from the adapter's current data. The item's
     * getSearchType picks the cast, and each branch starts a P2P session with that bean's IM code.
     * Other item types do nothing.
     */
    private val onItemClickListenerForRecycleView = object : OnItemClickListenerForRecycleView {
        override fun onItemClick(view: View, position: Int) {
            KeyBoardUtil.closeKeyBord(this@ServiceNumberActivity.searchEditText, this@ServiceNumberActivity)
            val item = mSearchAdapter.getData()
            val searchType = item[position]
            when (searchType.getSearchType()) {
                SearchCons.ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER -> {
                    val serviceNumberBean = searchType as ServiceNumberBean
                    SessionHelper.startP2PSession(this@ServiceNumberActivity, serviceNumberBean.serviceImCode, false, null, true)
                }
                SearchCons.ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER -> {
                    val systemNumberBean = searchType as SystemNumberBean
                    SessionHelper.startP2PSession(this@ServiceNumberActivity, systemNumberBean.imCode, false, null, true)
                }
            }
        }
    }

    /**
     * Returns the prebuilt fragment instances from list instead of creating new ones. getItemCount
     * reads list on each call, so the page count follows whatever list holds.
     */
    class ServiceNumberTabFragmentAdapter(
            activity: FragmentActivity,
            list: List<BaseFragment>
    ) : FragmentStateAdapter(activity) {
        var list = list

        override fun getItemCount(): Int {
            return list.size
        }

        override fun createFragment(position: Int): Fragment {

            return list[position]
        }

    }


    companion object {


        /**
         * These strings are both the tab labels and the keys getCurrentTabType compares against.
         */
        const val SERVICE_NAME = "服务号"
        const val SYSTEM_NAME = "系统号"

        /**
         * Builds the launch intent; arg, an empty string by default, is stored under the extra
         * "key".
         */
        fun getIntent(context: Context, arg: String = ""): Intent {
            val intent = Intent(context, ServiceNumberActivity::class.java)
            intent.putExtra("key", arg)
            return intent
        }
    }
}
