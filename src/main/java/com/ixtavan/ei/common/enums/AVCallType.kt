package com.ixtavan.ei.common.enums

/*
 * @className AVCallType
 * @description 视频通话状态
 */
enum class AVCallType {
    //一对一主动拨打
    Video1v1SessionSend,
    //一对一被动拨打(接听方)
    Video1v1SessionReceive,

    //一对一主动拨打语音
    Audio1v1SessionSend,

    //一对一被动拨打语音
    Audio1v1SessionReceive,

    //群发视频拨打主动
    Video1vnSessionSend,
    //群发视频拨打被动
    Video1vnSessionReceive,

    //群发语音拨打主动
    Audio1vnSessionSend,
    //群发语音拨打被动
    Audio1vnSessionReceive,
}
