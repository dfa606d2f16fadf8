/*
 * Pairs a socket Header with a TeamMessageReceiptSaveListResponse by passing both unchanged to
 * BaseResponseWrapper.
 */
package com.ixtavan.ei.common.socket

import jalnedex.TeamMessageReceiptSaveListResponse

class TeamMessageReceiptSaveListResponseWrapper(
        header: Header,
        response: TeamMessageReceiptSaveListResponse
) : BaseResponseWrapper<TeamMessageReceiptSaveListResponse>(header, response)
