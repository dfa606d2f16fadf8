/*
 * Collects attendees: each successful session lookup becomes a SessionUserModel built from imCode,
 * name and avatar, and is appended to the caller-owned list passed in.
 */
package com.netease.nim.uikit.business.session.activity

import com.ixtavan.ei.message.data.vo.SessionListBean
import com.netease.nim.uikit.api.model.SimpleCallback
import com.zenberix.live.videomeeting.model.SessionUserModel

class AttendUserCallback(private val attendUsers: MutableList<SessionUserModel>) : SimpleCallback<SessionListBean> {

    override fun onResult(success: Boolean, sessionBean: SessionListBean?, code: Int) {
        // A failure or null bean adds nothing, so the list can end up shorter than the number of
        // lookups.
        if (success && sessionBean != null) {
            val userModel = SessionUserModel(sessionBean.imCode, sessionBean.name, sessionBean.avatar)
            attendUsers.add(userModel)
        }
    }
}
