package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 *avatarThumb: 缩略图urlname: 姓名departmentPathName: 组织架构path imCode：im账户code
 * @property avatarThumb String
 * @property name String
 * @property departmentPathName String
 * @property imCode String
 * @constructor
 */
data class SessionMemberBean(
        @SerializedName("avatarThumb")
        val avatarThumb: String = "",
        @SerializedName("displayNumber")
        val displayNumber: String = "",
        @SerializedName("imCode")
        val imCode: String = "",
        @SerializedName("memberType")
        val memberType: Int = 0,//1.群主；2.群管理员；3.普通群成员
        @SerializedName("name")
        val name: String = "",
        @SerializedName("hrStatus")
        val hrStatus: String = "",
        @SerializedName("validFlag")
        val validFlag: Int = 0,//判断通迅录人员是否属于群成员
        @SerializedName("domain")
        val domain:String = "",//域账号
        @SerializedName("departmentPathName")
        val departmentPathName: String = ""
): Serializable {
        /**
         * These are memberType values. RESIGN equals memberType's default 0, so a missing
         * memberType reads as RESIGN.
         */
        companion object {
                const val RESIGN = 0  //已离职
                const val OWNER = 1    //群主
                const val ADMIN = 2  //群管理员
                const val NORMAL = 3   //普通群成员
                const val ROBOT = 7 //小助手

        }

        /**
         * 是否属于群
         * @return Boolean
         */
        fun isInTeam(): Boolean {
                // Only exactly 1 counts; the default 0 means not in the group.
                return validFlag == 1
        }

        /**
         * 是否已离职
         * @return Boolean
         */
        fun isResign(): Boolean {
                // Uses hrStatus, not memberType RESIGN; exact, case-sensitive match.
                return hrStatus == "I"
        }
}
