/*
 * Lists the recent conversations held in ConversationManager.selectRecentChatData and lets the
 * user cancel them one by one. initView configures the load-more layout, the bold count title and
 * the adapter, in that order. supplyDataForAdapter gives the adapter one-to-one chats first and
 * all other chats after. When the adapter reports a cancel, cancelListener lowers the matching
 * counter and redraws the title.
 */
package com.ixtavan.ei.contact.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.data.RecentPersonBean
import com.ixtavan.ei.common.data.RecentType
import com.ixtavan.ei.common.utils.FakeBoldSpan
import com.ixtavan.ei.contact.ConversationManager
import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.ui.adapter.ConversationSelectCancelAdapter
import com.ixtavan.ei.library.Spanny
import com.ixtavan.ei.library.base.BaseActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SelectConversationCancelActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun getIntent(context: Context): Intent {
            // No extras are needed, because the activity reads everything it shows from
            // ConversationManager.
            return Intent(context, SelectConversationCancelActivity::class.java)
        }
    }

    private lateinit var adapter: ConversationSelectCancelAdapter

    @SuppressLint("SetTextI18n")
    private fun initView() {
        findViewById<SmartRefreshLayout>(R.id.cancelSRL).run {
            setEnableRefresh(false)
            setEnableLoadMore(true)
            setDragRate(0.8f)
            setReboundDuration(700)
            setEnableHeaderTranslationContent(false)
            setEnableFooterTranslationContent(false)
        }
        findViewById<TextView>(R.id.rightTextView).setOnClickListener {
            finish()
        }

        // Spanny applies FakeBoldSpan to the whole formatted title, and cancelListener rebuilds it
        // the same way after each cancel.
        findViewById<TextView>(R.id.middleTextView).text =
            Spanny().append(
                String.format(
                    resources.getString(R.string.contact_select_conversation_select),
                    ConversationManager.getTotalSelectCount()
                ), FakeBoldSpan()
            )

        adapter = ConversationSelectCancelAdapter(this)
        // The listener is set before setData, so cancels on the first rendered rows are already
        // counted.
        adapter.cancelListener = (cancelListener)
        findViewById<RecyclerView>(R.id.cancelRecyclerView).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
            adapter.setData(supplyDataForAdapter())
        }
    }

    private val cancelListener = object : ConversationSelectCancelAdapter.CancelListener {
        override fun onCancel(view: View, bean: RecentPersonBean) {
            // Any type other than RecentType.P2P counts as a team. Only the matching counter is
            // decremented here; for example, cancelling a team chat when selectTeamCount is 2
            // leaves it at 1. The title is then re-read from getTotalSelectCount().
            if (bean.type == RecentType.P2P) {
                ConversationManager.selectPersonCount -= 1
            } else {
                ConversationManager.selectTeamCount -= 1
            }
            findViewById<TextView>(R.id.middleTextView).text =
                Spanny().append(
                    String.format(
                        resources.getString(R.string.contact_select_conversation_select),
                        ConversationManager.getTotalSelectCount()
                    ), FakeBoldSpan()
                )
        }
    }

    /**
     * 单聊在前，群聊在后
     */
    private fun supplyDataForAdapter(): List<RecentPersonBean> {
        // A single pass splits the values into P2P and other chats, and each part keeps the map's
        // iteration order. For example, values [team A, P2P B, P2P C] become [B, C, A].
        val allList = mutableListOf<RecentPersonBean>()
        val personList = mutableListOf<RecentPersonBean>()
        val groupList = mutableListOf<RecentPersonBean>()
        ConversationManager.selectRecentChatData.values.forEach {
            if (it.type == RecentType.P2P) {
                personList.add(it)
            } else {
                groupList.add(it)
            }
        }
        allList.addAll(personList)
        allList.addAll(groupList)
        return allList
    }

    override fun getLayout(): Int {
        return R.layout.contact_activity_team_chat_select_cancel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initView()
    }
}
