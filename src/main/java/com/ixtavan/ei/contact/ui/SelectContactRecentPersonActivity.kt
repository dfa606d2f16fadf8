/*
 * Lets the user pick people from an Employee list passed in the launching Intent, with a debounced
 * search that shows results in a second list. Both lists share one check listener that writes each
 * pick into the shared SelectManager state. After every change, refreshAlreadyRecycleData
 * recomputes the select-all button text and has SelectManager redraw the selected-items strip and
 * the counter. onCreate must bind views in handleKotlinQuestion before anything reads them, and
 * build both adapters before the listeners that notify them can fire. The @Subscribe handlers
 * close the screen when a call, conversation, team or finish event arrives.
 */
package com.ixtavan.ei.contact.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.event.AVCallEndEvent
import com.ixtavan.ei.common.event.AddMemberToAVCallEvent
import com.ixtavan.ei.common.event.CreateConversationEvent
import com.ixtavan.ei.common.event.CreateTeamEvent
import com.ixtavan.ei.common.event.SelectContactActivityFinishEvent
import com.ixtavan.ei.common.search.Department
import com.ixtavan.ei.common.search.Employee
import com.ixtavan.ei.common.search.ModelType
import com.ixtavan.ei.common.search.SearchResultListener
import com.ixtavan.ei.common.utils.FakeBoldSpan
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.common.utils.ViewUtils
import com.ixtavan.ei.contact.ItemCheckListener
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.SelectManager
import com.ixtavan.ei.contact.ui.adapter.ContactSelectedAdapter
import com.ixtavan.ei.contact.ui.adapter.TeamSelectContactOrganizationTypeAdapter
import com.ixtavan.ei.contact.utils.InjectorUtils
import com.ixtavan.ei.contact.viewmodel.OrganizationSearchViewModel
import com.ixtavan.ei.library.Spanny
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.endEmptyOnError
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.KeyBoardUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.widget.AutoCompleteEditText
import com.netease.nim.demo.team.TeamCreateHelper
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SelectContactRecentPersonActivity : BaseMvvmActivity<OrganizationSearchViewModel>(), SearchResultListener<ModelType> {
    /**
     * Route string read from the "from" extra, or "" if absent; it is passed to both adapters,
     * SelectManager and SelectContactCancelActivity, and picks whether the chat-record tip is
     * shown.
     */
    private var extraFrom: String = ""
    /**
     * Tip text from the "extra_team_chat_record_history_visible" extra; an empty value keeps the
     * tip hidden even on the matching routes.
     */
    private var teamChatRecordVisibleTips: String = ""
    /**
     * The title views from here to midTextView are assigned in getLeftView, so
     * bindClickForSelectAllView and the search callbacks rely on it having run first.
     */
    private lateinit var cancelView: TextView
    private lateinit var closeView: TextView
    private lateinit var searchRightTextView: TextView
    private lateinit var normalRightTextView: TextView
    private lateinit var midTextView: TextView
    private lateinit var mainSearchRecyclerView: RecyclerView
    /**
     * adapter shows the Employee list from the Intent and adapterSearch shows search hits; they
     * differ only in the first constructor flag.
     */
    private lateinit var adapter: TeamSelectContactOrganizationTypeAdapter
    private lateinit var adapterSearch: TeamSelectContactOrganizationTypeAdapter
    private lateinit var contactSelectedAdapter: ContactSelectedAdapter
    private lateinit var noSearchResultLinearLayout: LinearLayout
    private lateinit var noSearchImageView: ImageView
    private lateinit var noSearchHintTextView: TextView
    private lateinit var searchEditText: AutoCompleteEditText
    private lateinit var iconDelImageView: ImageView
    private lateinit var searchProcessLinearLayout: LinearLayout

    /**
     * Shared by both adapters. A single callback may carry an employee, a department or both, and
     * each non-null one is added or removed on its own. The refresh afterwards keeps the header
     * button and the selected strip in step with SelectManager.
     */
    private val itemCheckListener = object : ItemCheckListener {
        override fun onCheckChange(v: View, status: Boolean, employee: Employee?, department: Department?) {
            employee?.let {
                if (status) {
                    SelectManager.addSelectPerson(it)
                } else {
                    SelectManager.removeSelectPerson(it)
                }
            }
            department?.let {
                if (status) {
                    SelectManager.addSelectOrganization(it)
                } else {
                    SelectManager.removeSelectOrganization(it)
                }
            }
            refreshAlreadyRecycleData()
            KeyBoardUtil.hideKeyBoard(this@SelectContactRecentPersonActivity, searchEditText)
        }
    }

    private val TAG = SelectContactRecentPersonActivity::class.java.simpleName

    /**
     * Builds the custom title bar. Cancel closes only this screen, while close posts
     * SelectContactActivityFinishEvent, which this activity also handles, so every subscriber to
     * that event finishes too.
     */
    override fun getLeftView(context: Context): View {
        val inflate = LayoutInflater.from(context).inflate(R.layout.contact_chat_selection_title, null)
        cancelView = inflate.findViewById(R.id.backTextView)
        cancelView.setText(R.string.contact_cancle)
        cancelView.setOnClickListener {
            KeyBoardUtil.hideKeyBoard(this, searchEditText)
            finish()
        }
        closeView = inflate.findViewById(R.id.closeTextView)
        closeView.setOnClickListener {
            EventBus.getDefault().post(SelectContactActivityFinishEvent())
        }
        searchRightTextView = inflate.findViewById(R.id.searchRightTextView)
        normalRightTextView = inflate.findViewById(R.id.normalRightTextView)
        midTextView = inflate.findViewById(R.id.middleTextView)
        midTextView.text = Spanny().append(getString(R.string.contact_select_person), FakeBoldSpan())
        TextViewCompat.setTextAppearance(midTextView, com.ixtavan.ei.library.R.style.TitleText)
        // Starts in list mode: only the main list's select-all button is visible until a search
        // returns results.
        searchRightTextView.visibility = View.GONE
        normalRightTextView.visibility = View.VISIBLE
        return inflate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first because it assigns the lateinit views that initEditViewSearch and the
        // search callbacks use.
        handleKotlinQuestion()
        com.alibaba.android.arouter.launcher.ARouter.getInstance().inject(this)
        extraFrom = intent?.getStringExtra("from") ?: ""
        teamChatRecordVisibleTips = intent?.getStringExtra("extra_team_chat_record_history_visible") ?: ""
        Log.d("contact_dev", "extraFrom:$extraFrom")
        // The counter starts at 0 out of TeamCreateHelper.CREATE_TEAM_MEMBER_MAX_COUNT; later
        // values are written by SelectManager.refreshAlreadyRecycleData.
        val selectText = String.format(
            resources.getString(R.string.contact_select_sure), 0, TeamCreateHelper.CREATE_TEAM_MEMBER_MAX_COUNT)
        findViewById<TextView>(R.id.totalSelectCountTextView).text = selectText
        contactSelectedAdapter = ContactSelectedAdapter()
        // Removing an item from the selected strip updates SelectManager and then notifies both
        // adapters so their checkboxes clear. adapterSearch is only assigned later in
        // initEditViewSearch, but this callback cannot fire before onCreate returns.
        contactSelectedAdapter.itemCancelListener = (object : ContactSelectedAdapter.ItemCancelListener {
            override fun onCancel(employee: Employee?, department: Department?) {
                employee?.let {
                    SelectManager.removeSelectPerson(it)
                }
                department?.let {
                    SelectManager.removeSelectOrganization(it)
                }
                refreshAlreadyRecycleData()
                adapter.notifyDataSetChanged()
                adapterSearch.notifyDataSetChanged()
            }
        })
        findViewById<RecyclerView>(R.id.alreadySelectedRecyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.alreadySelectedRecyclerView).adapter = contactSelectedAdapter
        findViewById<RecyclerView>(R.id.recyclerOriginView).layoutManager = LinearLayoutManager(this)
        // Unlike adapterSearch, this adapter's first flag is false.
        adapter = TeamSelectContactOrganizationTypeAdapter(false, true, this, extraFrom, teamChatRecordVisibleTips)
        findViewById<RecyclerView>(R.id.recyclerOriginView).adapter = adapter
        adapter.itemCheckListener = (itemCheckListener)
        initEditViewSearch()
        // requestData may finish the activity when the list extra is missing. The remaining setup
        // still runs in that case.
        requestData()
        initListener()
        bindClickForSelectAllView()
        showTeamChatRecordTips()
    }

    /**
     * 绑定全选/取消全选点击事件
     */
    private fun bindClickForSelectAllView() {
        // The current button text decides the mode. "Select all" adds every Employee and
        // Department in the search list to SelectManager; otherwise the same items are removed.
        // The text then flips, and the refresh recomputes it from the real selection.
        searchRightTextView.setOnClickListener {
            if (searchRightTextView.text == getString(R.string.contact_select_all)) {
                for (modelType in adapterSearch.getData()) {
                    if (modelType is Employee) {
                        SelectManager.addSelectPerson(modelType)
                    }
                    if (modelType is Department) {
                        SelectManager.addSelectOrganization(modelType)
                    }
                }
                adapterSearch.notifyDataSetChanged()
                searchRightTextView.text = getString(R.string.contact_cancel_select_all)
            } else {
                for (modelType in adapterSearch.getData()) {
                    if (modelType is Employee) {
                        SelectManager.removeSelectPerson(modelType)
                    }
                    if (modelType is Department) {
                        SelectManager.removeSelectOrganization(modelType)
                    }
                }
                adapterSearch.notifyDataSetChanged()
                searchRightTextView.text = getString(R.string.contact_select_all)
            }
            refreshAlreadyRecycleData()
        }

        // Same toggle as above, applied to the main list's data and its own button.
        normalRightTextView.setOnClickListener {
            if (normalRightTextView.text == getString(R.string.contact_select_all)) {
                for (modelType in adapter.getData()) {
                    if (modelType is Employee) {
                        SelectManager.addSelectPerson(modelType)
                    }
                    if (modelType is Department) {
                        SelectManager.addSelectOrganization(modelType)
                    }
                }
                adapter.notifyDataSetChanged()
                normalRightTextView.text = getString(R.string.contact_cancel_select_all)
            } else {
                for (modelType in adapter.getData()) {
                    if (modelType is Employee) {
                        SelectManager.removeSelectPerson(modelType)
                    }
                    if (modelType is Department) {
                        SelectManager.removeSelectOrganization(modelType)
                    }
                }
                adapter.notifyDataSetChanged()
                normalRightTextView.text = getString(R.string.contact_select_all)
            }
            refreshAlreadyRecycleData()
        }
    }

    /**
     * Re-reads the shared SelectManager state each time the screen returns to the foreground, so
     * selections changed on another screen show up in the header, the strip and both lists.
     */
    override fun onResume() {
        super.onResume()
        refreshAlreadyRecycleData()

        adapter.notifyDataSetChanged()
        adapterSearch.notifyDataSetChanged()
    }

    override fun getLayout(): Int {
        return R.layout.contact_activity_team_chat_select_home
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return InjectorUtils.getOrganizationSearchViewModelFactory()
    }

    /**
     * SearchResultListener callback that returns to list mode: shows the main list, hides search
     * results and the empty state, and swaps back to the main select-all button.
     */
    override fun searchKeyIsNull() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.GONE
        normalRightTextView.visibility = View.VISIBLE
        searchRightTextView.visibility = View.GONE
    }

    /**
     * Resigned employees are dropped first, so the empty check covers the filtered list. If every
     * hit was a resigned employee, the no-result view is shown. Otherwise search mode is shown and
     * both button texts are recomputed.
     */
    override fun haveResult(searchData: List<ModelType>, word: CharSequence?) {
        handleResignPerson(searchData)
        if (searchData.isEmpty()) {
            noResult(word!!)
        } else {
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
            mainSearchRecyclerView.visibility = View.VISIBLE
            noSearchResultLinearLayout.visibility = View.GONE
            adapterSearch.setData(searchData)
            normalRightTextView.visibility = View.GONE
            searchRightTextView.visibility = View.VISIBLE
            handleRightViewShowContent()
        }
    }

    /**
     * Shows the empty state with a hint built from the search word by
     * StringUtils.searchNoResultHtmlShow.
     */
    override fun noResult(word: CharSequence) {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.VISIBLE
        noSearchHintTextView.text = StringUtils.searchNoResultHtmlShow(word)
        noSearchImageView.visibility = View.VISIBLE
        noSearchHintTextView.visibility = View.VISIBLE
    }


    /**
     * 对结果集移除离职名单，只对查找页，第一张列表不做变化
     */
    private fun handleResignPerson(searchData: List<ModelType>) {
        // Filters the caller's list in place through this cast, which is why haveResult sees the
        // shorter list afterwards. The list must really be a java.util.ArrayList. For example, 3
        // hits of which one employee's hrStatus counts as resigned leaves 2.
        val searchArray = searchData as ArrayList<ModelType>
        Blog.d(TAG, "搜索结果：" + searchData.size)
        val iterator = searchArray.iterator()
        while (iterator.hasNext()) {
            val modelType = iterator.next()
            if (modelType is Employee && UserInfoHelper.isUserResignationByHrStatus(modelType.hrStatus)) {
                iterator.remove()
            }
        }
        Blog.d(TAG, "搜索结果，处理离职之后：" + searchData.size)
    }

    @SuppressLint("CheckResult")
    private fun initEditViewSearch() {
        // This hint replaces the one set in handleKotlinQuestion, because this method runs later
        // in onCreate.
        searchEditText.hint = getString(R.string.common_search_contact)
        searchEditText.init()
        adapterSearch = TeamSelectContactOrganizationTypeAdapter(true, true, this, extraFrom, teamChatRecordVisibleTips)
        mainSearchRecyclerView.layoutManager = LinearLayoutManager(this)
        mainSearchRecyclerView.adapter = adapterSearch
        adapterSearch.itemCheckListener = (itemCheckListener)
        // Only the Enter key-up is consumed and closes the keyboard; every other key event returns
        // false so the field still handles it.
        searchEditText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    KeyBoardUtil.closeKeyBord(searchEditText, this)
                    return@setOnKeyListener true
                }
            }
            false
        }
        // Debounced search: show progress on the main thread, query off it, then deliver the result back
        searchEditText.afterTextChangeEvents.debounce(500, TimeUnit.MILLISECONDS).observeOn(
            io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).map {
            startSearch()
            it
        }.observeOn(io.reactivex.schedulers.Schedulers.io()).switchMap {
            mViewModel.doPersonSearch(it.toString())
                .endEmptyOnError { endSearch() }
        }.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(Consumer {
            // endSearch runs before the view model callback, so the callback's visibility choices
            // (list, results or empty state) are the ones that stay.
            endSearch()
            mViewModel.onSearchPersonComplete(it, this)
        }, Consumer {
            it.printStackTrace()
            endSearch()
        }).addTo(mDisposable)
        // Separate, undebounced subscription, so the clear icon follows every keystroke: hidden
        // when the text is null or empty, shown otherwise.
        searchEditText.afterTextChangeEvents.subscribe {
            if (it.isNullOrEmpty()) {
                iconDelImageView.visibility = View.GONE
            } else {
                iconDelImageView.visibility = View.VISIBLE
            }
        }
        // Clearing the text also feeds an empty value into the debounced search above. The views
        // are switched back to list mode right away rather than waiting 500 ms.
        iconDelImageView.setOnClickListener {
            iconDelImageView.visibility = View.GONE
            searchEditText.setText("")
            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
            mainSearchRecyclerView.visibility = View.GONE
            normalRightTextView.visibility = View.VISIBLE
            searchRightTextView.visibility = View.GONE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListener() {
        // Touching either list hides the keyboard. Returning false lets the touch still reach the
        // list for scrolling and item clicks.
        mainSearchRecyclerView.setOnTouchListener { v, event ->
            KeyBoardUtil.hideKeyBoard(this@SelectContactRecentPersonActivity, searchEditText)
            return@setOnTouchListener false
        }
        findViewById<RecyclerView>(R.id.recyclerOriginView).setOnTouchListener { v, event ->
            KeyBoardUtil.hideKeyBoard(this@SelectContactRecentPersonActivity, searchEditText)
            return@setOnTouchListener false
        }
        findViewById<TextView>(R.id.totalSelectCountTextView).setOnClickListener {
            // Submitting is delegated to SelectManager, keyed by the route string.
            SelectManager.submitButtonClick(extraFrom, this)
        }
        // The strip's text and the arrow open the same screen for reviewing and removing
        // selections.
        findViewById<TextView>(R.id.selectContentTextView).setOnClickListener {
            startActivity(SelectContactCancelActivity.getIntent(this, extraFrom))
        }
        findViewById<ImageView>(R.id.arrowUpImageView).setOnClickListener {
            startActivity(SelectContactCancelActivity.getIntent(this, extraFrom))
        }
    }

    /**
     * Each of these event handlers just finishes this screen.
     */
    @Subscribe
    fun onAVCallEnd(event: AVCallEndEvent) {
        finish()
    }

    @Subscribe
    fun createConversationEvent(event: CreateConversationEvent) {
        finish()
    }

    @Subscribe
    fun createTeamEvent(event: CreateTeamEvent) {
        finish()
    }

    @Subscribe
    fun selectContactActivityFinishEvent(selectContactActivityFinishEvent: SelectContactActivityFinishEvent) {
        finish()
    }

    @Subscribe
    fun addMemberToAVCall(event: AddMemberToAVCallEvent) {
        finish()
    }

    private fun handleKotlinQuestion() {
        // Binds the search and empty-state views by id; the lateinit fields are unusable until
        // this runs.
        ViewUtils.setOverScrollBounce(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout))
        mainSearchRecyclerView = findViewById(R.id.mainSearchRecyclerView)
        noSearchResultLinearLayout = findViewById(R.id.noSearchResultLinearLayout)
        noSearchImageView = findViewById(R.id.noSearchImageView)
        noSearchHintTextView = findViewById(R.id.noSearchHintTextView)
        searchEditText = findViewById(R.id.searchEditText)
        iconDelImageView = findViewById(R.id.iconDelImageView)
        searchProcessLinearLayout = findViewById(R.id.searchProcessLinearLayout)
        searchEditText.hint = "搜索成员名"
    }


    private fun showTeamChatRecordTips() {
        // The tip shows only when the route is one of these two team pages and the tip text is
        // non-empty.
        if ((extraFrom == "/message/advanced/team/info" || extraFrom == "/message/advanced/team/member/list") && !TextUtils.isEmpty(
                teamChatRecordVisibleTips)) {
            findViewById<ImageView>(R.id.chatRecordVisibleImage).visibility = View.VISIBLE
            findViewById<TextView>(R.id.chatRecordVisibleTipsText).visibility = View.VISIBLE
            findViewById<Space>(R.id.viewSpace).visibility = View.VISIBLE
            findViewById<TextView>(R.id.chatRecordVisibleTipsText).setText(teamChatRecordVisibleTips)
        }
    }

    private fun requestData() {

        // The list must come from getIntent under KEY_LIST. A missing extra shows a toast and
        // finishes before any list data is set.
        val list = intent?.getSerializableExtra(KEY_LIST)
        if (list == null) {
            ToastUtils.showToast("参数错误")
            finish()
            return
        }
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
        // Unchecked cast: the extra is trusted to hold Employee items, as getIntent puts them.
        adapter.setData(list as List<Employee>)
    }


    companion object {
        const val KEY_LIST = "frequenterList"

        /**
         * Builds the launch Intent. Its extra keys must match the ones onCreate and requestData
         * read.
         */
        fun getIntent(context: Context, frequenterList: ArrayList<Employee>, extraFrom: String, chatRecordVisibleTipsText: String): Intent {
            val intent = Intent(context, SelectContactRecentPersonActivity::class.java)
            intent.putExtra(KEY_LIST, frequenterList)
            intent.putExtra("from", extraFrom)
            intent.putExtra("extra_team_chat_record_history_visible", chatRecordVisibleTipsText)
            return intent
        }
    }

    /**
     * Shows the progress view and hides both lists while a query runs.
     */
    private fun startSearch() {
        searchProcessLinearLayout.visibility = View.VISIBLE
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
        mainSearchRecyclerView.visibility = View.GONE
    }

    /**
     * Hides progress and re-shows the main list container; the search list is left for the result
     * callbacks to show.
     */
    private fun endSearch() {
        searchProcessLinearLayout.visibility = View.GONE
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
    }

    /**
     * 全选之后，不显示‘全选’字样
     */
    private fun handleRightViewShowContent() {
        // The two buttons are evaluated separately, each against its own adapter's data, and both
        // read the same shared selection.
        if (judgeIsSelectAll(adapter)) {
            normalRightTextView.setText(R.string.contact_cancel_select_all)
        } else {
            normalRightTextView.setText(R.string.contact_select_all)
        }

        if (judgeIsSelectAll(adapterSearch)) {
            searchRightTextView.setText(R.string.contact_cancel_select_all)
        } else {
            searchRightTextView.setText(R.string.contact_select_all)
        }
    }

    /**
     * 判断是否全选
     */
    private fun judgeIsSelectAll(adapter: TeamSelectContactOrganizationTypeAdapter): Boolean {
        // Gathers every selected department and person from SelectManager to compare against the
        // adapter.
        val allSelectData: MutableList<ModelType> = ArrayList()
        allSelectData.addAll(SelectManager.selectOrganizationData.values)
        allSelectData.addAll(SelectManager.getSelectPersonData().values)

        // An empty adapter never counts as fully selected, whatever the selection holds.
        if (allSelectData.isEmpty() && adapter.getData().isEmpty()) {
            return false
        } else if (allSelectData.isNotEmpty() && adapter.getData().isEmpty()) {
            return false
        }
        // Only Employee and Department items take part. If the adapter held only other ModelType
        // items, this list stays empty and containsAll returns true.
        val totalSelectData: MutableList<ModelType> = ArrayList()
        val list = adapter.getData()
        for (modelType in list) {
            if (modelType is Employee || modelType is Department) {
                totalSelectData.add(modelType)
            }
        }
        // Membership uses equals. For example, selected {A, B, C} against list [A, B] gives true,
        // while list [A, D] gives false.
        return allSelectData.containsAll(totalSelectData)
    }

    @SuppressLint("SetTextI18n")
    private fun refreshAlreadyRecycleData() {
        // Button texts are updated first; SelectManager then redraws the strip, its divider, the
        // summary text, the arrow and the counter for this route.
        handleRightViewShowContent()
        SelectManager.refreshAlreadyRecycleData(this,
                                                extraFrom,
                                                contactSelectedAdapter,
                                                findViewById(R.id.alreadySelectedRecyclerView),
                                                findViewById(R.id.alreadyLineView),
                                                findViewById(R.id.selectContentTextView),
                                                findViewById(R.id.arrowUpImageView),
                                                findViewById(R.id.totalSelectCountTextView))
    }

}
