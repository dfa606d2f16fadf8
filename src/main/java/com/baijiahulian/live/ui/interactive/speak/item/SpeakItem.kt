package com.baijiahulian.live.ui.interactive.speak.item

import android.view.View

/**
 * One tile of the interactive room's speaker queue. SpeakItemList keys tiles by identity: the
 * user's id for a speaker, a raised hand or the user's own tile.
 */
interface SpeakItem {
    val view: View
    val identity: String
}
