/*
 * Changes applyItemActions makes to the speak queue.
 */
package com.baijiahulian.live.ui.interactive.speak

enum class ActionType {
    ADD, REMOVE, FULLSCREEN
}
