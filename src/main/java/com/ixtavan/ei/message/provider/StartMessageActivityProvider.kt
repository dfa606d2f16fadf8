package com.ixtavan.ei.message.provider

import android.app.Activity
import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.ei.common.provider.IStartMessageActivityProvider
import com.netease.nim.demo.session.SessionHelper

/**
 * 拉起 IM 聊天页面: the P2P or team chat, opened through SessionHelper as the app's own screens do.
 * A chat kept out of the back stack (addToStack false) goes back to the message tab.
 */
@Route(path = "/message/feedback")
class StartMessageActivityProvider : IStartMessageActivityProvider {

    override fun init(context: Context) {

    }

    override fun startP2PActivity(context: Context, imCode: String) {
        SessionHelper.startP2PSession(context, imCode)
    }

    override fun startP2PActivity(context: Context, imCode: String, finishSelf: Boolean, addToStack: Boolean) {
        SessionHelper.startP2PSession(context, imCode, !addToStack, null, false)
        finish(context, finishSelf)
    }

    override fun startTeamActivity(context: Context, teamImId: String) {
        SessionHelper.startTeamSession(context, teamImId)
    }

    override fun startTeamActivity(context: Context, teamImId: String, finishSelf: Boolean, addToStack: Boolean) {
        SessionHelper.startTeamSession(context, teamImId, !addToStack, null, false)
        finish(context, finishSelf)
    }

    private fun finish(context: Context, finishSelf: Boolean) {
        if (finishSelf && context is Activity) {
            context.finish()
        }
    }
}
