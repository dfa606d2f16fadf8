/*
 * Empty open subclass of the androidx ViewModel, adding no members of its own.
 */
package com.zenberix.live.videomeeting.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
}
