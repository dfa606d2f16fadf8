/*
 * Contract the speak area relies on. SpeakComponent hands it to every item it creates, and
 * getRouter supplies the live room that updateLocalSpeak reads.
 */
package com.baijiahulian.live.ui.interactive.speak

import com.baijiahulian.live.ui.base.BasePresenter
import com.baijiahulian.live.ui.interactive.InteractiveRouter
import com.baijiahulian.live.ui.interactive.speak.item.Switchable

interface SpeakPresenter : BasePresenter {
    fun getRouter(): InteractiveRouter
    fun stopSpeaker(identity: String)
    fun agreeSpeakApply(targetId: String)
    fun disagreeSpeakApply(targetId: String)
    fun getFullScreenItem(): Switchable?
    fun showFullScreen(switchable: Switchable)
    fun hideFullScreen(switchable: Switchable)
}
