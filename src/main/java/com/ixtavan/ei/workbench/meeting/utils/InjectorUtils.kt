/*
 * Builds the ViewModelProvider factories for the meeting screens, each paired with the repository
 * it needs. Every getter constructs a new factory on each call. The meeting screens all receive
 * MeetingApiRepository.INSTANCE, and activities hand the result to the ViewModel machinery, as
 * MeetingQRCodeActivity does from getViewModelFactory.
 */
package com.ixtavan.ei.workbench.meeting.utils

import com.ixtavan.ei.workbench.meeting.repo.CustomServiceApiRepository
import com.ixtavan.ei.workbench.meeting.repo.MeetingApiRepository
import com.ixtavan.ei.workbench.meeting.viewmodel.ChoiceJoinerViewModelFactory
import com.ixtavan.ei.workbench.meeting.viewmodel.ChoiceSpeakerViewModelFactory
import com.ixtavan.ei.workbench.meeting.viewmodel.CommonMeetingViewModelFactory
import com.ixtavan.ei.workbench.meeting.viewmodel.CustomServiceViewModelFactory
import com.ixtavan.ei.workbench.meeting.viewmodel.MeetingQRCodeViewModelFactory
import com.ixtavan.ei.workbench.meeting.viewmodel.VideoMeetingViewModelFactory

/**
 * Holds no fields, so the getters can be called from any screen in any order.
 */
object InjectorUtils {

    fun getMeetingQRCodeFactory(): MeetingQRCodeViewModelFactory {
        return MeetingQRCodeViewModelFactory(MeetingApiRepository.INSTANCE)
    }

    fun getCommonMeetingModelFactory(): CommonMeetingViewModelFactory {
        return CommonMeetingViewModelFactory(MeetingApiRepository.INSTANCE)
    }

    fun getVideoMeetingModelFactory(): VideoMeetingViewModelFactory {
        return VideoMeetingViewModelFactory(MeetingApiRepository.INSTANCE)
    }

    fun getChoiceSpeakerModelFactory(): ChoiceSpeakerViewModelFactory {
        return ChoiceSpeakerViewModelFactory(MeetingApiRepository.INSTANCE)
    }

    fun getChoiceJoinerModelFactory(): ChoiceJoinerViewModelFactory {
        return ChoiceJoinerViewModelFactory(MeetingApiRepository.INSTANCE)
    }

    /**
     * The only getter wired to CustomServiceApiRepository.INSTANCE instead of the meeting
     * repository.
     */
    fun getCustomServiceFactory(): CustomServiceViewModelFactory {
        return CustomServiceViewModelFactory(CustomServiceApiRepository.INSTANCE)
    }
}
