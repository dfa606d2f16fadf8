/*
 * Pairs an availability flag with the android.net.Network it refers to.
 */
package com.ixtavan.ei.common.event

import android.net.Network

class NetworkChangeEvent(val isAvailable: Boolean, val network: Network)
