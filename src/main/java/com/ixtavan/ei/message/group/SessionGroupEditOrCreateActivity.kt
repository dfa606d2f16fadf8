/*
 * Lets the user create a new session group or edit an existing one: its name, its member sessions
 * and, for the handle-later group only, whether its tab is visible. onCreate reads the page type
 * and group id from the intent, builds the adapter, fills the list and only then attaches
 * listeners. Each list handed to the adapter starts with a sentinel add row; tapping it opens a
 * conversation picker whose result returns through onActivityResult, and tapping any other row
 * removes it locally. Save checks the name, then sends an add or update request through the view
 * model, and delete asks for confirmation first; each request finishes the activity on success.
 */
package com.ixtavan.ei.message.group

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.Group
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.Constant
import com.ixtavan.ei.common.data.RecentPersonBean
import com.ixtavan.ei.common.data.RecentType
import com.ixtavan.ei.common.enums.ServerSessionTypeEnum
import com.ixtavan.ei.common.utils.DialogUtils
import com.ixtavan.ei.common.utils.ParseUtil
import com.ixtavan.ei.common.utils.PromptDialog
import com.ixtavan.ei.common.view.SwitchButton
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.http.exception.ApiException
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.NetUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.AddSessionGroupRequest
import com.ixtavan.ei.message.data.vo.DeleteSessionGroupRequest
import com.ixtavan.ei.message.data.vo.Session
import com.ixtavan.ei.message.data.vo.SessionGroupResponse
import com.ixtavan.ei.message.data.vo.SingleGroup
import com.ixtavan.ei.message.data.vo.UpdateSessionGroupRequest
import com.ixtavan.ei.message.group.adapter.SessionGroupEditAdapter
import com.ixtavan.ei.message.group.viewmodel.SessionGroupViewModel
import com.ixtavan.ei.message.utils.InjectorUtils
import com.ixtavan.ei.message.utils.SessionGroupHelper
import com.ixtavan.ei.message.utils.SessionInfoHelper
import io.reactivex.functions.Consumer

/**
 * The same route path is used again by showDuplicateGroupNameTipsDialog to open this screen for
 * another group.
 */
@Route(path = "/message/group/edit_create")
class SessionGroupEditOrCreateActivity : BaseMvvmActivity<SessionGroupViewModel>(), View.OnClickListener {
    /**
     * CURRENT_GROUP_DEFAULT_ID has two uses: it is the group id when the intent carries none, and
     * it is the value checkNameAndSave treats as meaning no duplicate name was found. ADD_SESSION
     * is the contactId that marks the sentinel row, and REQUEST_CODE links the picker launch to
     * onActivityResult.
     */
    companion object {
        const val TAG = "SessionGroupEditOrCreateActivity"
        const val INTENT_KEY_PAGE_TYPE = "INTENT_KEY_PAGE_TYPE"
        const val PAGE_TYPE_NEW_CREATE_SESSION_GROUP = 0
        const val PAGE_TYPE_EDIT_SESSION_GROUP = 1

        const val INTENT_KEY_GROUP_ID = "INTENT_KEY_GROUP_ID"
        const val CURRENT_GROUP_DEFAULT_ID = "-1"
        const val ADD_SESSION = "addSession"
        const val REQUEST_CODE = 100
    }

    /**
     * Holds only the most recently shown loading dialog, because showPromptDialog overwrites it
     * each time.
     */
    private var promptDialog: PromptDialog? = null
    private lateinit var middleTitleView: TextView
    private lateinit var groupEditAdapter: SessionGroupEditAdapter
    /**
     * The same list instance is cleared and refilled by each addData call.
     */
    private val recentContactList = arrayListOf<RecentPersonBean>()

    /**
     * Stays in edit mode unless the intent explicitly asks for create mode.
     */
    private var pageType = PAGE_TYPE_EDIT_SESSION_GROUP
    private var currentGroupId = CURRENT_GROUP_DEFAULT_ID

    /**
     * Null when SessionGroupHelper finds no group for currentGroupId; every groupType check then
     * fails, so the screen behaves as an ordinary group.
     */
    var currentGroup: SingleGroup? = null

    /**
     * Sentinel row kept at position 0; its contactId is what the click handler checks, and
     * getDataNoAddSession is used wherever it must be left out.
     */
    private val addSession = RecentPersonBean(ADD_SESSION, "添加会话", "", RecentType.P2P, "", "", false)

    override fun getLayout(): Int {
        return R.layout.activity_session_group_edit_or_create
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    /**
     * middleTitleView is lateinit and initData writes the page title through it, so reading it
     * before this runs throws.
     */
    override fun getMiddleView(context: Context): View? {
        val middleTextView = TextView(context)
        TextViewCompat.setTextAppearance(middleTextView, com.ixtavan.ei.library.R.style.TitleText)
        this.middleTitleView = middleTextView
        return this.middleTitleView
    }

    private var rightView: TextView? = null
    /**
     * The save button's click handler picks the name source from the group type and sends it
     * through checkNameAndSave.
     */
    override fun getRightView(context: Context): View {
        val rightView = TextView(context)
        rightView.text = context.getString(R.string.save)
        TextViewCompat.setTextAppearance(rightView, R.style.me_TitleSaveText)
        rightView.setOnClickListener {
            // the "handle later" group has no editable name
            val name = if (currentGroup?.groupType == SessionGroupResponse.SESSION_GROUP_TYPE_HANDLE_LATER) {
                currentGroup?.name ?: ""
            } else {
                // The name is read from the edit text at click time, so unsaved typing is
                // included.
                findViewById<AppCompatEditText>(R.id.groupNameEt).text.toString()
            }
            checkNameAndSave(name)
        }
        this.rightView = rightView
        return this.rightView!!
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getSessionGroupViewModelFactory()
    }

    /**
     * initView must run before initData, because addData writes into groupEditAdapter.
     * initListener runs last, so the setText in initData does not trigger the text watcher; that
     * is why initData refreshes the length label itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent()
        initView()
        initData()
        initListener()
    }

    /**
     * Dismisses any loading dialog still open from a session fetch that has not finished.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissPromptDialog()
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // Looked up in both modes; in create mode the id is normally the default, so this is
        // usually null.
        currentGroup = SessionGroupHelper.getGroupById(currentGroupId)
        when (pageType) {
            PAGE_TYPE_NEW_CREATE_SESSION_GROUP -> {
                middleTitleView.text = resources.getString(R.string.message_group_create)
                findViewById<TextView>(R.id.deleteGroup).visibility = GONE
                // A new group starts with only the sentinel row.
                addData(arrayListOf())
            }
            PAGE_TYPE_EDIT_SESSION_GROUP -> {
                middleTitleView.text = resources.getString(R.string.message_group_edit)
                // groupType 2 is the built-in "handle later" group: no rename or delete, only visibility
                if (currentGroup?.groupType == SessionGroupResponse.SESSION_GROUP_TYPE_HANDLE_LATER) {
                    findViewById<TextView>(R.id.deleteGroup).visibility = GONE
                    findViewById<Group>(R.id.groupSessionName).visibility = GONE
                    findViewById<Group>(R.id.sessionGroupHandleLaterGroup).visibility = VISIBLE
                    val switch = (findViewById<SwitchButton>(R.id.sessionGroupHandleLaterSwitch))
                    // The switch is on only when the stored visibility equals the visible
                    // constant; any other value shows it off.
                    switch.isChecked = currentGroup?.visible == SessionGroupResponse.SESSION_GROUP_TAB_VISIBLE
                } else {
                    findViewById<TextView>(R.id.deleteGroup).visibility = VISIBLE
                    findViewById<AppCompatEditText>(R.id.groupNameEt).setText(currentGroup?.name ?: "")
                    findViewById<Group>(R.id.sessionGroupHandleLaterGroup).visibility = GONE
                }
                val allSession: MutableList<RecentPersonBean> = ArrayList()
                val sessionList = currentGroup?.sessionList
                // A null or empty session list skips the server fetch and the loading dialog, so
                // only the sentinel row is shown.
                if ((sessionList?.size ?: 0) == 0) {
                    addData(allSession)
                } else {
                    showPromptDialog()
                    // Rows are rebuilt in the group's own session order, not the order of the
                    // fetched list, and getSessionById fills any session the server did not return
                    // with a placeholder.
                    SessionInfoHelper.fetchSessionInfoFromServerByGroup(
                        sessionList,
                        object : SessionInfoHelper.DataCallBack {
                            override fun onFinish(list: List<RecentPersonBean>) {
                                dismissPromptDialog()
                                currentGroup?.sessionList?.forEach {
                                    allSession.add(getSessionById(it.sessionId, it.sessionType, list))
                                }
                                addData(allSession)
                            }
                        }
                    )
                }
            }
            else -> {
                // An unknown page type closes the screen, and the return skips the length label
                // update below.
                Blog.e(TAG, "参数错误 pageType:$pageType")
                finish()
                return
            }
        }
        // In create mode the edit text is empty, so the label shows a length of 0.
        showGroupNameLengthLimit()
    }

    @SuppressLint("SetTextI18n")
    private fun showGroupNameLengthLimit() {
        findViewById<TextView>(R.id.groupNameLength).text =
            String.format(
                resources.getString(R.string.message_group_name_length),
                findViewById<AppCompatEditText>(R.id.groupNameEt).text.toString().length
            )
    }

    /**
     * Replaces the shown rows: clears the buffer, puts the sentinel first, then appends the given
     * rows and hands the combined list to the adapter.
     */
    fun addData(list: MutableList<RecentPersonBean>) {
        recentContactList.clear()
        recentContactList.add(addSession)
        recentContactList.addAll(list)
        groupEditAdapter.addData(recentContactList)
        Blog.d(TAG, "itemCount:" + groupEditAdapter.itemCount)
    }

    /**
     * Linear search by contactId that returns the first match. If there is none, it builds a
     * placeholder row: a P2P one when sessionType equals the P2P server value, a Team one for any
     * other value. So an id missing from the list, with the P2P type, gets a P2P placeholder.
     */
    fun getSessionById(id: String, sessionType: Int, list: List<RecentPersonBean>): RecentPersonBean {
        list.forEach {
            if (it.contactId == id) {
                return it
            }
        }
        return if (sessionType == ServerSessionTypeEnum.P2P.value) {
            RecentPersonBean(id, "未知会话", "", RecentType.P2P, "", "")
        } else {
            RecentPersonBean(id, "未知群", "", RecentType.Team, "", "")
        }
    }

    /**
     * The delete button's clicks go to onClick, which tells views apart by comparing against the
     * deleteGroup view.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.deleteGroup).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.groupNameEt).addTextChangedListener(textWatcher)
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        // Refreshes the counter after every edit, including deletions.
        override fun afterTextChanged(p0: Editable?) {
            Blog.d(TAG, "afterTextChanged")
            showGroupNameLengthLimit()
        }
    }

    private fun initView() {
        groupEditAdapter = SessionGroupEditAdapter()
        groupEditAdapter.setOnItemClickListener { _, position ->
            Blog.d(TAG, "getDataNoAddSession:" + groupEditAdapter.getDataNoAddSession())
            val allData = groupEditAdapter.getAllData()
            // Guards the index access below when the adapter holds no rows.
            if (allData.isEmpty()) {
                return@setOnItemClickListener
            }
            if (position == 0) {
                // Position 0 is only acted on when it really is the sentinel row; otherwise the
                // tap is logged and ignored.
                if (allData[0].contactId != ADD_SESSION) {
                    Blog.e(TAG, "点击参数错误!")
                    return@setOnItemClickListener
                }
                // The limit is checked against the rows currently shown, excluding the sentinel.
                val limit = SessionGroupHelper.getSessionGroup().groupSessionLimit
                val currSize = groupEditAdapter.getDataNoAddSession().size
                // For example, with a limit of 10 and 10 rows already shown, the tap only shows
                // the max-session toast.
                if (currSize >= limit) {
                    showToast(String.format(resources.getString(R.string.common_group_max_session_tips), limit))
                    return@setOnItemClickListener
                }
                // The picker receives the current rows without the sentinel as its preselection,
                // and it returns its result with REQUEST_CODE to onActivityResult.
                ARouter.getInstance()
                    .build("/contact/select/conversation")
                    .withSerializable(
                        "selectedSessionList",
                        groupEditAdapter.getDataNoAddSession()
                    )
                    .withBoolean("isSingleForward", false)
                    .withInt(
                        "request_type",
                        Constant.SESSION_GROUP_ADD_SESSION
                    )
                    .navigation(this@SessionGroupEditOrCreateActivity, REQUEST_CODE)
            } else {
                // Removing a row only changes the adapter; the server sees the change only when
                // the group is saved.
                groupEditAdapter.delete(position)
            }
        }
        findViewById<RecyclerView>(R.id.groupSessionRv).apply {
            this.adapter = groupEditAdapter
            layoutManager = LinearLayoutManager(this@SessionGroupEditOrCreateActivity)
        }
    }

    /**
     * When an extra is missing, pageType falls back to edit mode and the group id to the default
     * "-1".
     */
    private fun parseIntent() {
        pageType = this.intent?.getIntExtra(INTENT_KEY_PAGE_TYPE, PAGE_TYPE_EDIT_SESSION_GROUP)
            ?: PAGE_TYPE_EDIT_SESSION_GROUP
        currentGroupId = this.intent?.getStringExtra(INTENT_KEY_GROUP_ID) ?: CURRENT_GROUP_DEFAULT_ID
    }

    /**
     * An empty name only shows a toast. SessionGroupHelper is given currentGroupId along with the
     * name, and any result other than "-1" is treated as the id of another group with that name. A
     * page type other than the two known values sends nothing.
     */
    fun checkNameAndSave(name: String) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(resources.getString(R.string.message_custom_group_name_tips))
            return
        }
        val duplicatedGroupId = SessionGroupHelper.checkDuplicateGroupName(name, currentGroupId)
        if (duplicatedGroupId != CURRENT_GROUP_DEFAULT_ID) {
            showDuplicateGroupNameTipsDialog(duplicatedGroupId)
            return
        }
        when (pageType) {
            PAGE_TYPE_NEW_CREATE_SESSION_GROUP -> createSessionGroup(name)
            PAGE_TYPE_EDIT_SESSION_GROUP -> updateSessionGroup(name)
        }
    }

    /**
     * Confirming opens the edit screen for the group that already has the name, then finishes this
     * screen; cancelling leaves the user here to change the name.
     */
    private fun showDuplicateGroupNameTipsDialog(duplicatedGroupId: String) {
        DialogUtils.showSubmitDialog(
            this,
            null,
            resources.getString(R.string.message_duplicated_group_name_tips),
            resources.getString(R.string.ok), resources.getString(R.string.cancel),
            { _ ->
                ARouter.getInstance().build("/message/group/edit_create")
                    .withInt(INTENT_KEY_PAGE_TYPE, PAGE_TYPE_EDIT_SESSION_GROUP)
                    .withString(INTENT_KEY_GROUP_ID, duplicatedGroupId)
                    .navigation(this@SessionGroupEditOrCreateActivity)
                finish()
            },
            null
        )
    }

    /**
     * An ApiException gets no toast from this handler; any other error shows the connection
     * failure toast. The delete and update handlers follow the same rule.
     */
    private val createSessionGroupErrorHandler: Consumer<Throwable> = Consumer {
        it.printStackTrace()
        if (it !is ApiException) ToastUtils.showToast(R.string.common_connect_fail)
    }
    /**
     * Offline checks fail early with a toast before any request is made. The request carries the
     * name, a literal 1, the max order number from SessionGroupHelper and the current rows as
     * sessions. The subscription goes into mDisposable, and success finishes the activity.
     */
    private fun createSessionGroup(groupName: String) {
        if (!NetUtil.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }
        mViewModel.addSessionGroup(
            AddSessionGroupRequest(
                groupName,
                1,
                SessionGroupHelper.getGroupMaxOrderNumber(),
                getSessionList()
            )
        )
            .ioToMain()
            .subscribe(Consumer { finish() }, createSessionGroupErrorHandler)
            .addTo(mDisposable)
    }

    /**
     * currentGroupId is converted to an int by ParseUtil before the request is sent; onClick has
     * already rejected the default id.
     */
    private fun deleteGroup() {
        if (!NetUtil.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }
        mViewModel.deleteSessionGroup(DeleteSessionGroupRequest(ParseUtil.strParseToInt(currentGroupId)))
            .ioToMain()
            .subscribe(Consumer { finish() }, deleteGroupErrorHandler)
            .addTo(mDisposable)
    }

    private val deleteGroupErrorHandler: Consumer<Throwable> = Consumer {
        it.printStackTrace()
        if (it !is ApiException) ToastUtils.showToast(R.string.common_connect_fail)
    }

    /**
     * Only the handle-later group takes its visibility from the switch; every other group is
     * always sent as visible. The name and the current rows are sent along with it.
     */
    private fun updateSessionGroup(name: String) {
        if (!NetUtil.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }
        val visible =
            if (currentGroup?.groupType == SessionGroupResponse.SESSION_GROUP_TYPE_HANDLE_LATER) {
                if (findViewById<SwitchButton>(R.id.sessionGroupHandleLaterSwitch).isChecked) SessionGroupResponse.SESSION_GROUP_TAB_VISIBLE else SessionGroupResponse.SESSION_GROUP_TAB_GONE
            } else SessionGroupResponse.SESSION_GROUP_TAB_VISIBLE
        mViewModel.updateSessionGroup(
            UpdateSessionGroupRequest(
                name, currentGroupId, visible, getSessionList()
            )
        )
            .ioToMain()
            .subscribe(Consumer { finish() }, updateSessionGroupErrorHandler)
            .addTo(mDisposable)
    }

    private val updateSessionGroupErrorHandler: Consumer<Throwable> = Consumer {
        it.printStackTrace()
        if (it !is ApiException) ToastUtils.showToast(R.string.common_connect_fail)
    }

    /**
     * Converts the shown rows, without the sentinel, to server sessions: a P2P row maps to the P2P
     * value and any other type maps to the Team value.
     */
    private fun getSessionList(): MutableList<Session> {
        val selectSessionList = groupEditAdapter.getDataNoAddSession()
        val list: MutableList<Session> = ArrayList()
        for (i in selectSessionList.indices) {
            val sessionBean = selectSessionList[i]
            val sessionType =
                if (sessionBean.type == RecentType.P2P) {
                    ServerSessionTypeEnum.P2P.value
                } else {
                    ServerSessionTypeEnum.Team.value
                }
            list.add(Session(sessionBean.contactId, sessionType))
        }
        return list
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            val allSession =
                data?.getSerializableExtra("selectedSessionList") as? ArrayList<RecentPersonBean>
            if (null != allSession) {
                val sessionList: MutableList<Session> = ArrayList()
                allSession.forEach {
                    val sessionType =
                        if (it.type == RecentType.P2P) ServerSessionTypeEnum.P2P.value else ServerSessionTypeEnum.Team.value
                    sessionList.add(Session(it.contactId, sessionType))
                }
                Blog.d(TAG, "allSession result:" + sessionList.size)
                showPromptDialog()
                SessionInfoHelper.fetchSessionInfoFromServerBySession(
                    sessionList,
                    object : SessionInfoHelper.DataCallBack {
                        override fun onFinish(list: List<RecentPersonBean>) {
                            dismissPromptDialog()
                            val selectedSessions: MutableList<RecentPersonBean> = ArrayList()
                            // The rebuilt rows follow the picker's order, with a placeholder for
                            // any session the fetch did not return.
                            sessionList.forEach {
                                selectedSessions.add(getSessionById(it.sessionId, it.sessionType, list))
                            }
                            addData(selectedSessions)
                        }
                    }
                )
            }
        }
    }

    /**
     * Each call creates a new dialog, and only the one stored last can be dismissed later.
     */
    private fun showPromptDialog() {
        promptDialog =
            DialogUtils.createPromptDialog(this, resources.getString(R.string.common_loading_tips), true)
        promptDialog?.show()
    }

    fun dismissPromptDialog() {
        promptDialog?.dismiss()
    }

    /**
     * Without a real group id there is nothing to delete, so the tap is only logged; in create
     * mode the button is hidden anyway.
     */
    override fun onClick(v: View) {
        if (v == findViewById<TextView>(R.id.deleteGroup)) {
            if (CURRENT_GROUP_DEFAULT_ID == currentGroupId) {
                Blog.d(TAG, "currentGroupId 错误！")
                return
            }
            DialogUtils.showSubmitDialog(
                this,
                null,
                resources.getString(R.string.message_delete_group_tips),
                resources.getString(R.string.ok), resources.getString(R.string.cancel),
                {
                    deleteGroup()
                },
                null
            )
        }
    }
}
