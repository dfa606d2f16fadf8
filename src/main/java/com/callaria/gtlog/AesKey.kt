package com.callaria.gtlog

/**
 * Key and IV (16 bytes each) the Logan files are encrypted with; set per build.
 */
enum class AesKey(val key: String, val iv: String) {
    PROD("YOUR_LOG_KEY_16B", "YOUR_LOG_IV_16BY")
}
