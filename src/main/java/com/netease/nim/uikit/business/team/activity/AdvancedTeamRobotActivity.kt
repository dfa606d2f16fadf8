/*
 * Lists the robots available to one team, with a search box above the list, and lets the user
 * invite a robot into that team. onCreate reads the team ID from the intent and closes the screen
 * if it is missing. It then builds the list adapter, adds the search input, and observes the view
 * model's robot list and loading flag before asking for the robots. When a robot is invited
 * through InviteRobotCallback, the request goes to the view model together with this screen's team
 * ID.
 */
package com.netease.nim.uikit.business.team.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.ixtavan.ei.common.utils.ViewUtils
import com.ixtavan.ei.library.base.TitleBarHelper
import com.ixtavan.ei.library.mvvm.BaseMvvmActivity
import com.ixtavan.ei.library.widget.AutoCompleteEditText
import com.ixtavan.ei.message.R
import com.ixtavan.ei.message.utils.InjectorUtils
import com.netease.nim.uikit.business.team.adapter.TeamRobotAdapter
import com.netease.nim.uikit.business.team.viewmodel.TeamRobotViewModel
import kotlinx.android.synthetic.main.activity_advanced_team_robot.*

class AdvancedTeamRobotActivity : BaseMvvmActivity<TeamRobotViewModel>(), InviteRobotCallback {

    // Holds the intent's team ID; if the extra is missing this is the empty string, and the
    // activity finishes before any view or view-model setup.
    private lateinit var teamID: String
    private lateinit var autoCompleteEditText: AutoCompleteEditText
    private lateinit var searchProcessLinearLayout: LinearLayout
    private lateinit var mAdapter: TeamRobotAdapter

    companion object {
        private const val EXTRA_TEAM_ID = "EXTRA_TEAM_ID"

        @JvmStatic
        fun startActivity(context: Context, teamID: String) {
            val intent = Intent()
            intent.setClass(context, AdvancedTeamRobotActivity::class.java)
            intent.putExtra(EXTRA_TEAM_ID, teamID)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes "", so this one isEmpty check rejects both a null and an empty
        // ID. The return stops the init calls from running on a finishing activity.
        teamID = intent.getStringExtra(EXTRA_TEAM_ID) ?: ""
        if (teamID.isEmpty()) {
            finish()
            return
        }
        // initSearch has to run before initData, because the loading observer writes to
        // searchProcessLinearLayout, a lateinit field that only initSearch assigns.
        initView()
        initSearch()
        initData()
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getTeamRobotModelFactory()
    }

    override fun getLayout(): Int {
        return R.layout.activity_advanced_team_robot
    }

    // The left title-bar slot shows a cancel label that closes the screen, in place of a back
    // arrow.
    override fun getLeftView(context: Context): View? {
        val textView = TextView(this)
        textView.text = resources.getString(R.string.message_cancel)
        textView.textSize = 17f
        textView.setTextColor(resources.getColor(R.color.color_6D6E7B))
        textView.alpha = 0.8f
        textView.setOnClickListener {
            finish()
        }
        return textView
    }

    override fun getMiddleView(context: Context): View? {
        return TitleBarHelper.createMiddleView(getString(R.string.message_team_robot), context)
    }

    private fun initView() {
        // The adapter is given this activity, which implements InviteRobotCallback.
        mAdapter = TeamRobotAdapter(this, robotListView, R.layout.message_team_robot_item)
        robotListView.adapter = mAdapter
        ViewUtils.setOverScrollBounce(robotListViewSRL)
    }

    private fun initData() {
        // The view model gets the team ID before the observers are attached and before the fetch
        // starts.
        mViewModel.teamID = teamID
        mViewModel.teamRobotListItems.observe(this, Observer {
            // A null or empty result hides the list and shows group_empty. Otherwise the adapter's
            // data is replaced with the new list.
            if (it.isNullOrEmpty()) {
                robotListView.visibility = View.GONE
                group_empty.visibility = View.VISIBLE
            } else {
                robotListView.visibility = View.VISIBLE
                group_empty.visibility = View.GONE
                mAdapter.setNewData(it)
            }
        })

        mViewModel.isLoading().observe(this, Observer {
            // A null loading value leaves the progress row as it was. Only true or false change
            // its visibility.
            if (it != null) {
                if (it) {
                    searchProcessLinearLayout.visibility = View.VISIBLE
                } else {
                    searchProcessLinearLayout.visibility = View.GONE
                }
            }
        })

        // The request is made after both observers are registered, and its results arrive through
        // teamRobotListItems.
        mViewModel.getAllVisibleRangeTeamRobot(teamID)
    }

    @SuppressLint("CheckResult")
    private fun initSearch() {
        val containerLayout: RelativeLayout =
            findViewById(R.id.message_team_member_list_search_container)

        // The search input is inflated from a shared layout and attached to the container at
        // runtime, which is why its views are looked up on searchRootView.
        val searchRootView: View =
            View.inflate(this, R.layout.common_search_input, null)
        containerLayout.addView(searchRootView)

        autoCompleteEditText = searchRootView.findViewById(R.id.searchEditText)
        autoCompleteEditText.setHint(R.string.message_search)

        searchProcessLinearLayout = searchRootView.findViewById(R.id.searchProcessLinearLayout)

        // The edit text is initialised and then handed to the view model, which drives the search
        // from its input.
        autoCompleteEditText.init()
        mViewModel.setSearchObservable(autoCompleteEditText)
    }

    // Invites the robot into the team this screen was opened for.
    override fun inviteRobot(robotImCode: String) {
        mViewModel.inviteRobot(teamID, robotImCode)
    }
}
