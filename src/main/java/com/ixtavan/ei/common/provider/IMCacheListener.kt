/*
 * Single-method callback that is handed a size value as a Long.
 */
package com.ixtavan.ei.common.provider

interface IMCacheListener {
    fun getIMCacheSize(size: Long)
}
