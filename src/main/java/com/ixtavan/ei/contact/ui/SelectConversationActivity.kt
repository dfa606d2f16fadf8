/*
 * Lets the user pick recent conversations, people or teams, as targets for forwarding the IM
 * messages passed in by intent, or pick sessions for a session group and return them as the
 * activity result. onCreate binds views, reads the extras, builds the header and both list
 * adapters, loads recent chats from the SDK and starts a debounced search whose results come back
 * through the SearchResultListener callbacks. Selection counts live in the shared
 * ConversationManager: the item listener changes them, refreshBottomView reads them, and back,
 * cancel and destroy clear them. Confirming opens MsgForwardDialog, and its positive click either
 * sends the messages from here or posts a SendForwardMessagesEvent before leaving.
 */
package com.ixtavan.ei.contact.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.Constant
import com.ixtavan.ei.common.data.RecentPersonBean
import com.ixtavan.ei.common.data.RecentType
import com.ixtavan.ei.common.event.CreateConversationEvent
import com.ixtavan.ei.common.event.SelectContactActivityFinishEvent
import com.ixtavan.ei.common.search.SearchResultListener
import com.ixtavan.ei.common.search.SearchType
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.utils.DialogUtils
import com.ixtavan.ei.common.utils.FakeBoldSpan
import com.ixtavan.ei.common.utils.StringUtils
import com.ixtavan.ei.common.utils.ViewUtils
import com.ixtavan.ei.contact.ConversationManager
import com.ixtavan.ei.contact.ui.adapter.ConversationSearchAdapter
import com.ixtavan.ei.contact.ui.adapter.SelectConversationAdapter
import com.ixtavan.ei.contact.utils.InjectorUtils
import com.ixtavan.ei.contact.viewmodel.SearchViewModel
import com.ixtavan.ei.library.Spanny
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.endEmptyOnError
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.utils.ActivityUtils
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.KeyBoardUtil
import com.ixtavan.ei.library.utils.NetUtil
import com.ixtavan.ei.library.utils.ToastUtils
import com.ixtavan.ei.library.widget.AutoCompleteEditText
import com.ixtavan.ei.message.RecentPersonListManager
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.ixtavan.ei.message.utils.SessionGroupHelper
import com.netease.nim.demo.servicenum.ServiceNumActivity
import com.netease.nim.demo.servicenum.SystemNumActivity
import com.netease.nim.demo.session.extension.LinkAttachment
import com.netease.nim.demo.team.CreateTeamChatListener
import com.netease.nim.demo.team.TeamCreateHelper
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity
import com.netease.nim.uikit.business.session.fragment.MessageSender
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.business.session.module.SendForwardMessagesEvent
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.common.ui.dialog.MsgForwardDialog
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Reached through the ARouter path below; it also acts as the listener the search view model
 * reports results to.
 */
@Route(path = "/contact/select/conversation")
class SelectConversationActivity : BaseMvvmActivity<SearchViewModel>(), SearchResultListener<SearchType> {

    private lateinit var cancelView: TextView
    /**
     * Sessions the caller already holds in the group; parseIntent copies them into
     * ConversationManager's existing data, and their count is added to the bottom label in
     * group-add mode.
     */
    private var selectedSessionList: ArrayList<RecentPersonBean>? = null

    private val TAG = SelectConversationActivity::class.java.simpleName
    /**
     * Recent-chat adapter; the inflated header is its first row, so header must exist before this
     * is built.
     */
    lateinit var adapter: SelectConversationAdapter
    /**
     * Replaced on every dialog opened; may still be uninitialized when dispatchTouchEvent first
     * runs, which is why that method checks isInitialized.
     */
    lateinit var forwardDialog: MsgForwardDialog
    private lateinit var searchAdapter: ConversationSearchAdapter
    private lateinit var header: View
    /**
     * Cleared and refilled on each successful SDK load.
     */
    var recentPersonList = arrayListOf<RecentPersonBean>()
    /**
     * Flipped by the title's right view and set by initData; true hides the bottom confirm bar.
     */
    private var isSinglePattern: Boolean = true // 是否单选模式
    /**
     * Set only in parseIntent: the forwarded messages, or an empty list in group-add mode.
     */
    private lateinit var selectMessageList: ArrayList<IMMessage>
    private var isMergeForward: Boolean = false
    /**
     * When true the forward dialog is built without the merge flag.
     */
    private var isSingleForward = false
    /**
     * Selects both the send path and the layout mode; sendMessageAndFinish may rewrite it from the
     * default value to the collection type.
     */
    private var fromType = Constant.FORWARD_DEFAULT_VALUE
    private lateinit var rightView: TextView
    private lateinit var mainSearchRecyclerView: RecyclerView
    private lateinit var noSearchResultLinearLayout: LinearLayout
    private lateinit var noSearchImageView: ImageView
    private lateinit var noSearchHintTextView: TextView
    private lateinit var searchEditText: AutoCompleteEditText
    private lateinit var iconDelImageView: ImageView
    private lateinit var searchProcessLinearLayout: LinearLayout

    /**
     * Shared by the recent-chat adapter and the search adapter, so a selection made in either list
     * changes the same counters.
     */
    private val itemCheckChangeListener = object : SelectConversationAdapter.ItemCheckChangeListener {
        // Single mode skips the bottom bar and opens the forward dialog right away with the one
        // tapped target.
        override fun onSingleSelect(view: View, recentContact: RecentPersonBean) {
            val recentContactList = arrayListOf<RecentPersonBean>()
            recentContactList.add(recentContact)
            startMsgForwardDialog(recentContactList)
        }

        // Checking adds one to the person or team counter by type and unchecking takes one off;
        // any type other than P2P counts as a team. The bottom bar is then redrawn from those
        // counters.
        override fun onCheckChange(view: View, isChecked: Boolean, recentPerson: RecentPersonBean) {
            if (isChecked) {
                if (recentPerson.type === RecentType.P2P) {
                    ++ConversationManager.selectPersonCount
                } else {
                    ++ConversationManager.selectTeamCount
                }
            } else {
                if (recentPerson.type === RecentType.P2P) {
                    --ConversationManager.selectPersonCount
                } else {
                    --ConversationManager.selectTeamCount
                }
            }
            refreshBottomView()
        }
    }

    /**
     * Returns true when an entry in originList has account as its contactId; a null list or no
     * match gives false.
     */
    private fun checkExit(originList: ArrayList<RecentPersonBean>?, account: String?): Boolean {
        if (originList != null) {
            for (item in originList) {
                if (item.contactId == account) {
                    // 如果已经存在，添加失败
                    return true
                }
            }
        }
        return false
    }

    /**
     * Rebuilds a message for one target when content comes from a system share. Text, video,
     * image, LinkAttachment custom and file messages are built again from their content or local
     * file; any other type gives null, which the caller skips.
     */
    private fun convertMessage(message: IMMessage, account: String, sessionType: SessionTypeEnum): IMMessage? {
        return when {
            message.msgType === MsgTypeEnum.text -> {
                MessageBuilder.createTextMessage(account, sessionType, message.content)
            }
            message.msgType === MsgTypeEnum.video -> {
                // The cast relies on the video type always carrying a VideoAttachment.
                val videoAttachment: VideoAttachment = message.attachment as VideoAttachment
                // The source file comes from the local path kept in the message extension, not
                // from the attachment.
                val file = File(MessageHelper.getLocalPathFromExtension(message))
                MessageBuilder.createVideoMessage(
                    account,
                    sessionType,
                    file,
                    videoAttachment.duration,
                    videoAttachment.width,
                    videoAttachment.height,
                    file.name
                ).also {
                    // Writes the same local path into the new message's extension, so a later
                    // forward of it can find the file again.
                    MessageHelper.saveLocalPathToExtension(it, file.absolutePath)
                }
            }
            message.msgType === MsgTypeEnum.image -> {
                val file = File(MessageHelper.getLocalPathFromExtension(message))
                MessageBuilder.createImageMessage(account, sessionType, file, file?.name).also {
                    MessageHelper.saveLocalPathToExtension(it, file.absolutePath)
                }
            }
            message.msgType === MsgTypeEnum.custom -> {
                // Only link cards are forwarded among custom messages; other custom attachments
                // give null.
                if (message.attachment is LinkAttachment) {
                    MessageBuilder.createCustomMessage(account, sessionType, message.attachment)
                } else {
                    null
                }
            }
            message.msgType === MsgTypeEnum.file -> {
                val file = File(MessageHelper.getLocalPathFromExtension(message))
                val fileMessage = MessageBuilder.createFileMessage(account, sessionType, file, file?.name)
                (fileMessage.attachment as FileAttachment).apply {
                    // An attachment with no extension gets the literal "unknown" before it is
                    // sent.
                    if (extension.isNullOrEmpty()) {
                        extension = "unknown"
                    }
                }
                MessageHelper.saveLocalPathToExtension(fileMessage, file.absolutePath)
                fileMessage
            }
            else -> {
                null
            }
        }
    }

    /**
     * Sends every message to every target. For 2 messages plus a comment and 3 targets, the
     * comment is appended first, giving 3 messages, and then 3 × 3 = 9 messages are built and
     * handled one by one.
     */
    private fun forwardMsgNotInSession(
        iMMessageList: ArrayList<IMMessage>,
        recentPersonList: ArrayList<RecentPersonBean>, comment: String?
    ) {
        if (!comment.isNullOrEmpty()) {
            // The comment is added to the caller's list itself, built with the fixed account "0";
            // the per-target build below copies its content or forwards it to the real contact.
            val textMessage = MessageBuilder.createTextMessage("0", SessionTypeEnum.P2P, comment)
            iMMessageList.add(textMessage)
        }
        recentPersonList.forEach { person ->
            val sessionType = if (person.type == RecentType.P2P) {
                SessionTypeEnum.P2P
            } else {
                SessionTypeEnum.Team
            }
            iMMessageList.forEach {
                // Collection and chat-detail sources forward the original message. System share
                // rebuilds it through convertMessage. Any other fromType gives null, so nothing is
                // sent.
                val message: IMMessage? = when (fromType) {
                    Constant.FORWARD_TYPE_COLLECTION, Constant.FORWARD_TYPE_CHAT_DETAIL -> {
                        MessageBuilder.createForwardMessage(
                            it,
                            person.contactId,
                            sessionType
                        )
                    }
                    Constant.FORWARD_TYPE_SYSTEM_SHARE -> {
                        convertMessage(it, person.contactId, sessionType)
                    }
                    else -> { null }
                }
                if (message != null) {
                    // A message to a resigned employee is not sent. It is stored locally with a
                    // resignation mark, and a tip is written into the recipient's session.
                    if (UserInfoHelper.isUserResignationByMsg(message)) {// 离职员工
                        // 被转发人离职了，直接将消息存为离职标记
                        MessageHelper.appendResignationLocalExtensionAndSave(message)
                        MessageHelper.createTipMessageSaveToLocal(
                            message.sessionId,
                            SessionTypeEnum.P2P,
                            resources.getString(com.ixtavan.ei.contact.R.string.common_p2p_resignation_tips)
                        )
                    } else {
                        // With no network the message is only stored locally as failed, and no
                        // send is tried.
                        if (!NetUtil.isConnected()) {
                            MessageHelper.saveFailMessageToLocal(message)
                        } else {
                            // A true result from the file size check means the message is saved as
                            // failed; only a false result lets custom session config and push
                            // config be added before sending.
                            if (!MessageHelper.checkFileIMMessageSizeLimit(
                                    this,
                                    message,
                                    false,
                                    ""
                                )
                            ) { // 文件大小校验
                                // 完成转发发消息
                                MessageHelper.appendCustomConfigInSession(message)
                                MessageHelper.appendPushConfig(message)
                                MessageSender.getInstance().sendMessage(message, false)
                            } else {
                                MessageHelper.saveFailMessageToLocal(message)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the loading state and asks RecentPersonListManager for recent chats. Both callbacks
     * return early once the activity is destroyed, so no view is touched after teardown.
     */
    private fun getRecentChatDataFromSdk() {
        mStatusLayoutManager.showLoading()
        RecentPersonListManager.getRecentChatDataFromSdk(
            true,
            object : RecentPersonListManager.RecentChatDataCallBack {
                override fun onSuccess(data: MutableList<RecentPersonBean>) {
                    if (isDestroyedCompatible()) {
                        return
                    }
                    mStatusLayoutManager.hideLoading()
                    mStatusLayoutManager.showContent()
                    recentPersonList.clear()
                    recentPersonList.addAll(data)

                    // With no recent chats the header hint is hidden and the adapter keeps
                    // whatever data it had before.
                    if (recentPersonList.isEmpty()) {
                        val hintTextView = header.findViewById<TextView>(
                            com.ixtavan.ei.contact.R.id.hintTextView
                        )
                        hintTextView.visibility = View.GONE
                        return
                    }

                    // The source type is passed to the adapter before the data so the rows are
                    // bound for that mode.
                    adapter.fromType(fromType)
                    adapter.setData(recentPersonList)
                }

                // On failure the content view comes back with the list unchanged; the error is
                // only logged.
                override fun onFail(msg: String?) {
                    if (isDestroyedCompatible()) {
                        return
                    }
                    mStatusLayoutManager.hideLoading()
                    mStatusLayoutManager.showContent()
                    Blog.d("Pell", "error:$msg")
                }
            })
    }

    /**
     * Binds the search views and sets the bounce on the refresh layout. onCreate calls it first
     * because initData, initListener and initEditViewSearch all use these lateinit fields.
     */
    private fun handleKotlinQuestion() {
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(com.ixtavan.ei.contact.R.id.smartRefreshLayout)
        ViewUtils.setOverScrollBounce(smartRefreshLayout)
        mainSearchRecyclerView = findViewById(com.ixtavan.ei.contact.R.id.mainSearchRecyclerView)
        noSearchResultLinearLayout = findViewById(com.ixtavan.ei.contact.R.id.noSearchResultLinearLayout)
        noSearchImageView = findViewById(com.ixtavan.ei.contact.R.id.noSearchImageView)
        noSearchHintTextView = findViewById(com.ixtavan.ei.contact.R.id.noSearchHintTextView)
        searchEditText = findViewById(com.ixtavan.ei.contact.R.id.searchEditText)
        iconDelImageView = findViewById(com.ixtavan.ei.contact.R.id.iconDelImageView)
        searchProcessLinearLayout = findViewById(com.ixtavan.ei.contact.R.id.searchProcessLinearLayout)
    }

    /**
     * Switches between single and multiple selection for both adapters and the header. Single
     * hides the bottom bar, shows the create-new-chat entry and sets the hint top margin to 0.
     * Multiple redraws the bottom bar, shows it, hides that entry and sets the margin to 8dp. The
     * selection counters are not reset by a switch.
     */
    internal fun handleSelectPattern(isSinglePattern: Boolean) {
        // Posted through the hint view, so the root width is forced to MATCH_PARENT only after the
        // current layout pass has run.
        header.findViewById<TextView>(com.ixtavan.ei.contact.R.id.hintTextView).post {
            val rootLinearLayout = header.findViewById<LinearLayout>(com.ixtavan.ei.contact.R.id.rootLinearLayout)
            val layoutParams = rootLinearLayout?.layoutParams
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.let {
                header.findViewById<LinearLayout>(com.ixtavan.ei.contact.R.id.rootLinearLayout)?.layoutParams = it
            }
        }
        this.isSinglePattern = isSinglePattern
        if (isSinglePattern) {
            adapter.isMuxSelect = false
            val bottomRelativeLayout = findViewById<RelativeLayout>(com.ixtavan.ei.contact.R.id.bottomRelativeLayout)
            bottomRelativeLayout.visibility = View.GONE

            val creatNewChatRelative =
                header.findViewById<RelativeLayout>(com.ixtavan.ei.contact.R.id.createNewChatRelativeLayout)
            creatNewChatRelative.visibility = View.VISIBLE

            searchAdapter.isMultiple = false

            val hintTextView = header.findViewById<TextView>(com.ixtavan.ei.contact.R.id.hintTextView)
            val layoutParams: LinearLayout.LayoutParams = hintTextView.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = com.ixtavan.ei.library.utils.ScreenUtil.dip2px(0f)

        } else {
            // Redrawn before the bar is shown so its label and enabled state match the current
            // counters.
            refreshBottomView()
            adapter.isMuxSelect = true
            val bottomRelativeLayout = findViewById<RelativeLayout>(com.ixtavan.ei.contact.R.id.bottomRelativeLayout)
            bottomRelativeLayout.visibility = View.VISIBLE
            val creatNewChatRelative =
                header.findViewById<RelativeLayout>(com.ixtavan.ei.contact.R.id.createNewChatRelativeLayout)
            creatNewChatRelative.visibility = View.GONE

            searchAdapter.isMultiple = true

            val hintTextView = header.findViewById<TextView>(com.ixtavan.ei.contact.R.id.hintTextView)
            val layoutParams: LinearLayout.LayoutParams = hintTextView.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = com.ixtavan.ei.library.utils.ScreenUtil.dip2px(8f)
        }
        // Both adapters rebind so every row picks up the new selection mode.
        adapter.notifyDataSetChanged()
        searchAdapter.notifyDataSetChanged()
    }

    /**
     * Returns true as soon as any entry in ActivityUtils' activity list equals the class name of a
     * P2P, team, service-number or system-number chat screen.
     */
    private fun hasConversation(): Boolean {

        // The stack is scanned in its own order and stops at the first match.
        ActivityUtils.getInstance().activities.forEach {
            if (it == TeamMessageActivity::class.java.name
                || it == P2PMessageActivity::class.java.name
                || it == ServiceNumActivity::class.java.name
                || it == SystemNumActivity::class.java.name
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Builds the recent list with the header and the search list, gives both the same check
     * listener, and then picks the selection mode. Group-add always starts in multiple mode with
     * the toggle hidden, and every other source starts in single mode.
     */
    private fun initData() {
        val recyclerViewOrigin = findViewById<RecyclerView>(com.ixtavan.ei.contact.R.id.recyclerOriginView)
        recyclerViewOrigin.layoutManager = LinearLayoutManager(this@SelectConversationActivity)
        adapter = SelectConversationAdapter(false, selectMessageList)
        adapter.setHeader(header)
        recyclerViewOrigin.adapter = adapter
        adapter.itemCheckChangeListener = (itemCheckChangeListener)

        searchAdapter = ConversationSearchAdapter(false, this)
        searchAdapter.fromType(fromType)
        mainSearchRecyclerView.layoutManager = LinearLayoutManager(this)
        mainSearchRecyclerView.adapter = searchAdapter
        searchAdapter.itemCheckChangeListener = (itemCheckChangeListener)

        // 从群组中过来，multiple为true
        if (fromType == Constant.SESSION_GROUP_ADD_SESSION) {
            handleSelectPattern(false)
            rightView.visibility = View.GONE
        } else {
            handleSelectPattern(true)
        }
    }

    /**
     * Wires the search box. Each text change is debounced by 500 ms. The progress view is shown on
     * the main thread, the query runs on the io thread, and switchMap drops the results of an
     * older query once a newer one starts. The result goes to the view model with this activity as
     * its SearchResultListener.
     */
    @SuppressLint("CheckResult")
    private fun initEditViewSearch() {
        searchEditText.hint = getString(com.ixtavan.ei.contact.R.string.common_search)
        searchEditText.init()
        searchEditText.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only the key-up of Enter closes the keyboard and is consumed; the key-down
                // returns false and goes on to the default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        KeyBoardUtil.closeKeyBord(searchEditText, this@SelectConversationActivity)
                        return true
                    }
                }
                return false
            }
        })
        searchEditText.afterTextChangeEvents.debounce(
            500,
            TimeUnit.MILLISECONDS
        )
            .observeOn(AndroidSchedulers.mainThread())
            .map { t ->
                searchProcessLinearLayout.visibility = View.VISIBLE
                t
            }
            .observeOn(Schedulers.io())
            .switchMap { t: CharSequence ->
                val search = if (NetUtil.isConnected()) {
                    mViewModel.getEmployeeAndTeam(t.toString())
                } else {
                    //无网状态
                    mViewModel.getEmployeeAndTeam(t.toString())
                }
                // The error lambda hides the progress view so it does not stay visible after a
                // failed query.
                search.endEmptyOnError { searchProcessLinearLayout.visibility = View.GONE }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result: SearchViewModel.UnifiedSearchResult ->
                    searchProcessLinearLayout.visibility = View.GONE
                    // Focus goes back to the box so the user can keep typing after the list
                    // refreshes.
                    searchEditText.requestFocus()
                    mViewModel.onUnifiedSearchComplete(result.keyWord, result.searchResult, this)
                }, {
                    it.printStackTrace()
                    searchProcessLinearLayout.visibility = View.GONE
                })
            .addTo(mDisposable)

        // A second, undebounced subscription that only shows the clear icon while the box holds
        // text.
        searchEditText.afterTextChangeEvents.subscribe { t: CharSequence? ->
            if (!t.isNullOrEmpty()) {
                iconDelImageView.visibility = View.VISIBLE
            } else {
                iconDelImageView.visibility = View.GONE
            }
        }
        //删除搜索内容
        iconDelImageView.setOnClickListener {
            iconDelImageView.visibility = View.GONE
            searchEditText.setText("")
            searchKeyIsNull()
        }
    }

    @SuppressLint("InflateParams")
    private fun initHeader() {
        header = layoutInflater.inflate(com.ixtavan.ei.contact.R.layout.contact_header_select_conversation, null)
        header.findViewById<RelativeLayout>(com.ixtavan.ei.contact.R.id.createNewChatRelativeLayout).setOnClickListener {
            val hasExistTeamAccount: ArrayList<String> = ArrayList<String>()
            ARouter.getInstance().build("/contact/select/component")
                .withString("from", "/contact/select/conversation")
                .withSerializable("hasExistTeamAccount", hasExistTeamAccount)
                .navigation(this)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initListener() {
        mainSearchRecyclerView.setOnTouchListener { _, _ ->
            KeyBoardUtil.hideKeyBoard(this, searchEditText)
            false
        }
        val recyclerViewOrigin = findViewById<RecyclerView>(com.ixtavan.ei.contact.R.id.recyclerOriginView)
        recyclerViewOrigin.setOnTouchListener { _, _ ->
            KeyBoardUtil.hideKeyBoard(this, searchEditText)
            false
        }
        val selectContentTextView = findViewById<TextView>(com.ixtavan.ei.contact.R.id.selectContentTextView)
        selectContentTextView.setOnClickListener {
            startActivity(SelectConversationCancelActivity.getIntent(this))
        }
        val arrowUpImageView = findViewById<ImageView>(com.ixtavan.ei.contact.R.id.arrowUpImageView)
        arrowUpImageView.setOnClickListener {
            startActivity(SelectConversationCancelActivity.getIntent(this))
        }
        val totalSelectCountTextView = findViewById<TextView>(com.ixtavan.ei.contact.R.id.totalSelectCountTextView)
        totalSelectCountTextView.setOnClickListener {
            // Group-add merges the new and the existing selections. With a limit of 20, 15
            // existing and 6 new give 21, so a toast is shown and nothing is returned; 20 or fewer
            // are returned as the result and the screen finishes.
            if (fromType == Constant.SESSION_GROUP_ADD_SESSION) {
                val data = ArrayList<RecentPersonBean>()
                data.addAll(ConversationManager.selectRecentChatData.values.toMutableList())
                data.addAll(ConversationManager.getExistRecentChatData().values.toMutableList())

                val groupSessionLimit = SessionGroupHelper.getSessionGroup().groupSessionLimit
                if (data.size > groupSessionLimit) {
                    var string = this@SelectConversationActivity.resources.getString(com.ixtavan.ei.contact.R.string.common_group_max_session_tips)
                    string = String.format(string, groupSessionLimit)
                    ToastUtils.showToast(string)
                    return@setOnClickListener
                }
                val intent = Intent()
                intent.putExtra("selectedSessionList", data)
                setResult(RESULT_OK, intent)
                finish()
                return@setOnClickListener
            } else if (ConversationManager.getTotalSelectCount() > 9) {
                DialogUtils.showAlertDialog(
                    this,
                    { },
                    getString(com.ixtavan.ei.contact.R.string.contact_select_conversation_count),
                    true
                )
                return@setOnClickListener
            }
            // 单聊或者群组
            val recentPersonBeanList = ArrayList<RecentPersonBean>()
            recentPersonBeanList.addAll(ConversationManager.selectRecentChatData.values.toMutableList())
            startMsgForwardDialog(recentPersonBeanList)
        }
    }

    /**
     * Reads the extras and seeds ConversationManager with the sessions already chosen. Returns
     * true when a message list is present or the source is group-add, where the list starts empty.
     * Otherwise it returns false and onCreate finishes.
     */
    private fun parseIntent(): Boolean {
        isMergeForward = intent.getBooleanExtra("isMergeForward", false)
        isSingleForward = intent.getBooleanExtra("isSingleForward", false)
        fromType = intent.getIntExtra("request_type", Constant.FORWARD_DEFAULT_VALUE)
        val messageList = intent.getSerializableExtra("selectMessageList") as? ArrayList<IMMessage>
        selectedSessionList = intent.getSerializableExtra("selectedSessionList") as? ArrayList<RecentPersonBean>

        selectedSessionList?.forEach {
            ConversationManager.getExistRecentChatData().put(it.contactId, it)
        }

        if (messageList != null) {
            selectMessageList = messageList
            return true
        }
        if (fromType == Constant.SESSION_GROUP_ADD_SESSION) {
            selectMessageList = arrayListOf()
            return true
        }
        return false
    }

    @SuppressLint("SetTextI18n")
    private fun refreshBottomView() {
        val totalSelectCountTextView = findViewById<TextView>(com.ixtavan.ei.contact.R.id.totalSelectCountTextView)
        totalSelectCountTextView.setBackgroundResource(com.ixtavan.ei.contact.R.drawable.contact_selector_conversation_submit)
        var enable = false
        // 处理上边选择群组文字和人数背景
        if (ConversationManager.selectPersonCount == 0 && ConversationManager.selectTeamCount == 0) {
            val selectContentTextView = findViewById<TextView>(com.ixtavan.ei.contact.R.id.selectContentTextView)
            selectContentTextView.visibility = View.GONE
            val arrowUpImageView = findViewById<ImageView>(com.ixtavan.ei.contact.R.id.arrowUpImageView)
            arrowUpImageView.visibility = View.GONE
        }
        if (ConversationManager.selectPersonCount == 0 && ConversationManager.selectTeamCount > 0) {
            val selectContentTextView = findViewById<TextView>(com.ixtavan.ei.contact.R.id.selectContentTextView)
            selectContentTextView.visibility = View.VISIBLE
            val arrowUpImageView = findViewById<ImageView>(com.ixtavan.ei.contact.R.id.arrowUpImageView)
            arrowUpImageView.visibility = View.VISIBLE
            selectContentTextView.text =
                ConversationManager.selectTeamCount.toString() + "个群组"
        }
        if (ConversationManager.selectPersonCount > 0 && ConversationManager.selectTeamCount == 0) {
            val selectContentTextView = findViewById<TextView>(com.ixtavan.ei.contact.R.id.selectContentTextView)
            selectContentTextView.visibility = View.VISIBLE
            val arrowUpImageView = findViewById<ImageView>(com.ixtavan.ei.contact.R.id.arrowUpImageView)
            arrowUpImageView.visibility = View.VISIBLE
            selectContentTextView.text =
                ConversationManager.selectPersonCount.toString() + "人"
        }
        if (ConversationManager.selectPersonCount > 0 && ConversationManager.selectTeamCount > 0) {
            val selectContentTextView = findViewById<TextView>(com.ixtavan.ei.contact.R.id.selectContentTextView)
            selectContentTextView.visibility = View.VISIBLE
            val arrowUpImageView = findViewById<ImageView>(com.ixtavan.ei.contact.R.id.arrowUpImageView)
            arrowUpImageView.visibility = View.VISIBLE
            selectContentTextView.text =
                ConversationManager.selectPersonCount.toString() + "人," + ConversationManager.selectTeamCount + "个群组"
        }

        // In group-add the label formats the new selections plus the sessions already chosen
        // against the limit. For 3 new, 5 existing and a limit of 20, the values are 8 and 20. The
        // button stays disabled until something new is picked.
        if (fromType == Constant.SESSION_GROUP_ADD_SESSION) {
            val size = selectedSessionList?.size ?: 0
            var string = resources.getString(
                com.ixtavan.ei.contact.R.string.contact_select_sure
            )
            string = String.format(string, ConversationManager.getTotalSelectCount() + size, SessionGroupHelper.getSessionGroup().groupSessionLimit)
            totalSelectCountTextView.text = string
            // enable holds true when nothing is selected, so the button's isEnabled is its
            // negation.
            enable = (ConversationManager.selectPersonCount == 0 && ConversationManager.selectTeamCount == 0)
            totalSelectCountTextView.isEnabled = !enable
        } else {
            // With no selection the label shows 0 and the button is disabled. Otherwise it shows
            // the total count and is enabled.
            if (ConversationManager.selectPersonCount == 0 && ConversationManager.selectTeamCount == 0) {
                totalSelectCountTextView.text = String.format(
                    resources.getString(
                        com.ixtavan.ei.contact.R.string.contact_select_conversation_sure
                    ), 0
                )
                enable = true
                totalSelectCountTextView.isEnabled = !enable
            } else {
                totalSelectCountTextView.text = String.format(
                    resources.getString(
                        com.ixtavan.ei.contact.R.string.contact_select_conversation_sure
                    ), ConversationManager.getTotalSelectCount()
                )
                totalSelectCountTextView.isEnabled = true
            }
        }
        adapter.notifyDataSetChanged()
        searchAdapter.notifyDataSetChanged()
    }

    /**
     * Sends or hands off the forward and then leaves through onBackPressed, which clears the
     * shared selection. System share, collection and chat-detail sources send from here. Every
     * other source posts SendForwardMessagesEvent for an open chat screen and returns the first
     * target in the result intent.
     */
    private fun sendMessageAndFinish(
        iMMessageList: ArrayList<IMMessage>,
        recentPersonList: ArrayList<RecentPersonBean>,
        isMergeForward: Boolean, comment: String?
    ) {
        // A default-source forward with no chat screen on the stack is changed to the collection
        // type, so it is sent from here.
        if (this.fromType == Constant.FORWARD_DEFAULT_VALUE && !hasConversation()) {
            this.fromType = Constant.FORWARD_TYPE_COLLECTION
        }

        if (this.fromType == Constant.FORWARD_TYPE_SYSTEM_SHARE || this.fromType == Constant.FORWARD_TYPE_COLLECTION || this.fromType == Constant.FORWARD_TYPE_CHAT_DETAIL) {
            forwardMsgNotInSession(iMMessageList, recentPersonList, comment)
        } else {
            EventBus.getDefault().post(SendForwardMessagesEvent(recentPersonList, iMMessageList, comment, isMergeForward))
            val intent = Intent()
            intent.putExtra("first_selected_contact", recentPersonList.first())
            setResult(RESULT_OK, intent)
        }
        onBackPressed()
    }

    /**
     * 跳转到主界面，并延迟关闭当前页面
     */
    @SuppressLint("CheckResult")
    private fun startMainActivityAndDelayFinish() {
        ARouter.getInstance().build("/app/main").withString("from", "fromPwdLogin").navigation(this)

        val delay = Observable.timer(200, TimeUnit.MILLISECONDS)
        delay.ioToMain().subscribe {
            super.onBackPressed()
        }
    }

    /**
     * Builds a new forward dialog for the given targets. Single forward uses the constructor
     * without the merge flag, and the other builds pass it along with a system-share marker when
     * needed. Confirming calls sendMessageAndFinish and cancelling does nothing. The dialog is not
     * shown while the activity is finishing.
     */
    internal fun startMsgForwardDialog(recentPersonList: ArrayList<RecentPersonBean>) {
        if (isSingleForward) {
            forwardDialog = MsgForwardDialog(
                this,
                selectMessageList,
                recentPersonList
            ).setOnClickButtonListener(object : MsgForwardDialog.OnClickButtonListener {
                override fun onPositiveClick(comment: String?) {
                    sendMessageAndFinish(selectMessageList, recentPersonList, isMergeForward, comment)
                }

                override fun onNegativeClick() {
                }
            })
            if (!isFinishing) {
                forwardDialog.show()
            }
        } else {
            forwardDialog = MsgForwardDialog(
                this,
                selectMessageList,
                recentPersonList,
                isMergeForward
            ).setOnClickButtonListener(object : MsgForwardDialog.OnClickButtonListener {
                override fun onPositiveClick(comment: String?) {
                    sendMessageAndFinish(selectMessageList, recentPersonList, isMergeForward, comment)
                }

                override fun onNegativeClick() {
                }
            })
            if (fromType == Constant.FORWARD_TYPE_SYSTEM_SHARE) {
                forwardDialog.setRequestFromSystemShare()
            }
            if (!isFinishing) {
                forwardDialog.show()
            }
        }
    }

    /**
     * Cancel goes through onBackPressed, so it clears the shared selection in the same way as the
     * back key.
     */
    override fun getLeftView(context: Context): View? {
        cancelView = TextView(context)
        cancelView.text = context.getString(com.ixtavan.ei.contact.R.string.contact_cancle)
        TextViewCompat.setTextAppearance(cancelView, com.ixtavan.ei.contact.R.style.contact_TitleCloseText)
        cancelView.setOnClickListener {
            Blog.d("Orin", "cancel")
            onBackPressed()
        }
        cancelView.visibility = View.VISIBLE
        return cancelView
    }

    override fun getMiddleView(context: Context): View {
        val textView = TextView(context).apply {
            TextViewCompat.setTextAppearance(this, com.ixtavan.ei.library.R.style.TitleText)
            text = Spanny()
                .append(
                    getString(com.ixtavan.ei.contact.R.string.contact_select_conversation), FakeBoldSpan()
                )
        }
        return textView
    }

    /**
     * Toggles single and multiple mode; initData hides it in group-add mode.
     */
    override fun getRightView(context: Context): View {
        rightView = TextView(context)
        rightView.text = context.getString(com.ixtavan.ei.contact.R.string.contact_select_multiple)
        TextViewCompat.setTextAppearance(rightView, com.ixtavan.ei.contact.R.style.contact_TitleCloseText)
        // 在单选和多选模式之间切换
        rightView.setOnClickListener {
            handleSelectPattern(!isSinglePattern)
        }
        return rightView
    }

    override fun getLayout(): Int {
        return com.ixtavan.ei.contact.R.layout.contact_activity_team_chat_select_home
    }

    /**
     * The order matters. Views are bound first, and a failed intent check finishes before anything
     * else. The header must exist before initData gives it to the adapter, and initData sets up
     * the adapters that the load, the listeners and the search all use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleKotlinQuestion()
        if (!parseIntent()) {
            finish()
            Blog.e(TAG, "onCreate: paramsIsOk = false, selectMessageList == null")
            return
        }
        initHeader()
        initData()
        getRecentChatDataFromSdk()
        initListener()
        initEditViewSearch()
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getSearchViewModelFactory()
    }

    /**
     * Shows the search list and hides the recent list and the empty state.
     */
    override fun haveResult(searchData: List<SearchType>, keyword: CharSequence?) {
        searchAdapter.setData(searchData)
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(com.ixtavan.ei.contact.R.id.smartRefreshLayout)
        smartRefreshLayout.visibility = View.GONE
        mainSearchRecyclerView.visibility = View.VISIBLE
        noSearchResultLinearLayout.visibility = View.GONE
    }

    /**
     * Hides both lists and shows the empty state with the keyword in its hint.
     */
    override fun noResult(keyword: CharSequence) {
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(com.ixtavan.ei.contact.R.id.smartRefreshLayout)
        smartRefreshLayout.visibility = View.GONE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.VISIBLE
        noSearchHintTextView.text = StringUtils.searchNoResultHtmlShow(keyword)
        noSearchImageView.visibility = View.VISIBLE
        noSearchImageView.setImageResource(com.ixtavan.ei.contact.R.drawable.contact_no_search)
        noSearchHintTextView.visibility = View.VISIBLE
    }

    /**
     * An empty query brings the recent list back and hides the search list and the empty state.
     */
    override fun searchKeyIsNull() {
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(com.ixtavan.ei.contact.R.id.smartRefreshLayout)
        smartRefreshLayout.visibility = View.VISIBLE
        mainSearchRecyclerView.visibility = View.GONE
        noSearchResultLinearLayout.visibility = View.GONE
    }

    @Subscribe
    fun selectContactActivityFinishEvent(selectContactActivityFinishEvent: SelectContactActivityFinishEvent) {
        finish()
    }

    @Subscribe
    fun createConversationChat(event: CreateConversationEvent) {
        Blog.d(TAG, "createConversationChat：${event.list}")
        Blog.d(TAG, "createConversationChat：${event.type}")
        if (event.type == RecentType.P2P) {
            // 点击单聊会话
            val formatData =
                event.list.toCollection(arrayListOf())
            val recentPersonList = arrayListOf<RecentPersonBean>()
            formatData.forEach {
                val userInfo = NimUIKitImpl.getUserInfoProvider().getUserInfo(it) as? SessionListBean
                recentPersonList.add(
                    RecentPersonBean(
                        it,
                        userInfo?.name_bj,
                        userInfo?.avatar,
                        RecentType.P2P,
                        userInfo?.departmentPathName,
                        userInfo?.displayNumber
                    )
                )
            }
            startMsgForwardDialog(recentPersonList)
        } else {
            // 点击群会话
            val accountList = event.list.toCollection(arrayListOf())
            // The current user is put first when missing: accounts [a, b] with current user c
            // become [c, a, b]. An account already in the list is not added again.
            if (!accountList.contains(AuthManager.getInstance().currentUserInfo.imCode)) {
                accountList.add(0, AuthManager.getInstance().currentUserInfo.imCode)
            }
            TeamCreateHelper.createAdvancedTeam(this, accountList, createTeamChatListener)
        }
    }

    @SuppressLint("CheckResult")
    override fun onBackPressed() {
        Blog.d("Orin", "onBackPressed")
        ConversationManager.clear()
        if (fromType == Constant.FORWARD_TYPE_SYSTEM_SHARE) { // 系统分享进入的跳转到主界面
            startMainActivityAndDelayFinish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also clears on every finish path that skips onBackPressed, such as the group-add result
        // or the finish event.
        ConversationManager.clear()
    }

    override fun onResume() {
        super.onResume()
        // Recomputes the bar from whatever the shared counters hold each time the screen comes
        // back to the front.
        refreshBottomView()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // While the forward dialog is showing, all touches to the activity are consumed. The
        // isInitialized check covers the time before any dialog has been built.
        if (::forwardDialog.isInitialized && forwardDialog.isShowing) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Receives the outcome of createAdvancedTeam started by createConversationChat.
     */
    private val createTeamChatListener: CreateTeamChatListener =
        object : CreateTeamChatListener {
            // The new team becomes the forward target, as a picked team would.
            override fun success(team: com.netease.nimlib.sdk.team.model.Team) {
                startMsgForwardDialog(arrayListOf(RecentPersonBean(team.id, team.name, team.icon, RecentType.Team, "", "")))
            }

            override fun fail(errorType: String) {
                // A failure is only logged; no dialog opens and the screen stays as it was.
                Blog.e(TAG, "createTeam failed: $errorType")
            }
        }
}
