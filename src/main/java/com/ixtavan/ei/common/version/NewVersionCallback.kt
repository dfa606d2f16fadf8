/*
 * Receives the outcome of an asynchronous new-version check.
 */
package com.ixtavan.ei.common.version

interface NewVersionCallback {
    fun onResult(hasNewVersion: Boolean, info: NewVersionInfo?, forceUpdate: Boolean)
}
