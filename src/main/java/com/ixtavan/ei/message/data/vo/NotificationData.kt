/*
 * Carries one notification's body and time, both nullable and null until set, plus a companion
 * holding string keys, session-group change-type codes numbered 1 to 6, and device markers.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class NotificationData() : Serializable {

    @SerializedName("body")
    var body: Body? = null

    @SerializedName("time")
    var time: Long? = null

    companion object {
        @JvmStatic
        val personal_setting_update = "personal_setting_update" //自己个人信息改变
        @JvmStatic
        val oa_approve_update = "oa_approve_update"
        /**
         * This key is hyphenated, unlike the underscored keys around it.
         */
        @JvmStatic
        val lingxi_salvage_log = "lingxi-salvage-log" // 界面日志上报

        @JvmStatic
        val ei_card_click = "ei_card_click" //点击学生卡片

        @JvmStatic
        val session_group_enable = "session_group_enable" // 是否开启组织群分组
        @JvmStatic
        val session_group_update = "session_group_update" //session分组更改、变化时

        //会话组此次变化的类型

        const val CHANGE_TYPE_ADD_GROUP = 1 //新增分组
        const val CHANGE_TYPE_UPDATE_GROUP = 2 //更改分组
        const val CHANGE_TYPE_DELETE_GROUP = 3 //删除分组
        const val CHANGE_TYPE_SORT_GROUP = 4 //组内会话排序
        const val CHANGE_TYPE_GROUP_ADD_SESSION = 5 //组内新增会话
        const val CHANGE_TYPE_GROUP_DELETE_SESSION = 6 //组内删除会话

        const val FROM_DEVICE_PC = "pc"
        const val FROM_DEVICE_PHONE = "m"

    }
}
