/*
 * Callbacks through which a presenter reports inserted, changed and removed chat positions and
 * asks the view to open the drawer.
 */
package com.baijiahulian.live.ui.interactive.chat

interface ChatView {
    fun notifyItemInserted(position: Int)
    fun notifyItemRemoved(position:Int)
    fun notifyItemChanged(position: Int)
    fun notifyItemRemovedTrigger(position: Int)
    fun showDrawer()
}
