/*
 * Defines string keys for push-message header fields and the route paths of push commands, grouped
 * into two nested classes. Both nested classes have package access, so only code in this package
 * can use them as Constants.HeaderKey and Constants.Cmd.
 */
package com.ixtavan.ei.common.socket;

/**
 * 消息推送 关键字常量池
 */
public class Constants {
    /**
     * Header field names; the field named by CMD holds a route path such as those in Cmd.
     */
    class HeaderKey {
        /**
         * 请求id
         */
        public static final String REQUST_ID = "requestId";
        /**
         * uniq 值
         */
        public static final String LOGGER_ID = "loggerId";
        /**
         * 请求状态码
         */
        public static final String CODE = "code";
        /**
         * 请求消息
         */
        public static final String MSG = "msg";
        /**
         * cmd 请求的路由地址
         */
        public static final String CMD = "cmd";
    }

    /**
     * Route paths are grouped by prefix: /audio for transcription, /teamMessageReceipt for
     * receipts, and /link for the push connection's login, logout and heartbeat.
     */
    class Cmd {
        /**
         * 语音转文字
         */
        public static final String AUDIO_TRANSCRIBE = "/audio/transcribe";
        /**
         * 保存回执列表
         * */
        public static final String SAVE_RECEIPTS = "/teamMessageReceipt/saveList";
        /**
         * 获取回执人案列表
         * */
        public static final String GET_RECEIPT_COUNT = "/teamMessageReceipt/getReceiptCount";

        /**
         * 获取已读未读列表
         * */
        public static final String GET_RECEIPT_DETAIL = "/teamMessageReceipt/getReceiptDetail";

        /**
         * push系统登录
         * */
        public static final String LOGIN = "/link/login";
        /**
         * push系统登出
         * */
        public static final String LOGOUT = "/link/logout";
        /**
         * push系统心跳
         * */
        public static final String PING = "/link/ping";
    }
}
