package com.baijiahulian.live.ui.interactive.speak.item

/**
 * A tile that can take the room's full screen. The PPT holds the full screen while no speaker
 * does; a tap on a queued tile gives it the full screen and sends the one there back to the queue.
 */
interface Switchable : SpeakItem {
    /** False while the tile holds the full screen (or before it joins the queue). */
    val isInQueue: Boolean

    /** Leaves the full screen to the PPT and takes the tile's place in the queue again. */
    fun switchToQueue()
}
