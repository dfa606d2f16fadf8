/*
 * Runs a contact picker screen that lists one department's sub-departments and employees, offers a
 * debounced member search, and keeps the picks in the shared SelectManager. Both the department
 * list and the search list use the same check listener, which writes each pick into SelectManager
 * and then redraws the bottom bar of chosen items and the header select-all labels. Search text
 * flows through an Rx chain: a progress view shows, the view model searches on the io scheduler,
 * and the results come back through the SearchResultListener callbacks that switch between the
 * department list, the result list and the empty view. Several EventBus events close the screen.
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
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.message.utils.MessageConstants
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
import com.ixtavan.ei.contact.data.vo.DividerBean
import com.ixtavan.ei.contact.ui.adapter.ContactSelectedAdapter
import com.ixtavan.ei.contact.ui.adapter.TeamSelectContactOrganizationTypeAdapter
import com.ixtavan.ei.contact.utils.InjectorUtils
import com.ixtavan.ei.contact.viewmodel.OrganizationSearchViewModel
import com.ixtavan.ei.library.Spanny
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.endEmptyOnError
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.route.RouteParams
import com.ixtavan.ei.library.route.WJRouter
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.KeyBoardUtil
import com.ixtavan.ei.library.widget.AutoCompleteEditText
import com.netease.nim.demo.team.TeamCreateHelper
import com.netease.nim.uikit.business.uinfo.UserInfoHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.contact_activity_team_chat_select_home.*

import org.greenrobot.eventbus.Subscribe

class SelectContactOrganizationActivity :
    BaseMvvmActivity<OrganizationSearchViewModel>(),
    SearchResultListener<ModelType>{

    private lateinit var mainSearchRecyclerView: RecyclerView
    private lateinit var noSearchResultLinearLayout: LinearLayout
    private lateinit var noSearchImageView: ImageView
    private lateinit var noSearchHintTextView: TextView
    private lateinit var searchEditText: AutoCompleteEditText
    private lateinit var iconDelImageView: ImageView
    private lateinit var backView: TextView
    private lateinit var closeView: TextView
    private lateinit var searchProcessLinearLayout: LinearLayout

    private lateinit var searchRightTextView: TextView
    private lateinit var normalRightTextView: TextView
    private lateinit var midTextView: TextView
    /**
     * Read from the "from" extra; it decides where submit goes, whether the chat-record tip shows,
     * and it is passed to both adapters.
     */
    private var extraFrom = ""
    private var teamChatRecordVisibleTips = ""
    private var globalDepartmentList: MutableList<ModelType> = mutableListOf()
    /**
     * Both adapters share this listener, so a tick in the department list or in the search results
     * updates the same SelectManager selection. An item may carry an employee, a department or
     * both, and each non-null one is added or removed on its own.
     */
    private val itemCheckListener = object : ItemCheckListener {

        override fun onCheckChange(
            view: View,
            isChecked: Boolean,
            employee: Employee?,
            department: Department?
        ) {
            if (employee != null) {
                if (isChecked)
                    SelectManager.addSelectPerson(employee)
                else
                    SelectManager.removeSelectPerson(employee)
            }

            if (department != null) {
                if (isChecked) {
                    SelectManager.addSelectOrganization(department)
                } else {
                    SelectManager.removeSelectOrganization(department)
                }
            }
            // Redraws the chosen-items bar and the select-all labels so they match the new
            // selection at once.
            refreshAlreadyRecycleData()
            KeyBoardUtil.hideKeyBoard(this@SelectContactOrganizationActivity, searchEditText)
        }
    }

    private lateinit var contactSelectedAdapter: ContactSelectedAdapter
    /**
     * Created in onCreate before initData, since the department load fills it through mergeList.
     */
    lateinit var adapterOrigin: TeamSelectContactOrganizationTypeAdapter
    /**
     * Created in initEditViewSearch; onResume and the cancel listener notify it, so onCreate must
     * run that first.
     */
    private lateinit var adapterSearch: TeamSelectContactOrganizationTypeAdapter
    private val TAG = SelectContactOrganizationActivity::class.java.simpleName

    override fun getLayout(): Int {
        return R.layout.contact_activity_team_chat_select_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initEditViewSearch and initListener, which use the views bound here.
        handleKotlinQuestion()

        // Missing extras become empty strings, so the later route comparisons and isEmpty checks
        // never see null.
        extraFrom = intent?.getStringExtra("from") ?: ""
        teamChatRecordVisibleTips =
            intent?.getStringExtra("extra_team_chat_record_history_visible") ?: ""
        Log.d("devlog","extraFrom:$extraFrom")

        ARouter.getInstance().inject(this)

        val text = resources.getString(R.string.contact_select_sure)
        // Fills the submit label with the current pick count and the team member cap.
        val format = String.format(text, SelectManager.getTotalSelectCount(), TeamCreateHelper.CREATE_TEAM_MEMBER_MAX_COUNT)
        totalSelectCountTextView.text = format

        contactSelectedAdapter = ContactSelectedAdapter()
        // Removing an item from the bottom bar drops it from SelectManager and then redraws both
        // lists, so their checkboxes clear too.
        contactSelectedAdapter.itemCancelListener = (object : ContactSelectedAdapter.ItemCancelListener {
            override fun onCancel(employee: Employee?, department: Department?) {
                employee?.let { SelectManager.removeSelectPerson(it) }
                department?.let { SelectManager.removeSelectOrganization(it) }
                refreshAlreadyRecycleData()
                adapterOrigin.notifyDataSetChanged()
                adapterSearch.notifyDataSetChanged()
            }
        })
        // Chosen items run in one horizontal row.
        alreadySelectedRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        alreadySelectedRecyclerView.adapter = contactSelectedAdapter

        recyclerOriginView.layoutManager = LinearLayoutManager(this)
        adapterOrigin = TeamSelectContactOrganizationTypeAdapter(
                false, true, this, extraFrom, teamChatRecordVisibleTips
        )
        recyclerOriginView.adapter = adapterOrigin
        adapterOrigin.itemCheckListener = (itemCheckListener)
        initEditViewSearch()
        initData()
        initListener()
        bindClickForSelectAllView()
    }

    private fun handleKotlinQuestion() {
        ViewUtils.setOverScrollBounce(smartRefreshLayout)

        mainSearchRecyclerView = findViewById(R.id.mainSearchRecyclerView)
        noSearchResultLinearLayout = findViewById(R.id.noSearchResultLinearLayout)
        noSearchImageView = findViewById(R.id.noSearchImageView)
        noSearchHintTextView = findViewById(R.id.noSearchHintTextView)
        searchEditText = findViewById(R.id.searchEditText)
        iconDelImageView = findViewById(R.id.iconDelImageView)
        searchProcessLinearLayout = findViewById(R.id.searchProcessLinearLayout)

        // initEditViewSearch sets the hint again from a string resource, and because it runs
        // later, that value is the one shown.
        searchEditText.hint = "搜索成员名"
    }

    companion object {
        /**
         * The extra keys written here are the ones read back in onCreate and initData, so they
         * must stay in step.
         */
        fun getIntent(context: Context, department: Department?, extraFrom: String, teamChatRecordVisibleTips: String) = Intent(context, SelectContactOrganizationActivity::class.java).apply {
            putExtra("data", department)
            putExtra("from", extraFrom)
            putExtra("extra_team_chat_record_history_visible", teamChatRecordVisibleTips)
        }

    }

    /**
     * Each header button treats its own label as its state: while it reads the select-all string,
     * a click adds every Employee and Department in its list, and otherwise the click removes
     * them. Divider rows match neither type and are skipped. The search button works on search
     * results and the normal button works on the department list.
     */
    private fun bindClickForSelectAllView() {
        searchRightTextView.setOnClickListener {
            val text = searchRightTextView.text
            if (text == this.getString(R.string.contact_select_all)) {

                adapterSearch.getData().forEach {
                    if (it is Employee) {
                        SelectManager.addSelectPerson(it)
                    } else if (it is Department) {
                        SelectManager.addSelectOrganization(it)
                    }
                }

                adapterSearch.notifyDataSetChanged()

                searchRightTextView.text = this.getString(R.string.contact_cancel_select_all)

            } else {

                adapterSearch.getData().forEach {
                    if (it is Employee) {
                        SelectManager.removeSelectPerson(it)
                    }

                    if (it is Department) {
                        SelectManager.removeSelectOrganization(it)
                    }
                }

                adapterSearch.notifyDataSetChanged()

                searchRightTextView.text = this.getString(R.string.contact_select_all)
            }

            // The label was flipped by hand above; this call sets it again from the real selection
            // and updates the bottom bar.
            refreshAlreadyRecycleData()
        }

        normalRightTextView.setOnClickListener {
            val text = normalRightTextView.text
            if (text == this.getString(R.string.contact_select_all)) {

                adapterOrigin.getData().forEach {
                    if (it is Employee) {
                        SelectManager.addSelectPerson(it)
                    }

                    if (it is Department) {
                        SelectManager.addSelectOrganization(it)
                    }
                }

                adapterOrigin.notifyDataSetChanged()

                normalRightTextView.text = this.getString(R.string.contact_cancel_select_all)

            } else {

                adapterOrigin.getData().forEach {
                    if (it is Employee) {
                        SelectManager.removeSelectPerson(it)
                    }

                    if (it is Department) {
                        SelectManager.removeSelectOrganization(it)
                    }
                }

                adapterOrigin.notifyDataSetChanged()

                normalRightTextView.text = this.getString(R.string.contact_select_all)
            }

            refreshAlreadyRecycleData()
        }
    }

    /**
     * Coming back to this screen, for example from the chosen-items screen opened at the bottom
     * bar, the shared selection may differ, so the bar, the labels and both lists are redrawn.
     */
    override fun onResume() {
        super.onResume()
        refreshAlreadyRecycleData()
        adapterOrigin.notifyDataSetChanged()
        adapterSearch.notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    private fun refreshAlreadyRecycleData() {
        handleRightViewShowContent()
        // SelectManager draws the bottom bar: the horizontal list, its divider line, the summary
        // text, the arrow and the submit count. It looks the views up by id every time.
        SelectManager.refreshAlreadyRecycleData(this, extraFrom, contactSelectedAdapter, findViewById(R.id.alreadySelectedRecyclerView), findViewById(R.id.alreadyLineView), findViewById(R.id.selectContentTextView), findViewById(R.id.arrowUpImageView), findViewById(R.id.totalSelectCountTextView))
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getOrganizationSearchViewModelFactory()
    }

    /**
     * Each of these EventBus handlers just closes this screen when its event is posted.
     */
    @Subscribe
    fun createConversationEvent(event: CreateConversationEvent) {
        finish()
    }

    @Subscribe
    fun addMemberToAVCall(event: AddMemberToAVCallEvent) {
        finish()
    }

    @Subscribe
    fun onAVCallEnd(event: AVCallEndEvent) {
        finish()
    }

    @Subscribe
    fun selectContactActivityFinishEvent(selectContactActivityFinishEvent: SelectContactActivityFinishEvent) {
        finish()
    }

    @Subscribe
    fun createTeamEvent(event: CreateTeamEvent) {
        finish()
    }

    /**
     * Builds the custom title bar and binds the back, close, title and the two select-all views.
     * Those fields are lateinit, so the select-all handlers and label updates need this to have
     * run first. The normal select-all view starts visible and the search one starts hidden.
     */
    override fun getLeftView(context: Context): View {
        var view = LayoutInflater.from(context).inflate(R.layout.contact_chat_selection_title, null)
        backView = view.findViewById(R.id.backTextView) as TextView
        closeView = view.findViewById(R.id.closeTextView) as TextView
        backView.setOnClickListener {
            // The keyboard is hidden before finishing so it does not stay open over the screen
            // below.
            KeyBoardUtil.hideKeyBoard(this, searchEditText)
            finish()
        }

        closeView.setOnClickListener {
            WJRouter.getInstance().navigation(MessageConstants.ROUTE_SETTING, RouteParams())
        }

        searchRightTextView = view.findViewById(R.id.searchRightTextView) as TextView
        normalRightTextView = view.findViewById(R.id.normalRightTextView) as TextView
        midTextView = view.findViewById(R.id.middleTextView) as TextView
        TextViewCompat.setTextAppearance(midTextView, com.ixtavan.ei.library.R.style.TitleText)

        searchRightTextView.visibility = View.GONE
        normalRightTextView.visibility = View.VISIBLE
        return view
    }

    /**
     * An empty search key brings back the department list and its select-all button and hides the
     * search results and the empty view.
     */
    override fun searchKeyIsNull() {
        smartRefreshLayout.visibility = View.VISIBLE
        normalRightTextView.visibility = View.VISIBLE
        searchRightTextView.visibility = View.GONE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.GONE
    }

    /**
     * Resigned employees are removed first, so a search whose hits are all resigned shows the
     * empty view. For example, three hits with two resigned leave one row in the result list.
     */
    override fun haveResult(searchData: List<ModelType>, sequence: CharSequence?) {
        handleResignPerson(searchData)
        if (searchData.isEmpty()) {
            noResult(sequence!!)
            return
        }

        smartRefreshLayout.visibility = View.GONE
        mainSearchRecyclerView.visibility = View.VISIBLE
        noSearchResultLinearLayout.visibility = View.GONE
        searchRightTextView.visibility = View.VISIBLE
        normalRightTextView.visibility = View.GONE

        // The header labels are worked out again because the new result set may be all picked or
        // not.
        adapterSearch.setData(searchData)
        handleRightViewShowContent()
    }


    /**
     * Removes, in place, each Employee whose hrStatus UserInfoHelper counts as resigned, so the
     * caller's list itself shrinks. The cast means the list passed in must really be a
     * java.util.ArrayList. It goes through an iterator because removing inside a for-each loop
     * would throw a ConcurrentModificationException.
     */
    private fun handleResignPerson(searchData: List<ModelType>) {
        val employeeList = searchData as ArrayList<ModelType>
        Blog.d(TAG, "搜索结果：" + searchData.size)
        val iterator = employeeList.iterator()
        while (iterator.hasNext()) { // 搜索结果，处理离职人员
            val modelType = iterator.next()
            if (modelType is Employee && UserInfoHelper.isUserResignationByHrStatus(modelType.hrStatus)) {
                iterator.remove()
            }
        }
        Blog.d(TAG, "搜索结果，处理离职之后：" + searchData.size)
    }

    override fun noResult(word: CharSequence) {
        smartRefreshLayout.visibility = View.GONE
        mainSearchRecyclerView.visibility = View.GONE

        noSearchResultLinearLayout.visibility = View.VISIBLE
        // The hint text is built from the searched word by StringUtils.
        noSearchHintTextView.text = StringUtils.searchNoResultHtmlShow(word)
        noSearchImageView.visibility = View.VISIBLE
        noSearchHintTextView.visibility = View.VISIBLE
    }

    /**
     * Shows the progress view and hides both lists while a search runs; endSearch hides it again.
     */
    private fun startSearch() {
        searchProcessLinearLayout.visibility = View.VISIBLE
        smartRefreshLayout.visibility = View.GONE
        mainSearchRecyclerView.visibility = View.GONE
    }

    /**
     * endSearch shows the department list again, and the result callback that runs just after it
     * may hide that list again in favour of the results.
     */
    private fun endSearch() {
        searchProcessLinearLayout.visibility = View.GONE

        smartRefreshLayout.visibility = View.VISIBLE
    }

    private fun initData() {
        val intent = this.intent
        val data = intent?.getParcelableExtra<Department>("data")
        // With a department whose number is not empty, only that department is loaded and its name
        // is the title. With no "data" extra or an empty number, an empty number is sent and the
        // generic department title is used.
        if (!TextUtils.isEmpty(data?.number)) {
            data?.let {
                getAllDepartmentEmployee(it.number)
                midTextView.text = Spanny().append(data.name, FakeBoldSpan())
            }
        } else {
            getAllDepartmentEmployee("")
            val text = this.getString(R.string.contact_department)
            midTextView.text = Spanny().append(text, FakeBoldSpan())
        }

        // The chat-record tip and its spacer show only when this screen was opened from one of
        // these two team routes and a tip text was passed in.
        if ((extraFrom == "/message/advanced/team/info" || extraFrom == "/message/advanced/team/member/list")
            && !TextUtils.isEmpty(teamChatRecordVisibleTips)
        ) {
            findViewById<ImageView>(R.id.chatRecordVisibleImage).visibility = View.VISIBLE
            findViewById<TextView>(R.id.chatRecordVisibleTipsText).visibility = View.VISIBLE
            findViewById<Space>(R.id.viewSpace).visibility = View.VISIBLE
            findViewById<TextView>(R.id.chatRecordVisibleTipsText).text = teamChatRecordVisibleTips
        }

    }

    /**
     * Sets each header button from its own list, so the two labels can differ: for example, all
     * search hits picked but not the whole department list.
     */
    private fun handleRightViewShowContent() {
        if (judgeIsSelectAll(adapterOrigin)) {
            normalRightTextView.text = this.getString(R.string.contact_cancel_select_all)
        } else {
            normalRightTextView.text = this.getString(R.string.contact_select_all)
        }

        if (judgeIsSelectAll(adapterSearch)) {
            searchRightTextView.text = this.getString(R.string.contact_cancel_select_all)
        } else {
            searchRightTextView.text = this.getString(R.string.contact_select_all)
        }
    }

    /**
     * 判断是否全选：当前列表中的人员和部门是否都已被选中
     */
    private fun judgeIsSelectAll(adapter: TeamSelectContactOrganizationTypeAdapter): Boolean {
        val allSelectData = ArrayList<ModelType>()
        allSelectData.addAll(SelectManager.getSelectOrganizationData().values)
        allSelectData.addAll(SelectManager.getSelectPersonData().values)
        // An empty list never counts as all picked, whatever the selection holds.
        if (allSelectData.isEmpty() && adapter.getData().isEmpty()) {
            return false
        } else if (allSelectData.isNotEmpty() && adapter.getData().isEmpty()) {
            return false
        }

        val dataCheck = adapter.getData()
        // Only Employee and Department rows are compared, so a divider row does not stop the
        // check. For example, rows [DeptA, divider, EmpB] with DeptA, EmpB and EmpC picked give
        // true, since every real row is in the selection. Matching uses each model's equals.
        val realCheckData = ArrayList<ModelType>()
        dataCheck.forEach {
            if (it is Employee || it is Department) {
                realCheckData.add(it)
            }
        }
        return allSelectData.containsAll(realCheckData)
    }

    private fun initEditViewSearch() {
        searchEditText.hint = this.getString(R.string.common_search_contact)
        searchEditText.init()

        adapterSearch = TeamSelectContactOrganizationTypeAdapter(
                true, true, this, extraFrom, teamChatRecordVisibleTips
        )
        mainSearchRecyclerView.layoutManager = LinearLayoutManager(this)
        mainSearchRecyclerView.adapter = adapterSearch
        adapterSearch.itemCheckListener = (itemCheckListener)

        // Enter is consumed only on key-up, where it closes the keyboard; any other key or action
        // returns false so the field still handles it.
        searchEditText.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_ENTER) {
                return@OnKeyListener false
            }
            if (event.action != KeyEvent.ACTION_UP) {
                return@OnKeyListener false
            }
            KeyBoardUtil.closeKeyBord(searchEditText, this)
            true
        })

        // Waits until typing stops for 500 ms before searching. The progress view is shown on the
        // main thread, and switchMap on io drops an older search once newer text arrives, so only
        // the newest term's results reach the screen.
        searchEditText.afterTextChangeEvents
                .debounce(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    startSearch()
                    it
                }
                .observeOn(Schedulers.io())
                .switchMap { textViewAfterTextChangeEvent ->
                    mViewModel.doPersonSearch(textViewAfterTextChangeEvent.toString())
                            .endEmptyOnError { endSearch() }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The progress view is hidden first, and then the results go to the view model
                    // with this activity as the SearchResultListener.
                    endSearch()
                    mViewModel.onSearchPersonComplete(it, this)
                }, {
                    it.printStackTrace()
                    endSearch()
                })
                .addTo(mDisposable)

        // The clear icon is shown only while the field has text.
        searchEditText.afterTextChangeEvents.subscribe {
            if (it.isNullOrEmpty()) {
                iconDelImageView.visibility = View.GONE
            } else {
                iconDelImageView.visibility = View.VISIBLE
            }
        }

        // Clearing resets the screen to the department list at once instead of waiting for the
        // debounced search.
        iconDelImageView.setOnClickListener {
            iconDelImageView.visibility = View.GONE
            searchEditText.setText("")
            smartRefreshLayout.visibility = View.VISIBLE
            mainSearchRecyclerView.visibility = View.GONE
            normalRightTextView.visibility = View.VISIBLE
            searchRightTextView.visibility = View.GONE
        }
    }

    private fun initListener() {

        // Touching either list hides the keyboard; returning false lets the list still scroll and
        // take the touch.
        mainSearchRecyclerView.setOnTouchListener { _: View?, _: MotionEvent? ->
            KeyBoardUtil.hideKeyBoard(this@SelectContactOrganizationActivity, searchEditText)
            false
        }

        recyclerOriginView.setOnTouchListener { _: View?, _: MotionEvent? ->
            KeyBoardUtil.hideKeyBoard(this@SelectContactOrganizationActivity, searchEditText)
            false
        }

        // Submitting is left to SelectManager, which gets the "from" route so it can act for the
        // screen that opened this one.
        totalSelectCountTextView.setOnClickListener {
            SelectManager.submitButtonClick(extraFrom, this)
        }

        // The summary text and the arrow both open the screen that lists the chosen items.
        selectContentTextView.setOnClickListener {
            this.startActivity(SelectContactCancelActivity.getIntent(this, extraFrom))
        }

        arrowUpImageView.setOnClickListener {
            this.startActivity(SelectContactCancelActivity.getIntent(this, extraFrom))
        }
    }

    /**
     * Shows the loading state, fetches the department's sub-departments and employees on the io
     * scheduler, and handles them on the main thread. On success the content view shows and the
     * list is built; on error the network-error view shows.
     */
    private fun getAllDepartmentEmployee(departmentNumber: String) {
        mStatusLayoutManager.showLoading()
        mViewModel.getDepartmentEmployee(departmentNumber)
                .ioToMain()
                .subscribe({
                    mStatusLayoutManager.hideLoading()
                    mStatusLayoutManager.showContent()
                    mergeList(it.departments, it.employees)
                }, {
                    mStatusLayoutManager.hideLoading()
                    mStatusLayoutManager.showNetWorkError()
                    it.printStackTrace()
                })
                .addTo(mDisposable)
    }

    /**
     * Puts departments first and employees after them, with a divider row only when both are
     * present. For example, two departments and three employees give six rows, with the divider at
     * index 2; no departments give just the employees.
     */
    private fun mergeList(
            departments: List<ModelType>,
            employees: List<ModelType>
    ) {
        val mergeList = mutableListOf<ModelType>()
        if (departments.isNotEmpty() && employees.isNotEmpty()) {
            mergeList.addAll(departments)
            mergeList.add(DividerBean(""))
            mergeList.addAll(employees)
        } else {
            mergeList.addAll(departments)
            mergeList.addAll(employees)
        }

        adapterOrigin.setData(mergeList)
        adapterOrigin.notifyDataSetChanged()
        globalDepartmentList = mergeList

        // The new rows may all be picked already, so the header label is worked out again.
        handleRightViewShowContent()
    }
}
