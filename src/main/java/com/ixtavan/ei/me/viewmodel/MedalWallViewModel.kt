package com.ixtavan.ei.me.viewmodel

import androidx.lifecycle.MutableLiveData
import com.ixtavan.ei.common.utils.RockUtils
import com.ixtavan.ei.library.ext.addTo
import com.ixtavan.ei.library.ext.ioToMain
import com.ixtavan.ei.library.mvvm.BaseViewModel
import com.ixtavan.ei.library.utils.TimeUtil
import com.ixtavan.ei.me.data.repo.MedalWallRepository
import com.ixtavan.ei.me.data.vo.MedalWallData

/**
 * The medal wall of one person: fetched from the backend, then each medal gets its name and
 * picture from the medal metadata and its grant time formatted.
 */
class MedalWallViewModel : BaseViewModel() {

    val medalWallData = MutableLiveData<MedalWallData>()

    fun requestData(account: String) {
        MedalWallRepository.getInstance().getMedalWallDetail(account)
            .ioToMain()
            .subscribe({ medalWallData.value = it }, { it.printStackTrace() })
            .addTo(mDisposable)
    }

    fun assembleData(data: MedalWallData): MedalWallData {
        for (detail in data.medalDetails) {
            RockUtils.getMedal(detail.medalNumber)?.let {
                detail.name = it.name
                detail.picUrl = it.large
            }
            detail.grantFormatTime = TimeUtil.getDateTimeString(detail.grantTime, "yyyy.MM.dd")
        }
        return data
    }
}
