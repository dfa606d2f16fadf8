/*
 * Lists the team members who have not yet acknowledged a message, and can return all of them as
 * @-mention targets to the activity that opened it. After the view is created, initView labels the
 * notify button and initData attaches the adapter and observes the view model shared across the
 * activity. Each TeamMsgAckInfo update refreshes unReadDataSource and teamId, and
 * updateTeamMemberDataSource then rebuilds the displayed items from the user cache. The lateinit
 * fields exist only after onViewCreated, and the click handler depends on teamId having been set
 * by an update.
 */
package com.netease.nim.demo.session.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.user.AuthManager
import com.ixtavan.ei.common.user.RemarkPersonBean
import com.ixtavan.ei.library.base.BaseFragment
import com.ixtavan.ei.library.widget.SelectorTextView
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.netease.nim.demo.session.activity.AckMsgInfoActivity
import com.netease.nim.demo.session.adapter.AckMsgAdapter
import com.netease.nim.demo.session.model.AckMsgViewModel
import com.netease.nim.demo.session.vo.AckMsgDetailItem
import com.netease.nim.uikit.business.ait.selector.AitContactSelectorActivity
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate
import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.TeamMsgAckInfo

/**
 * 未读页面
 */
class UnReadAckMsgTabFragment : BaseFragment(), View.OnClickListener, TeamMemberDelegate {
    private val TAG = UnReadAckMsgTabFragment::class.java.simpleName
    /**
     * Copied from ackCount on each non-null emission.
     */
    private var readCount: Int = 0
    /**
     * Unacknowledged account ids from the most recent emission. They are used for both the list
     * and the mention result.
     */
    private val unReadDataSource = ArrayList<String>()
    /**
     * A single list instance that the adapter keeps. It is cleared and refilled on each rebuild
     * rather than replaced.
     */
    private lateinit var dataSource: ArrayList<AckMsgDetailItem>
    /**
     * Assigned only from a non-null ack info. completeAit needs it to resolve mention names.
     */
    private lateinit var teamId: String
    private lateinit var adapter: AckMsgAdapter
    private lateinit var viewModel: AckMsgViewModel

    override fun getLayout() = R.layout.message_fragment_message_ack

    override fun getListViewType(): TeamMemberDelegate.TYPE {
        return TeamMemberDelegate.TYPE.LIST
    }

    companion object {
        @JvmStatic
        fun newInstance(): UnReadAckMsgTabFragment {
            return UnReadAckMsgTabFragment()
        }
    }

    /**
     * Uses requireView, so it only works once the view exists. The activity intent must contain an
     * IMMessage under EXTRA_MESSAGE, or the cast throws.
     */
    private fun initData() {
        dataSource = arrayListOf()
        adapter = AckMsgAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this.requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        val mMessage = requireActivity().intent.getSerializableExtra(AckMsgInfoActivity.EXTRA_MESSAGE) as IMMessage
        // Scoped to the activity, so sibling fragments in the same activity receive one shared
        // instance.
        viewModel = ViewModelProviders.of(requireActivity()).get(AckMsgViewModel::class.java)
        viewModel.init(mMessage)
        // Bound to viewLifecycleOwner, so no updates arrive after this fragment's view is
        // destroyed.
        viewModel.teamMsgAckInfo.observe(viewLifecycleOwner, object : Observer<TeamMsgAckInfo?> {
            override fun onChanged(teamMsgAckInfo: TeamMsgAckInfo?) {
                // Emptied before the null check. A null emission therefore clears the accounts but
                // leaves the adapter showing the old items until the next rebuild.
                unReadDataSource.clear()
                if (teamMsgAckInfo != null) {
                    teamId = teamMsgAckInfo.teamId
                    unReadDataSource.addAll(teamMsgAckInfo.unAckAccountList)
                    updateTeamMemberDataSource()
                    readCount = teamMsgAckInfo.ackCount
                }
            }
        })
    }

    /**
     * Creates one item per account that the UI kit's user provider resolves to a SessionListBean,
     * and logs and skips the rest. The name is the non-empty remark stored under the user's
     * displayNumber, or else the user's own name. Example: accounts x, y and z, with y uncached
     * and z remarked "B", give items for x (own name) and z ("B").
     */
    private fun updateTeamMemberDataSource() {
        val dataList: MutableList<AckMsgDetailItem> = ArrayList()
        for (account in unReadDataSource) {
            val userInfo = getUserInfoFromCache(account) ?: run {
                Log.i(TAG, "account:${account},查询到的userInfo为null")
                continue
            }
            // No remark lookup happens when displayNumber is empty.
            val remarkPersonBean: RemarkPersonBean? = if (TextUtils.isEmpty(userInfo.displayNumber)) {
                null
            } else {
                AuthManager.getInstance().remarkHashMap[userInfo.displayNumber]
            }
            var remarkName = ""
            if (remarkPersonBean != null && !TextUtils.isEmpty(
                    remarkPersonBean.remarkName
                )
            ) {
                remarkName = remarkPersonBean.remarkName
            }
            if (TextUtils.isEmpty(remarkName)) {
                dataList.add(
                    AckMsgDetailItem(
                        name = userInfo.name, avatarUrl = userInfo.avatar, account = userInfo.account
                    )
                )
            } else {
                dataList.add(
                    AckMsgDetailItem(
                        name = remarkName, avatarUrl = userInfo.avatar, account = userInfo.account
                    )
                )
            }
        }

        // The mention button is disabled once there are more than 50 raw accounts, for example at
        // 51 but not at 50. Neither check re-enables it.
        if (unReadDataSource.size > 50) {
            requireView().findViewById<SelectorTextView>(R.id.notifyTextView)?.isEnabled = false
        }

        dataSource.clear()
        dataSource.addAll(dataList)

        adapter.setData(dataSource)
        adapter.notifyDataSetChanged()

        // Repeats the limit on the built items, which can number fewer than the raw accounts.
        if (dataSource.size > 50) {
            requireView().findViewById<SelectorTextView>(R.id.notifyTextView).isEnabled = false
        }
    }

    /**
     * Returns null when the provider returns nothing and also when it returns a type other than
     * SessionListBean.
     */
    private fun getUserInfoFromCache(account: String): SessionListBean? {
        val userInfo = NimUIKitImpl.getUserInfoProvider().getUserInfo(account)
        return userInfo as? SessionListBean
    }

    /**
     * Rebuilds from the current unReadDataSource on every resume, so cached names and remarks are
     * read again each time.
     */
    override fun onResume() {
        super.onResume()
        updateTeamMemberDataSource()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must come first here, and both it and initData require the view.
        initView()
        initData()
    }

    fun initView() {
        requireView().findViewById<SelectorTextView>(R.id.notifyTextView).text = "@未读成员"
        requireView().findViewById<SelectorTextView>(R.id.notifyTextView).setOnClickListener(this)
    }

    /**
     * Reacts only to the notify button's id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.notifyTextView -> {
                completeAit(unReadDataSource)
            }
        }
    }


    /**
     * Maps each account, in order, to an AitMember whose name comes from TeamHelper for teamId. It
     * delivers the list as RESULT_OK under "data" with "needInsertAitInText" true, then finishes
     * the activity. Zero accounts produce an empty list. It requires teamId to have been set by an
     * earlier non-null emission.
     */
    private fun completeAit(dataSource: List<String>) {
        val ait = ArrayList<AitContactSelectorActivity.AitMember>()
        for (account: String in dataSource) {
            val name = TeamHelper.getAitName(this@UnReadAckMsgTabFragment.teamId, account)
            ait.add(AitContactSelectorActivity.AitMember(account, name))
        }

        val intent = Intent()
        intent.putExtra("data", ait)
        intent.putExtra(
            "needInsertAitInText",
            true
        )
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    override fun notifySelfPermissionResult(granted: Boolean, rationale: Boolean) {
        TODO("Not yet implemented")
    }
}
