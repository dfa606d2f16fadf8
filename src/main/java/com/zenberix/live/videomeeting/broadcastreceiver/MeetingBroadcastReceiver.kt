/*
 * Moves meeting audio off the loudspeaker while a wired or Bluetooth headset is connected. On
 * construction it registers itself for headset-plug and Bluetooth headset connection broadcasts
 * and applies the current state at once. When a headset appears, it switches the speaker off
 * through Device if it was on, remembers that in isSpeaker, and for Bluetooth starts SCO. On
 * removal it turns the speaker back on only if it had switched it off. Every change is reported
 * through callback as true or false. It registers itself, so its owner must unregister it from the
 * context.
 */
package com.zenberix.live.videomeeting.broadcastreceiver

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.util.Log

import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenberix.live.infs.av.Device

class MeetingBroadcastReceiver(
    context: Context,
    private val device: Device,
    private val callback: (isOn: Boolean) -> Unit)
    : BroadcastReceiver() {

    private var bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    private var audioManager: AudioManager

    /**
     * True only while this receiver has turned the speaker off. For example, with the speaker on,
     * plugging in sets it true and unplugging restores the speaker; if the speaker was already
     * off, unplugging leaves it off.
     */
    private var isSpeaker: Boolean = false

    init {
        val filter = IntentFilter()
        filter.addAction("android.intent.action.HEADSET_PLUG")
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
        context.registerReceiver(this, filter)

        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // A wired headset takes priority; Bluetooth is checked only when none is plugged in.
        if (audioManager.isWiredHeadsetOn) {
            if(device.isSpeaker()) {
                isSpeaker = true
                device.enableSpeaker(false)
            }
            callback(true)
        } else {
            // no adapter on devices without Bluetooth
            if (bluetoothAdapter?.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                if(device.isSpeaker()) {
                    isSpeaker = true
                    device.enableSpeaker(false)
                }
                // Routes call audio through the Bluetooth headset's SCO link instead of the phone.
                audioManager.startBluetoothSco()
                audioManager.isBluetoothScoOn = true
                callback(true)
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        VdsAgent.onBroadcastReceiver(this, context, intent)
        val action = intent?.action
        if (Intent.ACTION_HEADSET_PLUG == action) {
            // Per ACTION_HEADSET_PLUG, state 0 means unplugged and 1 means plugged; a missing
            // extra or any other value is ignored.
            if (intent!!.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    if(isSpeaker) {
                        isSpeaker = false
                        device.enableSpeaker(true)
                    }
                    callback(false)
                    Log.d("MeetingReceiver", "有线耳机拔出")
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // Checked against the device rather than the flag, so a repeated plug event
                    // keeps isSpeaker true.
                    if(device.isSpeaker()) {
                        isSpeaker = true
                        device.enableSpeaker(false)
                    }
                    Log.d("MeetingReceiver", "有线耳机插入")
                    callback(true)
                }
            }
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED == action) {
            // 0 is STATE_DISCONNECTED. Transitional states such as connecting (1) or disconnecting
            // (3) match neither branch and change nothing.
            if (bluetoothAdapter?.getProfileConnectionState(BluetoothProfile.HEADSET) == 0) {
                if (isSpeaker) {
                    device.enableSpeaker(true)
                    isSpeaker = false
                }
                // SCO is stopped first, and the flag is cleared only if it is still set.
                audioManager.stopBluetoothSco()
                if (audioManager.isBluetoothScoOn) {
                    audioManager.isBluetoothScoOn = false
                }
                callback(false)
                Log.d("MeetingReceiver", "蓝牙耳机断了")
            } else if (BluetoothProfile.STATE_CONNECTED == bluetoothAdapter?.getProfileConnectionState(BluetoothProfile.HEADSET)) {
                if(device.isSpeaker()) {
                    isSpeaker = true
                    device.enableSpeaker(false)
                }
                audioManager.startBluetoothSco()
                audioManager.isBluetoothScoOn = true
                Log.d("MeetingReceiver", "蓝牙耳机连了${bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)}")
                callback(true)
            }
        }
    }
}
