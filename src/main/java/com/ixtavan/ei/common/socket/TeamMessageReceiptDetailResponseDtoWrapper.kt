/*
 * Pairs a socket Header with a TeamMessageReceiptDetailResponseDto by passing both unchanged to
 * BaseResponseWrapper.
 */
package com.ixtavan.ei.common.socket

import jalnedex.TeamMessageReceiptDetailResponseDto

class TeamMessageReceiptDetailResponseDtoWrapper(
        header: Header,
        response: TeamMessageReceiptDetailResponseDto
) : BaseResponseWrapper<TeamMessageReceiptDetailResponseDto>(header, response)
