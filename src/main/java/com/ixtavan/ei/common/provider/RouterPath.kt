/*
 * Holds the ARouter route path strings as compile-time constants, so callers write RouterPath.X
 * without creating an instance. Every path starts with a slash and a first segment such as /app,
 * /message, /me, /contact or /common, which ARouter treats as the route's group, followed by one
 * or more further segments. Some entries point at pages and others at provider services, as the
 * Facade Service notes mark. A lookup resolves only when the string equals the path its target
 * registers with ARouter's @Route, so a value must change on both sides together.
 */
package com.ixtavan.ei.common.provider

class RouterPath {
    /**
     * const val in a companion object compiles to a static final field on RouterPath, so Java
     * callers can read RouterPath.MAIN directly. The value is inlined into every caller at compile
     * time, so changing one requires recompiling the modules that use it.
     */
    companion object {
        const val APP_STARTUP = "/app/startup"

        const val LOCATION_PROVIDER = "/common/location"

        const val MAIN = "/app/main"

        const val MESSAGE = "/message/main"

        /**
         * SERVICENUM and SYSTEMNUM keep upper-case path segments, and ARouter matches paths
         * case-sensitively, so callers should use these constants rather than retyping the path in
         * lower case.
         */
        const val SERVICENUM = "/message/SERVICENUM"
        const val SYSTEMNUM = "/message/SYSTEMNUM"

        //选择联系人
        const val FORWARD_SELECTED_CONTACT = "/contact/forward/selected"

        const val WORKBENCH = "/workbench/main"

        const val CONTACT = "/contact/main"

        /** 日历模块*/
        const val CALENDAR = "/calendar/main"

        /** 音视频呼叫界面 */
        const val AUDIO_VIDEO_CALL = "/message/audio_video_call"

        /** 跳转到合规视频直播界面*/
        const val LIVE_BACK = "/live/back"

        const val ME = "/me/main"
        /** 全局搜索 */
        const val GLOBAL_SEARCH = "/contact/global/search"
        /**重新登陆结束会话*/
        const val MESSAGE_IM_LOGIN = "/message/imlogin"
        const val IMAGE_PICKER = "/message/image/picker"
        /** 扫一扫 */
        const val ZXING = "/zxing/main"
        /**
         * These two, with LOCATION_PROVIDER, sit in the /common group, separate from the
         * feature-module groups.
         */
        const val JOCKEY_WEBVIEW = "/common/jockey_webview"
        const val WPS_BROWSER = "/common/wps_previewer"

        //接口转发消息
        const val FORWARD_MESSAGE_FROM_WEB = "/message/forward_message/fromweb"

        /** 我的-个人信息 */
        const val ME_PERSONAL_INFORMATION = "/me/personal/information"

        /** 我的-消息通知 */
        const val ME_NOTIFICATION = "/me/notification"

        /** 我的-个人空间 */
        const val ME_PERSONAL_HOMEPAGE = "/me/personal/homepage"

        /** 我的-隐私设置 */
        const val ME_PERSONAL_PRIVACY = "/me/personal/privacy"

        /** 我的-关于我们 */
        const val ME_PERSONAL_ABOUT = "/me/personal/about"

        /** 我的-个性签名 */
        const val ME_PERSONAL_EDIT_SIGNATURE = "/me/personal/editsignature"

        /** 我的-设置 */
        const val ME_PERSONAL_SETTING = "/me/personal/setting"

        /** 我的-清理缓存 */
        const val ME_SETTING_CLEAR_CACHE = "/me/setting/clearcache"

        /**平台密码登录*/
        const val ME_USER_NAME_LOGIN = "/me/username/login"

        /**意见反馈*/
        const val MESSAGE_START_FEEDBACK = "/message/feedback"

        const val MESSAGE_REPORT = "/message/report"
        const val MESSAGE_SCAN_CODE_LOGIN = "/message/scancode/login"
        /**会话管理*/
        const val MESSAGE_LOGIN_MANAGER = "/message/login/manager"
        const val MESSAGE_NOTIFICATION_STATUS = "/message/notification/status"
        /**跳转红包记录*/
        const val ME_RED_PACKET_RECORD = "/message/redpacket/record"

        /** 我的-余额 */
        const val ME_BALANCE = "/me/balance"

        /** 我的-余额-提现账号 */
        const val ME_BALANCE_ACCOUNT = "/me/balance/account"

        /** 我的-余额-提现交易记录 */
        const val ME_BALANCE_DEAL = "/me/balance/deal"

        /** 我的-余额-提现申请 */
        const val ME_WITHDRAW_MONEY = "/me/withdraw/money"

        /** 我的-勋章墙 */
        const val ME_MEDAL_WALL = "/me/medal_wall"

        /** 我的-消息中心进入测试环境入口 */
        const val ME_DEBUG_ENTRANCE = "/me/debug/entrance"


        const val CHAT_P2P = "/message/p2p"

        const val SELECT_CONVERSATION = "/contact/select/conversation"

        const val CHAT_REPLY_WALL = "/message/quickwall"

        //Facade Service
        const val SELECT_COMPONENT = "/contact/select/component"

        const val ADVANCED_TEAM_MEMBER_LIST = "/message/advanced/team/member/list"

        const val CHAT_P2P_PROFILE = "/message/profile"

        const val CHAT_TEAM_CHAT = "/message/team/chat"

        /** 群主@接口共用Provider跳转到投票列表界面*/
        const val ADVANCED_TEAM_POINT_LIST = "/message/point"

        /**
         * The mixed-case constant names do not affect routing: the group comes from the /message
         * segment of the path.
         */
        const val Message_GROUP_EDIT_CREATER = "/message/group/edit_create"

        //Facade Service
        const val ADVANCED_TEAM_INFO = "/message/advanced/team/info"

        //Facade Service 管理员
        const val Message_GROUP_MANAGER = "/message/group/manager"

        const val REMARK_NAME_CHANGED_NOTIFY = "/message/remark_name_changed"

        /**查看收藏消息内容*/
        const val MESSAGE_COLLECTION = "/message/collection"

        const val FILE_VIEWER = "/message/file_viewer"

        /** 工作台服务号*/
        const val WORKSPACE_SERVICE = "/workspace/service"

    }
}
