/*
 * Factory that builds a TeamRobotViewModel around the given repository.
 */
package com.netease.nim.uikit.business.team.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.netease.nim.uikit.business.team.repo.ITeamRobotApiRepository

class TeamRobotViewModelFactory(
    private val teamRobotApiRepository: ITeamRobotApiRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A TeamRobotViewModel is returned whatever modelClass is requested.
        return TeamRobotViewModel(teamRobotApiRepository) as T
    }
}
