/*
 * Declares callbacks for a speech-to-text response or for a failed request with its cause.
 */
package com.netease.nim.uikit.business.session.speech

import speech.AudioRequest
import speech.AudioResponse

interface SpeechCallback {

    fun onSpeechToTextResult(response: AudioResponse)

    fun onSpeechToTextError(request: AudioRequest, throwable: Throwable)
}
