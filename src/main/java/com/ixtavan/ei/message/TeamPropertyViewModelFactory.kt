/*
 * Lets ViewModelProvider build a TeamPropertyViewModel around the repository passed in.
 */
package com.ixtavan.ei.message

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.message.data.repo.ITeamApiRepository

class TeamPropertyViewModelFactory(private val teamApiRepository: ITeamApiRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not looked at, so every request gets a TeamPropertyViewModel.
        return TeamPropertyViewModel(teamApiRepository) as T
    }
}
