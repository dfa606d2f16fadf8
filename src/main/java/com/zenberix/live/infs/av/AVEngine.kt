/*
 * Groups an engine's device, player and recorder with release and room joining.
 */
package com.zenberix.live.infs.av

interface AVEngine {
    val device: Device
    val player: Player
    val recorder: Recorder
    fun release()
    fun joinRoom(roomId:String,role:String)
}
