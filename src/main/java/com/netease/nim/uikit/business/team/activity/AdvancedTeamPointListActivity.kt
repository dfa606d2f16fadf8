/*
 * Loads a team's pointed messages and hands them to PointAdapter. onCreate queries the point list
 * through PointApiRepository and looks up every point's local message by client id in one blocking
 * query. Points whose message is not found get a built revoked tip in its place. The points and
 * the matching messages then go to the adapter on the main thread. The points and messages lists
 * are shared with the adapter from construction. The empty view is set after loading and again on
 * ShowEmptyViewEvent, and onDestroy disposes the query.
 */
package com.netease.nim.uikit.business.team.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.common.event.ShowEmptyViewEvent
import com.ixtavan.ei.common.provider.RouterPath
import com.ixtavan.ei.library.base.BaseActivity
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.repo.PointApiRepository
import com.ixtavan.ei.message.session.PointChanged
import com.netease.nim.uikit.business.session.adapter.PointAdapter
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The team's points (群重点), newest first: each pointed message with who pointed it (PointAdapter's
 * rows). A pointed message no longer in the chat (revoked) shows as a revoked tip that can still be
 * cancelled. Opened with the team's id as "team_id".
 */
@Route(path = RouterPath.ADVANCED_TEAM_POINT_LIST)
class AdvancedTeamPointListActivity : BaseActivity() {

    companion object {
        private const val TAG = "AdvancedTeamPointListActivity"
    }

    /**
     * Stays "" when the intent has no "team_id".
     */
    private var teamId = ""
    /**
     * points and messages are the same list objects the adapter receives, so the empty check below
     * reads them directly.
     */
    private val points = arrayListOf<PointChanged>()
    private val messages = arrayListOf<IMMessage>()
    private lateinit var adapter: PointAdapter
    private lateinit var emptyView: TextView
    /**
     * Kept so onDestroy can dispose the load.
     */
    private var disposable: Disposable? = null

    override fun getLayout(): Int = R.layout.nim_advanced_team_point_list_activity

    override fun getLeftView(context: Context): View = TitleBarHelper.createBackView(context)

    override fun getMiddleView(context: Context): View =
        TitleBarHelper.createMiddleView(getString(R.string.message_team_point_list), context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        teamId = intent.getStringExtra("team_id") ?: ""
        emptyView = findViewById(R.id.pointEmpty)
        val list = findViewById<RecyclerView>(R.id.pointRecyclerView)
        list.layoutManager = LinearLayoutManager(this)
        adapter = PointAdapter(list, points, messages, this, teamId)
        list.adapter = adapter
        // subscribeOn(io) also moves the map step onto the io thread, which is needed because the
        // message lookup inside it blocks.
        disposable = PointApiRepository.instance.queryPointList(teamId)
            .map { result ->
                val found = NIMClient.getService(MsgService::class.java)
                    .queryMessageListByUuidBlock(result.pointList.map { it.messageIdClient })
                    .associateBy { it.uuid }
                // If points a, b and c exist and only a and c are found locally, the messages
                // become [a, revoked(b), c], so both lists have the same length and order.
                result.pointList to result.pointList.map { found[it.messageIdClient] ?: revoked(it) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (pointList, pointMessages) ->
                adapter.addPointData(pointList)
                // The rows are filled only on the main thread, after observeOn.
                adapter.appendData(pointMessages)
                // The empty view shows when messages is still empty after appendData; a failed
                // load only logs, so the empty view keeps its layout state.
                emptyView.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
            }, { Blog.e(TAG, "queryPointList $it") })
    }

    /** The tip standing for a pointed message that is gone, with the ids its cancel needs. */
    private fun revoked(point: PointChanged): IMMessage {
        // The tip is a local text message in the team session, built only to display a row.
        val message = MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, getString(R.string.this_message_has_been_revoke))
        // Uses the point's original sender, so the row keeps the author of the revoked message.
        message.fromAccount = point.messageFrom
        // These values let the row cancel the point even without the real message; the server id
        // is stored as a string.
        message.localExtension = hashMapOf<String, Any>(
            "isRevokeMessage" to true,
            "message_team_id" to teamId,
            "message_server_id" to point.messageIdServer.toString(),
            "message_client_id" to point.messageIdClient
        )
        return message
    }

    /** A row's cancel took the last point away. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowEmptyView(event: ShowEmptyViewEvent) {
        // Sets the view without checking the list, relying on the event being sent only when
        // nothing is left.
        emptyView.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the load from reaching the adapter and views after the screen is gone.
        disposable?.dispose()
    }
}
