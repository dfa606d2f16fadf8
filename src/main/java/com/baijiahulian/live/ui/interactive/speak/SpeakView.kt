/*
 * Callbacks SpeakPresenterImpl makes on SpeakComponent to add, update or remove speakers and to
 * read or set the full-screen item.
 */
package com.baijiahulian.live.ui.interactive.speak

import com.baijiahulian.live.ui.interactive.speak.item.Switchable
import com.zenberix.livecore.models.imodels.IMediaModel

interface SpeakView {
    fun addSpeaker(iMediaModel: IMediaModel)
    fun removeSpeaker(identity: String)
    fun updateSpeaker(iMediaModel: IMediaModel)
    fun getFullScreenItem(): Switchable?
    fun setFullScreenItem(switchable: Switchable)
    fun removeMediaView(userId: String)
    fun addSwitchable(switchable: Switchable)
}
