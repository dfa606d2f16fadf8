/*
 * Supplies ViewModelProvider with RedPacketDetailViewModel instances built over the given
 * repository.
 */
package com.netease.nim.demo.session.redpacket

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.message.data.repo.IRedPacketApiRepository

class RedPacketDetailViewModelFactory constructor(private val tedPacketApiRepository: IRedPacketApiRepository): ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // modelClass is ignored, and the result is always a RedPacketDetailViewModel,
        // unchecked-cast to T.
        return RedPacketDetailViewModel(tedPacketApiRepository) as T
    }

}
