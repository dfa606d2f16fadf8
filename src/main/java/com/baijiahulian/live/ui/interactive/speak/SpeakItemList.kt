package com.baijiahulian.live.ui.interactive.speak

import com.baijiahulian.live.ui.interactive.speak.item.LocalItem
import com.baijiahulian.live.ui.interactive.speak.item.MediaItem
import com.baijiahulian.live.ui.interactive.speak.item.SpeakItem
import com.baijiahulian.live.ui.interactive.speak.item.Switchable

/**
 * The speaker queue in its order, the PPT first, one item per identity. update tells how the
 * screen follows an item's change.
 */
class SpeakItemList {

    private val items = ArrayList<SpeakItem>()

    fun add(speakItem: SpeakItem) {
        items.add(speakItem)
    }

    fun indexOf(speakItem: SpeakItem): Int = items.indexOf(speakItem)

    fun find(identity: String): SpeakItem? = items.firstOrNull { it.identity == identity }

    operator fun get(identity: String): SpeakItem? = find(identity)

    /**
     * An item not yet listed joins the end of the queue when it has something to show (a voice, a
     * camera, or a raised hand); a listed one with nothing left leaves it, first giving back the
     * full screen if it holds it. A raised hand leaves on its second update (the answer).
     */
    fun update(speakItem: SpeakItem): List<ItemAction> {
        val listed = items.contains(speakItem)
        val shown = when (speakItem) {
            is MediaItem -> speakItem.hasVideo() || speakItem.hasAudio()
            is LocalItem -> speakItem.hasVideo() || speakItem.hasAudio()
            else -> !listed
        }
        val actions = ArrayList<ItemAction>()
        if (!listed && shown) {
            // its place among the tiles the queue shows (the one in the full screen is not there)
            val position = items.count { it !is Switchable || it.isInQueue }
            items.add(speakItem)
            actions.add(ItemAction(speakItem, ActionType.ADD, position))
        } else if (listed && !shown) {
            items.remove(speakItem)
            if (speakItem is Switchable && !speakItem.isInQueue) actions.add(ItemAction(speakItem, ActionType.FULLSCREEN))
            actions.add(ItemAction(speakItem, ActionType.REMOVE))
        }
        return actions
    }
}
