/*
 * A mutable record of one stream's id, state, source and type, plus width and height scale
 * factors.
 */
package com.zenberix.live.infs.av.xstream.model

data class Stream(
        var streamId: String? = null,
        var streamState: AVState = AVState.StreamNull,
        var sourceType: String? = null,
        var sourceLocation: String? = null,
        var streamType: StreamType? = null,
        var widthScale: Float = 1f,
        var heightScale: Float = 1f
) {
    /**
     * Omits widthScale and heightScale.
     */
    override fun toString(): String {
        return "streamId: $streamId | streamState: $streamState | streamType: $streamType | sourceType: $sourceType | sourceLocation: $sourceLocation"
    }
}
