/*
 * Asks the IM TeamService to pass a team's ownership to another account and reports the outcome on
 * the activity that was handed in. The callback holds that activity until the IM answers.
 */
package com.ixtavan.ei.message

import android.app.Activity
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.library.utils.ToastUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember

/**
 * Hands a team to another member: the IM makes them owner (the user stays a member); the page
 * closes when it is done.
 */
class TransferTeamViewModel : BaseViewModel() {

    fun transferTeamAdmin(teamId: String, account: String, activity: Activity) {
        NIMClient.getService(TeamService::class.java).transferTeam(teamId, account, false)
            .setCallback(object : RequestCallbackWrapper<List<TeamMember>>() {
                // Only the response code decides the outcome; the member list in result is not
                // used.
                override fun onResult(code: Int, result: List<TeamMember>?, exception: Throwable?) {
                    if (code == ResponseCode.RES_SUCCESS.toInt()) {
                        ToastUtils.showSuccessImageToast(activity, activity.getString(R.string.message_team_transfer_success))
                        // RESULT_OK is set before finish so that the launching screen receives it.
                        // On failure the page stays open and only the fail toast is shown.
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    } else {
                        ToastUtils.showFailImageToast(activity, activity.getString(R.string.message_team_transfer_fail))
                    }
                }
            })
    }
}
