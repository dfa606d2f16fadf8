/*
 * Shows a session's message history around one message found by search, pulling it in pages from
 * the NIM SDK's cloud history. Callers launch it through start, which packs session id, session
 * type, message id and anchor time into the intent. onCreate reads these back in parseIntent, sets
 * up the refresh layout in initView, and then initData builds the adapter and a MessageLoader and
 * triggers the first load. The loader and the adapter share the items list, kept oldest first:
 * older pages come from pull-to-refresh and newer ones from the adapter's load-more, both handed
 * to the adapter. For team sessions the loader limits how far back history may be pulled, based on
 * the member's history setting.
 */
package com.netease.nim.uikit.business.session.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.library.utils.TimeUtil
import com.ixtavan.ei.library.utils.showToast
import com.ixtavan.ei.library.widget.recyclerview.adapter.BaseFetchLoadAdapter
import com.ixtavan.ei.library.widget.recyclerview.loadmore.MsgListFetchLoadMoreView
import com.ixtavan.ei.message.R
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.business.session.adapter.MultiRetweetAdapter
import com.netease.nim.uikit.business.session.constant.Extras
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.team.TeamService
import kotlinx.android.synthetic.main.nim_watch_multi_retweet_activity.*
import java.util.LinkedList
import kotlin.properties.Delegates

/**
 * Reuses the merged-forward viewing layout and its MultiRetweetAdapter; the title bar's right icon
 * jumps into the live session.
 */
class SearchSessionResultActivity :BaseActivity(){
    private lateinit var sessionId: String
    private lateinit var messageId: String
    /**
     * Derived from sessionType in parseIntent: P2P only for the exact P2P value, Team for every
     * other value.
     */
    private lateinit var sessionTypeEnum: SessionTypeEnum
    /**
     * Raw session type int from the intent; the right icon's click handler compares against it
     * directly, so it opens nothing for values other than Team or P2P.
     */
    private var sessionType: Int = SessionTypeEnum.P2P.value
    /**
     * Throws if read before parseIntent sets it.
     */
    private var anchorTime: Long by Delegates.notNull()


    private lateinit var adapter: MultiRetweetAdapter
    /**
     * Shared with the adapter; index 0 is the oldest message and the last index the newest, which
     * MessageLoader.anchor relies on.
     */
    private val items = LinkedList<IMMessage>()


    /**
     * Must run after parseIntent, since the loader copies the session fields and computes its
     * history limit when it is constructed.
     */
    private fun initData() {
        Blog.i(TAG,"initData")
        adapter = MultiRetweetAdapter(rv_msg_history, items, this)
        adapter.setFetchMoreView(MsgListFetchLoadMoreView())
        adapter.setLoadMoreView(MsgListFetchLoadMoreView())
        var loader=MessageLoader(sessionId,messageId,sessionTypeEnum,anchorTime)
        // Only the load-more listener is registered here; older history is requested through the
        // refresh layout's listener below.
        adapter.setOnLoadMoreListener(loader)

        rv_msg_history.adapter=adapter

        smartRefreshLayout.setOnRefreshListener {
            Blog.i(TAG,"smartRefreshLayout.setOnRefreshListener")
            loader.loadOldMessageFromRefresh()
        }

        // Fills the first screen: one older page and then one newer page, positioned at the
        // boundary between them.
        loader.loadInitMessage()
    }


    private fun initView() {
        // The title bar names this screen; the shared layout's title row is the merged-forward screen's.
        multi_retweet_title.visibility = View.GONE
        smartRefreshLayout.setDragRate(0.8f)
        smartRefreshLayout.setReboundDuration(700)
        // Pull-down fetches older messages; bottom loading is left to the adapter's load-more view
        // rather than the refresh layout.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setEnableRefresh(true)

        rv_msg_history.requestDisallowInterceptTouchEvent(true)
        rv_msg_history.overScrollMode = View.OVER_SCROLL_NEVER
        rv_msg_history.setLayoutManager(LinearLayoutManager(applicationContext))
    }

    override fun getLayout(): Int {
        return R.layout.nim_watch_multi_retweet_activity
    }


    override fun getLeftView(context: Context):View{
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View {
        val view = LayoutInflater.from(this).inflate(R.layout.message_merge_forward_middle_title, null)
        (view.findViewById<View>(R.id.tv_name) as TextView).text = "会话记录详情"
        return view
    }


    override fun getRightView(context: Context): View {
        val view = ImageView(this)
        view.setImageResource(R.drawable.message_search_result_go_to_session_icon)
        view.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                if(sessionType==
                        SessionTypeEnum.Team.value){ //进入群会话
                    SessionHelper.startTeamSession(this@SearchSessionResultActivity,sessionId)
                }else if(sessionType== SessionTypeEnum.P2P.value){//进入单聊会话
                    SessionHelper.startP2PSession(this@SearchSessionResultActivity,sessionId)
                }
            }
        })
        return view
    }

    /**
     * Pages history in both directions from the items list; its sessionType parameter is the enum
     * and shadows the activity's int field inside this class.
     */
    inner class MessageLoader(val sessionId: String, val messageId: String, val sessionType: SessionTypeEnum, val anchorTime: Long) :
            BaseFetchLoadAdapter.RequestLoadMoreListener,BaseFetchLoadAdapter.RequestFetchMoreListener {
        /**
         * Page size; a returned page shorter than this is treated as the last one in that
         * direction.
         */
        private val loadMsgCount=100
        private var direction = QueryDirectionEnum.QUERY_OLD
        /**
         * Ensures the searched message is marked only during the initial load.
         */
        private var firstLoad=true
        /**
         * Computed once when the loader is constructed, so it reflects the team member data at
         * that moment; 0 means no lower limit.
         */
        private val messageLimiterTimeStamp:Long=queryHistoryMessageSetting()

        /**
         * Picks the message from which the next page is counted: with an empty list, a placeholder
         * message at anchorTime; when querying newer, the newest item; otherwise the oldest item.
         * Callers set direction first, so the calling order matters.
         */
        private fun anchor(): IMMessage {
            val messages = items
            if (messages.isEmpty()) {
                return MessageBuilder.createEmptyMessage(sessionId, sessionType, anchorTime)
            }
            var index: Int
            index = if (direction == QueryDirectionEnum.QUERY_NEW) {
                // 如果查询最新的消息，按时间顺序排列,锚点为最后一条消息
                items.size - 1
            } else {
                0
            }
            return items[index]
        }


        /**
         * Pulls up to loadMsgCount messages of the listed types older than the anchor, stopping at
         * messageLimiterTimeStamp.
         */
        private fun loadOldMessage():InvocationFuture<MutableList<IMMessage>> {
            Blog.i(TAG,"loadOldMessage")
            this.direction=QueryDirectionEnum.QUERY_OLD
            val anchor = anchor()
            val future: InvocationFuture<MutableList<IMMessage>> = NIMClient.getService(MsgService::class.java).pullMessageHistoryExType(
                    anchor,
                    messageLimiterTimeStamp,
                    loadMsgCount,
                    direction, arrayOf(MsgTypeEnum.text, MsgTypeEnum.image, MsgTypeEnum.video,MsgTypeEnum.file,MsgTypeEnum.audio,MsgTypeEnum.custom))
            return future
        }

        private fun printList(list:List<IMMessage>){
                for (msg in list)
                    Blog.i(TAG, "time:" + TimeUtil.getDatetime(msg.getTime()))
        }

        /**
         * Only team sessions get a limit. The member's extension must hold both keys; the type is
         * parsed through Float so a value like "2.0" becomes 2, and createTime through Double so
         * "1.7E12" parses. A matching cannot-look type limits history to createTime, a three-day
         * type to three days before it; any other type, a missing key or a missing member leaves
         * 0.
         */
        private fun queryHistoryMessageSetting():Long{
            var messageLimiterTimeStamp:Long=0
            if(sessionType==SessionTypeEnum.Team){
                val member = NIMClient.getService(TeamService::class.java).queryTeamMemberBlock(sessionId, AuthManager.getInstance().getCurrentUserInfo().getImCode())
                member?.let {
                    val extension = it.getExtension()
                    var flag:Boolean=extension!=null&&extension.containsKey("currentHistoryMessageSetting")&&extension.containsKey("createTime")
                    if (flag) {
                        extension["currentHistoryMessageSetting"]?.toString()?.toFloat()?.toInt()?.let { type ->
                            extension["createTime"]?.toString()?.toDouble()?.toLong()?.let { createTime ->
                                Blog.i(TAG,"type=${type} , createTime=${TimeUtil.getDatetime(createTime)}")

                                var Message_Can_Not_Look =Extras.Message_Can_Not_Look
                                var Message_Three_Day_Look =Extras.Message_Three_Day_Look
                                if (Message_Can_Not_Look!=null&& type==Message_Can_Not_Look) {
                                    messageLimiterTimeStamp=createTime
                                }else if(Message_Three_Day_Look!=null&&type==Message_Three_Day_Look){
                                    // Three days is 259,200,000 ms; with createTime
                                    // 1,000,000,000,000 the limit becomes 999,740,800,000.
                                    messageLimiterTimeStamp = createTime-3L*24*60*60*1000 //设置参数为三天前
                                }
                            }
                        }
                    }
                }

            }
            return messageLimiterTimeStamp
        }

        /**
         * Chains the two pulls: the newer query starts only after the older one returns, because
         * its anchor is the newest message the older page added. Neither callback checks the
         * response code; a null result just adds nothing.
         */
        fun loadInitMessage(){
            loadOldMessage().setCallback(object :RequestCallbackWrapper<List<IMMessage>>(){
                override fun onResult(code:Int, result:List<IMMessage>?, exception:Throwable?){
                    Blog.i(TAG,"loadInitMessage,loadOldMessage,callback："+result?.size)
                    var scrollToPosition=0
                    result?.let {
                        val resultList:MutableList<IMMessage> = ArrayList()
                        resultList.addAll(result)
                        // Reversed so the older page reads oldest first like items; the newer
                        // query's results are appended unreversed.
                        resultList.reverse()

                        printList(resultList)
                        items.addAll(resultList)
                        // Remembers where the older messages end; e.g. 40 older messages fill
                        // indices 0 to 39, so the view later scrolls to index 40, the first newer
                        // message.
                        scrollToPosition = resultList.size
                    }
                    loadNewMessage().setCallback(object :RequestCallbackWrapper<List<IMMessage>>(){
                        override fun onResult(code:Int, result:List<IMMessage>?, exception:Throwable?){
                            Blog.i(TAG,"loadInitMessage,loadNewMessage,callback："+result?.size)
                            result?.let {
                                printList(result)
                                items.addAll(result)
                                // Only the newer batch is searched for messageId, and the first
                                // uuid match is marked.
                                if(firstLoad){
                                    firstLoad=false
                                    for (msg in result) {
                                        if (TextUtils.equals(messageId, msg.uuid)) {
                                            adapter.setSearchResultMessage(msg)
                                            break
                                        }
                                    }
                                }



                            }
                            // A full refresh is used because both batches were added to items
                            // directly, bypassing the adapter's load methods.
                            adapter.notifyDataSetChanged()
                            if (scrollToPosition > 0) {
                                //首次定位
                                rv_msg_history.scrollToPosition(scrollToPosition)
                            }

                        }

                    })
                }

            })
        }

        /**
         * Starts from the newest item, or from the limit if that item is older than it, and pulls
         * up to the current time. Returns the future so callers attach their own callback.
         */
        fun loadNewMessage():InvocationFuture<MutableList<IMMessage>> {
            Blog.i(TAG,"loadNewMessage")
            direction = QueryDirectionEnum.QUERY_NEW
            var anchor = anchor()
            // Keeps the newer query from starting before the allowed window; for example an anchor
            // at time 500 with a limit of 800 is replaced by a placeholder at 800.
            if(anchor.time<messageLimiterTimeStamp){
                Blog.i(TAG,"loadNewMessage，重新计算锚点时间")
                anchor= MessageBuilder.createEmptyMessage(sessionId,sessionType,messageLimiterTimeStamp)
            }

            var future: InvocationFuture<MutableList<IMMessage>> = NIMClient.getService(MsgService::class.java).pullMessageHistoryExType(
                    anchor,
                    TimeUtil.currentTimeMillis(),
                    loadMsgCount,
                    direction,
                arrayOf(MsgTypeEnum.text, MsgTypeEnum.image, MsgTypeEnum.video,MsgTypeEnum.file,MsgTypeEnum.audio,MsgTypeEnum.custom)
            )

            return future
        }


        /**
         * Answers the adapter's load-more request; the page goes to the adapter's loadMoreEnd or
         * loadMoreComplete rather than into items here.
         */
        fun loadNewMessageFromLoadMore(){
            loadNewMessage().setCallback(object :RequestCallbackWrapper<List<IMMessage>>(){
                override fun onResult(code:Int, result:List<IMMessage>?, exception:Throwable?){
                    smartRefreshLayout.finishLoadMore()
                    Blog.i(TAG,"loadNewMessage,callback："+result?.size)
                    if (code == ResponseCode.RES_SUCCESS.toInt() && exception == null) {
                        // An empty or null successful page tells the refresh layout nothing more
                        // is available.
                        if (result.isNullOrEmpty()) {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            //有数据
                            smartRefreshLayout.finishLoadMore()

                            // With 100 as page size, a page of 37 messages marks this direction as
                            // exhausted, while exactly 100 leaves loading open.
                            if (result.size < loadMsgCount) {
                                adapter.loadMoreEnd(result, true)   //本次没数据了，但后面可能还有数据
                            } else {
                                adapter.loadMoreComplete(result)   //本次加载完毕了，但还可以继续加载
                            }
                            printList(result)
                        }
                    } else {
                        adapter.loadMoreFail()
                    }

                }

            })
        }

        /**
         * Answers pull-to-refresh and the adapter's fetch-more request; the older page is reversed
         * before being passed to the adapter's fetchMoreEnd or fetchMoreComplete, so it keeps the
         * oldest-first order.
         */
        fun loadOldMessageFromRefresh(){
            loadOldMessage().setCallback(object :RequestCallbackWrapper<List<IMMessage>>(){
                override fun onResult(code:Int, result:List<IMMessage>?, exception:Throwable?){
                    Blog.i(TAG,"loadOldMessageFromRefresh,callback："+result?.size)
                    if (code == ResponseCode.RES_SUCCESS.toInt() && exception == null) {
                        if (result.isNullOrEmpty()) {
                            smartRefreshLayout.finishRefreshWithNoMoreData()
                        } else {
                            //有数据
                            smartRefreshLayout.finishRefresh()
                            val resultList:MutableList<IMMessage> = ArrayList()
                            resultList.addAll(result)
                            resultList.reverse()
                            if (resultList.size < loadMsgCount) {
                                adapter.fetchMoreEnd(resultList, true)
                            } else {
                                adapter.fetchMoreComplete(resultList)
                            }
                            printList(resultList)
                        }
                    } else {
                        // A failed response or an exception ends the refresh animation as
                        // unsuccessful and tells the adapter the fetch failed.
                        smartRefreshLayout.finishRefresh(false)
                        adapter.fetchMoreFailed()
                    }

                }

            })
        }

        override fun onFetchMoreRequested() {
            Blog.i(TAG,"onFetchMoreRequested")
            loadOldMessageFromRefresh()

        }

        override fun onLoadMoreRequested() {
            Blog.i(TAG,"onLoadMoreRequested")
            loadNewMessageFromLoadMore()
        }

    }


    /**
     * Order matters: parseIntent fills the lateinit fields that initData reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent()
        initView()
        initData()
    }


    private fun parseIntent(){
        // All three of these extras must be present; the anchor time is optional.
        if(!intent.hasExtra(INTENT_EXTRA_SESSION_ID)||!intent.hasExtra(INTENT_EXTRA_SESSION_TYPE)||!intent.hasExtra(INTENT_EXTRA_MESSAGE_ID)){
            showToast("参数错误")
            finish()
            return
        }
        sessionId=intent.getStringExtra(INTENT_EXTRA_SESSION_ID) ?: ""
        messageId=intent.getStringExtra(INTENT_EXTRA_MESSAGE_ID) ?: ""
        sessionType=intent.getIntExtra(INTENT_EXTRA_SESSION_TYPE,SessionTypeEnum.P2P.value)
        sessionTypeEnum=if(sessionType== SessionTypeEnum.P2P.value) SessionTypeEnum.P2P else SessionTypeEnum.Team
        // Falls back to the current time, so the initial load then shows the most recent history.
        anchorTime=intent.getLongExtra(INTENT_EXTRA_ANCHOR_TIME,TimeUtil.currentTimeMillis())
        Blog.i(TAG,"sessionId=${sessionId},messageId=${messageId},anchorTime=${TimeUtil.getDatetime(anchorTime)}")
    }


    companion object {
        const val TAG="SearchSessionResultActivity"
        private const val INTENT_EXTRA_SESSION_ID = "sessionId"
        private const val INTENT_EXTRA_SESSION_TYPE = "sessionType"
        private const val INTENT_EXTRA_MESSAGE_ID = "messageId"
        private const val INTENT_EXTRA_ANCHOR_TIME = "anchorTime"

        /**
         * Entry point for callers; anchorTime is where the initial older and newer pages meet.
         */
        @JvmStatic
        fun start(activity: Activity, sessionId: String, sessionType: Int, messageId: String,anchorTime:Long) {
            val intent = Intent()

            intent.putExtra(INTENT_EXTRA_SESSION_ID, sessionId)
            intent.putExtra(INTENT_EXTRA_MESSAGE_ID, messageId)
            intent.putExtra(INTENT_EXTRA_SESSION_TYPE, sessionType)
            intent.putExtra(INTENT_EXTRA_ANCHOR_TIME, anchorTime)

            intent.setClass(activity, SearchSessionResultActivity::class.java)
            activity.startActivity(intent)
        }
    }

}
