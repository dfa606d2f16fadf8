/*
 * Callback that NetworkChangeReceiver invokes with true when connected and false otherwise.
 */
package com.ixtavan.ei.library

interface NetworkChangeListener {
    fun networkChange(connected: Boolean)
}
