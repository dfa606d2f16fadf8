/*
 * Shared HTTP values: cookie and token keys, a cache size cap and a default timeout.
 */
package com.ixtavan.ei.library.http.constant

object HttpConstant {
    const val SET_COOKIE_KEY = "set-cookie"
    const val COOKIE_NAME = "Cookie"
    const val TOKEN_KEY = "token"
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    const val MAX_CACHE_SIZE: Long = 50 * 1024 * 1024
    const val DEFAULT_TIMEOUT = 15L
}
