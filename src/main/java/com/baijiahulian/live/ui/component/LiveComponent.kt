/*
 * Describes a live UI piece that is identified by a ComponentKey, is wired to an
 * InteractiveRouter, and may have no view.
 */
package com.baijiahulian.live.ui.component

import android.view.View
import com.baijiahulian.live.ui.ComponentKey
import com.baijiahulian.live.ui.interactive.InteractiveRouter

interface LiveComponent {
    fun getKey(): ComponentKey
    fun bindInteractive(router: InteractiveRouter)
    fun getView(): View?
    fun prepare()
    fun destroy()
}
