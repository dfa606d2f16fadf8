/*
 * A plain error code and message, with no Gson name mapping.
 */
package com.zenberix.live.infs.net.lightning.model

data class LTAgentError(
    val errCode: Int,
    val errMsg: String
)
