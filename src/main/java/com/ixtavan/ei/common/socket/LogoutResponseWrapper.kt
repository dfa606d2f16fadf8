/*
 * Pairs a socket Header with a protobuf LogoutResponse payload.
 */
package com.ixtavan.ei.common.socket

import common.LogoutResponse

class LogoutResponseWrapper(header: Header, response: LogoutResponse) : BaseResponseWrapper<LogoutResponse>(header, response)
