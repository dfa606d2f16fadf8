/*
 * Hands ViewModelProvider a MeetingQRCodeViewModel built on the repository for any requested
 * class, so use it only for that view model.
 */
package com.ixtavan.ei.workbench.meeting.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.workbench.meeting.repo.IMeetingApiRepository

class MeetingQRCodeViewModelFactory(private val meetingApiRepository: IMeetingApiRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return MeetingQRCodeViewModel(meetingApiRepository) as T
    }
}
