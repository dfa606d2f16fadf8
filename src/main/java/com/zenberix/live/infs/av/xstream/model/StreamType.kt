/*
 * Separates audio streams from video streams.
 */
package com.zenberix.live.infs.av.xstream.model

enum class StreamType {
    Audio,
    Video
}
