package com.ixtavan.ei.library.http

/**
 * The backend environments: the base URL of the app backend and the H5 and websocket hosts that go
 * with it. Every environment points at this machine: the port comes from the setting
 * `ei.backend.port` (default 8360), where the backend stand-in listens.
 */
enum class ENV_HOST {
    URL_HOST_DEV,
    URL_HOST_TEST,
    URL_HOST_BETA,
    URL_HOST_PROD;

    /** The base URL of the app backend. */
    val URL: String
        get() = "http://localhost:" + Integer.getInteger("ei.backend.port", 8360) + "/"

    /** The speech and receipt websocket: the link server on this machine, port from the setting `ei.link.port`. */
    val speechUrl: String get() = "ws://localhost:" + Integer.getInteger("ei.link.port", 8361) + "/link"
    val shenPiUrl: String get() = URL + "h5/shenpi/index.html"
    val hrsscUrl: String get() = URL + "h5/hrssc/index.html"
    val baoXiaoUrl: String get() = URL + "h5/baoxiao/"
    val shiMoUrl: String get() = URL + "h5/shimo/"
    val neiTuiUrl: String get() = URL + "h5/neitui/"
    val caocaoUrl: String get() = URL + "h5/caocao/"
}
