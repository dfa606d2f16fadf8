/*
 * Lifecycle states a stream can be in, starting from StreamNull.
 */
package com.zenberix.live.infs.av.xstream.model

enum class AVState {
    Played,
    StreamNull,
    StreamAdded,
    StreamCreated,
    StreamRemoved,
    StreamPlaying
}
