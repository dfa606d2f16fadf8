/*
 * A queued change to one speak item; value is the queue index that ADD inserts at.
 */
package com.baijiahulian.live.ui.interactive.speak

import com.baijiahulian.live.ui.interactive.speak.item.SpeakItem

data class ItemAction(
    val speakItem: SpeakItem,
    val action: ActionType,
    val value: Int
) {
    /**
     * For REMOVE and FULLSCREEN, where the index is unused.
     */
    constructor(speakItem: SpeakItem, action: ActionType) : this(speakItem, action, 0)
}
