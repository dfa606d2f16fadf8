package com.ixtavan.ei.message.utils

import com.ixtavan.ei.library.utils.Blog
import com.ixtavan.ei.message.data.vo.SessionListBean
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * After the IM has synced at login: fetches who stands behind the person sessions not known yet,
 * so the list shows their names and avatars.
 */
object LoginSyncStateManager {

    private const val TAG = "LoginSyncStateManager"

    @JvmStatic
    fun loginSyncStateDataFetch(list: List<RecentContact>) {
        val provider = NimUIKit.getUserInfoProvider()
        val unknown = list.filter { it.sessionType == SessionTypeEnum.P2P && provider.getUserInfo(it.contactId) == null }
            .map { it.contactId }
        if (unknown.isEmpty()) return
        provider.getUserInfoAsync(unknown, object : SimpleCallback<List<SessionListBean>> {
            override fun onResult(success: Boolean, result: List<SessionListBean>?, code: Int) {
                Blog.d(TAG, "loginSyncStateDataFetch success:$success count:${result?.size} code:$code")
            }
        })
    }
}
