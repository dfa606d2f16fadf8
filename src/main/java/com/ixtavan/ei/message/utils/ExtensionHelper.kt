/*
 * Merges extension fields into the current account's member data for a team and writes the result
 * back through the NIM TeamService. addExtensionForMember copies the caller's map, queries the
 * current member, merges the server extension under the caller's values, and only then calls
 * updateMyMemberExtension. The write therefore happens inside the query callback. Results are only
 * logged; nothing is returned to the caller.
 */
package com.ixtavan.ei.message.utils

import com.ixtavan.ei.library.utils.Blog
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember

object ExtensionHelper {

    @JvmStatic
    fun addExtensionForMember(teamId: String, extension: Map<String, Any>?) {
        Blog.d("IMTabViewModel", "addExtensionForMember() called with: teamId = [${teamId}]")
        // A null map ends the call before any query, so no update is sent.
        if (extension == null) {
            Blog.e("IMTabViewModel", "addExtensionForMember() extension == null")
            return
        }
        // A copy is used so the caller's map is never modified; it already holds the caller's
        // values if the server extension turns out empty.
        val myMemberExtension: MutableMap<String, Any> = mutableMapOf()
        myMemberExtension.putAll(extension)


        NIMClient.getService(TeamService::class.java)
            .queryTeamMember(
                teamId,
                NimUIKit.getAccount()
            ) //每个人有其独立的群成员信息，该方法返回该群的群成员，包含群属性和业务扩展字段。
            .setCallback(object : RequestCallback<TeamMember?> {
                override fun onSuccess(param: TeamMember?) {
                    val ext: Map<String, Any>? = param?.extension
                    if (!ext.isNullOrEmpty()) {
                        // Caller values are written last, so they win on shared keys. For example,
                        // caller {a=1} and server {a=2, b=3} give {a=1, b=3}.
                        myMemberExtension.putAll(ext)
                        myMemberExtension.putAll(extension)
                    }

                    // Runs even when the member or its extension is null, writing just the
                    // caller's fields.
                    updateMyMemberExtension(teamId, myMemberExtension)
                }

                // On failure or exception no update is made.
                override fun onFailed(code: Int) {
                    Blog.e(
                        "IMTabViewModel",
                        "addExtensionForMember onFailed code:$code"
                    )
                }

                override fun onException(exception: Throwable?) {
                    Blog.e(
                        "IMTabViewModel",
                        "addExtensionForMember onException exception:" + exception?.message
                    )
                }
            })
    }

    private fun updateMyMemberExtension(tid: String, memberExtension: Map<String, Any>) {
        NIMClient.getService(TeamService::class.java).updateMyMemberExtension(
            tid, memberExtension
        ).setCallback(object : RequestCallbackWrapper<Void>() {
            // Called for success and failure alike; only the result code is logged.
            override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                Blog.i(
                    "IMTabViewModel",
                    "updateMyMemberExtension: teamId = [${tid}] code:$code"
                )
            }
        })
    }
}
