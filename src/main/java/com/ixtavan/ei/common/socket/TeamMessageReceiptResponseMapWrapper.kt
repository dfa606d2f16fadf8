/*
 * Pairs a socket Header with a TeamMessageReceiptResponseMap, passing both unchanged to
 * BaseResponseWrapper.
 */
package com.ixtavan.ei.common.socket

import jalnedex.TeamMessageReceiptResponseMap

class TeamMessageReceiptResponseMapWrapper(
        header: Header,
        response: TeamMessageReceiptResponseMap
) : BaseResponseWrapper<TeamMessageReceiptResponseMap>(header, response)
