/*
 * Broadcast receiver that notifies VdsAgent on each broadcast, then reports NetUtil's current
 * connectivity to its listener. The intent's contents are never read, so any registered action
 * triggers a check.
 */
package com.ixtavan.ei.library

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixtavan.ei.library.utils.NetUtil
import com.growingio.android.sdk.autoburry.VdsAgent

class NetworkChangeReceiver(val listener: NetworkChangeListener) : BroadcastReceiver() {


    override fun onReceive(context: Context?, intent: Intent?) {
        VdsAgent.onBroadcastReceiver(this, context, intent)
        if (NetUtil.isConnected()) {
            listener.networkChange(true)
        } else {
            listener.networkChange(false)
        }
    }


}
