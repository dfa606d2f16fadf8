package com.ixtavan.ei.common.socket

import common.Pong

/**
 * 心跳
 */
class PongResponseWrapper(header: Header, response: Pong) :
    BaseResponseWrapper<Pong>(header, response)
