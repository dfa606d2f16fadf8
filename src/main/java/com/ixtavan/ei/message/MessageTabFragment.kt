/*
 * Runs the message tab: a list of recent sessions with optional group tabs above it, and a header
 * that shows connection state, a PC login icon and an approval count, next to buttons for search,
 * approval, add and group management. The view model owns the data. Its loadMessages stream and
 * its LiveData refresh a RecentContactAdapter that wraps the view model's currentItems list. IM
 * SDK observers, registered in onViewCreated and removed in onDestroyView, feed in online status,
 * other logged-in clients, custom notifications and receipts. EventBus events rebuild or refresh
 * the tabs, reload after login, and start team or scan-code flows, while onResume and onPause
 * start and stop a once-a-minute refresh of visible timestamps.
 */
package com.ixtavan.ei.message

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.data.vo.ApproveInfo
import com.ixtavan.ei.common.event.CreateTeamEvent
import com.ixtavan.ei.common.event.LoginMessageEvent
import com.ixtavan.ei.common.event.LoginSyncCompletedEvent
import com.ixtavan.ei.common.event.MessageTabDoubleClickEvent
import com.ixtavan.ei.common.event.NotifyMainDataEvent
import com.ixtavan.ei.common.event.NotifyType
import com.ixtavan.ei.common.event.ScanCode2SurePageEvent
import com.ixtavan.ei.common.event.ScanCodeJoinTeamEvent
import com.ixtavan.ei.common.event.SessionGroupChangeEvent
import com.ixtavan.ei.common.event.UnreadMsgMapEvent
import com.ixtavan.ei.common.event.UpdateApproveInfoEvent
import com.ixtavan.ei.common.utils.FakeBoldSpan
import com.ixtavan.ei.common.utils.ViewUtils
import com.ixtavan.ei.common.utils.WaterMarkUtil
import com.ixtavan.ei.library.Spanny
import com.ixtavan.ei.library.config.AppConfig
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.http.BackendEnv
import com.ixtavan.ei.library.mvvm.BaseMvvmFragment
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.TimeUtil
import com.ixtavan.ei.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView
import com.ixtavan.ei.message.data.vo.NotificationData
import com.ixtavan.ei.message.data.vo.SessionGroupResponse
import com.ixtavan.ei.message.data.vo.SingleGroup
import com.ixtavan.ei.message.utils.InjectorUtils
import com.ixtavan.ei.message.utils.LoginSyncStateManager
import com.ixtavan.ei.message.utils.MessageUtils
import com.ixtavan.ei.message.utils.SessionGroupHelper
import com.ixtavan.ei.message.utils.SwipeMenuSessionHelper
import com.valravia.hubble.sdk.HubbleStatisticsSDK
import com.valravia.hubble.sdk.model.EventType
import com.google.android.material.tabs.TabLayout
import com.netease.nim.demo.main.helper.SystemMessageUnreadManager
import com.netease.nim.demo.main.reminder.ReminderManager
import com.netease.nim.demo.redpacket.manager.RedPacketManager
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.demo.team.TeamCreateHelper
import com.netease.nim.uikit.business.recent.RecentContactsCallback
import com.netease.nim.uikit.business.recent.adapter.RecentContactAdapter
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nim.uikit.impl.cache.NimUserInfoCache
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.OnlineClient
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.SystemMessageService
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.MessageReceipt
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/message/main")
class MessageTabFragment : BaseMvvmFragment<IMTabViewModel>(), View.OnClickListener {
    companion object {
        /**
         * The value is in milliseconds and goes to sendEmptyMessageDelayed, so the network warning
         * bar appears 3 s after NET_BROKEN unless a later status removes the queued message first.
         */
        const val NET_BROKEN_SHOW_DELAY_TIME = 3000L
        const val TAG = "MessageTabFragment"

        /**
         * Extra keys under which the PC icon click passes the client type and the online client to
         * the login manager route.
         */
        const val CLIENT_TYPE = "client_type"
        const val ONLINE_CLIENT = "online_client"

        //扫码 request code
        const val requestCodeForScan = 100
    }

    //当前PC登陆类型常量: -1代表未登录; 4代表windows端; 16代表网页端; 64代表mac端
    private var currentPCClientType = -1

    /**
     * Created in onViewCreated before the observers are registered, because userStatusObserver may
     * post the delayed NET_BROKEN message to it.
     */
    private var statusEventHandler: StatusEventHandler? = null
    /**
     * Last approval info fetched; onUpdateApproveInfoEvent compares its updateTime with the event
     * time to decide whether to fetch again.
     */
    private var approveInfo: ApproveInfo? = null

    //第一次加载
    private var hasLoadedRecentContact = false
    /**
     * Groups behind the current tabs, refilled by notifyTabLayout in tab order, so index i here is
     * tab i in groupTabLayout; notifyTabLayoutAfterCreated relies on that match.
     */
    private val sessionGroupList = ArrayList<SingleGroup>()
    /**
     * Minute ticker started in onResume and disposed in onPause; each onResume replaces it.
     */
    private var timeDisposable: Disposable? = null

    /**
     * adapter of message list
     */
    private lateinit var adapter: RecentContactAdapter

    /**
     * callback of recent contact
     */
    private lateinit var callback: RecentContactsCallback

    /**
     * PC在线状态
     */
    private var onlineClient: OnlineClient? = null
    /**
     * Updated on every status event; checkCachedRedPacket proceeds only while this equals LOGINED.
     */
    private var userStatusCode: StatusCode = StatusCode.INVALID
    /**
     * Set true only in the connected branch of userStatusObserver and false while broken or
     * connecting; while false, observeOtherClients hides the PC icon and returns early.
     */
    private var isShowPCLoginIcon: Boolean = false

    /**
     * Passes each non-null custom notification to the view model; a null notification is dropped.
     */
    private var systemMessageObserver: Observer<CustomNotification> = object : Observer<CustomNotification> {
        override fun onEvent(notification: CustomNotification?) {
            notification?.let { mViewModel.onIncomingCustomNotification(it) }
        }
    }

    private var observeOtherClients = object : Observer<List<OnlineClient>> {
        override fun onEvent(onlineClients: List<OnlineClient>?) {
            observeOtherClients(onlineClients)
        }
    }

    /**
     * Any receipt batch repaints the whole list without looking at the receipts. It is registered
     * only when the UI kit options say receipts are handled.
     */
    private val messageReceiptObserver = object : Observer<List<MessageReceipt>> {
        override fun onEvent(messageReceipts: List<MessageReceipt>) {
            notifyDataSetChanged()
        }
    }


    /**
     * The row position indexes adapter.data directly, the same currentItems list the swipe menu
     * helpers use.
     */
    private val mItemClickListener = OnItemClickListener { _, position ->
        callback.onItemClick(adapter.data[position])
    }

    /**
     * Handles each online status from the IM SDK. Codes that won't auto-login change only the
     * stored code. NET_BROKEN shows the unconnected title and queues the delayed warning.
     * Connecting, logging in and syncing show the syncing title with an animation. Any other code
     * clears the warning and refreshes the approval count and cached red packets.
     */
    private var userStatusObserver: Observer<StatusCode> = Observer { code ->
        Blog.d("userStatusObserver code:$code")
        userStatusCode = code
        if (code.wontAutoLogin()) {
        } else {
            when (code) {
                StatusCode.NET_BROKEN -> {
                    requireView().findViewById<TextView>(R.id.statusTextView)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.statusTextView)?.text =
                        Spanny(getString(R.string.nim_status_unconnecting), FakeBoldSpan())
                    // The warning bar itself appears only when this message fires in
                    // StatusEventHandler; the else branch removes the message if the connection
                    // recovers first.
                    statusEventHandler?.sendEmptyMessageDelayed(
                        StatusCode.NET_BROKEN.value,
                        NET_BROKEN_SHOW_DELAY_TIME
                    )
                    requireView().findViewById<ImageView>(R.id.statusImg)
                        ?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.titleTextView)
                        ?.visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.pcLoginStatusImg)
                        ?.visibility = View.INVISIBLE
                    isShowPCLoginIcon = false
                }
                StatusCode.CONNECTING, StatusCode.LOGINING, StatusCode.SYNCING -> {
                    requireView().findViewById<TextView>(R.id.statusTextView)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.pcLoginStatusImg)
                        ?.visibility = View.INVISIBLE
                    // The status image is animated only if its background is an AnimationDrawable;
                    // otherwise the safe cast yields null and nothing starts.
                    val animationDrawable: AnimationDrawable? =
                        requireView().findViewById<ImageView>(R.id.statusImg)
                            ?.background as? AnimationDrawable
                    animationDrawable?.start()
                    requireView().findViewById<TextView>(R.id.statusTextView)?.text =
                        Spanny(getString(R.string.nim_status_syncing), FakeBoldSpan())
                    requireView().findViewById<TextView>(R.id.titleTextView)
                        ?.visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.statusImg)
                        ?.visibility = View.VISIBLE
                    isShowPCLoginIcon = false
                }
                else -> {
                    // Cancels a pending warning, so a disconnection that recovers within 3 s never
                    // shows the bar.
                    statusEventHandler?.removeMessages(StatusCode.NET_BROKEN.value)
                    requireView().findViewById<ImageView>(R.id.statusImg)
                        ?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.newsNetWarnLinearLayout)
                        ?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.titleTextView)
                        ?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.statusTextView)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.statusTextView)?.text =
                        Spanny(getString(R.string.im_title), FakeBoldSpan())
                    // Lets observeOtherClients show the PC icon from now on; the icon itself
                    // changes only on the next other-clients event.
                    isShowPCLoginIcon = true
                    Blog.d("userStatusObserver updateApproveInfo")
                    // Runs for every status that reaches this branch, not only LOGINED;
                    // checkCachedRedPacket applies the LOGINED filter itself.
                    updateApproveInfo()
                    checkCachedRedPacket();
                }
            }
            Blog.d(TAG, "userStatusObserver isShowPCLoginIcon:$isShowPCLoginIcon")
        }
    }

    /**
     * Rewrites relative times only for rows currently attached to the RecyclerView; off-screen
     * rows get fresh text when they are bound again. A row whose date view tag is not a Long is
     * skipped by the continue.
     */
    private fun changeTimestamp() {
        var recyclerView = requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
        for (i in 0..(recyclerView.childCount - 1)) {
            var itemTextView =
                requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).getChildAt(i)
                    .findViewById<TextView>(R.id.tv_date_time)
            val timestamp = itemTextView.tag as? Long ?: continue
            itemTextView.text = TimeUtil.getTimeShowString(timestamp)
        }
    }

    private fun getPersons() {
        mViewModel.getPersons()
    }

    override fun getLayout() = R.layout.message_tabfragment

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getIMTabViewModelFactory()
    }

    /**
     * Must run before initMessageList, which hands this callback to the adapter, and before
     * loadMessages, whose success calls onRecentContactsLoaded.
     */
    private fun initCallBack() {
        callback = CustomRecentContactsCallback(requireActivity())
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.searchIcon).setOnClickListener {
            ARouter.getInstance().build("/contact/global/search")
                .navigation(requireActivity())
            // Sends a click statistics event with an empty label and no extra properties.
            HubbleStatisticsSDK.onEvent(
                context,
                EventType.CLICK.type,
                "6612607095564288",
                "",
                HashMap()
            );
        }
        requireView().findViewById<ImageView>(R.id.approveIcon).setOnClickListener {
            // Opens the approval web page at the host configured in BackendEnv, titled with the
            // approval string and without the more view.
            ARouter.getInstance().build("/common/jockey_webview")
                .withBoolean("showMoreView", false)
                .withString("url", BackendEnv.getInstance().HOST.shenPiUrl)
                .withString(
                    "title",
                    getString(R.string.im_approve)
                ).navigation(activity)
            HubbleStatisticsSDK.onEvent(
                context,
                EventType.CLICK.type,
                "6612468988995584",
                "",
                HashMap()
            );
        }
        requireView().findViewById<ImageView>(R.id.pcLoginStatusImg).setOnClickListener {
            // Sends the last client seen by observeOtherClients and its derived type, which is -1
            // when no PC client was recognised.
            ARouter.getInstance().build("/message/login/manager")
                .withSerializable(ONLINE_CLIENT, onlineClient)
                .withInt(CLIENT_TYPE, currentPCClientType)
                .navigation(activity)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initMessageList() {
        ViewUtils.setOverScrollBounceForRecentContactList(
            requireView().findViewById(R.id.smartRefreshLayout)
        )
        // The swipe menu creator and the menu click listener both read the view model's
        // currentItems, the same list the adapter shows, so menu positions match rows.
        val creator = SwipeMenuSessionHelper.createSwipeMenuCreator(
            requireContext(),
            mViewModel.currentItems
        )
        val clickListener = SwipeMenuSessionHelper.createItemMenuClickListener(
            requireContext(),
            mViewModel.currentItems
        )

        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).setSwipeMenuCreator(creator)
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).setOnItemMenuClickListener(clickListener)
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).setOnItemClickListener(mItemClickListener)
        // The adapter wraps the shared currentItems list, so view model changes show up on the
        // next notifyDataSetChanged.
        adapter = RecentContactAdapter(requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView), mViewModel.currentItems)
        adapter.callback = callback
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)
    }

    @SuppressLint("ClickableViewAccessibility", "UseCompatLoadingForDrawables", "RtlHardcoded", "InflateParams")
    private fun initPopWindow() {
        requireView().findViewById<ImageView>(R.id.addIcon).setOnClickListener(
            AddIconClickListener(
                this
            )
        )
    }

    /**
     * Builds the tabs from local data. The selection listener is added only after that, so the
     * first tab, selected while tabs were added, is styled by hand here. Selecting a tab sets
     * currentGroup from its SingleGroup tag, or the all-sessions group when the tag is missing,
     * then refilters the list.
     */
    private fun initSessionGroupTab() {
        Blog.d(TAG, "initSessionGroupTab")
        notifyTabLayout()
        if (requireView().findViewById<TabLayout>(R.id.groupTabLayout).tabCount > 0) {
            updateTabTextView(requireView().findViewById<TabLayout>(R.id.groupTabLayout).getTabAt(0), true)
        }
        requireView().findViewById<TabLayout>(R.id.groupTabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                Blog.d(TAG, "onTabReselected: ${tab?.text}")
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                Blog.d(TAG, "onTabUnselected: ${tab?.text}")
                updateTabTextView(tab, false)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                Blog.d(TAG, "onTabSelected: ${tab?.text}")
                mViewModel.currentGroup = tab?.tag as? SingleGroup ?: SingleGroup(SessionGroupResponse.SESSION_GROUP_TYPE_ALL, SessionGroupResponse.SESSION_GROUP_ID_ALL)
                mViewModel.notifyDataSetChanged()
                updateTabTextView(tab, true)
            }
        })
        requireView().findViewById<ImageView>(R.id.groupTabManager).setOnClickListener(this)
    }

    private fun initView() {
        // Order matters: the list uses the callback from initCallBack, and tab setup may reset
        // currentGroup and notify the view model.
        initMessageList()
        initSessionGroupTab()
        setTestFunction()
    }

    /**
     * One-shot first load. A count above zero refreshes the list, and zero shows the empty page at
     * once. It sets hasLoadedRecentContact so later LiveData updates may toggle the empty page.
     * Load errors are swallowed by the empty error handler.
     */
    private fun loadMessages() {
        mViewModel.loadMessages().subscribe({
            Blog.d(TAG, "loadMessages count:${it.size},tid=${Thread.currentThread()}")
            mViewModel.updateUnreadCount()
            hasLoadedRecentContact = true
            if (it.size > 0) {
                mViewModel.notifyDataSetChanged()
            } else {
                showEmptyPageView(0)
            }

            callback.onRecentContactsLoaded()
        }, {}).addTo(mDisposable)
        // Each update repaints the whole list and recounts unread, whatever index is logged.
        mViewModel.updateRecentContact.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            Blog.d(TAG, "updateRecentContact observe index:$it")
            notifyDataSetChanged()
            mViewModel.updateUnreadCount()
        })

        // From here on, every list update switches the empty page according to the new size.
        mViewModel.recentContactList.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            Blog.d(TAG, "recentContactList observe listSize:${it?.size}")
            MessageHelper.enableMsgNotification(false)
            notifyDataSetChanged()
            showEmptyPage(it)
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun notifyDataSetChanged() {
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun notifyTabLayout() {
        Blog.d(TAG, "notifyTabLayout")
        if (requireView().findViewById<TabLayout>(R.id.groupTabLayout).tabCount > 0) {
            requireView().findViewById<TabLayout>(R.id.groupTabLayout).removeAllTabs()
        }
        sessionGroupList.clear()
        sessionGroupList.addAll(SessionGroupHelper.getTabTitleFromLocal())
        val size = sessionGroupList.size
        if (size == 0) {
            requireView().findViewById<Group>(R.id.groupTab).visibility = View.GONE
            mViewModel.currentGroup = SingleGroup(SessionGroupResponse.SESSION_GROUP_TYPE_ALL, SessionGroupResponse.SESSION_GROUP_ID_ALL)
            mViewModel.notifyDataSetChanged()
        } else {
            requireView().findViewById<Group>(R.id.groupTab).visibility = View.VISIBLE
        }
        for (i in 0 until size) {
            val tab = requireView().findViewById<TabLayout>(R.id.groupTabLayout).newTab()
            var tabView = View.inflate(activity, R.layout.message_tab_item, null)
            val tableTextView = tabView.findViewById<TextView>(R.id.tabTitleText)
            val unreadMsgRedDot = tabView.findViewById<TextView>(R.id.tabTitleUnreadMsgRedDot)
            val sessionGroup = sessionGroupList[i]
            setUnreadMsgRedDot(sessionGroup, unreadMsgRedDot)
            setTabTitle(sessionGroup, tab, tableTextView)
            tab.customView = tabView
            requireView().findViewById<TabLayout>(R.id.groupTabLayout).addTab(tab)

        }
    }

    /**
     * Updates red dots and titles in place without rebuilding, skipping the all-sessions group and
     * groups marked gone. It looks tabs up by the same index as sessionGroupList. With
     * isTeamChange true it stops right after the first handle-later group, so groups after it keep
     * their previous state.
     */
    private fun notifyTabLayoutAfterCreated(isTeamChange: Boolean) {
        Blog.d(TAG, "notifyTabLayoutAfterCreated $isTeamChange")
        for (i in 0 until sessionGroupList.size) {
            var sessionGroup = sessionGroupList[i]
            if (sessionGroup.groupType != SessionGroupResponse.SESSION_GROUP_TYPE_ALL && sessionGroup.visible != SessionGroupResponse.SESSION_GROUP_TAB_GONE) {
                val tab = requireView().findViewById<TabLayout>(R.id.groupTabLayout).getTabAt(i)
                val unreadMsgRedDot = tab?.customView?.findViewById<TextView>(R.id.tabTitleUnreadMsgRedDot)
                val tabTitleText = tab?.customView?.findViewById<TextView>(R.id.tabTitleText)
                setUnreadMsgRedDot(sessionGroup, unreadMsgRedDot)
                setTabTitle(sessionGroup, tab, tabTitleText)
                if (isTeamChange && sessionGroup.groupType == SessionGroupResponse.SESSION_GROUP_TYPE_HANDLE_LATER) {
                    break
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v){
            // Only groupTabManager is handled, matched against the view looked up again by id.
            requireView().findViewById<ImageView>(R.id.groupTabManager) -> {
                ARouter.getInstance().build("/message/group/manager")
                    .navigation(requireActivity())
            }
        }
    }

    override fun onDestroyView() {
        // Reverses onViewCreated: the pending warning, the SDK and view model observers and the
        // EventBus subscription are dropped, so no callback reaches requireView after the view is
        // gone.
        statusEventHandler?.removeMessages(StatusCode.NET_BROKEN.value)
        registerObservers(false)
        EventBus.getDefault().unregister(this)
        // Uses view?, in case the view is already gone.
        view?.findViewById<TabLayout?>(R.id.groupTabLayout)?.clearOnTabSelectedListeners()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSyncCompleted(event: LoginSyncCompletedEvent) {
        // Passes a copy of the view model items, so later list changes do not alter what the sync
        // manager received.
        val list = ArrayList<RecentContact>()
        list.addAll(mViewModel.items)
        LoginSyncStateManager.loginSyncStateDataFetch(list)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotifyMainDataEvent(event: NotifyMainDataEvent) {
        Blog.d(TAG, "NotifyMainDataEvent: ${event.type}")
        // DRAFT and REMARK refresh the current items, with true and false respectively. Pin or
        // mute changes and session group changes recount unread and refilter. All other types are
        // ignored.
        when (event.type) {
            NotifyType.DRAFT -> mViewModel.notifyDataSetChangedCurrent(true)
            NotifyType.REMARK -> mViewModel.notifyDataSetChangedCurrent(false)
            NotifyType.TOP_OR_DISTURB, NotifyType.SESSION_GROUP -> {
                mViewModel.updateUnreadCount()
                mViewModel.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the minute ticker while the fragment is not resumed.
        timeDisposable?.dispose()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEventBus(event: LoginMessageEvent) {
        Blog.d(TAG, "LoginMessageEvent: ${event.isSuccess}")
        // On successful login, recreates the callback, loads the list again and requeries the
        // system message unread count; a failed login does nothing.
        if (event.isSuccess) {
            initCallBack()
            // 初始化消息列表
            loadMessages()
            // 查询系统消息未读数
            requestSystemMessageUnreadCount()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEventBusScanCode2SurePage(event: ScanCode2SurePageEvent) {
        Blog.d(TAG, "onReceiveEventBusScanCode2SurePage: ")
        val intent = Intent(context, ScanCodeLoginActivity::class.java)
        intent.putExtra("qrcodeId", event.qrcodeId)
        // Finishes the scanning activity before starting the confirm page that carries the QR code
        // id.
        event.activity.finish()
        requireContext().startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEventBusScanCodeJoinTeam(event: ScanCodeJoinTeamEvent) {
        Blog.d(TAG, "onReceiveEventBusScanCodeJoinTeam TeamId:${event.teamId}")
        // Opens the team session first, then finishes the scanning activity.
        SessionHelper.startTeamSession(requireContext(), event.teamId)
        event.activity.finish()
    }

    override fun onResume() {
        super.onResume()
        // First tick comes after 60 s, not at once, and is delivered on the main thread so
        // changeTimestamp can touch views.
        timeDisposable =
            Flowable.interval(60, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    changeTimestamp()
                }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SetTextI18n")
    fun onSessionGroupChangeEvent(event: SessionGroupChangeEvent) {
        Blog.d(TAG, "SessionGroupChangeEvent: ")
        val changeType = event.changeType
        if (changeType == NotificationData.CHANGE_TYPE_GROUP_ADD_SESSION
            || changeType == NotificationData.CHANGE_TYPE_GROUP_DELETE_SESSION
            || changeType == SessionGroupChangeEvent.DELETE_RECENT_HAS_TODO) {
            notifyTabLayoutAfterCreated(true)
        } else  {
            notifyTabLayout()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnreadMsgMapEvent(event: UnreadMsgMapEvent) {
        // The unread map is stored and the dots are refreshed only while session grouping is on;
        // otherwise the event is ignored.
        if (SessionGroupHelper.getSessionGroup().groupEnable == SessionGroupResponse.SESSION_GROUP_ON) {
            SessionGroupHelper.saveSessionGroupUnreadMsgMap(event.unreadMsgMap)
            Blog.d(TAG, "event.unreadMsgMap:${event.unreadMsgMap}")
            notifyTabLayoutAfterCreated(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateApproveInfoEvent(event: UpdateApproveInfoEvent) {
        Blog.d(TAG, "UpdateApproveInfoEvent")
        // Fetches when the message time is 0, when nothing is cached, or when the cache is older.
        // Example: cached updateTime 1000 with event 1500 fetches; with event 900 it does not.
        if (event.messageTime == 0L || approveInfo == null || approveInfo!!.updateTime < event.messageTime) {
            updateApproveInfo()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ARouter.getInstance().inject(this)
        // The handler must exist before registerObservers, since the status observer may post to
        // it straight away.
        statusEventHandler = StatusEventHandler(WeakReference(this))
        var smartRefreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        WaterMarkUtil.setWaterMarkBg(smartRefreshLayout)

        registerObservers(true)
        initCallBack()
        initView()
        loadMessages()

        initPopWindow()
        initListener()
        requestSystemMessageUnreadCount()

        getPersons()
        // EventBus is registered last, so event handlers find the callback, adapter and tabs
        // already built.
        EventBus.getDefault().register(this)
    }

    /**
     * 注销
     */
    private fun onLogout() {
    }

    /**
     * 注册/注销网络状态变化观察者
     */
    private fun registerObservers(register: Boolean) {
        // One flag registers or unregisters every observer: true from onViewCreated, false from
        // onDestroyView. The receipt observer is touched only when the UI kit handles receipts, on
        // both calls alike.
        NIMClient.getService(AuthServiceObserver::class.java)
            .observeOnlineStatus(userStatusObserver, register)
        NIMClient.getService(MsgServiceObserve::class.java)
            .observeCustomNotification(systemMessageObserver, register)
        NIMClient.getService(AuthServiceObserver::class.java)
            .observeOtherClients(observeOtherClients, register)
        if (NimUIKitImpl.getOptions().shouldHandleReceipt) {
            MessageService.getInstance().observeMessageReceipt(messageReceiptObserver, register)
        }
        mViewModel.registerObservers(register)
    }

    /**
     * 查询系统消息未读数
     */
    private fun requestSystemMessageUnreadCount() {
        // The count comes back directly from the call and is pushed to the unread manager and the
        // contact reminder.
        val unread =
            NIMClient.getService(SystemMessageService::class.java).querySystemMessageUnreadCountBlock()
        Blog.d(TAG, "requestSystemMessageUnreadCount: unread=$unread ")
        SystemMessageUnreadManager.getInstance().sysMsgUnreadCount = unread
        ReminderManager.getInstance().updateContactUnreadNum(unread)
    }

    /**
     * 设置窗口背景透明度
     *
     * @param bgAlpha 透明度 0~1
     */
    fun setBackgroundAlpha(bgAlpha: Float) {
        // Turns on dimming behind the window and sets the window alpha. Example: 0.5f makes the
        // activity window half transparent and 1f restores it.
        val lp = requireActivity().window.attributes
        if (activity != null) {
            activity?.run {
                window?.setFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND
                )
            }
        }
        lp.alpha = bgAlpha
        requireActivity().window.attributes = lp
    }

    private fun setTabTitle(sessionGroup: SingleGroup, tab: TabLayout.Tab?, tabTitleText: TextView?) {
        // 类型2的分组在标题后显示会话数
        var title: String? = when (sessionGroup.groupType) {
            // Example: a handle-later group named "Later" with 5 sessions gets "Later 5"; with 0
            // it gets just "Later".
            SessionGroupResponse.SESSION_GROUP_TYPE_HANDLE_LATER -> {
                val unreadCount = mViewModel.handleLaterGroupSessionNumber
                if (unreadCount > 0) {
                    sessionGroup.name + " " + unreadCount
                } else {
                    sessionGroup.name
                }
            }
            else -> sessionGroup.name
        }
        tabTitleText?.text = title
        tab?.text = title
        // The tag is what onTabSelected reads back as the current group.
        tab?.tag = sessionGroup
    }

    private fun setTestFunction() {
        // The long press only exists outside the production environment.
        if (!AppConfig.isProduceEnv()) {
            requireView().findViewById<TextView>(R.id.statusTextView)
                .setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View): Boolean {

                        /**
                         * 测试高级群创建
                         */
                        val userCache = NimUserInfoCache.getInstance().userCache
                        val members1: MutableList<String> = ArrayList()
                        // Collects at most three user keys: i takes the values 0, 1 and 2, and the
                        // loop breaks when it reaches 3.
                        var i = 0
                        for (entry in userCache.entries) {
                            if (i > 2)
                                break
                            members1.add(entry.key)
                            i++
                        }
                        for (i in 0..100)
                            TeamCreateHelper.createAdvancedTeam(requireContext(), members1, null)

                        return false
                    }
                })
        }
    }

    /**
     * Looks up the group's unread count: a missing key or a count of 0 or less hides the dot, and
     * a positive count shows it. A null dot view is only logged.
     */
    private fun setUnreadMsgRedDot(sessionGroup: SingleGroup, unreadMsgRedDot: TextView?) {
        val unreadMsgMap = SessionGroupHelper.getSessionGroupUnreadMsgMap()
        val type = sessionGroup.groupType
        Blog.d(
            TAG, "setUnreadMsgRedDot type:${type}" +
                    " Map:${unreadMsgMap}" +
                    " ${unreadMsgRedDot == null}"
        )
        // 类型3的分组在未读数表中以"-2"为键
        val groupId = if (type == SessionGroupResponse.SESSION_GROUP_TYPE_PERSONAL_CHAR) {
            SessionGroupResponse.SESSION_GROUP_ID_PERSONAL_CHAT
        } else {
            sessionGroup.id
        }
        if (unreadMsgMap.containsKey(groupId)) {
            val unreadMsgNumber = unreadMsgMap[groupId]!!
            if (unreadMsgRedDot != null) {
                if (unreadMsgNumber > 0) {
                    Blog.d(TAG, "setUnreadMsgRedDot View.VISIBLE")
                    unreadMsgRedDot.visibility = View.VISIBLE
                } else {
                    Blog.d(TAG, "setUnreadMsgRedDot View.GONE")
                    unreadMsgRedDot.visibility = View.GONE
                }
            }
        } else {
            Blog.d(TAG, "setUnreadMsgRedDot View.GONE")
            unreadMsgRedDot?.visibility = View.GONE
        }
    }

    private fun showEmptyPage(currentRecentContactList: List<RecentContact>?) {
        val contactSize = currentRecentContactList?.size ?: 0
        // Before the first load finishes, list updates never show the empty page, so a loading
        // list is not mistaken for an empty one.
        if (hasLoadedRecentContact) {
            showEmptyPageView(contactSize)
        }
    }

    private fun showEmptyPageView(contactSize: Int) {
        requireView().findViewById<Group>(R.id.groupEmptyPageView).visibility =
            when (contactSize > 0) {
                true -> View.GONE
                false -> View.VISIBLE
            }
    }

    /**
     * 获取审批信息
     */
    @SuppressLint("SetTextI18n")
    private fun updateApproveInfo() {
        // The request runs on IO and the result is applied on the main thread. Example: num 1500
        // shows "999+", 42 shows "42", and 0 hides the badge. On error the trace is printed and
        // the badge stays as it was.
        mViewModel.getApproveInfo().ioToMain().subscribe({
            approveInfo = it
            if (it.num > 0) {
                requireView().findViewById<TextView>(R.id.approveNumber).visibility = View.VISIBLE
                if (it.num > 999)
                    requireView().findViewById<TextView>(R.id.approveNumber).text = "999+"
                else
                    requireView().findViewById<TextView>(R.id.approveNumber).text =
                        it.num.toString()
            } else {
                requireView().findViewById<TextView>(R.id.approveNumber).visibility = View.GONE
            }
        }, {
            it.printStackTrace()
        }).addTo(mDisposable)
    }

    private fun updateTabTextView(tab: TabLayout.Tab?, isSelected: Boolean) {
        val tabTitleText = tab?.customView?.findViewById<TextView>(R.id.tabTitleText)
        if (isSelected) {
            // Selected tabs use bold orange text and unselected ones use regular grey.
            tabTitleText?.typeface = Typeface.DEFAULT_BOLD
            activity?.let { tabTitleText?.setTextColor(ContextCompat.getColor(it, R.color.color_FF6C00)) }
        } else {
            tabTitleText?.typeface = Typeface.DEFAULT
            activity?.let { tabTitleText?.setTextColor(ContextCompat.getColor(it, R.color.color_6D6E7B)) }
        }
    }

    private fun observeOtherClients(onlineClients: List<OnlineClient>?) {
        // While the header is not in its connected state, the icon stays hidden whatever clients
        // are reported.
        if (!isShowPCLoginIcon) {
            requireView().findViewById<ImageView>(R.id.pcLoginStatusImg)?.visibility =
                View.INVISIBLE
            Blog.d(TAG, "observeOtherClients isShowPCLoginIcon:$isShowPCLoginIcon ")
            return
        }
        if (onlineClients.isNullOrEmpty()) {
            currentPCClientType = -1
            requireView().findViewById<ImageView>(R.id.pcLoginStatusImg)?.visibility =
                View.INVISIBLE
            Blog.d(TAG, "observeOtherClients isShowPCLoginIcon:PC未登录")
        } else {
            // Each client overwrites onlineClient and the icon, so the last client in the list
            // wins.
            for (onlineClient: OnlineClient? in onlineClients) {
                this.onlineClient = onlineClient
                onlineClient?.let {
                    val customTag = it.customTag

                    Blog.d(TAG, "observeOtherClients customTag:$customTag ")


                    // An empty custom tag uses the SDK client type, "mac" maps to 64 and "windows"
                    // to 4. Any other tag keeps the previous type.
                    if (TextUtils.isEmpty(customTag)) {
                        currentPCClientType = it.clientType
                        Blog.d(
                            TAG,
                            "observeOtherClients client.clientType:${it.clientType}"
                        )
                    } else if ("mac" == customTag) {
                        currentPCClientType = 64
                    } else if ("windows" == customTag) {
                        currentPCClientType = 4
                    }

                    val pcLoginStatusImg =
                        requireView().findViewById<ImageView>(R.id.pcLoginStatusImg)
                    // Only 64, 4 and 16 show an icon; any other type is reset to -1 and hides it.
                    when (currentPCClientType) {
                        64 -> {
                            pcLoginStatusImg?.setImageResource(R.drawable.message_pc_mac)
                            pcLoginStatusImg?.visibility = View.VISIBLE
                        }
                        4 -> {
                            pcLoginStatusImg?.setImageResource(R.drawable.message_pc_win)
                            pcLoginStatusImg?.visibility = View.VISIBLE
                        }
                        16 -> {
                            pcLoginStatusImg?.setImageResource(R.drawable.message_pc)
                            pcLoginStatusImg?.visibility = View.VISIBLE
                        }
                        else -> {
                            currentPCClientType = -1
                            pcLoginStatusImg?.visibility = View.INVISIBLE
                        }
                    }
                }
                Blog.d(
                    TAG,
                    "observeOtherClients clientType:${onlineClient?.clientType}"
                )
            }
        }
    }

    /**
     * 已登录时检查缓存的红包
     */
    fun checkCachedRedPacket() {
        // Passes the fragment's disposable container, so the check is disposed along with the
        // fragment's other subscriptions.
        if(userStatusCode == StatusCode.LOGINED) {
            RedPacketManager.instance.checkCachedRedPacket(mDisposable)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun createTeamChat(event: CreateTeamEvent) {
        // Copies the event's members into a mutable list for team creation.
        val members: MutableList<String> = ArrayList(event.list)
        Blog.d(TAG, "createTeamChat 创群集合：${members}")
        TeamCreateHelper.createAdvancedTeam(requireContext(), members, null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleUnReadMessageScroll(event: MessageTabDoubleClickEvent) {
        Blog.d(TAG, "handleUnReadMessageScroll: ")
        // While a group other than all sessions filters the list and the tab bar is visible, a
        // double tap selects the first tab. Otherwise it scrolls the list to an unread row found
        // by MessageUtils.
        if (mViewModel.currentGroup.groupType != SessionGroupResponse.SESSION_GROUP_TYPE_ALL && requireView().findViewById<Group>(R.id.groupTab).visibility == View.VISIBLE) {
            requireView().findViewById<TabLayout>(R.id.groupTabLayout).getTabAt(0)?.run { select() }
        } else {
            MessageUtils.findUnReadPosition(
                requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView),
                adapter.data
            )
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a queued delayed message does not keep a
     * destroyed fragment alive; onDestroyView also removes the message. The no-argument Handler
     * binds to the looper of the thread that creates it, the main thread here.
     */
    class StatusEventHandler(val fragment: WeakReference<MessageTabFragment>) : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                StatusCode.NET_BROKEN.value -> {
                    // Shows the warning bar only if the fragment is still reachable when the
                    // delayed message fires.
                    fragment.get()?.run {
                        requireView().findViewById<LinearLayout>(R.id.newsNetWarnLinearLayout)
                            ?.visibility = View.VISIBLE
                    }
                }
                else -> {

                }
            }
        }
    }

}
