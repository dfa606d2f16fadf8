/*
 * A ViewModel for the profile screens that forwards each call to the injected IProfileRepository.
 * It passes the arguments through and returns the repository's result unchanged. The one exception
 * is getBalance, which goes through BalanceRepo.getInstance() instead of an injected repository.
 * No state is held beyond that repository reference.
 */
package com.ixtavan.ei.me.viewmodel

import com.ixtavan.ei.common.data.repo.BalanceRepo
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.me.data.repo.IProfileRepository
import com.ixtavan.ei.me.data.vo.SaveSignatureRequest
import com.ixtavan.ei.me.data.vo.SetShowPhoneNumberRequest
import com.ixtavan.ei.me.data.vo.ThumbUpRequest
import okhttp3.MultipartBody

class ProfileViewModel(private val personRepository: IProfileRepository) : BaseViewModel() {


    fun getMyselfEmployeeInfo() = personRepository.getMyselfEmployeeInfo()
    fun getEmployeeInfo(operationTarget: String) = personRepository.getEmployeeInfo(operationTarget)
    /**
     * Unlike the other members, this goes around the injected repository, so a substituted
     * IProfileRepository does not affect the balance.
     */
    fun getBalance() = BalanceRepo.getInstance().getBalance()
    /**
     * The status value is passed through without any range check.
     */
    fun setFrequenter(operationTarget: String, status: Int) =
        personRepository.setFrequenter(operationTarget, status)

    fun savePersons(markedDisplayNumber: String, remarkName: String) =
        personRepository.savePersons(markedDisplayNumber, remarkName)

    fun thumbUp(request: ThumbUpRequest) = personRepository.thumbUp(request)


    fun randomGetContent() = personRepository.randomGetContent()

    fun meTabInfo() = personRepository.meTabInfo()

    fun helpAndFeedback() = personRepository.helpAndFeedback()

    fun getWaterMarkConfig() = personRepository.getWaterMarkConfig()

    /**
     * The caller must build the multipart part holding the avatar file before calling this.
     */
    fun setAvatar(file: MultipartBody.Part) = personRepository.setAvatar(file)

    fun saveSignature(request:SaveSignatureRequest) =personRepository.saveSignature(request)

    fun getIsShowPhoneNumber() = personRepository.getIsShowPhoneNumber()

    fun setIsShowPhoneNumber(request: SetShowPhoneNumberRequest) = personRepository.setIsShowPhoneNumber(request)
}
