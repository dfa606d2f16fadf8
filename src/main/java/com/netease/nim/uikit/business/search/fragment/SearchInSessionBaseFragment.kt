/*
 * Shared base for the result tabs of an in-session search. It reads the session id and type from
 * its arguments and uses the host SearchInSessionActivity as its load event sink. It also wires
 * the SmartRefreshLayout footer so that pulling up calls the subclass's onLoadMore. Subclasses
 * record their paging cursor with savePageParam and their latest request with the saveRequest
 * methods, while both finish and failure fall back to setDefaultView. A long press on a result
 * reloads that message and shows a popup offering forward and, when supported, collect. The layout
 * must contain smartRefreshLayout and rl_message_list, since both are looked up by id.
 */
package com.netease.nim.uikit.business.search.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.library.mvvm.BaseMvvmFragment
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.widget.viewpager.popwindow.GridViewItem
import com.ixtavan.ei.message.widget.viewpager.popwindow.PopupWindowHelper
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.view.SearchInSessionActivity
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity
import com.netease.nim.uikit.business.session.helper.CollectionHelper
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.scwang.smart.refresh.layout.SmartRefreshLayout

abstract class SearchInSessionBaseFragment<VM : BaseViewModel> : BaseMvvmFragment<VM>(),
    SearchInSessionEvent {

    /**
     * Paging cursor, written only through savePageParam.
     */
    protected var lastTime = 0L
    protected var lastMessageId = ""
    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var sessionId: String
    var sessionType: Int = 0
    private var unReadView: TextView? = null
    protected lateinit var loadMoreEvent: SearchInSessionLoadEvent

    /**
     * The latest request of each kind is kept until it is overwritten by a saveRequest method or
     * dropped by clearRequestParam, and the get methods return it unchanged.
     */
    private var searchMessageParamRecord: GetSessionChattingRecordRequest? = null
    private var searchImageParamRecord: GetSessionImageRequest? = null


    override fun saveRequestImageParam(requestParam: GetSessionImageRequest?) {
        this.searchImageParamRecord = requestParam
    }

    override fun saveRequestMessageParam(requestParam: GetSessionChattingRecordRequest?) {
        this.searchMessageParamRecord = requestParam
    }

    /**
     * Resets both saved requests at once, so both getters return null afterwards.
     */
    fun clearRequestParam() {
        this.searchMessageParamRecord = null
        this.searchImageParamRecord = null
    }

    override fun getRequestImageParam(): GetSessionImageRequest? {
        return this.searchImageParamRecord
    }

    override fun getRequestMessageParam(): GetSessionChattingRecordRequest? {
        return this.searchMessageParamRecord
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be SearchInSessionActivity, or this cast throws ClassCastException;
        // onAttach runs before onCreate and onViewCreated, so later code can rely on
        // loadMoreEvent.
        loadMoreEvent = context as SearchInSessionActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if no Bundle was supplied; a missing key gives the default
        // instead.
        sessionId = requireArguments().getString("session_id", "")
        sessionType = requireArguments().getInt("session_type", 0)
    }

    override fun onResume() {
        super.onResume()
        // Clears any earlier no-more-data state on every resume, so the footer can trigger paging
        // again after returning to the tab.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setNoMoreData(false)
    }

    override fun onSearchFailed() {
        setDefaultView()
    }

    override fun onSearchFinish() {
        setDefaultView()
    }

    override fun onSearchLoadMoreFailed() {
        // Only stops the footer's loading state and does not mark the list as exhausted, so a
        // later pull-up can retry.
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initSmartRefresh()
        // Runs after super, so the view is already set when initSmartRefresh reads it.
        setDefaultView()
    }


    /**
     * Called once per view creation. Auto load-more starts onLoadMore on reaching the bottom, and
     * load-more-when-not-full lets a short first page still request the next one.
     */
    private fun initSmartRefresh() {
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setDragRate(0.5f)
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setReboundDuration(700)
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableOverScrollBounce(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableAutoLoadMore(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMoreWhenContentNotFull(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableFooterFollowWhenNoMoreData(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener { onLoadMore() }
        // Any touch on the list hides the keyboard through the host activity. It returns false so
        // the RecyclerView still handles scrolling and clicks itself, and performClick on
        // ACTION_UP keeps click accessibility intact.
        view!!.findViewById<RecyclerView>(R.id.rl_message_list).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                view!!.findViewById<RecyclerView>(R.id.rl_message_list).performClick()
            }
            (loadMoreEvent as SearchInSessionActivity).showKeyboard(false)
            false
        }
    }

    /**
     * 保存分页信息
     */
    protected fun savePageParam(time: Long, id: String) {
        // Records the boundary of the most recently loaded page in lastTime and lastMessageId.
        this.lastTime = time
        this.lastMessageId = id
    }

    /**
     * 显示默认视图
     */
    abstract fun setDefaultView()


    /**
     * 加载更多
     */
    abstract fun onLoadMore()

    /**
     * Opens the session result screen with this fragment's session id and type plus the chosen
     * message id and time.
     */
    fun startHistoryActivity(msgId: String, messageTime: Long) {
        SearchSessionResultActivity.start(
            requireActivity(),
            sessionId,
            sessionType,
            msgId,
            messageTime
        )
    }

    /**
     * Builds the popup items. Forward is always first, and collect is added second only when
     * MessageHelper.isSupportCollect accepts the message, so the list holds one or two items.
     */
    @SuppressLint("ResourceType")
    internal fun getGridViewList(message: IMMessage): List<GridViewItem> {
        val list = mutableListOf<GridViewItem>()
        list.add(
            GridViewItem(
                NimUIKit.getContext().getString(R.string.message_forwarding),
                R.drawable.message_icon_popup_window_forwarding_default
            )
        )
        if (MessageHelper.isSupportCollect(message)) {
            list.add(
                GridViewItem(
                    requireActivity().getString(R.string.message_collection),
                    R.drawable.message_icon_popup_window_collection
                )
            )
        }
        return list
    }

    /**
     * Dispatches on the item label, so these strings must match the ones used in getGridViewList;
     * a label that matches neither does nothing.
     */
    internal fun onItemClick(text: String, message: IMMessage) {
        if (TextUtils.equals(text, requireContext().getString(R.string.message_forwarding))) {
            val resources = arrayListOf(message)
            // Forwarding passes a one-element message list as a single, non-merged forward, and
            // the screen is started for a result on the host activity with request code 4099.
            ARouter.getInstance().build("/contact/select/conversation")
                .withSerializable("selectMessageList", resources)
                .withBoolean("isMergeForward", false)
                .withBoolean("isSingleForward", true)
                .navigation(requireActivity(), 4099)
        } else if (TextUtils.equals(text, requireContext().getString(R.string.message_collection))) {
            CollectionHelper.addCollection(message)
        }
    }

    fun handelLongClickEvent(anchorView: View, idClient: String, sessionTime: Long) {
        // Fetches the full IMMessage by client id, session id, session type and time; the Int
        // sessionType is converted with SessionTypeEnum.typeOfValue.
        MessageHelper.queryOneMessageFromLocalAndServer(idClient,
            sessionId,
            SessionTypeEnum.typeOfValue(sessionType),
            sessionTime,
            object : MessageHelper.QueryOneMessageCallBack {
                override fun onResult(message: IMMessage?) {
                    // A null result only logs the query values; no popup is shown.
                    if (message != null) {
                        val list = getGridViewList(message)
                        val helper = PopupWindowHelper(requireContext())
                        helper.apply {
                            setAnchorView(anchorView)
                            setIMMessage(message)
                            setModal(true)
                            setItemData(list)
                            setItemClickListener(object : AdapterView.OnItemClickListener {
                                override fun onItemClick(parent: AdapterView<*>?, viewAnchor: View?, position: Int, id: Long) {
                                    // The position indexes the same list passed to setItemData, so
                                    // it maps to the label the user tapped.
                                    val name = list[position].name
                                    onItemClick(name, message)
                                    // Closes the popup once the chosen action has been started.
                                    helper.hide()
                                }
                            })
                            showMessageEventPopupWindow(false)
                        }
                    } else {
                        Blog.e(TAG, "handelLongClickEvent idClient=$idClient,sessionId=$sessionId,sessionType=$sessionType,sessionTime$sessionTime")
                    }


                }
            })
    }

    companion object {
        private const val TAG = "SearchInSessionBaseFrag"
    }
}
