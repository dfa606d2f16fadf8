package com.callaria.gtlog

/**
 * value is the numeric code of each category: 1 to 10, with DEFAULT at 100.
 */
enum class LogType(val value: Int){
    /**
     * 异常埋点
     */
    EXCEPTION(1),

    /**
     * 网络埋点
     */
    NETWORK(2),

    /**
     * 直播埋点
     */
    LIVE(3),

    /**
     * 首页埋点
     */
    HOME(4),

    /**
     * 作业埋点
     */
    HOMEWORK(5),

    /**
     * 用户埋点
     */
    BASE(6),

    /**
     * 交易埋点
     */
    ORDER(7),

    /**
     * 学习埋点
     */
    STUDY(8),

    /**
     * Flutter-Web 通用埋点
     */
    FLUTTER(9),

    /**
     * 三方 SDK
     */
    THIRDPARTY(10),

    /**
     * 其他
     */
    DEFAULT(100);
}
