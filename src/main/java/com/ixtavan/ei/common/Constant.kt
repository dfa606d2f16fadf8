/*
 * Holds app-wide constants used across the app. These include intent and bundle keys, file-size
 * limits in bytes, crash-report tags, request codes, fragment tags, and integer type codes for
 * forwarding and red-packet transactions.
 */
package com.ixtavan.ei.common

/**
 * The constants live in the companion object, so callers read them as Constant.NAME without
 * creating an instance.
 */
class Constant {
    companion object {

        const val SESSION_TYPE = "sessionType" //跳转到选择器的类型

        /**
         * Size limits are in bytes: 20 * 1024 * 1024 = 20,971,520, and the trailing comment gives
         * the readable size.
         */
        const val LIMIT_PIC_LOCAL_SUPPORT_SIZE = 20 * 1024 * 1024 //20M
        const val LIMIT_IMAGE_SIZE = 20 * 1024 * 1024//20M
        /**
         * The 1024L makes the product Long from the second factor on, so 20 * 1024^3 =
         * 21,474,836,480 does not overflow Int's maximum of 2,147,483,647.
         */
        const val LIMIT_VIDEO_LOCAL_SUPPORT_SIZE = 20 * 1024L * 1024 * 1024//20G
        const val LIMIT_WPS_SUPPORT_SIZE = 60 * 1024 * 1024 //60M
        /**
         * This product is computed in Int first, and 500 * 1024 * 1024 = 524,288,000 fits in Int
         * before the final Long factor widens it.
         */
        const val LIMIT_FILE_SIZE = 500 * 1024 * 1024L //500M
        const val LIMIT_FILE_SIZE_FULL_MEMBER = 30 * 1024 * 1024L //30M
        /**
         * Unlike the limits above, this value is a length of 50 and not a byte count.
         */
        const val LIMIT_PUSH_CONTENT_SIZE = 50 //push 可见最大标题长度

        const val DEFAULT_VALUE = -1
        const val FORWARD_DEFAULT_VALUE = -1

        const val IS_FORWARD_MESSAGE = "isForwardMessage"
        const val IS_SET_TO_FORWARD_DIALOG = "isSetToForwardDialog"
        const val THREAD_MSG_UUID = "threadMsgUuid"
        const val ORIGINAL_CONTENT = "originalContent"
        const val NOT_ACTIVE_TIP_UUID = "notActiveTipMsgUuid"
        const val NOT_ACTIVE_ORIGINAL_CONTENT = "notActiveOriginalContent"
        const val ONLY_SHOW_THIS_PIC = "onlyShowThisPic"
        const val IS_REVOKE_MESSAGE = "isRevokeMessage"
        const val KEY_SERVICE_LINK = "https://lingxi.ixtavan.com/service.html"
        const val KEY_PRIVACY_LINK = "https://lingxi.ixtavan.com/privacy.html"
        const val KEY_LOOK_TYPE = "lookType"
        const val KEY_FRIEND_NUMBER = "friendDisplayNumber"
        const val KEY_STATUS_BAR_HEIGHT = "status_bar_height"
        const val KEY_SELECTED_SESSION_LIST = "selectedSessionList"

        const val KEY_AVATAR_URL = "avatarUrl"
        const val KEY_AVATAR_THUMB_URL = "avatarThumbUrl"

        const val ROCK_TOGGLE_NAME_NO_PROD = "version_control_android"
        const val ROCK_TOGGLE_NAME_PROD = "version_control_android"
        const val ROCK_NAMES_SPACE = "ei"

        //bugly异常统计 tag
        const val BUGLY_TAG_UNKNOWN = -1
        const val BUGLY_TAG_APP = 194300
        const val BUGLY_TAG_AVCALL = 193874
        const val BUGLY_TAG_VIDEO_MEETING = 194281

        //会话列表，长按session出现的选项
        const val SESSION_GROUP_ADD_SESSION = 3
        //Webview 全局设置
        const val USER_AGENT = "LingXi-android-ei-%s"

        //IM透传消息返回account
        const val GO_TO_TEAM = "58375"

        const val LOOK_TYPE_TEAM_ICON = 0//团队icon
        const val LOOK_TYPE_USER_AVATAR = 1//自定义头像
        const val LOOK_TYPE_MY_AVATAR = 2//我的头像

        //选择联系人默认数字个数
        const val SELECT_MORE_MAX_NUMBER = 99

        /**
         * The two request codes differ, so the team-avatar and personal-avatar results can be told
         * apart.
         */
        const val REQUEST_CODE_TEAM_AVATAR = 101//团队 头像
        const val REQUEST_CODE_MY_AVATAR = 102//我的头像

        const val RESIGNATION_FAIL_MESSAGE_KEY = "resignation_fail_message_key"
        const val RESIGNATION_FAIL_MESSAGE_VALUE = "true"

        //转发传参的Key值
        const val FORWARD_KEY_SELECT_MSG_LIST = "selectMessageList"
        const val FORWARD_KEY_IS_SINGLE_FORWARD = "isSingleForward"
        const val FORWARD_KEY_IS_MERGE_FORWARD = "isMergeForward"
        const val FORWARD_TYPE_KEY = "request_type"

        /**
         * Forward types are 1, 2 and 4; the value 3 is not assigned in this list.
         */
        const val FORWARD_TYPE_SYSTEM_SHARE = 1//系统分享 share
        const val FORWARD_TYPE_COLLECTION = 2//多选转发
        const val FORWARD_TYPE_CHAT_DETAIL = 4//聊天页转发

        const val PC_LOGIN_TYPE_WINDOWS = "windows"
        const val PC_LOGIN_TYPE_MAC = "mac"

        const val RED_PACKET_DIALOG_FRAGMENT_TAG = "RedPacketPayDialogFragment"
        const val ROCK_DIALOG_FRAGMENT_TAG = "AppUpgradeDialogFragment"

        //红包类型
        const val TRANSACTION_TYPE_WITHDRAW = 1//提现
        /**
         * Transaction types run from 1 to 7 with no gaps and no repeats.
         */
        const val TRANSACTION_TYPE_RECEIVED_TEAM_RED_PACKET = 2//收到群红包
        const val TRANSACTION_TYPE_SEND_TEAM_RED_PACKET = 3//发送群红包
        const val TRANSACTION_TYPE_RECEIVED_P2P_RED_PACKET = 4//收到p2p红包
        const val TRANSACTION_TYPE_SEND_P2P_RED_PACKET = 5//发送p2p红包
        const val TRANSACTION_TYPE_TEAM_RED_PACKET_OVERTIME = 6//退回超时群红包
        const val TRANSACTION_TYPE_P2P_RED_PACKET_OVERTIME = 7//退回超时p2p红包

        //cc云归属部门code
        const val departmentNumber = ""
    }
}
