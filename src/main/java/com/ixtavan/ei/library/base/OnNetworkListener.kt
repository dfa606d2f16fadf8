/*
 * Single callback that the base classes route to onNetworkRetry.
 */
package com.ixtavan.ei.library.base

interface OnNetworkListener {

    fun onNetwork()
}
