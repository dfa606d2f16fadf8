/*
 * Holds a transcription status code and its text; the constants are the status values stored with
 * each message.
 */
package com.netease.nim.uikit.business.session.speech

data class SpeechResult(var status: Int, var content: String) {

    companion object {
        const val ASR_NONE = 0
        const val ASR_STARTING = 1
        const val ASR_IN_PROGRESS = 2
        const val ASR_FAILED = 3
        const val ASR_SUCCESS = 4
        const val ASR_HIDE = 5
    }
}
