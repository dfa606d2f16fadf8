package com.ixtavan.ei.workbench.meeting.viewmodel

import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.workbench.meeting.repo.ICustomServiceApiRepository

/**
 * 客服 view model of the Start*AppFragments; those screens are kept out of the build (nothing
 * opens them), so it holds only its repository.
 */
class CustomServiceViewModel(private val customServiceApiRepository: ICustomServiceApiRepository) : BaseViewModel()
