/*
 * Loads the robots a team may invite and marks each one as in the team or not, using the IM SDK's
 * local team member data. It publishes them in teamRobotListItems for the screen to observe.
 * getAllVisibleRangeTeamRobot should run first, because it stores teamID, which markInTeam reads
 * for every later search and every refresh after an invite. Each Rx subscription is added to
 * mDisposable, which BaseViewModel holds. inviteRobot adds the robot through TeamService and then
 * marks the current list again.
 */
package com.netease.nim.uikit.business.team.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.library.widget.AutoCompleteEditText
import com.netease.nim.uikit.business.team.model.GetRobotInfoRequest
import com.netease.nim.uikit.business.team.model.SearchRobotRequest
import com.netease.nim.uikit.business.team.model.TeamRobotItem
import com.netease.nim.uikit.business.team.model.TeamRobotListItem
import com.netease.nim.uikit.business.team.repo.ITeamRobotApiRepository
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.team.TeamService
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * The robots a team may invite: all of them (or those a search finds), one robot's details, and
 * the invite itself (the robot joins the team as a member).
 */
class TeamRobotViewModel(private val repository: ITeamRobotApiRepository) : BaseViewModel() {

    /**
     * Empty until getAllVisibleRangeTeamRobot sets it. markInTeam looks up members of this team.
     */
    var teamID: String = ""

    val teamRobotListItems: MutableLiveData<List<TeamRobotListItem>> = MutableLiveData()

    val robotInfo: MutableLiveData<TeamRobotItem> = MutableLiveData()

    private val loading: MutableLiveData<Boolean> = MutableLiveData()

    fun isLoading(): LiveData<Boolean> = loading

    fun getAllVisibleRangeTeamRobot(teamId: String) {
        teamID = teamId
        // loading goes back to false in both the success and the error branch, so the indicator
        // does not stay on after a failure.
        loading.value = true
        repository.getAllVisibleRangeTeamRobot().ioToMain().subscribe({
            loading.value = false
            teamRobotListItems.value = markInTeam(it)
        }, {
            loading.value = false
            it.printStackTrace()
        }).addTo(mDisposable)
    }

    fun getRobotInfo(account: String) {
        repository.getRobotInfo(GetRobotInfoRequest(account)).ioToMain().subscribe({
            robotInfo.value = it
        }, { it.printStackTrace() }).addTo(mDisposable)
    }

    /** Searches the robots as the user types (all of them again for an empty text). */
    fun setSearchObservable(editText: AutoCompleteEditText) {
        // debounce waits for a 500 ms pause in typing, so typing quickly sends one request.
        // switchMap then drops the answer to an older text once a newer text arrives. Each
        // request's errors are printed and swallowed inside switchMap, so a failed search leaves
        // the list as it was and the stream keeps listening.
        editText.afterTextChangeEvents
            .debounce(500, TimeUnit.MILLISECONDS)
            .switchMap {
                (if (it.isEmpty()) repository.getAllVisibleRangeTeamRobot()
                else repository.searchTeamRobot(SearchRobotRequest(it)))
                    .doOnError { e -> e.printStackTrace() }
                    .onErrorResumeNext(Observable.empty())
            }
            .ioToMain()
            .subscribe({ teamRobotListItems.value = markInTeam(it) }, { it.printStackTrace() })
            .addTo(mDisposable)
    }

    /** Marks the robots that are members of the team now. */
    private fun markInTeam(items: List<TeamRobotListItem>) = items.onEach {
        // Asks the SDK, synchronously, for this team's member record of the robot's IM account. If
        // there is no record, or the record is not in the team, the robot is marked false. The
        // items are changed in place, and the same list is returned.
        it.isInTeam = NIMClient.getService(TeamService::class.java).queryTeamMemberBlock(teamID, it.imCode)?.isInTeam == true
    }

    fun inviteRobot(teamId: String, robotImCode: String) {
        NIMClient.getService(TeamService::class.java).addMembers(teamId, listOf(robotImCode))
            .setCallback(object : RequestCallbackWrapper<List<String>>() {
                override fun onResult(code: Int, result: List<String>?, exception: Throwable?) {
                    // Runs whatever the result code is and marks the list the screen shows again.
                    // If no list was loaded yet, the value stays null.
                    teamRobotListItems.value = teamRobotListItems.value?.let { markInTeam(it) }
                }
            })
    }
}
