/*
 * Pairs a socket Header with a protobuf AudioResponse payload.
 */
package com.ixtavan.ei.common.socket

import speech.AudioResponse

class AudioResponseWrapper(header: Header, response: AudioResponse) : BaseResponseWrapper<AudioResponse>(header, response)
