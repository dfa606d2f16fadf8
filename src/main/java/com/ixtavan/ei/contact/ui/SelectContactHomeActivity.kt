/*
 * Lets the user pick people or departments for the flow named by the "from" extra. The home list
 * shows header entries for the organization tree, frequent contacts and teams, plus recent
 * one-to-one contacts loaded from the messaging SDK. A 500 ms debounced search swaps that list for
 * a results panel. Every tick or untick goes into the shared SelectManager, and after each change
 * refreshAlreadyRecycleData redraws the selected-items bar and the submit count from that state.
 * Selection is cleared when the screen opens, on back and on cancel, and any of five bus events
 * closes the screen.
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
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.data.RecentPersonBean
import com.ixtavan.ei.common.data.RecentType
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
import com.ixtavan.ei.contact.ui.adapter.SelectContactHomeAdapter
import com.ixtavan.ei.contact.ui.adapter.TeamSelectContactOrganizationTypeAdapter
import com.ixtavan.ei.contact.utils.InjectorUtils
import com.ixtavan.ei.contact.viewmodel.OrganizationSearchViewModel
import com.ixtavan.ei.library.Spanny
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.endEmptyOnError
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.KeyBoardUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.widget.AutoCompleteEditText
import com.ixtavan.ei.message.RecentPersonListManager
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.netease.nim.uikit.business.session.constant.Extras
import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.contact_activity_team_chat_select_home.*
import kotlinx.android.synthetic.main.contact_select_team_header.view.*
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.TimeUnit

@Route(path = "/contact/select/component")
class SelectContactHomeActivity : BaseMvvmActivity<OrganizationSearchViewModel>(),
        SearchResultListener<ModelType> {
    private val TAG = "SelectContactHomeActivity"

    private lateinit var mainSearchRecyclerView: RecyclerView
    private lateinit var noSearchResultLinearLayout: LinearLayout
    private lateinit var noSearchImageView: ImageView
    private lateinit var noSearchHintTextView: TextView
    private lateinit var searchEditText: AutoCompleteEditText
    private lateinit var cancelView: TextView

    private lateinit var searchProcessLinearLayout: LinearLayout
    private lateinit var iconDelImageView: ImageView

    private lateinit var adapterSearch: TeamSelectContactOrganizationTypeAdapter
    private lateinit var contactSelectedAdapter: ContactSelectedAdapter
    private lateinit var header: View
    private lateinit var mContactHomeAdapter: SelectContactHomeAdapter
    /**
     * Accounts already in the conversation; filled only in the "/app/main" and
     * "/contact/select/conversation" branch of parseIntent, otherwise an empty list.
     */
    private lateinit var hasExistTeamAccount: List<String>
    /**
     * Current team members passed by the caller; filled only in the non-conversation branch of
     * parseIntent, otherwise an empty list.
     */
    private lateinit var teamMemberAccount: List<String>

    /**
     * Route string of the calling flow, taken from the "from" extra. It is passed to every
     * adapter, child screen and SelectManager call, and checkParamsValid closes the screen when it
     * is empty.
     */
    private var extraFrom: String = ""

    /**
     * Frequent contacts left after resigned employees are removed. It is handed to the
     * frequent-contacts screen when that header entry is tapped.
     */
    private val frequenterArrayList = ArrayList<Employee>()

    /**
     * Latest recent-session list from the SDK, replaced as a whole on each successful load.
     */
    private val recentPersonList = ArrayList<RecentPersonBean>()

    /**
     * Shared by the home adapter and the search adapter, so ticking in either list updates the
     * same SelectManager state. Employee and department are checked independently, so one callback
     * can change both.
     */
    private val itemCheckListener = object : ItemCheckListener {
        override fun onCheckChange(view: View, isChecked: Boolean, employee: Employee?, department: Department?) {
            if (employee != null) {
                if (isChecked) {
                    SelectManager.addSelectPerson(employee)
                } else {
                    SelectManager.removeSelectPerson(employee)
                }
            }

            if (department != null) {
                if (isChecked) {
                    SelectManager.addSelectOrganization(department)
                } else {
                    SelectManager.removeSelectOrganization(department)
                }
            }
            // Redraw the selected bar before hiding the keyboard so the new count shows at once.
            refreshAlreadyRecycleData()
            KeyBoardUtil.hideKeyBoard(this@SelectContactHomeActivity, searchEditText)
        }
    }

    /**
     * Registers existing members as already-selected entries. Only imCode is filled; name,
     * department path and avatar are empty strings, so these entries can only be matched by
     * account.
     */
    private fun addExistMemberToSelectedList(memberAccountList: List<String>) {
        for (account in memberAccountList) {
            val employee = Employee(
                    name = "",
                    departmentPathName = "",
                    avatar = "",
                    imCode = account
            )
            SelectManager.addExistSelectPerson(employee)
        }
    }

    /**
     * Runs last in onCreate, so the whole screen is built before an empty "from" shows an error
     * toast and finishes.
     */
    private fun checkParamsValid() {
        if (TextUtils.isEmpty(extraFrom)) {
            Blog.e(TAG, "checkParamsValid extraFrom is not right!")
            ToastUtils.showToast("参数错误！")
            finish()
        }
    }

    /**
     * Hides the search progress panel and shows the home list again. The search results list
     * itself is shown by haveResult.
     */
    private fun endSearch() {
        searchProcessLinearLayout.visibility = View.GONE
        smartRefreshLayout.visibility = View.VISIBLE
    }

    /**
     * Returns the chat-history tip only while it is visible, otherwise an empty string, so child
     * screens receive text only when the tip applies.
     */
    private fun getChatRecordVisibleTipsText(): String {
        return if (chatRecordVisibleTipsText.visibility == View.VISIBLE) {
            chatRecordVisibleTipsText.text.toString()
        } else {
            ""
        }
    }

    /**
     * Shows the loading state and asks the SDK for recent sessions. Both callbacks return early
     * once the activity is destroyed, so views are never touched after teardown. On failure only
     * the loading state is cleared.
     */
    private fun getRecentChatDataFromSdk() {
        mStatusLayoutManager.showLoading()
        RecentPersonListManager.getRecentChatDataFromSdk(false, object : RecentPersonListManager.RecentChatDataCallBack {
            override fun onFail(error: String?) {
                if (isDestroyedCompatible()) {
                    return
                }
                mStatusLayoutManager.hideLoading()
                mStatusLayoutManager.showContent()
                Blog.d("guo", "error:$error")
            }

            override fun onSuccess(data: MutableList<RecentPersonBean>) {
                if (isDestroyedCompatible()) {
                    return
                }
                mStatusLayoutManager.hideLoading()
                mStatusLayoutManager.showContent()
                // Replace rather than append, so a second load does not duplicate rows.
                recentPersonList.clear()
                recentPersonList.addAll(data)
                header.recentTextView.visibility = View.VISIBLE
                val recentPerson = arrayListOf<Employee>()

                // Only P2P sessions become Employee rows; team sessions are dropped. For example,
                // 5 sessions with 2 P2P give 2 rows.
                recentPersonList.forEach { recentPersonBean ->
                    if (recentPersonBean.type == RecentType.P2P) {
                        val accId = recentPersonBean.contactId
                        val org = recentPersonBean.departmentPathName
                        val name = recentPersonBean.name + ""
                        val avatarUrl = recentPersonBean.avatar
                        val mobile = recentPersonBean.displayNumber
                        recentPerson.add(Employee(
                                avatar = avatarUrl,
                                departmentPathName = org,
                                name = name,
                                imCode = accId,
                                displayNumber = mobile
                        ))
                    }
                }

                // With no P2P sessions the "recent" label is hidden and the adapter keeps its
                // previous data.
                if (recentPerson.isEmpty()) {
                    header.recentTextView.visibility = View.GONE
                } else {
                    mContactHomeAdapter.setData(recentPerson)
                }

            }

        })
    }

    /**
     * Binds the views used through lateinit fields and sets the overscroll bounce. It must run
     * first in onCreate because every later step reads these fields.
     */
    private fun handleKotlinQuestion() {
        ViewUtils.setOverScrollBounce(smartRefreshLayout)
        mainSearchRecyclerView = findViewById(R.id.mainSearchRecyclerView)
        noSearchResultLinearLayout = findViewById(R.id.noSearchResultLinearLayout)
        noSearchImageView = findViewById(R.id.noSearchImageView)
        noSearchHintTextView = findViewById(R.id.noSearchHintTextView)
        searchEditText = findViewById(R.id.searchEditText)
        iconDelImageView = findViewById(R.id.iconDelImageView)
        searchProcessLinearLayout = findViewById(R.id.searchProcessLinearLayout)
    }

    /**
     * Removes, in place, every Employee whose hrStatus counts as resigned; departments and other
     * model types stay. Callers then see the shortened list. For example, 4 results with 1
     * resigned leave 3.
     */
    private fun handleResignPerson(modelTypeList: List<ModelType>) {
        val list = modelTypeList as ArrayList

        Blog.d(TAG, "搜索结果：${list.size}")
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val modelType = iterator.next()
            when (modelType) {
                is Employee -> {
                    if (UserInfoHelper.isUserResignationByHrStatus(modelType.hrStatus)) {
                        iterator.remove()
                    }
                }
            }
        }
        Blog.d(TAG, "搜索结果，处理离职之后：${list.size}")
    }

    /**
     * Iterates the employees and looks up each account's user info as a SessionListBean. The list
     * is not modified, so both logged sizes are equal.
     */
    private fun handleResignPersonForSdk(list: ArrayList<Employee>) {
        Blog.d(TAG, "sdk最近联系人：${list.size}")
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val employee = iterator.next()
            val account = employee.imCode
            val userInfo = NimUIKitImpl.getUserInfoProvider().getUserInfo(account)
            val sessionListBean = userInfo as? SessionListBean
        }
        Blog.d(TAG, "sdk最近联系人，处理离职之后：${list.size}")
    }

    /**
     * Wires the search box. Text changes drive a debounced search whose results come back through
     * this activity's SearchResultListener methods. A separate subscription toggles the clear
     * icon.
     */
    @SuppressLint("CheckResult")
    private fun initEditViewSearch() {
        searchEditText.hint = getString(R.string.common_search_contact)
        searchEditText.init()
        adapterSearch = TeamSelectContactOrganizationTypeAdapter(true, true, this, extraFrom, "")
        adapterSearch.itemCheckListener = (itemCheckListener)

        mainSearchRecyclerView.layoutManager = LinearLayoutManager(this)
        mainSearchRecyclerView.adapter = adapterSearch
        // Enter closes the keyboard on key-up and consumes that event. Key-down and other keys
        // return false and reach the view as usual.
        searchEditText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    KeyBoardUtil.closeKeyBord(searchEditText, this)
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
        // Waits 500 ms after the last edit, shows the progress panel on the main thread and runs
        // the search on IO. switchMap drops an older search once newer text arrives, so only the
        // latest query's results are shown. The activity is passed as listener, and the disposable
        // goes into mDisposable.
        val disposable = searchEditText.afterTextChangeEvents.debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { startSearch(); it }
                .observeOn(Schedulers.io())
                .switchMap {
                    mViewModel.doPersonSearch(it.toString())
                            .endEmptyOnError { endSearch() }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    endSearch()
                    mViewModel.onSearchPersonComplete(it, this@SelectContactHomeActivity)
                }, { it.printStackTrace(); endSearch() })
        disposable.addTo(mDisposable)

        // Clear icon is shown only while the box holds text.
        searchEditText.afterTextChangeEvents.subscribe {
            if (it.isNullOrEmpty()) {
                iconDelImageView.visibility = View.GONE
            } else {
                iconDelImageView.visibility = View.VISIBLE
            }
        }
        // Clears the query and returns to the home list, hiding both the results list and the
        // no-result panel.
        iconDelImageView.setOnClickListener {
            iconDelImageView.visibility = View.GONE
            searchEditText.setText("")
            mainSearchRecyclerView.visibility = View.GONE
            mContactHomeAdapter.notifyDataSetChanged()
            smartRefreshLayout.visibility = View.VISIBLE
            mainSearchRecyclerView.visibility = View.GONE
            noSearchResultLinearLayout.visibility = View.GONE
        }
    }

    /**
     * Inflated before parseIntent because parseIntent and the recent-contacts callback write to
     * header views.
     */
    private fun initHeader() {
        header = layoutInflater.inflate(R.layout.contact_select_team_header, null)
    }

    /**
     * Touching either list hides the keyboard but returns false, so scrolling and clicks still
     * reach the list.
     */
    private fun initListener() {
        mainSearchRecyclerView.setOnTouchListener { _, _ ->
            KeyBoardUtil.hideKeyBoard(this@SelectContactHomeActivity, searchEditText)
            return@setOnTouchListener false
        }

        recyclerOriginView.setOnTouchListener { _, _ ->
            KeyBoardUtil.hideKeyBoard(this@SelectContactHomeActivity, searchEditText)
            return@setOnTouchListener false
        }

        // Each child screen gets extraFrom and the current chat-history tip so it can show the
        // same context.
        header.selectOrganization.setOnClickListener {
            startActivity(SelectContactOrganizationActivity.getIntent(this, null, extraFrom, getChatRecordVisibleTipsText()))
        }

        header.selectOftenPerson.setOnClickListener {
            startActivity(SelectContactRecentPersonActivity.getIntent(this, frequenterArrayList, extraFrom, getChatRecordVisibleTipsText()))
        }
        header.selectTeam.setOnClickListener {
            startActivity(Intent(this, TeamGroupActivity::class.java))
        }
        //提交按钮
        totalSelectCountTextView.setOnClickListener {
            // Submission is handled entirely by SelectManager, using extraFrom to pick the target
            // flow.
            SelectManager.submitButtonClick(extraFrom, this)
        }
        // Tapping the selected summary or its arrow opens the screen for reviewing and removing
        // selections.
        selectContentTextView.setOnClickListener {
            startActivity(SelectContactCancelActivity.getIntent(this, extraFrom))
        }

        arrowUpImageView.setOnClickListener {
            startActivity(SelectContactCancelActivity.getIntent(this, extraFrom))
        }
    }

    /**
     * Reads the caller's extras. The two conversation routes take already-present accounts and
     * hide the history tip. Any other route takes team members, stores the team id in
     * SelectManager and looks up the team's history setting. Absent lists default to empty.
     */
    @SuppressLint("CheckResult")
    private fun parseIntent() {
        extraFrom = intent?.getStringExtra("from") ?: ""
        Log.d("guo", "extraFrom:$extraFrom")
        // Both lateinit account lists are assigned in each branch, so neither is read
        // uninitialized later.
        if (extraFrom == "/app/main" || extraFrom == "/contact/select/conversation") {
            teamMemberAccount = ArrayList()
            hasExistTeamAccount = intent?.getStringArrayListExtra("hasExistTeamAccount") ?: ArrayList()
            addExistMemberToSelectedList(hasExistTeamAccount)
            showChatRecordVisibleOrNot(false)//消息聊天记录设置是否可见
        } else {
            teamMemberAccount = intent?.getStringArrayListExtra("teamMemberAccount")
                    ?: ArrayList()
            addExistMemberToSelectedList(teamMemberAccount)
            hasExistTeamAccount = ArrayList()
            //消息聊天记录设置是否可见
            val teamId = intent?.getStringExtra("select_team_id") ?: ""
            // Stored before the query so SelectManager has the team id even if the lookup fails.
            SelectManager.teamId = teamId
            showTeamChatRecordVisible(teamId)
        }

        // The team entry stays hidden unless the caller sets this flag to true.
        if (intent.getBooleanExtra("isShowSelectTeam", false)) {
            header.selectTeam.visibility = View.VISIBLE
        }
        // Starts the recent-contacts load only after extraFrom and the existing members are known.
        getRecentChatDataFromSdk()

    }

    /**
     * Hands the selected-bar views to SelectManager, which fills them from the current selection.
     * It is called after every selection change and on resume.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshAlreadyRecycleData() {
        SelectManager.refreshAlreadyRecycleData(this, extraFrom, contactSelectedAdapter,
                alreadySelectedRecyclerView, alreadyLineView, selectContentTextView, arrowUpImageView, totalSelectCountTextView)
    }

    /**
     * Loads frequent contacts off the main thread and removes resigned staff before the emptiness
     * check. The header entry therefore appears only if at least one active contact remains.
     * Errors are only printed.
     */
    private fun requestFrequenterData() {
        val disposable = mViewModel.getFrequenter().ioToMain()
                .subscribe(Consumer {
                    handleResignPerson(it)
                    if (it.isNotEmpty()) {
                        // Appends without clearing, so each call adds to the list.
                        frequenterArrayList.addAll(it)
                        header.selectOftenPerson.visibility = View.VISIBLE
                    } else {
                        header.selectOftenPerson.visibility = View.GONE
                    }
                }, Consumer<Throwable> { it.printStackTrace() })
        disposable.addTo(mDisposable)
    }

    /**
     * Shows or hides the history icon and tip as a pair. viewSpace follows the tip and changes
     * only when the tip's visibility actually changes.
     */
    private fun showChatRecordVisibleOrNot(visible: Boolean) {
        if (visible) {
            if (chatRecordVisibleImage.visibility != View.VISIBLE) {
                chatRecordVisibleImage.visibility = View.VISIBLE
            }

            if (chatRecordVisibleTipsText.visibility != View.VISIBLE) {
                chatRecordVisibleTipsText.visibility = View.VISIBLE
                viewSpace.visibility = View.VISIBLE
            }
        } else {
            if (chatRecordVisibleImage.visibility == View.VISIBLE) {
                chatRecordVisibleImage.visibility = View.GONE
            }

            if (chatRecordVisibleTipsText.visibility == View.VISIBLE) {
                chatRecordVisibleTipsText.visibility = View.GONE
                viewSpace.visibility = View.GONE
            }
        }
    }

    /**
     * Sets the history-visibility tip from the team's extension data. An empty id hides the tip
     * without any query. Each SDK callback returns early once the activity is destroyed.
     */
    private fun showTeamChatRecordVisible(teamId: String) {
        if (TextUtils.isEmpty(teamId)) {
            showChatRecordVisibleOrNot(false)
            Blog.e(TAG, "showTeamChatRecordVisible teamId param is not right!")
            return
        }
        NIMClient.getService(TeamService::class.java).queryTeam(teamId).setCallback(object : RequestCallback<Team> {
            override fun onSuccess(team: Team) {
                if (isDestroyedCompatible()) {
                    return
                }
                // A missing map or missing key falls to the else branch, which shows the "all can
                // look" text.
                val map = TeamHelper.parseTeamExtension(team)
                if (map != null && map.containsKey("historyMessageSetting")) {
                    try {
                        if (!TextUtils.isEmpty(map["historyMessageSetting"].toString())) {
                            // Parsed through Float so a value such as "2.0" yields 2; text that
                            // cannot be parsed goes to the catch, which hides the tip.
                            val resultInt = map["historyMessageSetting"].toString().toFloat().toInt()
                            showChatRecordVisibleOrNot(true)
                            // A value matching none of the three constants still shows the tip,
                            // keeping whatever text it already had.
                            if (Extras.Message_Can_Not_Look == resultInt) {
                                chatRecordVisibleTipsText.text = resources.getString(R.string.contact_invite_member_chat_record_no_can_look)
                            } else if (Extras.Message_All_Look == resultInt) {
                                chatRecordVisibleTipsText.text = resources.getString(R.string.contact_invite_member_chat_record_all_can_look)
                            } else if (Extras.Message_Three_Day_Look == resultInt) {
                                chatRecordVisibleTipsText.text = resources.getString(R.string.contact_invite_member_chat_record_three_days_can_look)
                            }
                        } else {
                            showChatRecordVisibleOrNot(false)
                        }
                    } catch (e: Exception) {
                        showChatRecordVisibleOrNot(false)
                        e.printStackTrace()
                    }

                } else {
                    Blog.e(TAG, "queryTeamExtension no key historyMessageSetting")
                    showChatRecordVisibleOrNot(true)
                    chatRecordVisibleTipsText.text = resources.getString(R.string.contact_invite_member_chat_record_all_can_look)
                }
            }

            // Query failure and exception both hide the tip and only log.
            override fun onFailed(error: Int) {
                if (isDestroyedCompatible()) {
                    return
                }
                showChatRecordVisibleOrNot(false)
                Blog.e(TAG, "queryTeamExtension onFailed code:$error")
            }

            override fun onException(exception: Throwable) {
                if (isDestroyedCompatible()) {
                    return
                }
                showChatRecordVisibleOrNot(false)
                Blog.e(TAG, "queryTeamExtension onException:" + exception.message)
            }
        })
    }


    /**
     * Shows the progress panel and hides both lists while a query runs; endSearch or
     * haveResult/noResult undo this.
     */
    private fun startSearch() {
        searchProcessLinearLayout.visibility = View.VISIBLE
        smartRefreshLayout.visibility = View.GONE
        mainSearchRecyclerView.visibility = View.GONE
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getOrganizationSearchViewModelFactory()
    }

    /**
     * Resigned employees are removed before the emptiness check, so results that are all resigned
     * lead to noResult. For example, 2 hits both resigned show the no-result panel with the query.
     */
    override fun haveResult(searchData: List<ModelType>, query: CharSequence?) {
        handleResignPerson(searchData)
        if (searchData.isEmpty()) {
            noResult(query!!)
        } else {
            smartRefreshLayout.visibility = View.GONE
            mainSearchRecyclerView.visibility = View.VISIBLE
            noSearchResultLinearLayout.visibility = View.GONE
            adapterSearch.setData(searchData)
        }
    }

    /**
     * Shows the no-result panel with the query rendered by StringUtils in place of both lists.
     */
    override fun noResult(query: CharSequence) {
        smartRefreshLayout.visibility = View.GONE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.VISIBLE
        noSearchHintTextView.text = StringUtils.searchNoResultHtmlShow(query)
        noSearchImageView.visibility = View.VISIBLE
        noSearchHintTextView.visibility = View.VISIBLE
    }

    /**
     * An empty key brings back the home list and hides both search panels.
     */
    override fun searchKeyIsNull() {
        smartRefreshLayout.visibility = View.VISIBLE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.GONE
    }

    /**
     * Resets SelectManager's first-organization flag so the next opening starts from its initial
     * state.
     */
    override fun onDestroy() {
        super.onDestroy()
        SelectManager.setFirstSelectOrganization(true)
    }

    /**
     * Redraws the selected bar and both lists, so changes to SelectManager made while another
     * screen was in front show here.
     */
    override fun onResume() {
        super.onResume()
        refreshAlreadyRecycleData()
        adapterSearch.notifyDataSetChanged()
        mContactHomeAdapter.notifyDataSetChanged()
    }

    /**
     * Back discards the whole selection, unlike submit.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        SelectManager.clear()
        KeyBoardUtil.hideKeyBoard(this, searchEditText)
    }

    /**
     * Order matters: views are bound, the old selection is cleared before parseIntent adds
     * existing members, and the header exists before parseIntent uses it. The adapters are built
     * before requestFrequenterData and initEditViewSearch, which use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleKotlinQuestion()
        SelectManager.clear()
        initHeader()
        parseIntent()

        ARouter.getInstance().inject(this)
        initListener()

        // Removing an item from the selected bar updates SelectManager and then redraws the bar
        // and both lists so their ticks match.
        contactSelectedAdapter = ContactSelectedAdapter()
        contactSelectedAdapter.itemCancelListener = (object : ContactSelectedAdapter.ItemCancelListener {
            override fun onCancel(employee: Employee?, department: Department?) {
                if (employee != null) {
                    SelectManager.removeSelectPerson(employee)
                }
                if (department != null) {
                    SelectManager.removeSelectOrganization(department)
                }
                refreshAlreadyRecycleData()
                mContactHomeAdapter.notifyDataSetChanged()
                adapterSearch.notifyDataSetChanged()
            }
        })
        // Selected items run in a horizontal strip.
        alreadySelectedRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        alreadySelectedRecyclerView.adapter = contactSelectedAdapter

        mContactHomeAdapter = SelectContactHomeAdapter(true, this, extraFrom)
        recyclerOriginView.layoutManager = LinearLayoutManager(this)
        recyclerOriginView.adapter = mContactHomeAdapter
        mContactHomeAdapter.setHeader(header)
        mContactHomeAdapter.itemCheckListener = (itemCheckListener)

        // Frequent contacts load asynchronously and only toggle and fill the header entry when
        // they arrive.
        requestFrequenterData()
        initEditViewSearch()
        checkParamsValid()
    }

    override fun getLayout(): Int {
        return R.layout.contact_activity_team_chat_select_home
    }

    /**
     * Cancel clears the selection, hides the keyboard and closes the screen.
     */
    override fun getLeftView(context: Context): View {
        cancelView = TextView(context)
        cancelView.text = context.getString(R.string.contact_cancle)
        TextViewCompat.setTextAppearance(cancelView, R.style.contact_TitleCloseText)
        cancelView.setOnClickListener {
            SelectManager.clear()
            KeyBoardUtil.hideKeyBoard(this, searchEditText)
            finish()
        }
        cancelView.visibility = View.VISIBLE
        return cancelView
    }

    override fun getMiddleView(context: Context): View {
        val textView = TextView(context)
        TextViewCompat.setTextAppearance(textView, com.ixtavan.ei.library.R.style.TitleText)
        textView.text = Spanny().append(getString(R.string.contact_select_person), FakeBoldSpan())
        return textView
    }

    /**
     * Never shown and its click does nothing; INVISIBLE, unlike GONE, keeps its space in the title
     * bar.
     */
    override fun getRightView(context: Context): View {
        return TextView(context).apply {
            text = context.getString(R.string.contact_cancle)
            TextViewCompat.setTextAppearance(this, R.style.contact_TitleCloseText)
            setOnClickListener { }
            visibility = View.INVISIBLE
        }
    }

    /**
     * Each of these bus events closes the screen; none of them clears SelectManager.
     */
    @Subscribe
    fun createConversationEvent(event: CreateConversationEvent) {
        finish()
    }

    @Subscribe
    fun onAVCallEnd(event: AVCallEndEvent) {
        finish()
    }

    @Subscribe
    fun createTeamEvent(event: CreateTeamEvent) {
        finish()
    }

    @Subscribe
    fun addMemberToAVCall(event: AddMemberToAVCallEvent) {
        finish()
    }

    @Subscribe
    fun selectContactActivityFinishEvent(event: SelectContactActivityFinishEvent) {
        finish()
    }
}
