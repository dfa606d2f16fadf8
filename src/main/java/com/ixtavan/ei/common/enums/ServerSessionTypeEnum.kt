/*
 * Maps session-type integers from the server onto the IM SDK's SessionTypeEnum values and onto
 * server request parameters. Both converters go through isServerTeam, so codes 2 and 9 count as
 * group chats, and every other code, including -1 and unknown values, falls back to P2P.
 */
package com.ixtavan.ei.common.enums

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * 创建SessionId时候的type
 *
 * @param value 与服务端交互的sessionType类型
 */
enum class ServerSessionTypeEnum(val value: Int) {
    P2P(1),
    Team(2),
    None(-1),

    //搜索结果中群聊的sessionType比较特殊，需要独立成一个试试
    TeamForSearch(9);

    companion object {
        /**
         * 把我们服务器返回的session type转成网易IM中的type
         */
        fun convertToYunXinSessionType(type: Int): Int {
            return if (isServerTeam(type)) {
                SessionTypeEnum.Team.value
            } else {
                SessionTypeEnum.P2P.value
            }
        }

        /**
         * 是否是服务端组装的群聊类型的sessionType
         */
        fun isServerTeam(type: Int): Boolean {
            return type == Team.value || type == TeamForSearch.value
        }

        /**
         * 生成传给服务端的sessionType参数：群聊为TeamForSearch，否则为P2P
         */
        fun createLingXiServerSessionTypeParams(type: Int): Int{

            // Example: 2 or 9 becomes 9, while 1 or -1 becomes 1.
            return if (isServerTeam(type)) {
                TeamForSearch.value
            } else {
                P2P.value
            }
        }
    }
}
