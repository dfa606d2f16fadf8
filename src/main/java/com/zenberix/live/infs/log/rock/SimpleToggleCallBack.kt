/*
 * Toggle callback base whose onFailure does nothing, so failures are dropped.
 */
package com.zenberix.live.infs.log.rock

import com.ixtavan.rock.ToggleCallback

abstract class SimpleToggleCallBack : ToggleCallback {
    override fun onFailure(p0: Exception) {

    }
}
