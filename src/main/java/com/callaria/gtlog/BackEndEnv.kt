package com.callaria.gtlog

/**
 * The log gateway: applog/ (release) or test-applog/ (test) under the log host. The host is a
 * setting, this machine's backend (ei.backend.port) by default.
 */
object BackEndEnv {
    private const val UPLOAD_URL = "logan/upload.json"
    private const val SAVE_USER_URL = "logan/user/saveUser"
    private const val UPLOAD_LOG_IF_NEEDED_URL = "logan/salvage/exists"
    private const val UPDATE_STATUS_URL = "logan/salvage/updateStatus"

    private val LOG_HOST = System.getProperty("ei.log.host") ?: "http://localhost:${Integer.getInteger("ei.backend.port", 8360)}/"

    private var host = LOG_HOST + "applog/"

    @JvmStatic
    fun init(isTestEnv: Boolean) {
        host = LOG_HOST + if (isTestEnv) "test-applog/" else "applog/"
    }

    val uploadUrl: String get() = host + UPLOAD_URL
    val saveUserUrl: String get() = host + SAVE_USER_URL
    val uploadLogIfNeededUrl: String get() = host + UPLOAD_LOG_IF_NEEDED_URL
    val updateStatusUrl: String get() = host + UPDATE_STATUS_URL
}
