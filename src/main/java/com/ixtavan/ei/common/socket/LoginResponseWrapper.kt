/*
 * Pairs a socket Header with a protobuf LoginResponse payload.
 */
package com.ixtavan.ei.common.socket

import common.LoginResponse

class LoginResponseWrapper(header: Header, response: LoginResponse) : BaseResponseWrapper<LoginResponse>(header, response)
