package com.zenberix.live.infs.net.lightning.model

import com.google.gson.JsonObject

/**
 * A frame from the lightning server: type "response" (answer to request id) or "push" (snapshot or
 * delta of watch id). The first frame, with neither type nor end point, carries connectionId.
 */
class ResModel {
    var type: String? = null
    var endPoint: EndPoint? = null
    var id: Long? = null
    var errorCode: Int = 0
    var message: String? = null
    var data: JsonObject? = null
    var connectionId: String? = null
}
