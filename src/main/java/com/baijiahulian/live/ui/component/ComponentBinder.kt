/*
 * Declares a single callback that receives a LiveComponent to bind.
 */
package com.baijiahulian.live.ui.component

interface ComponentBinder {
    fun bind(component: LiveComponent)
}
