/*
 * Single callback that the base classes route to their onRetry hook.
 */
package com.ixtavan.ei.library.base

interface OnRetryListener {

    fun onRetry()

}
