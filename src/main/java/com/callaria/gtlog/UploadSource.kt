package com.callaria.gtlog

/**
 * 日志上传来源
 *
 * */
enum class UploadSource(val value:Int) {
    /**
     * 反馈日志
     * */
    FEEDBACK(0),

    /**
     * 服务端推送
     * */
    PUSH(1),

    /**
     * flutter 与 native 交互
     */
    FLUTTER(2),
}
