/*
 * Callback that ActivityUtils calls with true when the app enters the foreground and false when it
 * leaves.
 */
package com.ixtavan.ei.library.utils

interface AppActiveChangeListener {
    fun onActiveChanged(active: Boolean)
}
